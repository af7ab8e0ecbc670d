/*
 * Shows a category page as a list whose header is a looping pager of category icons and whose rows
 * are slide pairs, recommendation entries and a banner ad. initData or bindData sets the activity
 * and calls loadRequests. That method creates four protocols that all report to one handler,
 * builds the rows and header from whatever data they already hold, then asks initView to refresh
 * each source whose last refresh is older than CommUtils.REFRESH_INTERVAL. Each reply message
 * stamps a refresh time and rebuilds either the header through setupViews or the rows through
 * buildItems. clearData drops pending messages, rows, adapter and protocols, and a later
 * loadRequests recreates them.
 */
package InternetRadio.all.lib;

import InternetRadio.all.R;
import InternetRadio.all.layout.RecomSpaceView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.AlbumTypesProtocol;
import cn.soltetro.protocol.BannerAdData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetBannerAdPage;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomSpaceData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpGetBannerAdData;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ConfigUrlData;

import java.util.ArrayList;

public class FindCategoryListView extends BaseFindListView {

    protected static final String TAG = "FindCategoryListView";
    // 每页放置的个数
    private static final int PAGE_SIZE = 8;
    private static final int DEFAULT_MODE = 1;
    private UpRecommendTripleData slideRequestData;
    private RecommendSlideProtocol slideProtocol;
    private UpRecommendTripleData tripleRequestData;
    private RecommendTripleProtocol tripleProtocol;
    private CommonListAdapter adapter;
    private LinearLayout headerLayout;
    private ArrayList<RecomBaseData> contentList = new ArrayList<RecomBaseData>();
    /**
     * Times of the last reply for each source. Because they start at 0, the first initView
     * refreshes every source. The banner has no stamp of its own and is gated on
     * tripleRefreshTime.
     */
    private long slideRefreshTime = 0;
    private long tripleRefreshTime = 0;
    private long albumRefreshTime = 0;
    private AlbumTypesProtocol albumTypesProtocol;

    private UpGetBannerAdData bannerRequestData;
    private GetBannerAdPage bannerProtocol;


    private RefreshCompleteListener refreshListener;
    /**
     * Copy of the album-type items shown in the header pager; setupViews clears and refills it on
     * each rebuild.
     */
    public ArrayList<GeneralBaseData> headerItems = new ArrayList<GeneralBaseData>();
    private FindLiveHeaderPagerAdapter pagerAdapter;
    private BaseFragmentActivity activity;
    private SlideView indicator;

    /**
     * All four protocols post their results here, so each case runs on the looper of the thread
     * that created this view and may touch views directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Once isCleared is set, late messages are dropped entirely, including the super call.
            if (!isCleared) {

                switch (msg.what) {

                    // A slide result stamps the time, rebuilds the header and rebuilds the list
                    // rows so the slides appear.
                    case 480://推荐幻灯片获取成功
                        slideRefreshTime = System.currentTimeMillis();
                        refreshContent();
                        if (adapter != null) buildItems();
                        break;
                    case 482://推荐幻灯片获取失败
                        slideRefreshTime = System.currentTimeMillis();
                        break;

                    case 2510:// 获取成功
                        albumRefreshTime = System.currentTimeMillis();
                        refreshContent();
                        if (refreshListener != null) refreshListener.onRefreshComplete();
                        break;
                    case 2511: // 获取失败
                        if (refreshListener != null) refreshListener.onRefreshComplete();
                        break;

                    case 280: // 获取成功
                        tripleRefreshTime = System.currentTimeMillis();
                        // The title is applied only when the reply carries non-empty title text;
                        // otherwise the previous title stays.
                        if (tripleProtocol != null && tripleProtocol.mData != null && tripleProtocol.mData.title != null && !TextUtils.isEmpty(tripleProtocol.mData.title.text))
                            activity.setTitle(tripleProtocol.mData.title.text);
                        if (adapter != null) buildItems();
                        if (refreshListener != null) refreshListener.onRefreshComplete();
                        hideWait();
                        break;
                    case 281: // 获取失败
                        // The fail view appears only when no rows were ever loaded, so a failed
                        // refresh keeps showing earlier data.
                        if (tripleProtocol.mData.dataList.size() <= 0) {
                            showFail();
                        }
                        if (refreshListener != null) refreshListener.onRefreshComplete();
                        hideWait();
                        break;

                    // "No more" still stamps the refresh time, so initView will not retry
                    // until the interval passes.
                    case 282: // 没有更多的
                        tripleRefreshTime = System.currentTimeMillis();
                        if (refreshListener != null) refreshListener.onRefreshComplete();
                        if (activity != null) activity.hideWaitGIF();
                        break;

                    case 2512: // 没有更多的
                        albumRefreshTime = System.currentTimeMillis();
                        if (refreshListener != null) refreshListener.onRefreshComplete();
                        break;


                    // Both codes are handled alike. When the banner list is non-empty, the rows
                    // are rebuilt so the banner appears, and the first banner's ad_show_url is
                    // handed to startHideWebViewNoCommonParameter with this view's context.
                    case 6661:
                    case 6663:
                        if (bannerProtocol != null && bannerProtocol.mData.size() > 0) {
                            if (adapter != null) buildItems();
                            BannerAdData data = bannerProtocol.mData.get(0);

                            if (getContext() != null)
                                SolteTroApplication.startHideWebViewNoCommonParameter(data.ad_show_url, getContext());
                        }
                        break;
                    // Message 1 reruns loadRequests, which creates only what is missing and then
                    // refreshes stale sources.
                    case 1:
                        loadRequests();
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        }
    };

    private FindCategoryListView(Context context) {
        super(context);
    }

    public FindCategoryListView(final Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FindCategoryListView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public FindCategoryListView(Context context, UpRecommendTripleData triple) {
        super(context);
        initData(context, triple);

    }

    public FindCategoryListView(Context context, UpRecommendTripleData triple, boolean ss) {
        super(context);

        initData(context, triple);
    }

    /**
     * Header rebuild hook used by the handler; it rebuilds the whole header pager from
     * albumTypesProtocol.mData.
     */
    protected void refreshContent() {
        setupViews();
    }

    @Override
    public void clearData() {
        super.clearData();
        System.out.println("lzf " + getClass().getSimpleName() + " clearData is called.");
        // Pending replies are removed before the protocols are nulled, so no queued message
        // reaches the handler afterwards.
        handler.removeCallbacksAndMessages(null);
        contentList.clear();
        // The adapter is emptied before it is detached. After this, the handler skips buildItems
        // because adapter is null.
        adapter.setItems(contentList);
        adapter = null;
        setAdapter(adapter);
        albumTypesProtocol = null;
        slideProtocol = null;
        tripleProtocol = null;
        bannerProtocol = null;
    }

    @Override
    public void startRefresh() {
        // Unlike initView, this refreshes every existing source regardless of its last refresh
        // time.
        if (albumTypesProtocol != null) albumTypesProtocol.refresh("0");
        if (slideProtocol != null) slideProtocol.refresh(slideRequestData);
        if (tripleProtocol != null) tripleProtocol.refresh(tripleRequestData);
        if (bannerProtocol != null) bannerProtocol.refresh(bannerRequestData);
    }

    /**
     * Adds the header once; later calls from loadRequests reuse it, and setupViews refills it.
     */
    private void createHeader() {
        if (headerLayout != null) return;
        headerLayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.list_header_empty, this, false);
        addHeaderView(headerLayout);
    }

    /**
     * Rebuilds the header from scratch: it copies the album types, stops and drops the old pager,
     * then adds a spacer and a freshly inflated pager block. createHeader and albumTypesProtocol
     * must be set up first, as loadRequests does.
     */
    private void setupViews() {

        headerItems.clear();
        for (GeneralBaseData item : albumTypesProtocol.mData) {
            headerItems.add(item);
        }

        headerLayout.removeAllViews();
        // The old pager's auto-scroll is stopped before its view is discarded, so it does not keep
        // scrolling a detached pager.
        if (viewpager != null) {
            viewpager.stopAutoScroll();
            viewpager = null;
        }

        RecomSpaceData d = new RecomSpaceData();
        d.lineTop = false;
        RecomSpaceView space = new RecomSpaceView(getContext(), this, d);
        headerLayout.addView(space.view);

        RelativeLayout liveHeaderLayout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.find_live_header_layout, this, false);
        // Header height is half the screen width plus 25 dp; on a 1080 px wide screen that is 540
        // px plus 25 dp.
        liveHeaderLayout.getLayoutParams().height = CommUtils.getScreenWidth() / 2 + CommUtils.dip2px(activity, 25.0F);
        indicator = (SlideView) liveHeaderLayout.findViewById(R.id.page_indicator);
        indicator.init(R.drawable.ppt_page_indicator_focused, R.drawable.ppt_page_indicator_category);
        headerLayout.addView(liveHeaderLayout);

        // findViewById searches this list's children, header included, so it finds the pager in
        // the block just added.
        viewpager = (CustomViewpager) findViewById(R.id.viewpager);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                AppLog.debug("onPageScrollStateChanged " + arg0);
                // 停止拖动时恢复自动轮播，拖动中暂停
                if (arg0 == 0) {
                    viewpager.startAutoScroll();
                } else {
                    viewpager.stopAutoScroll();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                AppLog.debug("onPageSelected " + arg0);
                selectIndicator(arg0);
            }
        });

        updateIndicator();
        // Mode 2 lays out two rows of four, eight items per page, matching PAGE_SIZE so the
        // indicator's dot count and the adapter's pages agree.
        pagerAdapter = new FindLiveHeaderPagerAdapter(headerItems, activity, 2);
        viewpager.setAdapter(pagerAdapter);
        int size = CommUtils.getPageCount(headerItems.size(), PAGE_SIZE);
        // Starting at page count × 100 leaves room to swipe left within the adapter's huge count.
        // With 3 pages it starts at 300, and 300 % 3 is 0, the first page.
        viewpager.setCurrentItem(size * 100);
        CommUtils.setupViewPager(viewpager);
    }

    /**
     * Sets one indicator dot per header page and marks the first, matching the pager's starting
     * page.
     */
    private void updateIndicator() {
        int count = CommUtils.getPageCount(headerItems.size(), PAGE_SIZE);
        indicator.setTagImage(count);
        selectIndicator(0);
    }

    public void initData(Context context, UpRecommendTripleData triple) {
        activity = (BaseFragmentActivity) context;
        CommUtils.setupListView(this);
        loadRequests();
    }

    @Override
    public void bindData(Context context, UpRecommendTripleData triple, UpRankListData list) {
        activity = (BaseFragmentActivity) context;
        CommUtils.setupListView(this);
        loadRequests();
    }

    private void loadRequests() {

        // Each protocol is created only once; later calls keep the existing protocol together with
        // its request object.
        if (slideProtocol == null) {
            slideRequestData = new UpRecommendTripleData();
            slideRequestData.rtp = "category_album";
            slideProtocol = new RecommendSlideProtocol(null, slideRequestData, handler, activity);
            // Protocols here never show their own wait dialog; the handler calls hideWait itself
            // on triple replies.
            slideProtocol.setShowWaitDialogState(false);
        }

        if (albumTypesProtocol == null) {
            // Album types load from the category root URL with id "0", the same id that
            // startRefresh and initView pass to refresh.
            albumTypesProtocol = new AlbumTypesProtocol(ConfigUrlData.getInstance().getM_category_root(), "0", handler, activity, true);
            albumTypesProtocol.setShowWaitDialogState(false);
        }

        if (tripleProtocol == null) {
            tripleRequestData = new UpRecommendTripleData();
            tripleRequestData.rtp = "album_root";
            tripleProtocol = new RecommendTripleProtocol(null, tripleRequestData, handler, activity);
            tripleProtocol.setShowWaitDialogState(false);
            // If the new protocol already holds a non-empty title, it is shown at once instead of
            // waiting for the first reply.
            if (!TextUtils.isEmpty(tripleProtocol.mData.title.text))
                activity.setTitle(tripleProtocol.mData.title.text);
        }

        if (bannerProtocol == null) {
            bannerRequestData = new UpGetBannerAdData();
            bannerRequestData.asp = "bottom";
            bannerProtocol = new GetBannerAdPage(null, bannerRequestData, handler, activity);
            bannerProtocol.setShowWaitDialogState(false);
        }

        if (adapter == null) {
            adapter = new CommonListAdapter(getContext());
        }

        // Rows and header are built from data already held, before any refresh. createHeader must
        // run before setupViews because setupViews fills headerLayout.
        buildItems();
        createHeader();

        setupViews();

        // The adapter is attached only once, so repeated calls reuse the adapter already set on
        // the list.
        if (getAdapter() == null) setAdapter(adapter);
        // Only stale sources are refreshed here; their replies arrive later through the handler.
        initView();
    }

    /**
     * Rebuilds rows only when the triple reply has entries; otherwise contentList keeps its
     * previous rows and is pushed to the adapter unchanged. Rows are ordered as a spacer and slide
     * pairs, then every triple entry, then the first banner framed by spacers.
     */
    private void buildItems() {
        if (tripleProtocol.mData.dataList != null && tripleProtocol.mData.dataList.size() > 0) {

            contentList.clear();

            int adNum = slideProtocol.mData.size();
            // 热点
            if (adNum > 0) {
                addSpace(contentList);
                RecomAdData ad = null;
                for (int i = 0; i < adNum; i++) {
                    // Slides are grouped two per ad row: with 5 slides, i = 0, 2 and 4 open new
                    // rows holding slides [0,1], [2,3] and [4].
                    if (i % 2 == 0) {
                        ad = new RecomAdData();
                        addEntry(contentList, ad);
                        // The row type is computed from the index of the row's first slide and the
                        // total slide count.
                        ad.type = ad.getAd4Type(i, adNum);
                    }
                    RecommendSlideItem item = slideProtocol.mData.get(i);
                    ad.contentList.add(item);
                }
            }

            // All RecomBaseData.
            ArrayList<RecomBaseData> dataList = tripleProtocol.mData.dataList;
            int dataNum = dataList.size();
            for (int i = 0; i < dataNum; i++) {
                RecomBaseData data = dataList.get(i);
                addEntry(contentList, data);
            }

            // banner Ad data.
            if (bannerProtocol != null && bannerProtocol.mData.size() > 0) {
                BannerAdData tmpAd = bannerProtocol.mData.get(0);

                addSpace(contentList);
                // Only the first banner is shown, converted to a recommendation ad row with type
                // argument 29.
                RecomAdData recomAd = tmpAd.convert2RecomAdData(29);
                addEntry(contentList, recomAd);
                addSpace(contentList);
            }

        }

        adapter.setItems(contentList);
    }

    @Override
    public void initView() {
        // Nothing refreshes until the slide, triple and banner protocols all exist; the album-type
        // refresh also needs its own protocol.
        if (slideProtocol != null && tripleProtocol != null && bannerProtocol != null) {
            long curTime = System.currentTimeMillis();
            // With stamps still at 0, the difference equals the current time in milliseconds, so a
            // first call refreshes every source.
            if (curTime - slideRefreshTime > CommUtils.REFRESH_INTERVAL) {
                slideProtocol.refresh(slideRequestData);
            }
            if (curTime - tripleRefreshTime > CommUtils.REFRESH_INTERVAL) {
                tripleProtocol.refresh(tripleRequestData);
            }
            // The banner refresh is gated on tripleRefreshTime, so it runs whenever the triple
            // list is stale.
            if (curTime - tripleRefreshTime > CommUtils.REFRESH_INTERVAL) {
                bannerProtocol.refresh(bannerRequestData);
            }
            if (curTime - albumRefreshTime > CommUtils.REFRESH_INTERVAL) {
                if (albumTypesProtocol != null)
                    albumTypesProtocol.refresh("0");
            }
        }
    }

    @Override
    public void setrefreshCompleteListenser(RefreshCompleteListener listener) {
        refreshListener = listener;
    }

    @Override
    public void onHide() {

    }

    //选中指示点
    private void selectIndicator(int position) {
        indicator.updateSelection(position);
    }

}
