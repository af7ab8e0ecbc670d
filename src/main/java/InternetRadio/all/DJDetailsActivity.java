/*
 * Shows one DJ's profile page: a swipeable two-page header (name, counts and follow button, then a
 * scrollable full introduction) above a list of that DJ's albums. The DJ's URL and id arrive as
 * intent extras, and handleIntent starts a background load of the details page, which reports back
 * through dataHandler. Once the details load succeeds, the album request starts, and its result
 * fills the list adapter. The follow button toggles the DJ through FollowManager and adjusts the
 * shown follower count locally. onCreate must inflate and bind the views before handleIntent,
 * because the load writes into them.
 */
package InternetRadio.all;

import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.CommonListAdapter;
import InternetRadio.all.lib.CustomViewpager;
import InternetRadio.all.lib.FloatCallback;
import InternetRadio.all.lib.HeaderListView1;
import InternetRadio.all.lib.SlideView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soltetro.share.ShareResultTracker;
import cn.soltetro.protocol.DJAlbumListPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.DjDetailsPage;
import cn.soltetro.protocol.DjDetailsPageData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.UpDjAlbumData;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.Downloader;
import cn.soltetro.utils.FollowManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import com.weibo.android.api.AppraiseApi;
import com.weibo.android.ui.AppIds;

import java.util.ArrayList;

/**
 * Acts as FloatCallback, whose onValueChanged is empty here, and as the Weibo share response
 * handler through onResponse.
 */
public class DJDetailsActivity extends BaseSecondFragmentActivity implements FloatCallback, IWeiboHandler.Response {
////控件////////////////
	
	// 内容布局列表
	private HeaderListView1 listView;
	// 内容适配器
	private CommonListAdapter listAdapter;
	// 分享弹框
	private ShareDialog shareDialog;
	
	
	private Tencent mTencent;
	// weibo
	private AuthInfo mAuthInfo;
	/** 微博授权令牌 */
	private Oauth2AccessToken mAccessToken;
	/** 微博SSO授权 */
	private SsoHandler mSsoHandler;
	// 微信
	private IWXAPI wxApi;
	
	
	/** 内容布局的listViewHeader */
	private View listHeaderView;
	
	/** 头部布局 */
	private RelativeLayout headerLayout;
	private RelativeLayout bottomLayout;
	/** 专辑列表标题 */
	private TextView albumCountView;

	//头部信息页************************
	// 头部简介view
	private TextView introView;
	// 头部简介详情view
	private TextView introDetailView;
	
	// mycare
	private LinearLayout followLayout;
	
	/**
	 * Fetched in initHeaderViews, and fetched again lazily in the follow click handler and in
	 * loadDjInfo if it is still null.
	 */
	private FollowManager followManager;
	
	// 头部滚动页
	private ArrayList<View> pageViews = new ArrayList<View>(); // 滚动的view列表
	protected CustomViewpager viewPager;
	// 当前DJ数据
	private DjData dj;
	

	private TextView nameView;
	// 播放数
	private TextView playCountView;
	// 订阅数
	private TextView followersCountView;
	// 头像view
	private ImageView headerImage;
	// 背景图片
	private ImageView backgroundImage;
	//电台头像
	private ImageView coverImage;
	
	private LinearLayout failLayout;

	private ScrollView introScrollView;
	
	
////数据////////////////	
	
	// 详情数据源
	private DjDetailsPage detailsPage;
	// 专辑数据源
	private DJAlbumListPage albumListPage;

	// 前页传过来的数据, 唯一标识
	private String url = "";
	/**
	 * Identifies the DJ for both the details request and the album request built in loadAlbumList.
	 */
	private String djId = "";
	private String title = "";
////状态////////////////
	// 数据加载结束
	private final int djLoadedWhat = 100;
	private boolean isFirstLoad = true;
	private boolean isAlbumLoading = true;
	/**
	 * Set by uiHandler message 0 and cleared by messages 1 and 2.
	 */
	private boolean isFollowPending = false;
	// 滚动条对象
	private RecommendSlideProtocol slideProtocol;
	// 滑动指示器对象
	private SlideView pageIndicator;
	
	private int pageMode = 1;
	// 添加微博 -- start
	private IWeiboShareAPI weiboApi = null;
	private WeiboMultiMessage weiboMessage = null;
	private ImageView followImage = null;
	private TextView followText = null;
	
	public final int tipDuration = 300;
	
	protected static final int DEFAULT_STATE = 0x000;
	
	/**
	 * -1 means no count has been parsed yet; loadDjInfo sets it from the DJ data, and follow taps
	 * adjust it by one so the label changes without a reload.
	 */
	private int followerCount = -1;
	
	
	/** 按下X */
	private float touchDownX;
	/** 按下Y */
	private float touchDownY;
	/** 1：按下后尚未判定滑动方向，0：已判定 */
	private int touchMode = 1;

	/** 提示 **/
	private TextView tipView;
	/**
	 * Decoded on the worker thread started in loadDjInfo, then applied to backgroundImage on the
	 * UI thread when dataHandler receives message 0.
	 */
	Bitmap headerBitmap = null;

	/**
	 * Tracks the follow request state: 0 marks a request as pending, and 1 (success) or 2
	 * (failure) clears it.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Messages can arrive after the activity starts finishing; they are dropped then, so
			// no view of a closing activity is touched.
			if (DJDetailsActivity.this.isFinishing())
			{
				return;
			}
			
			switch (msg.what) {
			//开始加载 
			case 0:
				{
					isFollowPending = true;
				}
				break;
			//加载成功 
			case 1:
				{
					isFollowPending = false; 
				}
				break;
				//加载失败 
			case 2:
				{
					isFollowPending = false;
				}	
				break;
			}
		};

	};
	
	private final int hideTipWhat = 1013;

	/**
	 * Receives the loading results for this screen: 100 from loadDetails once the page object
	 * exists, 240/241 for the details request, 230/232 and 231 for the album request, and 0 when
	 * the background bitmap is ready.
	 */
	public Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (DJDetailsActivity.this.isFinishing())
			{
				return;
			}
			
			switch (msg.what) {
			case djLoadedWhat:
				loadDjInfo();
				
				// If the newly built page already holds data, the header is filled and albums are
				// requested at once; otherwise the screen waits for the refresh result (240 or
				// 241).
				if (null == detailsPage || detailsPage.mData.size() == 0)
				{
				}
				else
				{
					isFirstLoad = false;
					loadAlbumList();
				}

				// Always asks for fresh details, so a later 240 fills the header and requests the
				// album list again.
				detailsPage.refresh(djId);
				break;
			// 详情加载完成
			case 240:
				isFirstLoad = false;
				loadDjInfo();
				loadAlbumList();
				break;
			// 详情加载失败
			case 241:
				isFirstLoad = false;
				isAlbumLoading = false;
				listAdapter.notifyDataSetChanged();
				hideWaitGIF();
				// The failure view appears only when there is nothing to show; details already on
				// screen stay visible.
				if (null == detailsPage || detailsPage.mData.size() == 0)
				{
					failLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					failLayout.setVisibility(View.GONE);
				}
				break;				
			// 专辑列表加载完成
			case 230:
			// Both codes count as album success; showAlbumList then chooses between the items and
			// the empty state.
			case 232:
				isAlbumLoading = false;
				listAdapter.notifyDataSetChanged();
				hideWaitGIF();
				showAlbumList();
				break;
			// 专辑列表加载失败
			case 231:
				isAlbumLoading = false;
				listAdapter.notifyDataSetChanged();
				hideWaitGIF();
				Log.d("*", "加载失败");
				if (null == detailsPage || detailsPage.mData.size() == 0)
				{
					failLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					failLayout.setVisibility(View.GONE);
				}
				break;
			// Message 0 comes from the logo download thread in loadDjInfo; setting the drawable
			// here keeps the view change on the UI thread.
			case 0:
				if(headerBitmap != null)
				backgroundImage.setImageDrawable(BitmapUtils.toDrawable(headerBitmap));
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both handlers are registered through the base class before any load can post to them.
		addHandler(dataHandler);
		addHandler(uiHandler);
		
		// 注册到微信
		wxApi = WXAPIFactory.createWXAPI(this, AppIds.WX_APP_ID, true);
		wxApi.registerApp(AppIds.WX_APP_ID);
		
		setContentView(R.layout.activity_dj_detail);
		
		mCurActivityShowMenu.add(R.id.menu_share);
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);

		initTitleBar();
		setTitleLeftShow();
		
		initWaitGIF();
		initPlayState();

		// Order matters: initListHeader must run before initPager, which looks up views inside
		// listHeaderView; initListAdapter attaches that header; handleIntent and setupFollowClick
		// use nameView and followLayout, which initPager creates.
		findViews();
		initListHeader();
		initPager();
		initListAdapter();
		handleIntent(getIntent());
		setupFollowClick();
		
		shareDialog = new ShareDialog(this);
		
	}

	@Override
	public void onClick(View v) 
	{
		// The share button toggles the dialog; share data is built from the first details entry
		// only once details have loaded, so an earlier tap only toggles the menu.
		if (v.getId() == R.id.menu_share)
		{
			//如果显示则隐藏,如果隐藏则显示
			if (shareDialog.isShowing())
			{
				shareDialog.cancel();
			}
			else if (null != detailsPage && detailsPage.mData.size() > 0)
			{
				SharedData shareData = new SharedData();
				shareData.init(detailsPage.mData.get(0).dj);
				shareDialog.setShareData(shareData, dataHandler);
				shareDialog.show();
			}
			showOrHideMenu(v);
		}
		else
		{
			super.onClick(v);
		}
	}	


	/** 初始化头部view 和滚动 */
	private void initPager(){
		initHeaderViews();
	}
	
	private void setupFollowClick(){
		
		followLayout.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if (null == followManager)
				{
					followManager = FollowManager.getInstance(getApplicationContext());
				}
				// A positive findFollow result means the DJ is already followed, so this tap
				// cancels the follow; otherwise the tap adds one.
				if (followManager.findFollow(dj) > 0)
				{
					if (followManager.updateFollow(dj, FollowManager.TYPE_DJ, "", FollowManager.ACTION_CANCEL))
					{
						updateFollowButton(false);
						CommUtils.showToast(getApplicationContext(), "取消关注成功");
						// The count is lowered only while above zero, so it never goes negative
						// and never changes the -1 "not loaded" value.
						if (followerCount > 0)
						{
							--followerCount;
							followersCountView.setText(CommUtils.formatCount(followerCount));
						}
					}

					else
					{
						CommUtils.showToast(getApplicationContext(), "取消关注失败");
					}
				}
				else
				{
					if (followManager.updateFollow(dj, FollowManager.TYPE_DJ, "", FollowManager.ACTION_ADD))
					{
						updateFollowButton(true);
						CommUtils.showToast(getApplicationContext(), "添加关注成功");
						// The increment runs before the check, so an unknown count of -1 becomes 0
						// and is then displayed.
						++followerCount;
						if (followerCount >= 0)
						{
							followersCountView.setText(CommUtils.formatCount(followerCount));
						}
					}
					else
					{
						CommUtils.showToast(getApplicationContext(), "添加关注失败");
					}
				}
				return;
			}	
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Re-reads the extras and restarts the details load, so a reused activity switches to the
		// DJ named in the new intent.
		handleIntent(intent);
		super.onNewIntent(intent);
		if (weiboApi != null) {
			weiboApi.handleWeiboResponse(intent, this);
		}
	}
	
	/**
	 * 查看传参
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent) {

		// Without extras nothing is loaded; with extras, a missing key yields a null url, id or
		// title.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			url = bundle.getString(EXTRA_URL);
			djId = bundle.getString(EXTRA_ID);
			title = bundle.getString(EXTRA_TITLE);
			nameView.setText(title);
			setTitle(title);
			loadDetails(url, djId);
		} else {
			AppLog.debug("请传入正确的参数：URL ID");
		}

	}

	/** 初始化头部view的过程 */
	private void initHeaderViews() {
		// Stops auto scrolling on any earlier pager before the reference is replaced by the pager
		// found in listHeaderView.
		if (viewPager != null) {
			viewPager.stopAutoScroll();
			viewPager = null;
		}

		
		pageIndicator = (SlideView) listHeaderView.findViewById(R.id.page_indicator);
		albumCountView = (TextView) listHeaderView.findViewById(R.id.albumCount); 
		backgroundImage = (ImageView) listHeaderView.findViewById(R.id.backImage);
		// Falls back to a plain color when there is not enough memory to load the background
		// drawable.
		try
		{
			backgroundImage.setBackgroundResource(R.drawable.dj_bg);
		}
		catch(OutOfMemoryError e)
		{
			// 内存不足时改用纯色背景
			backgroundImage.setBackgroundColor(getResources().getColor(R.color.play_bg_default));
		}
		pageIndicator.init(R.drawable.ppt_page_indicator_focused_white,
				R.drawable.ppt_page_indicator);
		viewPager = (CustomViewpager) listHeaderView.findViewById(R.id.viewpager);
		// Auto sliding is turned off here, while the page-change listener below still starts and
		// stops auto scroll as the scroll state changes.
		viewPager.setAutoSlide(false);
		pageIndicator.setTagImage(2);
		
		CommUtils.setupViewPager(viewPager);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
				AppLog.debug("onPageScrollStateChanged " + state);
				// State 0 is ViewPager's idle state, reached when a drag or a settle ends.
				if (state == 0) {
					viewPager.startAutoScroll();
				} else {
					viewPager.stopAutoScroll();
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Keeps the dot indicator in step with the visible header page.
			public void onPageSelected(int index) {
				AppLog.debug("onPageSelected " + index);
				pageIndicator.updateSelection(index);
			}
		});

		// layout xml
		View introView1 = LayoutInflater.from(this).inflate(
				R.layout.dj_header1, null);
		introView = (TextView) introView1.findViewById(R.id.dj_intro);
		followLayout = (LinearLayout) introView1.findViewById(R.id.follow_dj_layout);
		followImage = (ImageView) introView1.findViewById(R.id.follow_dj_img);
		followText = (TextView) introView1.findViewById(R.id.follow_dj_txt);
		followManager = FollowManager.getInstance(getApplicationContext());
		
		nameView = (TextView) introView1.findViewById(R.id.dj_name);
		playCountView = (TextView) introView1.findViewById(R.id.play_count);
		followersCountView = (TextView) introView1
				.findViewById(R.id.followers_count);

		headerImage = (ImageView) introView1.findViewById(R.id.dj_header);
		// Called with an empty URL before any data exists; loadDjInfo calls it again with the DJ
		// logo.
		loadHeaderImage("");
		pageViews.add(introView1);

		// layout xml
		View introView2 = LayoutInflater.from(this).inflate(
				R.layout.dj_header2, null);
		
		introDetailView = (TextView) introView2
				.findViewById(R.id.dj_intro);
		introScrollView = (ScrollView) introView2.findViewById(R.id.dj_scroll);
		
		// Splits gestures between the vertical intro scroll and the horizontal pager: on down the
		// scroll view claims the touch, and the first move decides the direction. Example: down at
		// (100,100) and a move to (130,110) is 30 across against 10 down, so the pager gets the
		// gesture; a move to (105,140) leaves it with the scroll view.
		introScrollView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				float x = event.getX();
				float y = event.getY();
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				{
					touchMode = 1;
					// 按下的时候记录按下的坐标
					touchDownX = x;
					touchDownY = y;
					viewPager.setDisTouchEnable(false);
					// Keeps the pager and the list from taking the gesture until its direction is
					// known.
					v.getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					viewPager.setDisTouchEnable(true);
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_MOVE:
				{
					if (touchMode == 1)
					{
						if (Math.abs(x - touchDownX) > Math.abs(y - touchDownY))
						{
							viewPager.setDisTouchEnable(true);
							v.getParent()
									.requestDisallowInterceptTouchEvent(false);
							viewPager.onTouchEvent(event);
							// 0 marks the direction as decided, so later moves skip this test
							// until the next down.
							touchMode = 0;
						}
						return false;
					}
				}
				break;
				}
				// Returning false lets the ScrollView's own handling scroll the text.
				return false;
			}
		});
		
		pageViews.add(introView2);

		// Both header pages are already in pageViews, so the adapter is set only once.
		final HeaderPagerAdapter adapter = new HeaderPagerAdapter();
		viewPager.setAdapter(adapter);
	}

	/** 初始化内容view */
	private void initListHeader() {
		// Must run before initPager, which looks up the pager, the indicator and the album title
		// inside this header.
		listHeaderView = LayoutInflater.from(this).inflate(
				R.layout.dj_list_info_header, null);

	}
	
	/**
	 * Only the background changes: one drawable marks the DJ as followed, the other as not
	 * followed.
	 */
	private void updateFollowButton(boolean isFollow){
		if(isFollow){
			followLayout.setBackgroundResource(R.drawable.have_care);
			
		}else{
			followLayout.setBackgroundResource(R.drawable.comm_press_care);
		}
	}
	
	// 添加qq分享 -- start
	
	
	private void shareToQzone(Bundle bundle) {
		// Only success is recorded, here and in shareToQQ; cancel and error are ignored.
		mTencent.shareToQzone(this, bundle, new IUiListener() {
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onError(UiError arg0) {
			}
			
			@Override
			public void onComplete(Object response) {
				ShareResultTracker.onShareSuccess(DJDetailsActivity.this);
			}
		});
	}
	
	private void shareToQQ(Bundle bundle) {
		mTencent.shareToQQ(this, bundle, new IUiListener() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(UiError arg0) {

			}

			@Override
			public void onComplete(Object response) {

				ShareResultTracker.onShareSuccess(DJDetailsActivity.this);

			}
		});
	}

	
	/** 初始化listView对象 */
	private void initListAdapter() {
		// The header is added before the adapter is set, so it sits above the album rows.
		listView.addHeader(listHeaderView);
		listAdapter = new CommonListAdapter(this);
		listView.setAdapter(listAdapter);

	}

	private void findViews() {
		listView = (HeaderListView1) findViewById(R.id.listView);
		listView.setDividerHeight(0);
		
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		
		linesView = findViewById(R.id.lines);
		
		listView.setTitleBackInterface(this);
		
	}
	
	
	@Override
	public void onValueChanged(float top) {

	}

	/** 加载详情数据 */
	private void loadDetails(final String url1,final String id1) {
		// The page object is built off the UI thread; message 100 hands control back to
		// dataHandler, which fills the header and starts the refresh.
		new Thread(){
			public void run() {
				super.run();
				detailsPage = new DjDetailsPage(url1, id1, dataHandler, DJDetailsActivity.this);
				detailsPage.setShowWaitDialogState(false);
				dataHandler.sendEmptyMessage(djLoadedWhat);
			};
		}.start();
	}

	/** 加载头部数据 */
	protected void loadDjInfo() {
		// Does nothing until the details page holds at least one entry, and uses only the first
		// entry.
		if (detailsPage.mData.size() > 0) {
			DjDetailsPageData data = detailsPage.mData.get(0);
			AppLog.info("data.dj.logo " + data.dj.logo);
			loadHeaderImage(data.dj.logo);
			final String logoUrl = data.dj.logo;
			
			// Downloads the logo bytes separately from the header image loader to decode a bitmap
			// for backgroundImage; if the download returns null, the default background stays.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					byte[] logoBy = Downloader.download(logoUrl, false);
					if (logoBy != null)
					{
						headerBitmap = BitmapFactory.decodeByteArray(logoBy, 0, logoBy.length);
						dataHandler.sendEmptyMessage(0);
					}
				}
			}).start();
			
				nameView.setText(data.dj.name);
				introView.setText(data.dj.intro);
				introDetailView.setText(data.dj.introduction);
				setTitle(data.dj.name);
				dj = data.dj;
				new AppraiseApi(null).loadImage(data.dj.logo, uiHandler);
				playCountView.setText(CommUtils.formatCount(data.dj.listened_count));
				followersCountView.setText(CommUtils
						.formatCount(data.dj.followers_count));
				// Kept as a number so that follow taps can adjust the label without parsing again.
				followerCount = CommUtils.parseInt(data.dj.followers_count);
				listAdapter.notifyDataSetChanged();
				if (null == followManager)
				{
					followManager = FollowManager.getInstance(getApplicationContext());
				}
				// Follow state is read from FollowManager each time details arrive, so the button
				// matches the stored state.
				if (followManager.findFollow(dj) > 0)
				{
					updateFollowButton(true);
				}
				else
				{
					updateFollowButton(false);
				}
			
		}

	}

	
	
	
	public static final String EXTRA_URL = "URL";
	public static final String EXTRA_TITLE = "TITLE";
	public static final String EXTRA_ID = "ID";
	private View linesView;
	
	
	/** 加载专辑列表 */
	public void loadAlbumList(){
		UpDjAlbumData data = new UpDjAlbumData();
		data.djd = djId;

		// A new page object is created for each request; its results arrive on dataHandler as 230,
		// 231 or 232.
		albumListPage = new DJAlbumListPage("", data, dataHandler, null);
		albumListPage.setShowWaitDialogState(false);
		albumListPage.refresh(data);
		

	}
	
	/** 展示专辑 */
	protected void showAlbumList(){
		
		albumCountView.setText("专辑列表");
		// Non-empty album data becomes the list items with item type 6; anything else clears the
		// list, shows a toast and reveals the failure view.
		if(null!= albumListPage && albumListPage.mData!= null && !(albumListPage.mData.size() == 0)){
				
			ArrayList<GeneralBaseData> temList = albumListPage.mData;
			listAdapter.setItemsWithType(temList, 6);
			listAdapter.notifyDataSetChanged();
			
		}
		else
		{
			if (listAdapter != null)
			{
				ArrayList<GeneralBaseData> temList = new ArrayList<GeneralBaseData>();
				listAdapter.setItemsWithType(temList, 6);
				listAdapter.notifyDataSetChanged();
				
				CommUtils.showToast(this, "没有相应数据");
			}
			failLayout.setVisibility(View.VISIBLE);	
		}
	}
	
	public String formatCount(String miniCount) {
		if (TextUtils.isEmpty(miniCount))
			return "0";
		int count = CommUtils.parseInt(miniCount);
		// Counts above 100000 are shown in units of 万 with the remainder dropped: 123456 gives
		// 12万, while exactly 100000 stays 100000. Empty input gives 0.
		return count > 100000 ? (count / 10000) + "万" : count + "";

	}
	
	/**
	 * Shows the divider line and fits the title text into the title view's current width.
	 */
	public void showTitle(String title) {
		linesView.setVisibility(View.VISIBLE);
		
		CommUtils.setFitText(mTitleView, title, mTitleView.getWidth());
	}
	
	/** 头部view和滚动条的适配器 */
	private class HeaderPagerAdapter extends PagerAdapter {

		/**
		 * Serves the fixed header pages from pageViews; each page's key object is the View itself.
		 */
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works because instantiateItem returns the page view as its key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The bounds check skips removal when the position has no view in pageViews.
			if(position<pageViews.size()){
				((ViewPager) container).removeView(pageViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * headerImage is bound in initHeaderViews; calls made before that do nothing.
	 */
	public void loadHeaderImage(String logoUrl){
		if (headerImage != null)
		{
			if (headerImage.getLayoutParams() != null
					&& headerImage.getLayoutParams().width <= 0) 
			{
			}
			CommUtils.displayImage(headerImage, logoUrl, SolteTroApplication.getDjOption());
		}
	}
	

	/** 微博 - start */
	class ShareAuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
	
	// 微博分享结果回调
	@Override
	public void onResponse(BaseResponse resp) {
		// Codes 0, 1 and 2 are reported as published, cancelled and failed, and each one closes
		// the activity after its toast.
		switch (resp.errCode) {
		case 0:
			// 分享统计
			ShareResultTracker.onShareSuccess(this);
			CommUtils.showToast(this, "发布成功");
			finish();
			break;
		case 1:
			CommUtils.showToast(this, "发布取消");
			finish();
			break;
		case 2:
			CommUtils.showToast(this, "发布失败");
			finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		releaseListAdapter();
		super.onDestroy();
	}
	
	private void releaseListAdapter() {
		// Detaches the adapter from the list before the base class tears down.
		listView.setAdapter(null);
		if (null != listAdapter) {
			listAdapter = null;
		}
	}
	
	protected String abbreviate(String s) {

		// Strings longer than 61 characters are cut to 57 characters plus three dots, 60 in total;
		// a string of exactly 61 characters is returned unchanged.
		return s.length() > 61 ? s.substring(0, 57) + "..." : s;
	}
	
	/** 展示提示动画 */
	public void showFollowTip(View v, View v1) {
		// Returns early while the tip is visible, so repeated calls don't stack animations.
		if (tipView.getVisibility() != View.VISIBLE) {
			tipView.setVisibility(View.VISIBLE);
		} else {
			return;
		}
		
		
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int h = v.getHeight();
	
		AnimationSet animationSetRight = new AnimationSet(true);
		Animation animationSet = AnimationUtils.loadAnimation(v.getContext(),
				R.anim.alpha_scale_translate_paise);
		animationSetRight.addAnimation(animationSet);
		// The deltas keep x fixed and move from two to four view heights above the view's screen
		// top: a view at y 500 with height 40 animates from 420 to 340.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				location[0], location[0], location[1] - h * 2, location[1] - h
						* 4);
		translateAnimation.setDuration(800);
		translateAnimation
				.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSetRight.addAnimation(translateAnimation);
		translateAnimation.setFillAfter(true);

		v1.setAnimation(animationSetRight);
		
		// Posted after 800 ms to match the translate duration.
		uiHandler.sendEmptyMessageDelayed(hideTipWhat, 800);
	}	
	
	private String appendTimestamp(String url) {
		// A null URL yields only the current milliseconds; otherwise the milliseconds are appended
		// with no separator.
		return url == null ? String.valueOf(System.currentTimeMillis()) : url
				+ System.currentTimeMillis();
	}

}
