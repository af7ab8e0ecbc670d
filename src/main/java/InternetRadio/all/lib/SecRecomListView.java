/*
 * List view for a recommendation page whose rows come from two protocols. Slide items are grouped
 * two per ad row at the top, and entries from the triple protocol follow them. init stores the
 * activity and page data, sets up the list and calls loadData2, which creates both protocols once
 * and gives them the same Handler. It then builds the rows, attaches the adapter and requests a
 * refresh. Messages on that handler rebuild dataList, push it into the adapter and drive the wait
 * and fail views and refreshListener.
 */
package InternetRadio.all.lib;

import InternetRadio.all.RecommendHost;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

public class SecRecomListView extends BaseListView {

	
	protected static final String TAG = "SecRecomListView";
    private CommonListAdapter adapter;
    /**
     * Set when message 480 or 482 arrives. It starts at 0, so the first initView always refreshes
     * the slide protocol.
     */
    private long lastRefreshTime = 0l; 
	
    private RecommendSlideProtocol slideProtocol;
    private RecommendTripleProtocol tripleProtocol;
    private BaseFragmentActivity activity;
    private UpRecommendTripleData recommendData;
    /**
     * The same list instance is cleared and refilled by buildDataList and handed to the adapter.
     */
    private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
    private RefreshCompleteListener refreshListener;
    
    private SecRecomListView(Context context) {
		super(context);
	}

    public SecRecomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecRecomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public void init(UpRecommendTripleData gData, BaseFragmentActivity act, RecommendHost host) {
		activity = act;
		recommendData = gData;
		
		CommUtils.setupListView(this);

		loadData2();
	}

	@Override
	public void bindData(Context context,
			UpRecommendTripleData groupData, UpRankListData rankdata) {
		
	}
	
	@Override
    public void setrefreshCompleteListenser(RefreshCompleteListener arg0) {
		refreshListener = arg0;
    }
	
	@Override
	public void refreshListView() {
		
	}
	
	/**
	 * Dropping the adapter also makes the handler ignore every message, because of its adapter
	 * null check.
	 */
	@Override
	public void loadData() {
		
		setAdapter(null);
		adapter = null;
	}
	
	
	@Override
    public void startRefresh() {
		
		// Does nothing before init, since both protocols are still null.
		if(slideProtocol != null) {
			slideProtocol.refresh(recommendData);
		}
		if(tripleProtocol != null) {
			tripleProtocol.refresh(recommendData);
		}
	}
	
	private void loadData2() {
		
		if(slideProtocol == null) {
			slideProtocol = new RecommendSlideProtocol(null, recommendData, handler, activity);
			slideProtocol.setShowWaitDialogState(false);
		}
		
		if(tripleProtocol == null) {
			
			tripleProtocol = new RecommendTripleProtocol(null, recommendData, handler, activity);
			tripleProtocol.setShowWaitDialogState(false);
			// Assumes the new protocol's mData and title are non-null.
			if(!TextUtils.isEmpty(tripleProtocol.mData.title.text)) {
				activity.setTitle(tripleProtocol.mData.title.text);
			}
		}
		
		if(adapter == null) {
			adapter = new CommonListAdapter(getContext());
		}
		
		buildDataList();
		
		adapter.setItems(dataList);
		
    	// The adapter is attached only once, and later rebuilds just replace its items.
    	if(getAdapter() == null) {
    		setAdapter(adapter);
    	}
    	
    	initView();
	}
	
	private void buildDataList() {
		
		// Returns before clearing, so if the triple list is empty the previous rows, slide rows
		// included, stay in place.
		if(tripleProtocol.mData.dataList == null || tripleProtocol.mData.dataList.size() <= 0) {
	  		return;
	  	}
		
		dataList.clear();
		
		int size = slideProtocol.mData.size();
		if(size > 0) {
			addSpaceWithLine(dataList, true);
			RecomAdData adData = null;
			// every two slide items share one ad row
			for(int i = 0; i < size ; i ++) {
				// For example, with 5 slide items, ad rows start at i = 0, 2 and 4 and hold 2, 2
				// and 1 items.
				if(i%2 == 0) {
					adData = new RecomAdData();
					dataList.add(adData);
					adData.type = adData.getAd4Type(i, size);
				}
				
				RecommendSlideItem item = slideProtocol.mData.get(i);
				adData.contentList.add(item);
			}
		}
		
		ArrayList<RecomBaseData> triD = tripleProtocol.mData.dataList;
		int len = triD.size();
		for(int i = 0 ; i < len; i ++) {
			
			RecomBaseData d = triD.get(i);
			addEntry(dataList, d);
		}

		
	}

	
	@Override
	public void initView() {
		
		long _t = System.currentTimeMillis();
		
		// The slide protocol is refreshed only when more than CommUtils.REFRESH_INTERVAL
		// milliseconds have passed since lastRefreshTime. The triple protocol is refreshed on
		// every call.
		if(slideProtocol != null && _t - lastRefreshTime > CommUtils.REFRESH_INTERVAL) {
			
			slideProtocol.refresh(recommendData);
		}
		
		if(tripleProtocol != null) {
			
			tripleProtocol.refresh(recommendData);
			// A wait indicator is shown only while there are no triple entries yet to display.
			if(tripleProtocol.mData.dataList.size() == 0) {
				
				showWait();
			}
		}
	}
	
   
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if(adapter != null) {
				switch (msg.what) {
				// Records the time and rebuilds dataList, but does not call setItems or the
				// refresh listener.
				case 480:
					
					lastRefreshTime = System.currentTimeMillis();
					buildDataList();
					
					break;
				// Updates the title, pushes freshly built rows into the adapter, reports
				// completion and hides the wait indicator.
				case 280: {
					
					if(!TextUtils.isEmpty(tripleProtocol.mData.title.text)) {
						activity.setTitle(tripleProtocol.mData.title.text);
					}
					
					
					if(adapter != null) {
						
						buildDataList();
						adapter.setItems(dataList);
					}
					
					if(refreshListener != null) {
						refreshListener.onRefreshComplete();
					}
					
					hideWait();
				}
				break;
				case 482:
					
					lastRefreshTime = System.currentTimeMillis();
					
					break;
					
				// Shows the failure view, but hides the wait indicator only when there are still
				// no triple rows.
				case 281: {
					showFail();
					
					if(tripleProtocol.mData.dataList.size() <= 0) {
						hideWait();
					}
					
					if(refreshListener != null) {
						refreshListener.onRefreshComplete();
					}
					
				}
				break;
				case 282:
					
					if(refreshListener != null) {
						refreshListener.onRefreshComplete();
					}
					hideWait();
					
				    break;
				
				default:
					break;
				}

				// Reached only when an adapter exists, since the whole switch is inside that
				// check.
				super.handleMessage(msg);
			}
			
		}
	};

}
