/*
 * Shows slide items from a RecommendSlideProtocol as rows of a CommonListAdapter. bindData stores
 * the activity, prepares the list through CommUtils and calls setupAdapter. setupAdapter creates
 * the protocol, adapter and rows once per bind and then calls initView, which asks for a refresh
 * only when the last one is older than CommUtils.REFRESH_INTERVAL. Protocol replies arrive on
 * messageHandler, which records refresh times, rebuilds the rows with fillItems and notifies the
 * refresh listener. clearData empties the handler queue and the rows and drops the adapter and
 * protocols so that a later bind starts fresh.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendAdTripleProtocol;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;

import java.util.ArrayList;

//发现专题
public class FindSpecialListView extends BaseFindListView {
    protected static final String TAG = "FindSpecialListView";
    private static final int MSG_LOAD = 1;
    private BaseFragmentActivity activity;
    private CommonListAdapter adapter;
    private RecommendSlideProtocol slideProtocol;
    private RecommendAdTripleProtocol adProtocol;
    private UpRecommendTripleData slideData;
    private UpRecommendTripleData adData;
    /**
     * One list object is shared with the adapter; fillItems rebuilds it in place, and setItems is
     * called again after each rebuild.
     */
    private ArrayList<RecomBaseData> items = new ArrayList<RecomBaseData>();
    /**
     * Milliseconds of the last handled reply; starting at 0 lets the first initView refresh,
     * because the elapsed time is then the whole current epoch time.
     */
    private long lastAdRefreshTime = 0;
    private long lastSlideRefreshTime = 0;
    private RefreshCompleteListener refreshListener;

    private FindSpecialListView(Context context) {
        super(context);
    }

    /**
     * The XML constructors do not bind, so bindData must run before clearData, which dereferences
     * the adapter.
     */
    public FindSpecialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindSpecialListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FindSpecialListView(Context context, UpRecommendTripleData tripleData) {
        super(context);
        bindData(context, tripleData);
    }

    public FindSpecialListView(Context context, UpRecommendTripleData tripleData, boolean detail) {
        super(context);
        bindData(context, tripleData);
    }

    @Override
    public void release() {

    }

    @Override
    public void clearData() {
        super.clearData();
        System.out.println("lzf " + getClass().getSimpleName() + " clearData is called.");
        // Dropping queued messages first keeps a late reply or MSG_LOAD from refilling rows that
        // are being cleared.
        messageHandler.removeCallbacksAndMessages(null);
        items.clear();
        adapter.setItems(items);
        // Detaching and nulling the adapter makes setupAdapter create and attach a new one on the
        // next bind.
        setAdapter(null);
        adapter = null;
        // With the protocols null, startRefresh and initView do nothing, and a later
        // setupAdapter builds new ones.
        slideProtocol = null;
        adProtocol = null;
    }


    @Override
    public void startRefresh() {
        // Refreshes without checking the interval, unlike initView.
        if (slideProtocol != null)
            slideProtocol.refresh(slideData);
        if (adProtocol != null)
            adProtocol.refresh(adData);
    }

    public void bindData(Context context, UpRecommendTripleData tripleData) {
        // The context must be a BaseFragmentActivity or the cast throws ClassCastException; the
        // activity is handed to the protocol and later used for setTitle.
        this.activity = (BaseFragmentActivity) context;
        CommUtils.setupListView(FindSpecialListView.this);
        setupAdapter();
    }

    @Override
    public void bindData(Context context, UpRecommendTripleData tripleData, UpRankListData temp) {
        this.activity = (BaseFragmentActivity) context;
        CommUtils.setupListView(FindSpecialListView.this);
        setupAdapter();
    }

    private void setupAdapter() {
        // Built once per bind cycle; slideData is the request object passed to every refresh of
        // this protocol, and messageHandler receives its replies.
        if (slideProtocol == null) {
            slideData = new UpRecommendTripleData();
            slideData.rtp = "special_single";
            slideProtocol = new RecommendSlideProtocol(null, slideData, messageHandler, this.activity);
            slideProtocol.setShowWaitDialogState(false);
        }

        if (adProtocol == null) {
        }

        if (this.adapter == null) {
            this.adapter = new CommonListAdapter(getContext());
        }

        // Shows any data the protocol already holds, so rows appear before the refresh answers.
        fillItems();

        adapter.setItems(items);

        // Attaching only when no adapter is set keeps repeated setupAdapter calls, such as from
        // MSG_LOAD, from replacing the list's adapter.
        if (this.getAdapter() == null)
            this.setAdapter(adapter);

        initView();
    }

    private void fillItems() {
        //slide data
        if (slideProtocol.mData != null && slideProtocol.mData.size() > 0) {
            items.clear();
            int listsize = slideProtocol.mData.size();
            int i = 0;
            // Each slide becomes whatever addSpaceWithLine adds, with left true only for the first
            // slide, followed by one RecomAdData of type 16 that holds just that slide; three
            // slides therefore give three such entries.
            while (i < listsize) {
                RecommendSlideItem slideItem = slideProtocol.mData.get(i);
                RecomAdData addata = new RecomAdData();
                boolean left = i == 0;
                addSpaceWithLine(items, left);
                // The entry is added before its type and content are set; the list holds that same
                // object, so the later assignments still show.
                addEntry(items, addata);
                addata.type = 16;
                addata.contentList.add(slideItem);
                i++;
            }
        }
    }

    @Override
    public void initView() {
        if (slideProtocol == null)
            return;
        long currentTimeMillis = System.currentTimeMillis();
        // The check is skipped only while the last stamped slide reply is younger than the
        // interval.
        if (currentTimeMillis - lastSlideRefreshTime > CommUtils.REFRESH_INTERVAL) {
            slideProtocol.refresh(slideData);
        }
        if (currentTimeMillis - lastAdRefreshTime > CommUtils.REFRESH_INTERVAL && adProtocol != null) {
            adProtocol.refresh(adData);
        }
    }

    /**
     * Created without a Looper, this handler binds to the Looper of the thread that constructs the
     * view, so replies and MSG_LOAD are handled there.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive after the base class marks the view cleared are ignored.
            if (isCleared)
                return;
            switch (msg.what) {
                // Stamps the slide time and rebuilds the rows from the protocol's new data.
                case 480:
                    lastSlideRefreshTime = System.currentTimeMillis();
                    fillItems();
                    adapter.setItems(items);

                    if (refreshListener != null) {
                        refreshListener.onRefreshComplete();
                    }
                    break;
                // Only notifies; the slide time is not stamped, so the next initView asks again.
                case 481:
                    if (refreshListener != null) {
                        refreshListener.onRefreshComplete();
                    }
                    break;
                // Stamps the slide time without touching the rows.
                case 482:
                    lastSlideRefreshTime = System.currentTimeMillis();
                    if (refreshListener != null) {
                        refreshListener.onRefreshComplete();
                    }
                    break;
                case 286:
                    lastAdRefreshTime = System.currentTimeMillis();

                    // Uses the ad protocol's title, when it is not empty, as the activity title;
                    // the rows are rebuilt only while an adapter exists.
                    if (!TextUtils.isEmpty(adProtocol.mData.title.text))
                        activity.setTitle(adProtocol.mData.title.text);
                    if (adapter != null) {
                        fillItems();
                        adapter.setItems(items);
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefreshComplete();
                    }
                    hideWait();
                    break;
                case 288:
                    // Stamps the ad time without rebuilding the rows.
                    lastAdRefreshTime = System.currentTimeMillis();
                    if (refreshListener != null) {
                        refreshListener.onRefreshComplete();
                    }
                    hideWait();
                    break;
                case 287:
                    // Calls notifyEmpty when the ad data list has no entries; the ad time is not
                    // stamped.
                    if (adProtocol.mData.dataList.size() <= 0) {
                        notifyEmpty();
                    }
                    if (refreshListener != null) {
                        refreshListener.onRefreshComplete();
                    }
                    hideWait();
                    break;

                case MSG_LOAD:
                    // Reruns the whole setup; parts that already exist are reused.
                    setupAdapter();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };


    @Override
    public void setrefreshCompleteListenser(RefreshCompleteListener listenser) {
        this.refreshListener = listenser;
    }
}
