/*
 * A ListView for a recommendation feed that builds a swipeable slider header, a paged flow list
 * and banner ads placed in that list. The handler receives the results of every protocol created
 * in initPage and updates the shared lists slideItems, items and pageItems, then redraws them.
 * loadData or bindData sets up the requests and calls initPage. initPage adds the headers, the
 * footer and the adapter, then calls initView, which refreshes each protocol whose last result is
 * older than the refresh interval. A slider banner request runs after each slide result and a flow
 * banner request after each flow page, and release clears everything.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;
import InternetRadio.all.bean.CollectionBean;
import InternetRadio.all.layout.LayoutHomeHeader2;
import InternetRadio.all.layout.RecomMoreHolder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumCollectData;
import cn.soltetro.protocol.BannerAdData;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetBannerAdPage;
import cn.soltetro.protocol.GetBannerAdPage2;
import cn.soltetro.protocol.RadioCollectData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.protocol.RecommendAdTripleProtocol;
import cn.soltetro.protocol.RecommendFlowProtocol;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.SearchMoreData;
import cn.soltetro.protocol.UpGetBannerAdData;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.AppDatabaseHelper;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CollectionChangeListener;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ObjectFileUtils;

import engine.net.ProtocolResult;
import engine.net.RefreshableProtocolCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Protocol results arrive as handler messages, not through onResult, whose body here is empty.
 */
public class FindRecomListView extends BaseFindListView implements
		RefreshableProtocolCallback {
	protected static final String TAG = "FindRecomListView";

	// 强制重新加载的消息
	private static final int MSG_RELOAD = 1;

	/**
	 * A deep copy of the flow request with rtp "home" and an empty rid, used only by the slide
	 * protocol, so changing it never touches flowRequest.
	 */
	private UpRecommendTripleData recomRequest;

	private TextView moreTextView;

	private UpGetBannerAdData sliderBannerRequest;
	private GetBannerAdPage sliderBannerProtocol;
	private UpGetBannerAdData flowBannerRequest;
	private GetBannerAdPage2 flowBannerProtocol;

	RecomTitleData collRadioTitle;

	RecomTitleData collAlbumTitle;

	// 存放指示小图标
	private SlideView slideIndicator;

	private LinearLayout headerEmptyView;

	private ImageView[] dotViews;

	private BaseFragmentActivity activity;

	private RecommendAdTripleProtocol adProtocol;

	private RefreshCompleteListener refreshListener;

	private CommonListAdapter adapter;

	private RecommendSlideProtocol slideProtocol;

	private RecommendFlowProtocol flowProtocol;

	/**
	 * popularizeRequest is a fresh request with rtp "popularize" for adProtocol. flowRequest is
	 * the caller's own object, and its pno changes as pages load.
	 */
	private UpRecommendTripleData popularizeRequest;
	private UpRecommendTripleData flowRequest;
	/**
	 * Limits the slider banner's show URL to one call per banner load. It is reset when new slider
	 * banner data arrives.
	 */
	private boolean bannerClicked = false;

	/**
	 * items is what the adapter shows. pageItems keeps each flow page's raw list under its page
	 * number, and items is rebuilt from it.
	 */
	private ArrayList<RecomBaseData> items = new ArrayList<RecomBaseData>();
	private ArrayList<RecommendSlideItem> slideItems = new ArrayList<RecommendSlideItem>();
	private HashMap<Integer, ArrayList<RecomBaseData>> pageItems = new HashMap<Integer, ArrayList<RecomBaseData>>();

	/**
	 * A timestamp of zero makes the first initView refresh every protocol.
	 */
	private long lastAdRefreshTime = 0;
	private long lastSlideRefreshTime = 0;
	private long lastFlowRefreshTime = 0;

	// 判断后台数据是否返回
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Once the inherited isCleared flag is set, late protocol results are dropped before
			// they touch the cleared fields.
			if (isCleared) {
				return;
			}
			switch (msg.what) {
			case MSG_RELOAD:
				initPage();
				break;
			case 480:
			case 482:
				// The slide stamp is set even when the result is empty, so initView waits a
				// full interval before asking again. The slider banner request always follows the
				// slide result.
				lastSlideRefreshTime = System.currentTimeMillis();
				if (slideProtocol != null && slideProtocol.mData.size() > 0) {
					slideItems.clear();
					slideItems.addAll(slideProtocol.mData);
					renderSlide(slideItems);
				}
				// This runs without the null check used in the banner branch; sliderBannerProtocol
				// is set in initPage and cleared in release.
				sliderBannerProtocol.refresh(sliderBannerRequest);
				break;
			// Replaces a trailing banner instead of stacking it. For example, [s1, s2, b1] with
			// new data [b2] becomes [s1, s2, b2], and empty data turns [s1, s2, b1] into [s1, s2].
			case 6661:
			case 6663:
				if (sliderBannerProtocol != null
						&& sliderBannerProtocol.mData.size() > 0) {
					// 已经有插入的Banner，再次刷新替换之
					if (slideItems.size() > 0
							&& slideItems.get(slideItems.size() - 1) instanceof BannerAdData) {
						slideItems.remove(slideItems.size() - 1);
					}
					slideItems.addAll(sliderBannerProtocol.mData);
					bannerClicked = false;
					renderSlide(slideItems);
				} else if (sliderBannerProtocol != null
						&& sliderBannerProtocol.mData.size() == 0
						&& slideItems.size() > 0
						&& slideItems.get(slideItems.size() - 1) instanceof BannerAdData) {
					// 之前有Banner，再次刷新没有Banner数据
					slideItems.remove(slideItems.size() - 1);
					renderSlide(slideItems);
				}
				break;
			// Only the first flow banner is used. With 8 items it becomes row index 4 (the fifth
			// row), and with 3 items it is appended. adShown is reset so the scroll listener
			// reports its show URL again.
			case 6664:
			case 6666:
				if (flowBannerProtocol != null
						&& flowBannerProtocol.mData.size() > 0
						&& items != null && items.size() > 0) {
					BannerAdData adData = flowBannerProtocol.mData.get(0);
					if (items.size() > 5) {
						items.add(4, adData.convert2RecomAdData(30));
					} else {
						items.add(adData.convert2RecomAdData(30));
					}
					adShown = false;
					adapter.setItems(items);
				}
				break;
			// Stores the page under the current pno before rebuilding. refreshItemList clears
			// items, so the flow banner is requested again to put its ad back.
			case 280:
			case 282:
				loading = false;
				lastFlowRefreshTime = System.currentTimeMillis();
				if (adapter != null) {
					pageItems.put(flowRequest.pno,
							flowProtocol.mData.dataList);
					refreshItemList();
					if (flowBannerProtocol != null && flowBannerRequest != null) {
						flowBannerProtocol.refresh(flowBannerRequest);
					}
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				hideWait();
				break;
			case 281:
				loading = false;
				// Undoes the pno increment from loadNextPage so the same page is asked for next
				// time. Page 1 is never decremented.
				if (flowRequest.pno > 1) {
					flowRequest.pno--; // 回退
				}
				if (moreTextView != null) {
					moreTextView.setText("没有更多了");
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				hideWait();
				break;
			case 286:
				// Only the timestamp and a rebuild of items from stored pages happen here.
				// adProtocol's data is not merged into items.
				lastAdRefreshTime = System.currentTimeMillis();
				if (adapter != null) {
					refreshItemList();
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				hideWait();
				break;
			case 287: {
				RecommendAdTripleProtocol adpro = adProtocol;
				// The empty notice depends only on the ad protocol having no data, not on the flow
				// list.
				if (adpro == null || adpro.mData == null
						|| adpro.mData.dataList == null
						|| adpro.mData.dataList.size() <= 0) {
					notifyEmpty();
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				hideWait();
			}
				break;
			case 288:
				lastAdRefreshTime = System.currentTimeMillis();
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				hideWait();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Rebuilds the radio (dataType 1) and album (dataType 2) collection blocks, but only where
	 * items already holds one. The adapter is reset only if at least one block was replaced.
	 */
	private CollectionChangeListener collectionListener = new CollectionChangeListener() {

		@Override
		public void onCollectionChanged() {
			boolean r1 = replaceCollectionAd("radio", 1);
			boolean r2 = replaceCollectionAd("album", 2);
			if (adapter != null && (r1 || r2)) {
				System.out.println("dev CollectChanged setList r1: " + r1
						+ " r2: " + r2);
				adapter.setItems(items);
			}
		}
	};

	/**
	 * Starts loading at once. The AttributeSet constructors do not, so a view inflated from XML
	 * needs bindData.
	 */
	public FindRecomListView(Context context, UpRecommendTripleData request) {
		super(context);
		loadData(context, request);
	}

	private FindRecomListView(Context context) {
		super(context);
	}

	public FindRecomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindRecomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FindRecomListView(Context context, UpRecommendTripleData request,
			boolean flag) {
		super(context);
		loadData(context, request);
	}

	// 释放资源
	@Override
	public void release() {
		super.release();
		// Messages are removed first so a queued result cannot reach the adapter or protocols
		// after they are set to null.
		handler.removeCallbacksAndMessages(null); // 删除所有的消息
		CollectionManager.removeListener(collectionListener);
		items.clear();
		// The adapter is given an empty list before it is detached, so rows are not drawn from
		// stale data.
		adapter.setItems(items);

		setAdapter(null); // 清空数据

		adapter = null;
		slideProtocol = null;
		flowProtocol = null;
		adProtocol = null;
		collectionListener = null;
		sliderBannerProtocol = null;
	}

	@Override
	public void startRefresh() {
		// A pull refresh needs all three protocols, which exist only after initPage has run. The
		// flow list goes back to page 1 and paging is re-enabled.
		if (slideProtocol != null && flowProtocol != null && adProtocol != null) {
			slideProtocol.refresh(recomRequest);
			adProtocol.refresh(popularizeRequest);
			// 流列表刷新
			if (flowProtocol != null) {
				// Only page 1 is requested. Older entries stay in pageItems, but refreshItemList
				// reads pages 1 to pno only, so they are ignored until paging reaches them again.
				flowRequest.pno = 1;
				hasMore = true; // 刷新后重置参数
				loading = true;
				flowProtocol.refresh(flowRequest);
			}
		}
	}

	/**
	 * The container stays a list header even when empty, so renderSlide can fill or empty it later
	 * without adding headers again.
	 */
	private void addHeaderEmpty() {
		headerEmptyView = (LinearLayout) activity.getLayoutInflater().inflate(
				R.layout.list_header_empty, this, false);
		addHeaderView(headerEmptyView);
	}

	private void renderSlide(ArrayList<RecommendSlideItem> slideItems) {
		if (slideItems != null && slideItems.size() > 0) {
			// A snapshot, so the pager adapter and the page listener are not affected by later
			// edits to slideItems.
			final ArrayList<RecommendSlideItem> finalSlideItems = new ArrayList<RecommendSlideItem>();
			finalSlideItems.addAll(slideItems);
			headerEmptyView.removeAllViews();

			// 先销毁
			if (viewpager != null) {
				// The old pager's auto-scroll is stopped before its header views are removed and a
				// new pager is inflated.
				viewpager.stopAutoScroll();
				viewpager = null;
			}
			RelativeLayout headerView = (RelativeLayout) activity
					.getLayoutInflater()
					.inflate(R.layout.home_header_layout, this, false);

			headerView.getLayoutParams().height = CommUtils.getBannerHeight(CommUtils
					.getScreenWidth());

			slideIndicator = (SlideView) headerView
					.findViewById(R.id.page_indicator);
			slideIndicator.init(R.drawable.ppt_page_indicator_focused,
					R.drawable.ppt_page_indicator);
			slideIndicator.setTagImage(finalSlideItems.size());
			headerEmptyView.addView(headerView);

			// The lookup runs after headerView is attached, because findViewById searches this
			// list's own view tree.
			viewpager = (CustomViewpager) findViewById(R.id.viewpager);
			viewpager.setAutoSlide(true);

			viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					AppLog.debug("onPageSelected " + position);
					slideIndicator.updateSelection(position);
					RecommendSlideItem slideItem = finalSlideItems
							.get(position % finalSlideItems.size());
					if (getContext() != null
							&& CommUtils.isNetworkAvailable(activity)) {
						if (!bannerClicked
								&& slideItem instanceof BannerAdData) {
							BannerAdData bannerAdData = (BannerAdData) slideItem;
							SolteTroApplication.startHideWebViewNoCommonParameter(
									bannerAdData.ad_show_url, getContext());
							bannerClicked = true;
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					AppLog.debug("onPageScrollStateChanged " + state);
					// State 0 is the idle state, so auto-scroll resumes only when the user stops
					// dragging and pauses while a drag or settle is in progress.
					if (state == 0) {
						viewpager.startAutoScroll();
					} else {
						viewpager.stopAutoScroll();
					}
				}
			});

			viewpager.setAdapter(new ImagePagerBannerAdapter(finalSlideItems,
					activity));

			// Starting at size*100 lets the user swipe backward at once. With 4 items the pager
			// opens at 400, which maps to item 0.
			viewpager.setCurrentItem(finalSlideItems.size() * 100);

			CommUtils.setupViewPager(viewpager);
		} else {
			headerEmptyView.removeAllViews();
		}
	}

	public void loadData(Context context, UpRecommendTripleData data) {
		// The context must be a BaseFragmentActivity or the cast throws.
		activity = (BaseFragmentActivity) context;

		// Kept by reference, so paging changes pno on the caller's request object.
		flowRequest = data;
		recomRequest = (UpRecommendTripleData) ObjectFileUtils.deepCopy(data);
		recomRequest.rtp = "home";
		recomRequest.rid = "";

		CommUtils.setupListView(this);

		initPage(); // 创建页面
	}

	@Override
	public void bindData(Context context, UpRecommendTripleData request,
			UpRankListData rankRequest) {
		// Runs the same steps as loadData, for a list created from layout XML.
		activity = (BaseFragmentActivity) context;

		flowRequest = request;
		recomRequest = (UpRecommendTripleData) ObjectFileUtils.deepCopy(request);
		recomRequest.rtp = "home";
		recomRequest.rid = "";

		CommUtils.setupListView(this);

		initPage(); // 创建页面
	}

	// 创建页面
	private void initPage() {
		// The footer shows the loading state and acts as a manual "load more" button. Each
		// initPage call adds another footer.
		SearchMoreData moreData = new SearchMoreData();
		moreData.type = 27;
		moreData.title = "正在加载更多";
		RecomMoreHolder foot2 = new RecomMoreHolder(getContext(), null, moreData);
		moreTextView = (TextView) foot2.itemView.findViewById(R.id.title);
		foot2.bind(moreData);
		addFooterView(foot2.itemView);
		foot2.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadNextPage();
			}
		});

		// Protocols are created only once. A MSG_RELOAD call to initPage reuses them, although
		// headers, the footer and the listener are added again.
		if (flowBannerProtocol == null) {
			flowBannerRequest = new UpGetBannerAdData();
			flowBannerRequest.asp = "flow";
			flowBannerProtocol = new GetBannerAdPage2(null, flowBannerRequest,
					handler, activity);
			flowBannerProtocol.setShowWaitDialogState(false);
		}
		if (slideProtocol == null) {
			slideProtocol = new RecommendSlideProtocol(null, recomRequest,
					handler, activity);
			slideProtocol.setShowWaitDialogState(false);
		}
		if (sliderBannerProtocol == null) {
			sliderBannerRequest = new UpGetBannerAdData();
			sliderBannerRequest.asp = "slider";
			sliderBannerProtocol = new GetBannerAdPage(null,
					sliderBannerRequest, handler, activity);
			sliderBannerProtocol.setShowWaitDialogState(false);
		}
		// Seeds the header from whatever data the protocols already hold, so a reload shows
		// earlier slides before new results arrive.
		addHeaderEmpty();
		slideItems.addAll(slideProtocol.mData);
		slideItems.addAll(sliderBannerProtocol.mData);
		renderSlide(slideItems);

		addHeaderLayout();

		if (flowProtocol == null) {
			flowProtocol = new RecommendFlowProtocol(null, flowRequest,
					handler, activity);
			flowProtocol.setShowWaitDialogState(false);
		}

		if (adProtocol == null) {
			popularizeRequest = new UpRecommendTripleData();
			popularizeRequest.rtp = "popularize";
			adProtocol = new RecommendAdTripleProtocol(null, popularizeRequest,
					handler, activity);
			adProtocol.setShowWaitDialogState(false);
		}

		if (adapter == null) {
			adapter = new CommonListAdapter(getContext());
		}

		// Registers the current page before any result, so refreshItemList can compute hasMore for
		// it.
		pageItems.put(flowRequest.pno, flowProtocol.mData.dataList);
		refreshItemList();

		if (flowBannerProtocol != null && flowBannerProtocol.mData.size() > 0) {
			BannerAdData adData = flowBannerProtocol.mData.get(0);

			if(items.size()>5){
				items.add(4, adData.convert2RecomAdData(30));
			}else{
				items.add(adData.convert2RecomAdData(30));
			}
			adapter.setItems(items);
		}

		// The adapter is attached once, and later calls only replace its items.
		if (getAdapter() == null) {
			setAdapter(adapter);
		}

		initView();
		CollectionManager.getInstance().addListener(collectionListener);

		setOnScrollListener(new AbsListView.OnScrollListener() {

			private int lastVisibleCount;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = getAdapter().getCount();
				if (scrollState == SCROLL_STATE_IDLE) {
					// The count includes headers and footers. With a count of 25, a last visible
					// position of 22 or more triggers the next page when scrolling stops.
					if (lastVisibleCount >= count - 3) {
						loadNextPage();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int vcount,
					int count) {
				lastVisibleCount = first + vcount;
				// items has no header rows: the list position is shifted by the header count.
				int index = first - getHeaderViewsCount();
				if (index >= 0 && items.size() > index) {
					RecomBaseData data = items.get(index);
					// Index 4 is where flow banners are inserted. The show URL is reported when
					// that row is the first visible one, and only once per insertion because of
					// adShown.
					if (index == 4) {
						if (data instanceof RecomAdData
								&& data.type == 30) {
							RecomAdData adData = (RecomAdData) data;
							if (adData.contentList.size() > 0) {
								ContentBaseData baseData = adData.contentList
										.get(0);
								if (getContext() != null
										&& CommUtils.isNetworkAvailable(activity)) {
									if (!adShown
											&& baseData instanceof BannerAdData) {
										BannerAdData bannerAdData = (BannerAdData) baseData;
										SolteTroApplication.startHideWebViewNoCommonParameter(
												bannerAdData.ad_show_url,
												getContext());
										adShown = true;
									}
								}
							}
						}
					}
				}
			}
		});

	}

	@Override
	public void setrefreshCompleteListenser(RefreshCompleteListener listener) {
		refreshListener = listener;
	}

	public void addMoreSettingsFooter() {
		View foot = activity.getLayoutInflater().inflate(
				R.layout.list_foot_more_set, this, false);
		addFooterView(foot);
		foot.setOnClickListener(null);

		foot.findViewById(R.id.headContent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityNavigator.openMoreSettings(view.getContext(), false);
					}
				});
	}

	private void addHeaderLayout() {
		addHeaderView(new LayoutHomeHeader2(activity, null));
	}

	@Override
	public void onDataChanged() {

		refreshItemList();

	}

	@Override
	public void onNotified() {

	}

	private RecomBaseData getCollRadioData() {
		// The title entry is created once and then reused.
		if (collRadioTitle == null) {
			collRadioTitle = new RecomTitleData();
			collRadioTitle.title = "收藏电台";
			collRadioTitle.spec_id = "10001";
			collRadioTitle.shortcut.clickType = 1;
			collRadioTitle.shortcut.text = "更多";
		}
		return collRadioTitle;
	}

	private RecomBaseData getCollAlbumData() {
		if (collAlbumTitle == null) {
			collAlbumTitle = new RecomTitleData();
			collAlbumTitle.title = "收藏专辑";
			collAlbumTitle.spec_id = "10002";
			collAlbumTitle.shortcut.clickType = 2;
			collAlbumTitle.shortcut.text = "更多";
		}
		return collAlbumTitle;
	}

	private void refreshItemList() {
		// items is rebuilt only when the current flow data is non-empty. Otherwise the existing
		// items stay and only hasMore and the footer text are updated.
		if (flowProtocol != null
				&& flowProtocol.mData.dataList != null
				&& flowProtocol.mData.dataList.size() > 0) {
			items.clear();
			// 从第一页开始到当前页加载
			for (int i = 1; i <= flowRequest.pno; i++) {
				ArrayList<RecomBaseData> pageItems = this.pageItems.get(i);
				if (pageItems != null) {
					// 去除首位标题 (skipped, not removed: the stored page keeps its size for the full-page test)
					int start = pageItems.size() > 0
							&& pageItems.get(0) instanceof RecomTitleData ? 1 : 0;
					items.addAll(pageItems.subList(start, pageItems.size()));
				}
			}
			// 删除类型为3的条目
			for (int i = 0; i < items.size();) {
				RecomBaseData base = items.get(i);
				// The index advances only when nothing is removed, so back-to-back type 3 entries
				// are all dropped.
				if (base.type == 3) {
					items.remove(i);
				} else {
					i++;
				}
			}
		}
		ArrayList<RecomBaseData> lastPageData = this.pageItems
				.get(flowRequest.pno);
		if (lastPageData != null) {
			// A full page means more may follow. With pse 20, a last page of 20 entries keeps
			// paging on, and 12 entries turns it off.
			if (lastPageData.size() >= flowRequest.pse) {
				hasMore = true;
			} else {
				hasMore = false;
			}
		} else {
			hasMore = false;
		}
		if (moreTextView != null) {
			if (!hasMore) {
				moreTextView.setText("没有更多了");
			} else {
				moreTextView.setText("正在加载更多");
			}
		}
		adapter.setItems(items);

	}

	/**
	 * Moves the first entry, then keeps moving entries until one of type 4 or 1 or the end of the
	 * list. For types [1, 2, 5, 4, 2], entries 1, 2 and 5 are added and [4, 2] is left in
	 * sendItems.
	 */
	private void appendItems(ArrayList<RecomBaseData> sendItems) {
		if (sendItems.size() > 0) {
			RecomBaseData data = sendItems.get(0);
			addEntry(items, data);
			sendItems.remove(0);
		}
		boolean addAll = false;
		while (!addAll) {
			if (sendItems.size() > 0) {
				RecomBaseData data = sendItems.get(0);
				if (data.type != 4
						&& data.type != 1) {
					addEntry(items, data);
					sendItems.remove(0); // 从数组中删除
				} else {
					addAll = true;
				}
			} else {
				addAll = true;
			}
		}
	}

	@Override
	public void initView() {
		// Each protocol is refreshed only if its timestamp is older than the interval. The flow
		// stamp is set only on a flow success, so after a failure the next initView tries again.
		if (slideProtocol != null && flowProtocol != null) {
			long ct = System.currentTimeMillis();
			if (ct - lastSlideRefreshTime > CommUtils.REFRESH_INTERVAL) {
				slideProtocol.refresh(recomRequest);
			}
			if (ct - lastFlowRefreshTime > CommUtils.REFRESH_INTERVAL) {
				if(flowProtocol != null){
					loading = true;
					flowProtocol.refresh(flowRequest);
				}
			}
			if (ct - lastAdRefreshTime > CommUtils.REFRESH_INTERVAL) {
				adProtocol.refresh(popularizeRequest);
			}
		}
	}

	protected boolean adShown = false;
	private boolean hasMore = true;
	private boolean loading = false;

	public void loadNextPage() {
		// loading blocks a second request while one is in flight. It is cleared by both the
		// success and failure results, and hasMore comes from refreshItemList.
		if (hasMore && !loading) {
			flowRequest.pno++;
			loading = true;
			flowProtocol.refresh(flowRequest);
		}
	}

	private boolean replaceCollectionAd(String collType, int adType) {
		// Replaces the first ad block whose dataType matches at the same index, so the list order
		// is kept. Returns false when there is no such block.
		boolean r = false;
		int in = -1;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof RecomAdData) {
				RecomAdData rd = (RecomAdData) items.get(i);
				if (rd.dataType == adType) {
					in = i;
					break;
				}
			}
		}
		if (in >= 0) {
			RecomAdData rd = buildCollectionAd(collType, adType);
			items.remove(in);
			items.add(in, rd);
			r = true;
		}
		return r;
	}

	private RecomAdData buildCollectionAd(String collectionType, int adType) {
		RecomAdData rd = new RecomAdData();
		rd.type = 5;
		rd.dataType = adType;
		CollectionManager cm = CollectionManager.getInstance();
		ArrayList<CollectionBean> colls = cm.getCollections(
				AppDatabaseHelper.getInstance(getContext()), collectionType);
		// Always builds exactly three slots. With 1 collection, slot 0 holds real data and slots 1
		// and 2 hold empty placeholders. With 5 collections, only the first 3 are used.
		for (int i = 0; i < 3; i++) {
			ContentGeneralBaseData cgbd = new ContentGeneralBaseData();
			if (i < colls.size()) {
				if (adType == 1) {
					cgbd.data = colls.get(i).convert2RadioData();
				} else {
					cgbd.data = colls.get(i).convert2AlbumData();
				}
			} else {
				if (adType == 1) {
					cgbd.data = new RadioCollectData();
				} else {
					cgbd.data = new AlbumCollectData();
				}
				// Every placeholder slot gets an empty name.
				if (i >= colls.size()) {
					((GeneralBaseData) cgbd.data).name = "";
				}
			}
			rd.contentList.add(cgbd);
		}
		return rd;
	}

	@Override
	public void onResult(ProtocolResult result) {

	}
}
