/*
 * Shows a recommendation list: paired slide rows, then a titled run of live entries, then one
 * banner row, under a paged header of area and type categories. Five protocol objects report
 * through one shared Handler, whose message codes rebuild the rows or the header, stamp fetch
 * times and notify the refresh listener. initWithData or bindData must run first, since they set
 * activity and create the protocols. initProtocols shows whatever data the protocols already hold,
 * and initView then starts the fetches. clearData removes queued messages, empties and drops the
 * adapter and nulls every protocol, so startRefresh and initView skip them afterwards.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;
import InternetRadio.all.layout.RecomSpaceView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.BannerAdData;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetBannerAdPage;
import cn.soltetro.protocol.RadioAreasProtocol;
import cn.soltetro.protocol.RadioTypesProtocol;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomSpaceData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.RecommendLiveProtocol;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.UpGetBannerAdData;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ConfigUrlData;
import cn.soltetro.utils.AppLog;

import java.util.ArrayList;

/**
 * 推荐中的广播列表
 *
 */
@SuppressLint("ResourceAsColor")
public class FindLiveListView extends BaseFindListView {

	protected static final String TAG = "SecRecomListView";

	private BaseFragmentActivity activity;
	private CommonListAdapter adapter;

	private RadioAreasProtocol areasProtocol;
	private RadioTypesProtocol typesProtocol;
	private RecommendSlideProtocol slideProtocol;
	private RecommendLiveProtocol liveProtocol;
	private GetBannerAdPage bannerProtocol;

	private UpRecommendTripleData slideRequest;
	private UpGetBannerAdData bannerRequest;

	/**
	 * Holds the rows fed to the adapter; buildItems clears and refills this same list rather than
	 * replacing it.
	 */
	private ArrayList<RecomBaseData> items = new ArrayList<RecomBaseData>();

	/**
	 * Timestamps of the last finished load, compared against CommUtils.REFRESH_INTERVAL in initView
	 * to skip refetching fresh data.
	 */
	private long lastSlideTime = 0;
	private long lastLiveTime = 0;

	/**
	 * Category entries shown in the header pager, areas first and then types, rebuilt from scratch
	 * by each buildHeader call.
	 */
	public ArrayList<GeneralBaseData> headerData = new ArrayList<GeneralBaseData>();
	/**
	 * Added to the list only once; buildHeader empties and refills its children, so repeated
	 * rebuilds never stack extra headers.
	 */
	private LinearLayout emptyHeaderView;
	private FindLiveHeaderPagerAdapter headerPagerAdapter;
	private SlideView pageIndicator;

	private RefreshCompleteListener refreshListener;

	/**
	 * Stamped by codes 2520, 2522, 2530 and 2532; this one timestamp gates both the area and the
	 * type refetch in initView.
	 */
	private long lastCategoryTime = 0;

	private FindLiveListView(Context context) {
		super(context);
	}

	public FindLiveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindLiveListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Starts loading at once; context must be a BaseFragmentActivity, or the cast in initWithData
	 * throws ClassCastException.
	 */
	public FindLiveListView(Context context, UpRecommendTripleData info) {
		super(context);
		initWithData(context, info);
	}

	public FindLiveListView(Context context, UpRecommendTripleData info, boolean isDynamic) {
		super(context);
		initWithData(context, info);
	}

	/**
	 * Called from the handler when either category source delivers, so the pager shows the current
	 * areas and types.
	 */
	protected void reloadHeader() {
		buildHeader();
	}

	@Override
	public void clearData() {
		super.clearData();
		System.out.println("kjw " + getClass().getSimpleName() + " clearData is called.");
		// Queued protocol callbacks are dropped first, so none can rebuild rows against the
		// adapter that is nulled just below.
		handler.removeCallbacksAndMessages(null);
		items.clear();
		// The emptied list is pushed to the adapter before it is dropped, so a view still bound to
		// it shows no rows.
		adapter.setItems(items);
		adapter = null;
		setAdapter(null);
		areasProtocol = null;
		typesProtocol = null;
		slideProtocol = null;
		liveProtocol = null;
		bannerProtocol = null;
	}

	@Override
	public void startRefresh() {
		// Refetches every source regardless of the timestamps initView checks; protocols nulled by
		// clearData are skipped.
		if (areasProtocol != null) {
			areasProtocol.refresh("0");
		}
		if (typesProtocol != null) {
			typesProtocol.refresh("0");
		}
		if (slideProtocol != null) {
			slideProtocol.refresh(slideRequest);
		}
		if (liveProtocol != null) {
			liveProtocol.refresh(null);
		}
		if (bannerProtocol != null) {			
			bannerProtocol.refresh(bannerRequest);
		}
	}

	private void addEmptyHeader() {
		// Inflated with attachToRoot false so that addHeaderView does the attaching, while this
		// list still supplies the layout params.
		emptyHeaderView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.list_header_empty, this, false);
		addHeaderView(emptyHeaderView);
	}

	private void buildHeader() {
		// Needs areasProtocol and typesProtocol to be non-null; initProtocols creates both before
		// its first call here.
		headerData.clear();
		if (viewpager != null) {
			// The old pager's auto-scroll is stopped because a freshly inflated pager replaces it
			// below.
			viewpager.stopAutoScroll();
		}
		// 3、4层
		for (GeneralBaseData data : areasProtocol.mData) {
			headerData.add(data);
		}
		for (GeneralBaseData data : typesProtocol.mData) {
			headerData.add(data);
		}

		emptyHeaderView.removeAllViews();
		RecomSpaceData sd = new RecomSpaceData();
		sd.lineTop = false;
		RecomSpaceView view = new RecomSpaceView(getContext(), this, sd);
		emptyHeaderView.addView(view.view);

		RelativeLayout topltemplayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.find_live_header_layout, this, false);
		// Pager height is a quarter of the screen width plus 25 dip converted by CommUtils.dip2px;
		// on a 1080 px wide screen that is 270 px plus the converted amount.
		topltemplayout.getLayoutParams().height = CommUtils.getScreenWidth() / 4 + CommUtils.dip2px(activity, 25.0F);
		pageIndicator = (SlideView) topltemplayout.findViewById(R.id.page_indicator);
		pageIndicator.init(R.drawable.ppt_page_indicator_focused, R.drawable.ppt_page_indicator_category);
		emptyHeaderView.addView(topltemplayout);

		viewpager = (CustomViewpager) topltemplayout.findViewById(R.id.viewpager);
		// Auto-scroll runs only while the pager is idle, so dragging or settling pauses it, and
		// selecting a page moves the indicator.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				AppLog.debug("onPageSelected " + position);
				selectIndicator(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// do autoplay action
				AppLog.debug("onPageScrollStateChanged " + state);
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					viewpager.startAutoScroll();
				} else {
					viewpager.stopAutoScroll();
				}
			}
		});
		
		initPageIndicator();


		headerPagerAdapter = new FindLiveHeaderPagerAdapter(headerData, activity, 1);
		viewpager.setAdapter(headerPagerAdapter);
		// The pager starts at the page count times 100, so if getPageCount returns 3 for the
		// category list, the first item shown is 300.
		int index = CommUtils.getPageCount(headerData.size(), 4);
		viewpager.setCurrentItem(index * 100);

		CommUtils.setupViewPager(viewpager);
	}

	private void initPageIndicator() {
		// One indicator image per page of four categories, as counted by CommUtils.getPageCount;
		// the selection is reset to the first.
		int indicatorCount = CommUtils.getPageCount(headerData.size(), 4);
		pageIndicator.setTagImage(indicatorCount);
		selectIndicator(0);

	}
	
	public void initWithData(Context context, UpRecommendTripleData info) {
		// activity must be set before initProtocols, because the protocols and the header
		// inflation both use it.
		activity = (BaseFragmentActivity) context;
		CommUtils.setupListView(this);
		initProtocols();
	}

	@Override
	public void bindData(Context context, UpRecommendTripleData info, UpRankListData shareOfferData) {
		activity = (BaseFragmentActivity) context;
		CommUtils.setupListView(this);
		initProtocols();
	}

	/**
	 * Each protocol is created only when its field is null and reports to the shared handler, so
	 * after clearData the next call builds fresh ones.
	 */
	private void initProtocols() {
		if (slideProtocol == null) {
			slideRequest = new UpRecommendTripleData();
			slideRequest.rtp = "category_radio";
			slideProtocol = new RecommendSlideProtocol(null, slideRequest, handler, activity);
			slideProtocol.setShowWaitDialogState(false);
		}
		if (areasProtocol == null) {
			areasProtocol = new RadioAreasProtocol(ConfigUrlData.getInstance().getM_category_root(), "0", handler, activity, true);
			areasProtocol.setShowWaitDialogState(false);
		}

		if (typesProtocol == null) {
			typesProtocol = new RadioTypesProtocol(ConfigUrlData.getInstance().getM_category_root(), "0", handler, activity, true);
			typesProtocol.setShowWaitDialogState(false);
		}

		if (liveProtocol == null) {
			liveProtocol = new RecommendLiveProtocol(null, handler, activity);
			liveProtocol.setShowWaitDialogState(false);
		}

		if (bannerProtocol == null) {
			bannerRequest = new UpGetBannerAdData();
			bannerRequest.asp = "bottom";
			bannerProtocol = new GetBannerAdPage(null, bannerRequest, handler, activity);
			bannerProtocol.setShowWaitDialogState(false);
		}

		if (adapter == null) {
			adapter = new CommonListAdapter(getContext());
		}
		// Rows are built from data the protocols already hold, so a rebind shows earlier results
		// before new fetches finish.
		buildItems();
		// The header container is added only the first time this method runs.
		if (emptyHeaderView == null) {
			addEmptyHeader();
		}
		buildHeader();

		// The header was added above, before the adapter is attached here; a non-null adapter is
		// kept.
		if (getAdapter() == null) {
			setAdapter(adapter);
		}

		// initView fetches only data older than CommUtils.REFRESH_INTERVAL.
		initView();
	}

	private void buildItems() {
		// Rows are rebuilt only when live entries exist; otherwise items keeps its previous rows,
		// and the adapter still receives the list at the end.
		if (liveProtocol != null && liveProtocol.mData != null && liveProtocol.mData.contentList.size() > 0) {
			items.clear();
			
			int slideCount = slideProtocol.mData.size();

			// Slides are grouped two per row: a new row starts at each even index, so five slides
			// give rows [0,1], [2,3] and [4].
			if (slideCount > 0) {
				// 2层
				addSpace(items);
				
				RecomAdData adData = null;
				for (int i = 0; i < slideCount; i++) {
					if(i % 2 == 0){
						adData = new RecomAdData();
						addEntry(items, adData);

						// The row is already in items when its type is set; it is the same object,
						// so the type computed from its start index and the total count still
						// applies.
						adData.type = adData.getAd4Type(i, slideCount);
						
					}
					RecommendSlideItem data = slideProtocol.mData.get(i);
					adData.contentList.add(data);
				}
			}

			// 5层
			RecomTitleData data5 = new RecomTitleData();
			data5.title = "推荐节目";
			addEntry(items, data5);
			ArrayList<ContentBaseData> live_list = liveProtocol.mData.contentList;
			// Each live entry gets its own row, with the layout type chosen from that entry's
			// style type.
			for (int i = 0; i < live_list.size(); i++) {
				ContentBaseData data = live_list.get(i);
				RecomAdData adData = new RecomAdData();
				addEntry(items, adData);
				adData.type = adData.getLayoutType(data.getStyleType());
				adData.contentList.add(data);
			}

			// Only the first banner is used, with a space row before and after it.
			if (bannerProtocol != null && bannerProtocol.mData.size() > 0) {
				BannerAdData oldData = bannerProtocol.mData.get(0);
				addSpace(items);
				
				RecomAdData data = oldData.convert2RecomAdData(29);
				addEntry(items, data);
				addSpace(items);
			}
		}

		adapter.setItems(items);
	}

	@Override
	public void initView() {
		// Slide, live and banner protocols are required; the area and type protocols are checked
		// separately below.
		if (slideProtocol == null || liveProtocol == null || bannerProtocol == null) {
			return;
		}

		long time = System.currentTimeMillis();

		if (time - lastSlideTime > CommUtils.REFRESH_INTERVAL) {
			slideProtocol.refresh(slideRequest);
		}

		if (time - lastLiveTime > CommUtils.REFRESH_INTERVAL) {
			liveProtocol.refresh(null);
		}

		if (time - lastLiveTime > CommUtils.REFRESH_INTERVAL) {
			bannerProtocol.refresh(bannerRequest);
		}

		if (time - lastCategoryTime > CommUtils.REFRESH_INTERVAL) {
			if (areasProtocol != null) {
				areasProtocol.refresh("0");
			}
			if (typesProtocol != null) {
				typesProtocol.refresh("0");
			}
		}
	}

	private static final int MSG_LOAD = 1;

	/**
	 * Every protocol gets this Handler, so results arrive on the looper of the thread that built
	 * the view; 480 and 482 stamp lastSlideTime, 510 and 512 stamp lastLiveTime, and the 252x and
	 * 253x codes stamp lastCategoryTime.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(final Message msg) {
			// Once clearData has run, every protocol message is dropped, including the
			// super handler call at the end.
			if (isCleared) {
				return;
			}
			switch (msg.what) {
			case MSG_LOAD: {
				// initProtocols creates only the missing protocols, rebuilds rows and header, then
				// refetches stale data.
				initProtocols();
				break;
			}
			case 480: {
				lastSlideTime = System.currentTimeMillis();
				buildItems();
				break;
			}
			case 482: {
				lastSlideTime = System.currentTimeMillis();
				break;
			}
			case 511: {
				// The waiting view is hidden only when no live rows exist, then the failure view
				// is shown and the pending refresh is marked complete.
				if (liveProtocol == null || liveProtocol.mData == null || liveProtocol.mData.contentList.size() <= 0) {
					hideWait();
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				showFail();
				break;
			}
			case 510: {
				lastLiveTime = System.currentTimeMillis();
				// adapter is null after clearData, so rows are rebuilt only while one is attached.
				if (adapter != null) {
					buildItems();
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				hideFail();
				break;
			}
			case 512: {
				lastLiveTime = System.currentTimeMillis();
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				hideFail();
				break;
			}
			case 6661:
			case 6663: {
				// Both codes rebuild the rows and pass the first banner's ad_show_url to
				// SolteTroApplication.startHideWebViewNoCommonParameter, once per message.
				if (bannerProtocol != null && bannerProtocol.mData.size() > 0) {
					if (adapter != null) {
						buildItems();
					}
					BannerAdData data = bannerProtocol.mData.get(0);
					if (getContext() != null) {
						SolteTroApplication.startHideWebViewNoCommonParameter(data.ad_show_url, getContext());
					}
				}
				break;
			}
			case 2520: {
				lastCategoryTime = System.currentTimeMillis();
				// Areas and types report separately, so one category refresh rebuilds the header
				// twice, each time from both lists' current contents.
				reloadHeader();
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				break;
			}
			case 2521: {
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				break;
			}
			case 2522: {
				lastCategoryTime = System.currentTimeMillis();
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				break;
			}

			case 2530: {
				lastCategoryTime = System.currentTimeMillis();
				reloadHeader();
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				break;
			}
			case 2531: {
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				break;
			}
			case 2532: {
				lastCategoryTime = System.currentTimeMillis();
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};


	@Override
	public void setrefreshCompleteListenser(RefreshCompleteListener listener) {
		refreshListener = listener;
	}

	private void selectIndicator(int position) {
		pageIndicator.updateSelection(position);
	}

	@Override
	public void refreshListView() {
	}

	/**
	 * Refetches only the header categories and ignores lastCategoryTime.
	 */
	public void refreshCategories(){
		if (areasProtocol != null) {
			areasProtocol.refresh("0");
		}
		if (typesProtocol != null) {
			typesProtocol.refresh("0");
		}
	}
}
