/*
 * Shows a special's item list, optionally followed by recommended albums, and lets the user share
 * an item through third-party apps. loadArguments reads the GeneralBaseData from the intent and
 * starts a SpecialListProtocol request. Replies arrive on messageHandler, which either shows that
 * list or, when the title's special_type is "special", starts a RecommendTripleProtocol request
 * whose items showMergedList later appends. dataList and listAdapter hold whatever was shown last,
 * and play-state callbacks only redraw the rows. Sharing builds sharedData in showChaptersDialog,
 * then shareClickListener hands it to ThirdPartyCommon with one ShareMode per button, while the
 * popup slides in and out under the dismissing flag.
 */
package InternetRadio.all;

import InternetRadio.all.lib.BaseSecondFragmentActivity;
import InternetRadio.all.lib.CommonListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.SpecialListProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.share.ShareResultTracker;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommon;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.ui.AppIds;

import java.util.ArrayList;

public class SecSpecialListActivity extends BaseSecondFragmentActivity implements PlayManager.PlayStateListener {
    /** 专题数据*/
	GeneralBaseData specialData;
	/** Intent 传递参数标识：GeneralBaseData对象*/
	public static final String EXTRA_DATA = "data";
	/** Intent 传递参数标识：类型*/
	public static final String EXTRA_ACTION = "action";

	public CommonListAdapter listAdapter;
	private ListView listView;
	private RelativeLayout failLayout;
	private SpecialListProtocol specialListProtocol;
	private RecommendTripleProtocol recommendProtocol;
	private View dividerLine;
	private UpRankListData rankListData;
	private AlbumData albumData;
	cn.soltetro.widget.ShareMenuDialog shareDialog;
	
	private PopupWindow popupWindow;
	private IWXAPI wxApi;
	private Tencent tencent;
	private SharedData sharedData;

	private final int MSG_SHOW_ANIMATION = 100;
	private final int MSG_DISMISS_POPUP = 101;
	public final int ANIMATION_DURATION = 300;

	/**
	 * Points at the list last handed to listAdapter; after loadSpecialList or showMergedList it is
	 * the same object as specialListProtocol.mData.dataList, not a copy.
	 */
	private ArrayList<RecomBaseData> dataList = new ArrayList<>();
	private int pageIndex = 1;

	/**
	 * Handles both the popup animation steps and the protocol replies; every message is dropped
	 * once the activity is finishing, so late replies never touch the views of a closing screen.
	 */
	private Handler messageHandler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (!isFinishing()) {
				switch (msg.what) {
				case MSG_SHOW_ANIMATION:
					// Slides contentLayout up from one full height below its place to its place
					// over ANIMATION_DURATION ms, and setFillAfter keeps it at the end position;
					// it is made visible first so it is drawn during the slide.
					View contentView = popupWindow.getContentView();
					View contentLayout = contentView.findViewById(R.id.contentLayout);
					contentLayout.setVisibility(View.VISIBLE);
					int height = contentLayout.getHeight();
					TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
					animation.setDuration(ANIMATION_DURATION);
					animation.setInterpolator(new AccelerateDecelerateInterpolator());
					animation.setFillAfter(true);
					contentLayout.startAnimation(animation);
					break;

				case MSG_DISMISS_POPUP:
					// Clears the guard set by hideSharePopup so the next hide request can animate
					// again; hideSharePopup sends this only after giving the slide-down
					// ANIMATION_DURATION ms.
					dismissing = false;
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					break;

				// 282 has no break, so it hides the wait indicator and then also runs the 280
				// branch; both end in showMergedList.
				case 282:
					hideWaitGIF();
				case 280:
					hideWaitGIF();
					showMergedList();
					break;

				case 281:
					// The fail layout appears only when the special list holds no items. Otherwise
					// the special list is shown without recommendations.
					if (specialListProtocol.mData == null || specialListProtocol.mData.dataList.size() <= 0) {
						failLayout.setVisibility(View.VISIBLE);
					}
					hideWaitGIF();
					loadSpecialList();
					break;

				// 612 falls through into 610 after hiding the wait indicator. On the 610 path the
				// indicator stays up while recommendations are requested if special_type is
				// exactly "special"; any other or empty value shows the special list alone.
				case 612:
					hideWaitGIF();
				case 610:
					if(!TextUtils.isEmpty(specialListProtocol.mData.title.special_type) && specialListProtocol.mData.title.special_type.equals("special")){
						requestRecommend();
					}else{
						hideWaitGIF();
						loadSpecialList();
					}
					break;

				case 611:
					// Shows the fail layout when the special list is empty and hides the wait
					// indicator; the list contents are left as they are.
					if (specialListProtocol.mData.dataList.size() <= 0) {
						failLayout.setVisibility(View.VISIBLE);
					}
					hideWaitGIF();
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The call order matters: initViews must run before initAdapter, which attaches the
		// adapter to listView, and loadSpecialList needs both the adapter and the
		// specialListProtocol created in loadArguments, so the intent must carry EXTRA_DATA.
		addHandler(messageHandler);
		setContentView(R.layout.sec_page_special);

		// 设置mCurActivityShowMenu
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);

		// Registered before the adapter exists, which is why both listener callbacks check
		// listAdapter for null; onDestroy removes it again.
		PlayManager.getInstance().addListener(this);
		initTitleBar();
		initWaitGIF();
		initPlayState();

		initViews();
		loadArguments(getIntent());
		initAdapter();
		// If the request started in loadArguments has not produced data yet, this returns at once
		// and the list is filled when the reply reaches messageHandler.
		loadSpecialList();
		// 处理微信
		wxApi = WXAPIFactory.createWXAPI(this, AppIds.WX_APP_ID, true);
		wxApi.registerApp(AppIds.WX_APP_ID);

		// The popup shares shareClickListener with the menu dialog, and its touch and key
		// listeners both start the hide animation.
		popupWindow = cn.soltetro.widget.SharePopupBuilder.createPopup(this, shareClickListener, touchListener, keyListener);
		
		shareDialog=new cn.soltetro.widget.ShareMenuDialog(this, shareClickListener);
	}

	/** 显示专题列表数据*/
	protected void loadSpecialList() {
		// Does nothing while the special list is missing or empty, leaving earlier content and the
		// fail layout as they are.
		if(specialListProtocol.mData == null || specialListProtocol.mData.dataList.size() == 0){
			return ;
		}
		setTitle(specialListProtocol.mData.title.text);
		dataList = specialListProtocol.mData.dataList;
		listAdapter.setItems(dataList);
	}

	/** 专题列表后接推荐列表一起显示*/
	protected void showMergedList() {
		// The special list must be non-empty. If the recommendation reply is empty, the special
		// list is shown alone.
		if(specialListProtocol.mData == null || specialListProtocol.mData.dataList.size() == 0){
			return ;
		}
		if(recommendProtocol.mData == null || recommendProtocol.mData.dataList.size() == 0){
			loadSpecialList();
			return ;
		}
		setTitle(specialListProtocol.mData.title.text);
		// Because dataList is the protocol's own list, addAll appends the recommendations into
		// specialListProtocol.mData.dataList itself: with 5 special items and 3 recommendations it
		// holds 8, and each further call appends the 3 again.
		dataList = specialListProtocol.mData.dataList;
		dataList.addAll(recommendProtocol.mData.dataList);
		listAdapter.setItems(dataList);
	}
	
	/**请求推荐专辑*/
	private void requestRecommend(){
		// Each call builds a new RecommendTripleProtocol keyed by the special's id with rtp
		// "special", and its reply comes back to messageHandler.
		UpRecommendTripleData uprd = new UpRecommendTripleData();
		uprd.rtp = "special";
		uprd.rid = specialData.id;
		recommendProtocol = new RecommendTripleProtocol(null,uprd ,messageHandler,this);
		recommendProtocol.setShowWaitDialogState(false);
		recommendProtocol.refresh(uprd);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlayManager.getInstance().removeListener(this);
	}

	/** 初始化视图*/
	private void initViews() {
		listView = (ListView) findViewById(R.id.mListView);
		failLayout = (RelativeLayout) findViewById(R.id.failLayout);
		CommUtils.setupListView(listView);
		dividerLine = findViewById(R.id.line);
		// Tapping the fail layout retries: it hides itself, shows the wait indicator and re-sends
		// the same rankListData request.
		failLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				failLayout.setVisibility(View.GONE);
				showWaitGIF();
				specialListProtocol.refresh(rankListData);
			}
		});
	}

	/**
	 * 外部参数初始化
	 * @param intent
	 */
	private void loadArguments(final Intent intent) {
		// Without extras or without EXTRA_DATA nothing is requested and specialListProtocol stays
		// null. The intent's name is the title until a reply's title.text replaces it; the request
		// goes by the special's id with rkt "fromid" and an empty oby, and EXTRA_ACTION is passed
		// to the protocol unchanged.
		final Bundle arguments = intent.getExtras();
		if (arguments != null) {
			specialData = (GeneralBaseData) arguments.getSerializable(SecSpecialListActivity.EXTRA_DATA);
			String action = arguments.getString(SecSpecialListActivity.EXTRA_ACTION);
			if (specialData != null) {
				//名称
				setTitle(specialData.name);
				rankListData = new UpRankListData();
				rankListData.rkt = "fromid";
				rankListData.rid = specialData.id;
				rankListData.oby = "";
				specialListProtocol = new SpecialListProtocol(null,rankListData,messageHandler,this,action);
				specialListProtocol.setShowWaitDialogState(false);
				specialListProtocol.refresh(rankListData);
			}
		}
	}

	/** 初始化Adapter*/
	private void initAdapter() {
		listAdapter = new CommonListAdapter(this);
		listView.setAdapter(listAdapter);
	}

	@Override
	public void onPlayStateChanged() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onContentRefreshed() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Any key event on the popup, Back included, starts the hide animation and is consumed by
	 * returning true, so it does not reach the activity.
	 */
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			hideSharePopup();
			return true;
		}
	};

	/**
	 * True from the start of a hide animation until MSG_DISMISS_POPUP is handled; repeated taps or
	 * keys in that span are ignored instead of restarting the slide.
	 */
	private boolean dismissing = false;

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (popupWindow.isShowing()) {
				hideSharePopup();
			}
			// Returns false so the touch is not consumed even though the hide has started.
			return false;
		}
	};
	
	private void hideSharePopup() {
		if (popupWindow.isShowing()) {
			if (dismissing) {
				return;
			} else {
				dismissing = true;
			}
			
			View contentView = popupWindow.getContentView();
			View contentLayout = contentView.findViewById(R.id.contentLayout);
			int height = contentLayout.getHeight();
			// Slides contentLayout down by its own height, the reverse of MSG_SHOW_ANIMATION; the
			// dismiss is delayed by the same duration so the popup stays on screen until the slide
			// ends.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
			animation.setDuration(ANIMATION_DURATION);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setFillAfter(true);
			contentLayout.startAnimation(animation);
			messageHandler.sendEmptyMessageDelayed(MSG_DISMISS_POPUP, ANIMATION_DURATION);
		}
	}

	// 显示弹出框(分享)
	public void showChaptersDialog(ChaptersData chaptersData) {
		if (chaptersData != null) {
			// Sets the sharedData that every share case passes on, so a share button sends
			// whichever chapter was given here last. The local ShareDialog shadows the shareDialog
			// field, which is the one shareClickListener dismisses.
			sharedData = new SharedData().init(chaptersData);
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.setData(chaptersData, messageHandler);
			shareDialog.show();
		}
	}
	
	/**
	 * The WECHAT, WECHATRINF, QQZONE and QQ cases close shareDialog; the SINA case also hides the
	 * popup, and the QQ_WB case hides only the popup. wxHandler receives the not-installed notice.
	 */
	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.livelayout1:
				ThirdPartyCommon.getInstance().share(ShareMode.WECHAT, wxHandler, SecSpecialListActivity.this, sharedData);
				shareDialog.dismiss();
				break;
			case R.id.livelayout3:
				ThirdPartyCommon.getInstance().share(ShareMode.WECHATRINF, wxHandler, SecSpecialListActivity.this, sharedData);
				shareDialog.dismiss();
				break;
			case R.id.livelayout2:
				ThirdPartyCommon.getInstance().share(ShareMode.QQZONE, wxHandler, SecSpecialListActivity.this, sharedData);
				shareDialog.dismiss();
				break;
			case R.id.livelayout10:
				ThirdPartyCommon.getInstance().share(ShareMode.QQ, wxHandler, SecSpecialListActivity.this, sharedData);
				shareDialog.dismiss();
				break;
			case R.id.livelayout7:
				ThirdPartyCommon.getInstance().share(ShareMode.SINA, wxHandler, SecSpecialListActivity.this, sharedData);
				shareDialog.dismiss();
				hideSharePopup();
				break;
			case R.id.livelayout4:
				ThirdPartyCommon.getInstance().share(ShareMode.QQ_WB, wxHandler, SecSpecialListActivity.this, sharedData);
				hideSharePopup();
				break;
			case R.id.menu_item_txt_cancel:
				shareDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	private void shareToQq(final Bundle params) {
		// Reports a success to ShareResultTracker only when the QQ callback completes; cancel and
		// error are ignored.
		tencent.shareToQQ(SecSpecialListActivity.this, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				ShareResultTracker.onShareSuccess(SecSpecialListActivity.this);
			}
			@Override
			public void onCancel() {}
			@Override
			public void onError(UiError e) {}
		});
	}
	
	private void shareToQzone (final Bundle params) {
		// Same handling as shareToQq, but through shareToQzone.
		tencent.shareToQzone(SecSpecialListActivity.this, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				ShareResultTracker.onShareSuccess(SecSpecialListActivity.this);
			}
			@Override
			public void onCancel() {}
			@Override
			public void onError(UiError e) {}
		});
	}
	
	private String appendTimestamp(String url) {
		// Appends the current time in milliseconds with no separator, so "a.png?t=" becomes
		// "a.png?t=" followed by the digits; a null url yields the digits alone.
		if (url == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return url + System.currentTimeMillis();
	}
	
	/** 最多61个字符 */
	protected String truncateTitle(String title) {
		// Over 61 characters the title is cut to its first 57 plus "...", 60 in all, so a
		// 70-character title becomes 60 and a 61-character one is kept whole; a null title throws.
		if (title.length() > 61) {
			return title.substring(0, 57) + "...";
		}
		return title;
	}
	
	//微信handler
	private Handler wxHandler = new Handler() {
		// Only the WeChat-not-installed message shows a toast and all others are ignored; unlike
		// messageHandler it does not check isFinishing.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ThirdPartyCommon.MSG_WX_NOT_INSTALLED:
				CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
				break;
			default:
				break;
			}
		}
	};
	
	private WeiboMultiMessage weiboMessage = null;
	private IWeiboShareAPI weiboApi = null;
	
}
