/*
 * Shows a ranking list whose rows come from a SpecialListProtocol and reports loading progress to
 * a LoadStateListener. loadData(rankData, activity, listener) creates the protocol and adapter
 * once and adds an empty header. It then shows any data the protocol already holds, attaches the
 * adapter and asks the protocol to refresh. The protocol answers through the handler, which copies
 * new rows into the adapter and forwards wait and fail changes to the listener.
 */
package InternetRadio.all.lib;

import InternetRadio.all.LoadStateListener;
import InternetRadio.all.R;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.SpecialListProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class SecRankingListView extends BaseListView {
	private CommonListAdapter adapter;

	private SpecialListProtocol protocol;
	private UpRankListData rankData;
	private LoadStateListener listener;
	/**
	 * After updateData this is the protocol's own list, since it is assigned rather than copied.
	 */
	private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();

	private LinearLayout emptyHeader;

	public SecRankingListView(Context context) {
		super(context);
		initView2();
	}

	public SecRankingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView2();
	}

	public SecRankingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView2();
	}

	protected static final String TAG = "SecRankingListView";

	@Override
	public void initView() {
	}

	public SecRankingListView(Context context,
			UpRecommendTripleData headerData) {
		super(context);
		initView2();
	}

	private void initView2() {
		CommUtils.setupListView(this);
	}

	@Override
	public void bindData(Context context, UpRecommendTripleData headerData,
			UpRankListData data) {

	}

	/**
	 * Detaches and drops the adapter so the next loadData with arguments builds a new one; the
	 * protocol is kept.
	 */
	@Override
	public void loadData() {
		setAdapter(null);
		adapter = null;
	}

	/**
	 * Does nothing until loadData has created the protocol.
	 */
	@Override
	public void startRefresh() {
		if (protocol != null) {
			protocol.refresh(rankData);
		}
	}

	@Override
	public void setrefreshCompleteListenser(
			RefreshCompleteListener refreshCompleteListener) {
	}

	@Override
	public void refreshListView() {

	}

	/**
	 * Inflates and adds the header only once per view, however often loadData runs.
	 */
	private void addEmptyHeader() {
		if (emptyHeader == null) {
			emptyHeader = (LinearLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.list_header_empty, null);
			addHeaderView(emptyHeader);
		}
	}

	/**
	 * Needs the protocol and adapter from loadData; an empty or null result leaves the rows
	 * already shown.
	 */
	private void updateData() {
		if (protocol.mData.dataList != null
				&& protocol.mData.dataList.size() > 0) {
			dataList = protocol.mData.dataList;
			adapter.setItems(dataList);
		}
	}

	/**
	 * The protocol is built on the first call only, with that call's rankData, this view's handler
	 * and the activity; later calls reuse it and pass their own rankData to refresh.
	 */
	public void loadData(UpRankListData rankData, BaseFragmentActivity context,
			LoadStateListener loadStateListener) {
		this.rankData = rankData;
		listener = loadStateListener;
		if (protocol == null) {
			protocol = new SpecialListProtocol(null, this.rankData, handler,
					context, "getRankList");
			protocol.setShowWaitDialogState(false);
		}
		if (adapter == null) {
			adapter = new CommonListAdapter(getContext());
		}
		addEmptyHeader();
		updateData();
		if (getAdapter() == null) {
			setAdapter(adapter);
		}
		if (protocol != null) {
			protocol.refresh(rankData);
		}
		// The wait view is requested only when the protocol still has no rows after the refresh
		// call.
		if (protocol.mData.dataList.size() == 0) {
			showWait();
		}
	}

	@Override
	public void showWait() {
		if (listener != null) {
			listener.showWait();
		}
	}

	@Override
	public void showFail() {
		if (listener != null) {
			listener.showFail();
		}
	}

	@Override
	public void hideWait() {
		if (listener != null) {
			listener.hideWait();
		}
	}

	@Override
	public void hideFail() {
		if (listener != null) {
			listener.hideFail();
		}
	}

	/**
	 * Messages 610 and 612 hide the wait view and then copy any data the protocol has into the
	 * adapter. Message 611 shows the failure view and hides the wait view only when there is no
	 * data.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 610:
				hideWait();
				if (adapter != null) {
					updateData();
				}
				break;
			case 611:
				showFail();
				if (protocol.mData.dataList.size() <= 0) {
					hideWait();
				}
				break;
			case 612:
				hideWait();
				if (adapter != null) {
					updateData();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
