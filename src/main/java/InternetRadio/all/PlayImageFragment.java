/*
 * Shows the pages that go with the item being played, as swipeable ImageSwitcher or WebView pages
 * in a custom ViewPager. On activity creation it builds a request from PlayManager's current item
 * and refreshes a PlayPageList with it. It then copies that list's items into a second
 * PlayPageList, which tracks the current page and image, and builds one wrapped view per page.
 * Server replies and timers arrive on one Handler, which rebuilds the pages or moves image
 * slideshows on. Selecting a page cancels the pending image timer, loads a web page the first time
 * it is shown and redisplays the current image, while GIF images are decoded from the image
 * loader's disk cache.
 */
package InternetRadio.all;

import InternetRadio.all.lib.AdaptiveImageView;
import InternetRadio.all.lib.SolteTroApplication;
import InternetRadio.all.lib.BaseFragment;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.MyCustomViewpager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.PlayPageItem;
import cn.soltetro.protocol.PlayPageItemData;
import cn.soltetro.protocol.PlayPageList;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.SubmitResultData;
import cn.soltetro.protocol.SubmitTaskPage;
import cn.soltetro.protocol.UpPageListData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.WebViewDownLoadListener;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.DebugLog;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UnicomAccess;
import cn.soltetro.utils.UserManager;
import cn.soltetro.points.PointsNotifier;
import cn.soltetro.widget.AlarmDialog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The handler is an anonymous inner class, which the lint suppression covers. Page state lives in
 * parallel lists indexed by page position, and they are rebuilt together whenever the page list
 * changes.
 */
@SuppressLint("HandlerLeak")
public class PlayImageFragment extends BaseFragment{
	private static final int REQUEST_CODE = 12345;
	public static final int MSG_RELOAD = 10001;
	public static final int MSG_RETRY = 10002;
	private static final int MSG_NEXT_IMAGE = 123;	//播放下一张图片
	private static final int MSG_REFRESH = 456;
	private SubmitTaskPage submitTask;
	private MyCustomViewpager viewPager; // 页卡内容
	private ImageView backImageView;
	private ViewPager pager;
	private AdaptiveImageView adaptiveImage;
	/**
	 * One wrapped view per page, in page order. The pager adapter reads its size and entries
	 * directly, so it must change together with notifyDataSetChanged or a new adapter.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * List refreshed from the server with createUpPageData; its replies reach the handler.
	 */
	private PlayPageList pageList;
	/**
	 * Display copy of pageList's items. It holds the current page and image index used by
	 * showCurrentItem and the slideshow timer, and is created once and kept across rebuilds.
	 */
	private PlayPageList playPageList;
	/**
	 * Parallel to pageViews: the WebView of a web page, null for an image page.
	 */
	private ArrayList<WebView> webViews;
	/**
	 * Parallel flags: 0 until loadWebViewAt has loaded that web page, then 1.
	 */
	private ArrayList<Integer> webViewLoaded;
	private String titleText;
	private String subtitleText;
	private String summaryText;
	private String descriptionText;
	/**
	 * Parallel to pageViews: the ImageSwitcher of an image page, null for a web page.
	 */
	private ArrayList<ImageSwitcher> switchers = new ArrayList<ImageSwitcher>();
	/**
	 * Last http URL handed to the image loader for the current image.
	 */
	private String currentImageUrl = ""; // 当前节目单图片地址
	/**
	 * Set to the first image URL of each image page as pages are built, so it ends as the URL of
	 * the last image page.
	 */
	private String currentUrl; // 当前节目单图片地址
	private TextView cornerTextView;
	/**
	 * Position of the selected page; loading a web page also sets it.
	 */
	private int currentIndex = 0;
	private AlarmDialog progressDialog;
	public int pageCounter = 0;
	public int selectedIndex = 0;
	/**
	 * Shared touch-down state: ACTION_UP reads the local coordinates to tell a tap from a swipe.
	 */
	private int downIndex = 0;
	private float downX = 0;
	private float downY = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages can arrive after the fragment's activity has gone; then they are only
			// logged, so no view work runs on a finished activity.
			if ( getActivity() != null && !getActivity().isFinishing() ) {
				switch (msg.what) {
				case MSG_NEXT_IMAGE:
					// Moves to the next image of the current page. showCurrentItem then queues
					// another MSG_NEXT_IMAGE while the page has more than one image, so the
					// slideshow loops until cancelled.
					playPageList.toNextImageIndex();
					showCurrentItem();
					break;
				case 340: {	// 列表数据返回，重建页面
					ArrayList<String> imageUrls = new ArrayList<String>();
					for ( int i = 0; i < pageList.getList().size(); i ++ ) {
						PlayPageItem item = (PlayPageItem)pageList.getList().get(i);
						if ( item.getPageType() == 1 && item.mList != null ) {
							for ( int j = 0; j < item.mList.size(); j ++ ) {
								imageUrls.add(item.mList.get(j).url);
							}
						}
					}
					// Views are discarded and a fresh adapter is installed before the rebuild, so
					// the pager never asks for a position the cleared lists no longer have.
					switchers.clear();
					viewPager.removeAllViews();
					pageViews.clear();
					viewPager.setAdapter(new ImagePagerAdapter2());
					CommUtils.setupViewPager(viewPager);
					viewPager.setOnPageChangeListener(new PageChangeListener());
					// buildPlayList must run before buildPageViews, which reads only playPageList.
					buildPlayList();
					buildPageViews();
					break;
				}
				case 6825:	// 提交任务结果返回
					// Only the first result's points are shown; an empty or missing result skips
					// the notice.
					if ( submitTask != null && submitTask.mData != null && submitTask.mData.size() > 0 ) {
						SubmitResultData data = submitTask.mData.get(0);
						PointsNotifier.showPoints(getActivity(), data.task_points, "欣赏广告");
					}
					Log.d("", "欣赏广告成功获取积分");
					break;
				// Same rebuild as the list-reply case, without collecting image URLs.
				case MSG_RELOAD:
					switchers.clear();
					viewPager.removeAllViews();
					pageViews.clear();
					viewPager.setAdapter(new ImagePagerAdapter2());
					CommUtils.setupViewPager(viewPager);
					viewPager.setOnPageChangeListener(new PageChangeListener());
					buildPlayList();
					buildPageViews();
					break;
				default:
					break;
				}
			} else {
				AppLog.debug("PlayActivity handleMessage isFinishing what: " + msg.what);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.play_image_frament, null);
		initViews(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// resetPages needs the views found in onCreateView, and loadPageList needs the activity,
		// which the list constructors cast to BaseFragmentActivity.
		resetPages();
		loadPageList();
	}
	
	// 重置页面
	private void resetPages(){
		// Installs an adapter over a cleared pageViews before any data is requested.
		pageViews.clear();
        viewPager.setAdapter(new ImagePagerAdapter2());
    	CommUtils.setupViewPager(viewPager);
        viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void initViews(View view){
		viewPager = (MyCustomViewpager)view.findViewById(R.id.playviewpager);
		backImageView = (ImageView)view.findViewById(R.id.backImageView); 
		cornerTextView = (TextView)view.findViewById(R.id.ader_tag_txt);
		cornerTextView.setVisibility(View.GONE);	//加载成功后再显示
	}

	private void loadPageList(){
		// buildPlayList and buildPageViews work with whatever the new list holds at this point;
		// the handler rebuilds everything when the refresh reply arrives as message 340.
		pageList = new PlayPageList(null,
				handler, (BaseFragmentActivity)getActivity());
		buildPlayList();
		// No wait dialog is shown while the request runs.
		pageList.setShowWaitDialogState(false);
		pageList.refresh(createUpPageData());
		buildPageViews();
	}
	
	/**
	 * 根据pageList， 创建playList
	 */
	private void buildPlayList(){
		// Copies item references, so both lists share the same PlayPageItem objects.
		ArrayList<PlayPageItem> playpageItemList = new ArrayList<PlayPageItem>();
		for ( int i = 0; i < pageList.getList().size(); i ++ ) {
			PlayPageItem playpageItem = (PlayPageItem)pageList.getList().get(i);
			playpageItemList.add(playpageItem);
		}
		// Created only once, so its current page and image index survive rebuilds; each call only
		// swaps the item list.
		if ( playPageList == null ) {
			playPageList = new PlayPageList(null,
					handler, (BaseFragmentActivity)getActivity());
		}
		playPageList.setmList(playpageItemList);
	}
	/**
	 * Copies in 1024-byte chunks, overwriting desFile, only when srcFile is a readable regular
	 * file and desFile's parent folder exists; otherwise it does nothing.
	 */
	public void copyFile(File srcFile, File desFile, Boolean deleteSrc) {    
        if (srcFile.exists() && srcFile.isFile() && srcFile.canRead() && desFile.getParentFile().exists()) {
            try {    
                FileInputStream in = new FileInputStream(srcFile);    
                FileOutputStream out = new FileOutputStream(desFile);    
                byte[] buffer = new byte[1024];    
                int len;    
                while ((len = in.read(buffer)) > 0) {    
                    out.write(buffer, 0, len);    
                }    
                in.close();    
                out.close(); 
            } catch (Exception e) {
            }    
        }
	}    
	private String cachePath = "";
	private String tempPath = "";
	public boolean enabled = true;
	private int bufferSize = 8096;
	/**
	 * Streams the URL body into filename, replacing its contents, then may copy it to cachePath.
	 * The file's existence is checked before writing, so only a newly created file triggers
	 * buildPlayList.
	 */
	public void downloadFile(String urlString, String filename) throws IOException {
		// 构造URL   
		byte[] buff = new byte[bufferSize];// 缓冲数组  
		URL url = new URL(urlString);   
		// 打开连接   
		HttpURLConnection con;
		// When the access helper allows it now, the connection goes through its HTTP proxy with a
		// Basic Authorization header built from its credential string, Base64-encoded without line
		// breaks.
		if ( UnicomAccess.isAllowedNow() ) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(UnicomAccess.proxyHost, UnicomAccess.proxyPortHttp));
			con= (HttpURLConnection)url.openConnection(proxy);
			con.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString(UnicomAccess.credentials.getBytes(), android.util.Base64.NO_WRAP));
		}
		else {
			con = (HttpURLConnection)url.openConnection();
		}
		// 输入流   
		BufferedInputStream is = new BufferedInputStream(con.getInputStream());   
		File file = new File(filename);
		boolean exist = file.exists();
		if ( !file.exists() ) {
			if ( !file.getParentFile().exists() ) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		}
		// 输出的文件流   
		FileOutputStream os = new FileOutputStream(filename);   
		// 开始读取   
		int len;   
		// read returns -1 only at end of stream; each chunk of up to bufferSize bytes is written
		// as it is read.
		while ((len = is.read(buff)) != -1) {   
			os.write(buff, 0, len);   
		}   
		// 完毕，关闭所有链接
		os.close();   
		is.close();   
		con.disconnect();  

		// After the download the file is also copied to cachePath; the copy is skipped while
		// cachePath is still the empty string.
		if ( !TextUtils.isEmpty(cachePath) ) {
			file = new File(cachePath);
			if ( !file.exists() ) {
				if ( !file.getParentFile().exists() ) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
			copyFile(new File(filename), file, false);
		}
		if ( !exist ) {	// 新文件，需要刷新一下
			buildPlayList();
		}
	}
	public void setAdaptiveImage(AdaptiveImageView adaptiveImage) {
		this.adaptiveImage = adaptiveImage;
	}

	private void buildPageViews(){
		// Every list is rebuilt fresh. Each image or web page appends one entry to pageViews,
		// switchers, webViews and webViewLoaded, with null where it doesn't apply, so an index
		// into one list matches the page position in the others.
		webViewLoaded = new ArrayList<Integer>();
		webViews = new ArrayList<WebView>();
		for(int i = 0; i < playPageList.getList().size(); i++){
			final PlayPageItem item = (PlayPageItem)playPageList.getList().get(i);
			DebugLog.logDebug("playimage", "", "item.getPageType()=" + item.getPageType());
			if(item.getPageType() == 1){
				// The corner label follows the first image of an image page with a real URL
				// (non-empty and not "0"); when several pages qualify, the last one processed
				// decides it.
				if ( item.mList != null && item.mList.size() > 0 && item.mList.get(0) != null && !TextUtils.isEmpty(item.mList.get(0).url) && !"0".equals(item.mList.get(0).url)) {
					DebugLog.logDebug("playimage", "", "item.mList.get(0).url=" + item.mList.get(0).url);
					if ( TextUtils.isEmpty(item.mList.get(0).corner_text)) {
						cornerTextView.setVisibility(View.GONE);
					} else {
						cornerTextView.setVisibility(View.VISIBLE);
						cornerTextView.setText(item.mList.get(0).corner_text);
					}
				}
				final ImageSwitcher switcher = new ImageSwitcher(getActivity());
				// An image page with an empty or null mList falls back to the default image.
				boolean hasData = item.mList != null && item.mList.size() > 0 && item.mList.get(0) != null;
				String imageUrl = hasData ? item.mList.get(0).url : null;
				if ( TextUtils.isEmpty(imageUrl) ) {
					imageUrl = PlayManager.getInstance().getDefaultImageUrl();
				}
				currentUrl = imageUrl;
				final boolean isCut = hasData && item.mList.get(0).isCut;
				final String imageFullUrl = imageUrl;
				// makeView runs when the switcher needs a child. Each child is a centred
				// GifImageView, and the switcher gets 20dp padding, for example 40 px at density
				// 2.
				switcher.setFactory(new ViewSwitcher.ViewFactory() {@Override
					public View makeView() {
						final GifImageView imageView = new GifImageView(getActivity());
						
						imageView.setBackgroundColor(Color.TRANSPARENT);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
						int padding = CommUtils.dip2px(getActivity(), 20);
						switcher.setPadding(padding, padding, padding, padding);
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
						layoutParams.gravity = Gravity.CENTER;
						imageView.setLayoutParams(layoutParams);
						// GIF图片由GifLoadingListener加载
						if ( !imageFullUrl.endsWith(".gif") && !imageFullUrl.contains(".gif?")) {
							CommUtils.displayImage(imageView, imageFullUrl, SolteTroApplication.getPlayImageOption());
						}
						return imageView;
					}			
				});
					// These appends keep the parallel lists aligned for this image page.
					switchers.add(switcher);
					webViewLoaded.add(0);
					webViews.add(null);
				LinearLayout wrapInLayout = wrapInLayout(switcher);
				
				pageViews.add(wrapInLayout);
				// Tells a tap from a swipe by the distance between the down and up points. Only a
				// tap is consumed, so swipes still reach the pager.
				switcher.setOnTouchListener(new android.view.View.OnTouchListener() {
					int rawDownX;
					int rawDownY;
					int rawUpX;
					int rawUpY;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();   
						switch(action) {
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_DOWN:
							// The local touch point goes into fragment fields and the raw screen
							// point into listener fields; the raw points are passed to
							// playPageList on a tap.
							downIndex = 0;
							rawDownX = (int) event.getRawX();
							rawDownY = (int) event.getRawY();
							downX = event.getX();
							downY = event.getY();
							break;
						case MotionEvent.ACTION_UP: 
							float upx = event.getX();
							float upy = event.getY();
							rawUpX = (int) event.getRawX();
							rawUpY = (int) event.getRawY();
							
							float lastMoveX = Math.abs(upx - downX);
							float lastMoveY = Math.abs(upy - downY);
							float lastMoveSqrt =(float) Math.sqrt( lastMoveX * lastMoveX + lastMoveY * lastMoveY);
							// A tap is a move shorter than one 48th of the screen width or height,
							// chosen by the orientation flag. On a 1080-pixel dimension the limit
							// is 22 px, so a move of 3 by 4 px (distance 5) is a tap.
							boolean onClicked = ( lastMoveSqrt < ( SolteTroApplication.getScreenOrientation() ? CommUtils.getScreenWidth() / 48 : CommUtils.getScreenHeight() / 48 ) );
							if ( onClicked ) {
								playPageList.setDownAndUpXY(rawDownX,rawDownY,rawUpX,rawUpY);
								playPageList.OnClick(v);
								// A logged-in user's tap also submits task 1004; the reply returns
								// as message 6825, which shows the points.
								if ( UserManager.getInstance().isLogin() ) {

									submitTask = new SubmitTaskPage("","",handler,null);
									submitTask.setShowWaitDialogState(false);
									submitTask.refresh("1004");
								}
								return true;
							}
							break;
						}
						return false;   
					} 
				});

				switcher.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}   
				});	

			}else if(item.getPageType() == 2){
				AppLog.debug("item.getPageType() == PlayPageItem.TYPE_WEBVIEW ");
				// Web pages get JavaScript and a download listener but no URL yet; loadWebViewAt
				// loads them when they are selected.
				final WebView webView = new WebView(getActivity());
				webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
				webView.setBackgroundColor(Color.TRANSPARENT);
				webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setDownloadListener(new WebViewDownLoadListener(getActivity()));
				webViews.add(webView);
				webViewLoaded.add(0);
				LinearLayout wrapInLayout = wrapInLayout(webView);
				pageViews.add(wrapInLayout);
				switchers.add(null);
			}
		}
		// The adapter reads pageViews directly, so it is told that the contents changed.
		if ( viewPager.getAdapter() != null ) {
			viewPager.getAdapter().notifyDataSetChanged();
		}

		// The first web page loads here only when page 0 is a web page. showCurrentItem then shows
		// the current image and starts its slideshow timer.
		loadFirstWebView();
		showCurrentItem();
	}
	
	/**
	 * Builds the page-list request from the play type. Types 1 and 2 send "radio" or "chapter"
	 * with the current item's id and url, 3 sends "aod" only for a non-local item, and 5 sends the
	 * details radio id with the program's playback URL. Any other type, a local item or a failure
	 * in case 3 yields null.
	 */
	private UpPageListData createUpPageData() {
		UpPageListData upPageData = null;
		final PlayManager playManager = PlayManager.getInstance();
		switch(playManager.getPlayType()){
		case 1:
			upPageData = new UpPageListData();
			upPageData.rtp = "radio";
			upPageData.rid = ((GeneralBaseData)playManager.getCurrentData()).id;
			upPageData.plu = ((GeneralBaseData)playManager.getCurrentData()).url;
			upPageData.wua = CommUtils.getWua(getActivity());
			break;
		case 2:
			upPageData = new UpPageListData();
			upPageData.rtp = "chapter";
			upPageData.rid = ((GeneralBaseData)playManager.getCurrentData()).id;
			upPageData.plu = ((GeneralBaseData)playManager.getCurrentData()).url;
			upPageData.wua = CommUtils.getWua(getActivity());
			break;
		case 3:
			// A cast or other exception here leaves upPageData null instead of failing the
			// fragment.
			try {
				AodData aod = (AodData)playManager.getCurrentData();
				if ( !aod.isLocalFile() ) {
					upPageData = new UpPageListData();
					upPageData.rtp = "aod";
					upPageData.rid = ((GeneralBaseData)playManager.getCurrentData()).id;
					upPageData.plu = ((GeneralBaseData)playManager.getCurrentData()).url;
					upPageData.wua = CommUtils.getWua(getActivity());
				}
			} catch (Exception e) {
			}
			break;
		case 5:
			upPageData = new UpPageListData();
			upPageData.rtp = "radio";
			upPageData.rid = ((RadioData)((RadioDetailsPageData)playManager.getDetailsData()).radio).id;
			upPageData.plu = ((ProgramData)playManager.getCurrentData()).playback_url;
			upPageData.wua = CommUtils.getWua(getActivity());
			break;
		}
		return upPageData;
	}

	/**
	 * Serves pageViews by position. instantiateItem returns the view itself as the key, which is
	 * why isViewFromObject compares identity. Saved state is null, so a restored pager starts
	 * without saved positions.
	 */
	private class ImagePagerAdapter2 extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getItemPosition(Object object) { 
			// Keeps the default, so pages keep their positions on notifyDataSetChanged; rebuilds
			// replace the adapter instead.
			return super.getItemPosition(object); 
		} 

		@Override
		public void restoreState(Parcelable arg0,  ClassLoader arg1){}

		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			// Guards against positions left over after a rebuild cleared pageViews.
			if(position < pageViews.size())
				((ViewPager)container).removeView(pageViews.get(position));
		}
		
		@Override
		public void finishUpdate(View arg0) {
			
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * 显示当前Item的内容
	 */
	private void showCurrentItem() {
		// Only image pages are handled; a web page or a missing item leaves the display as it is.
		if ( playPageList != null ) {
			PlayPageItem curPlayPageItem = playPageList.getCurPlayPageItem();
			if(curPlayPageItem != null && curPlayPageItem.getPageType() == 1){
				if(curPlayPageItem.mList == null || curPlayPageItem.mList.size() < 1)
					return;
				PlayPageItemData curPlayPageItemData = playPageList.getCurPlayPageItemData();
				if (curPlayPageItemData == null) {
					return;
				}
				// The switcher is looked up by page position and is null when the index is past
				// the list.
				ImageSwitcher switcher = switchers.size()>playPageList.getCurPageIndex()?switchers.get(playPageList.getCurPageIndex()):null;
				if(!"0".equals(curPlayPageItemData.url)){	//url=0时不显示
					String url = curPlayPageItemData.url;

					// Only URLs containing http are loaded, into the switcher's first child;
					// GifLoadingListener swaps in GIF animation once the image is cached.
					if(!TextUtils.isEmpty(url) && switcher!= null && url.indexOf("http") >=0){ 
						currentImageUrl = url;

						int s_width = CommUtils.getScreenWidth();
						int s_height = CommUtils.getScreenHeight();

						try{
							final ImageView ImageView = (ImageView)switcher.getChildAt(0);
													
							if(ImageView != null){
								CommUtils.displayImageWithListener(ImageView, url, SolteTroApplication.getPlayImageOption(), new GifLoadingListener());
							}
						}catch (OutOfMemoryError e) {

						}catch (Exception e) {

						}
					}

					// With more than one image, the next switch is queued interval seconds ahead,
					// so interval 5 gives 5000 ms. Any earlier pending switch is removed first, so
					// only one timer runs.
					if(curPlayPageItem.mList.size() > 1){
						cancelScheduledSwitch();
						Message timerMsg = new Message();
						timerMsg.what = MSG_NEXT_IMAGE;
						long nextPlayDelay = (long)curPlayPageItem.interval * 1000;
						handler.sendMessageDelayed(timerMsg, nextPlayDelay);
					}
				}
			}
		}
	}
	/**
	 * 取消计划中的图片逐条切换
	 */
	private void cancelScheduledSwitch(){
		// Removes all pending MSG_NEXT_IMAGE messages, stopping the slideshow until
		// showCurrentItem queues a new one.
		handler.removeMessages(MSG_NEXT_IMAGE);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	private LinearLayout wrapInLayout(View view){
		// Wraps a page in a full-size LinearLayout, so every entry of pageViews has the same
		// container type.
		LinearLayout linearlayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( 
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT); 
		linearlayout.addView(view, layoutParams);
		return linearlayout;
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageSelected(int arg0) {
			// The old page's timer is cancelled before the index changes, so it can't advance the
			// new page's images.
			currentIndex = arg0;
			cancelScheduledSwitch();
			
			playPageList.setCurPageIndex(arg0);
			loadWebViewAt(currentIndex);
			showCurrentItem();
		}

	}
	
	/**
	 * 加载指定index的WebView页面，每个页面只加载一次
	 * @param index
	 */
	private void loadWebViewAt(int index){
			// Skips indexes past the list and pages without data. For a web page that has a
			// WebView, it loads the first item's URL through CommUtils.buildWebUrl and sets the
			// flag to 1, so later selections reuse the loaded page.
			if(index < playPageList.getList().size()){
				PlayPageItem curPlayPageItem = (PlayPageItem)playPageList.getList().get(index);
				
				if(curPlayPageItem.mList == null || curPlayPageItem.mList.size() <= 0 )
					return;
				AppLog.debug("LoadUrl url " + curPlayPageItem.mList.get(0).url + "webViewIsLoads.size(): "+webViewLoaded.size() + "index " + index);
				
				if(curPlayPageItem.getPageType() == 2
						&& index < webViewLoaded.size()
						&& index < webViews.size())
				{
					
					if(webViewLoaded.get(index) == 0 && webViews.get(index) != null){
						currentIndex = index;
						webViews.get(index).requestFocus(View.FOCUS_DOWN);
						webViews.get(index).loadUrl(CommUtils.buildWebUrl(curPlayPageItem.mList.get(0).url));
						webViewLoaded.set(index, Integer.valueOf(1));
					}
				}
			}
	}
	
	/**
	 * 加载第一个WebView页面
	 */
	private void loadFirstWebView(){
		if(webViews != null && webViews.size() > 0){
			loadWebViewAt(0);
		}
	}
	
	public void setPager(ViewPager pager) {
		this.pager = pager;
	}

	public void reload() {
		// Same request-and-rebuild path as loadPageList, with views cleared and a new adapter set;
		// it does nothing before onCreateView has found the pager.
		if ( viewPager != null ) {
	  		pageList = new PlayPageList(null, handler, (BaseFragmentActivity)getActivity());
	  		buildPlayList();
	  		pageList.setShowWaitDialogState(false);
	  		pageList.refresh(createUpPageData());
	  		switchers.clear();
	  		viewPager.removeAllViews();
	  		pageViews.clear();
	  		viewPager.setAdapter(new ImagePagerAdapter2());
	  		viewPager.setOnPageChangeListener(new PageChangeListener());
	  		buildPlayList();
	  		buildPageViews();
		}
	}

	/**
	 * Plays animated GIFs: the image loader first delivers a bitmap, then this listener reads the
	 * cached file and replaces the view's drawable with a GifDrawable. A URL ending in .gif or
	 * containing .gif? counts as a GIF.
	 */
	private static class GifLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

	    static final List<String> pendingUrls = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Returns early when there is no bitmap, the URL isn't a GIF, the file isn't in the
			// disk cache or decoding fails, leaving the static bitmap shown.
			if ( null == loadedImage ) {
				return;
			}
	        if ((imageUri.endsWith(".gif") || imageUri.contains(".gif?"))) {
	            // The cast holds because makeView creates every switcher child as a GifImageView.
	            GifImageView gifView = (GifImageView)view;

				File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(imageUri,ImageLoader.getInstance().getDiskCache());
				if ( null == file ) {
					return;
				}
				GifDrawable gifFromStream = null;
				try {
					gifFromStream = new GifDrawable(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if ( null != gifFromStream )
				{
		            gifView.setImageDrawable(gifFromStream);
				}

	        }
	    }
	}

}
