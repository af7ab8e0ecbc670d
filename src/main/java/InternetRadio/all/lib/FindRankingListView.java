/*
 * Shows a ranking list whose rows come from the triple protocol's data list, each added with a
 * spacer, and the first entry is flagged as first. Slide, triple and ad-triple protocols share one
 * Handler; its codes stamp fetch times, rebuild rows, set the activity title from the triple data,
 * hide the waiting GIF and notify the refresh listener. initWithData or bindData must run first to
 * set activity and create the protocols, and initView refetches only data older than
 * CommUtils.REFRESH_INTERVAL. clearData removes queued messages, empties and drops the adapter and
 * nulls the protocols.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendAdTripleProtocol;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

/**
 * 排行的listView
 *
 */
public class FindRankingListView extends BaseFindListView {

	protected static final String TAG = "FindRankingListView";

	private BaseFragmentActivity activity;
	private CommonListAdapter adapter;

	private RecommendSlideProtocol slideProtocol;
	private RecommendTripleProtocol tripleProtocol;
	private RecommendAdTripleProtocol adTripleProtocol;

	private UpRecommendTripleData slideRequest;
	private UpRecommendTripleData tripleRequest;
	private UpRecommendTripleData adRequest;

	private ArrayList<RecomBaseData> items = new ArrayList<RecomBaseData>();

	/**
	 * Stamped by codes 286 and 288; gates the ad refetch in initView.
	 */
	private long lastAdTime = 0;
	/**
	 * Stamped by codes 280 and 282; gates the triple refetch in initView.
	 */
	private long lastTripleTime = 0;
	private RefreshCompleteListener refreshListener;

	private FindRankingListView(Context context) {
		super(context);
	}

	public FindRankingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindRankingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Starts loading at once; context must be a BaseFragmentActivity, or the cast in initWithData
	 * fails.
	 */
	public FindRankingListView(Context context, UpRecommendTripleData info) {
		super(context);
		initWithData(context, info);
	}

	public FindRankingListView(Context context, UpRecommendTripleData info, boolean isDynamic) {
		super(context);
		initWithData(context, info);
	}

	@Override
	public void clearData() {
		super.clearData();
		System.out.println("kjw " + getClass().getSimpleName() + " clearData is called.");
		handler.removeCallbacksAndMessages(null);
		items.clear();
		adapter.setItems(items);
		adapter = null;
		setAdapter(null);
		slideProtocol = null;
		tripleProtocol = null;
		adTripleProtocol = null;
	}

	@Override
	public void startRefresh() {
		// Refetches regardless of the timestamps, only when both the slide and triple protocols
		// exist; the ad protocol is refreshed only if it is non-null.
		if (slideProtocol != null && tripleProtocol != null) {
			slideProtocol.refresh(slideRequest);
			tripleProtocol.refresh(tripleRequest);
			if (adTripleProtocol != null) {
				adTripleProtocol.refresh(adRequest);
			}
		}
	}

	public void initWithData(Context context, UpRecommendTripleData info) {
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
	 * Protocols are created only when missing, so rebinding keeps the existing ones and their
	 * data.
	 */
	private void initProtocols() {
		if (slideProtocol == null) {
			slideRequest = new UpRecommendTripleData();
			slideRequest.rtp = "ranking";
			slideProtocol = new RecommendSlideProtocol(null, slideRequest, handler, activity);
			slideProtocol.setShowWaitDialogState(false);
		}

		if (tripleProtocol == null) {
			tripleRequest = new UpRecommendTripleData();
			tripleRequest.rtp = "ranking";
			tripleProtocol = new RecommendTripleProtocol(null, tripleRequest, handler, activity);
			tripleProtocol.setShowWaitDialogState(false);
			// If the new protocol already holds a title text, it is shown at once;
			// TextUtils.isEmpty treats null and "" alike.
			if (!TextUtils.isEmpty(tripleProtocol.mData.title.text)) {
				activity.setTitle(tripleProtocol.mData.title.text);
			}
		}
		if (adTripleProtocol == null) {
		}
		if (adapter == null) {
			adapter = new CommonListAdapter(getContext());
		}
		// buildItems may leave items unchanged, but the list is still handed to the adapter.
		buildItems();
		adapter.setItems(items);
		if (getAdapter() == null) {
			setAdapter(adapter);
		}
		initView();
	}

	private void buildItems() {
		// A missing or empty data list keeps the previous rows, so an empty reload does not blank
		// the list.
		if (tripleProtocol.mData.dataList == null || tripleProtocol.mData.dataList.size() <= 0) {
			return;
		}

		items.clear();

		ArrayList<RecomBaseData> list = tripleProtocol.mData.dataList;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			RecomBaseData data = list.get(i);
			// Only index 0 passes true to addEntryWithSpace; every later entry passes false.
			addEntryWithSpace(items, data , i == 0 ? true : false);
		}
	}

	@Override
	public void initView() {
		// The slide protocol is required but not refetched here; only triple and ad data are gated
		// by their timestamps.
		if (slideProtocol == null || tripleProtocol == null) {
			return;
		}

		long time = System.currentTimeMillis();

		if (time - lastTripleTime > CommUtils.REFRESH_INTERVAL) {
			tripleProtocol.refresh(tripleRequest);
		}

		if (time - lastAdTime > CommUtils.REFRESH_INTERVAL) {
			if (adTripleProtocol != null) {
				adTripleProtocol.refresh(adRequest);
			}
		}
	}

	private static final int MSG_LOAD = 1;

	/**
	 * Codes 280 and 282 stamp lastTripleTime, and 286 and 288 stamp lastAdTime; messages are
	 * ignored once isCleared is set.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(final Message msg) {
			if (isCleared) {
				return;
			}
			switch (msg.what) {
			case MSG_LOAD: {
				initProtocols();
				break;
			}
			case 280: {
				// Sets the title, rebuilds rows while an adapter is attached, completes the
				// pending refresh and hides the waiting GIF.
				lastTripleTime = System.currentTimeMillis();
				if (!TextUtils.isEmpty(tripleProtocol.mData.title.text)) {
					activity.setTitle(tripleProtocol.mData.title.text);
				}
				if (adapter != null) {
					buildItems();
					adapter.setItems(items);
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				if (activity != null) {
					activity.hideWaitGIF();
				}
				break;
			}

			case 281: {
				// Hides the waiting view only if no triple rows were ever loaded, then shows the
				// failure view.
				if (tripleProtocol.mData.dataList.size() <= 0) {
					hideWait();
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				showFail();
				break;
			}

			case 282: {
				lastTripleTime = System.currentTimeMillis();
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				if (activity != null) {
					activity.hideWaitGIF();
				}
				break;
			}

			case 286: {
				// Same steps as 280 but stamps lastAdTime; the rows are still rebuilt from the
				// triple data list.
				lastAdTime = System.currentTimeMillis();
				if (!TextUtils.isEmpty(tripleProtocol.mData.title.text)) {
					activity.setTitle(tripleProtocol.mData.title.text);
				}
				if (adapter != null) {
					buildItems();
					adapter.setItems(items);
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				if (activity != null) {
					activity.hideWaitGIF();
				}
				break;
			}

			case 287: {
				if (adTripleProtocol.mData.dataList.size() <= 0) {
					hideWait();
				}
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				hideFail();
				break;
			}
			case 288: {
				lastAdTime = System.currentTimeMillis();
				if (refreshListener != null) {
					refreshListener.onRefreshComplete();
				}
				if (activity != null) {
					activity.hideWaitGIF();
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

	@Override
	public void refreshListView() {
	}
}
