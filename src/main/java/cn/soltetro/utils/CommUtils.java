package cn.soltetro.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import InternetRadio.all.R;
import InternetRadio.all.bean.RadioItemBean;
import InternetRadio.all.lib.FixedSpeedScroller;
import InternetRadio.all.lib.SolteTroApplication;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioListData;
import com.weibo.android.model.Status;

/**
 * Static helpers shared by the whole app: storage paths and sizes, network state, screen metrics,
 * image binding, parsing and formatting, small stores kept in preferences, and the app-level
 * actions (exit, back to the launcher, share) reached from the menus.
 */
public class CommUtils {

	/** Lists in the Find tab reload only data older than this (ms). */
	public static final long REFRESH_INTERVAL = 5 * 60 * 1000;
	/** How long the open-screen ad may wait (ms); a debug build waits a minute. */
	public static long adWaitTime = 3 * 1000;
	/** Comment list refresh countdown on the play page (set to 3 after a load). */
	public static int commentRefreshFlag = 0;

	/**
	 * 0 means the size has not been read yet; the getters read it lazily.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static float density = 0;

	private static final String PREF_CHAT_USERNAME = "chat_username";
	private static final String PREF_CHAT_PASSWORD = "chat_password";
	private static final String PREF_CHAT_GUEST = "chat_guest";
	private static final String PREF_CHAT_PLATFORM = "chat_platform";
	private static final String PREF_CHAT_STATE = "chat_state";
	private static final String PREF_REGISTER_NAME = "register_name";
	private static final String PREF_REGISTER_PASSWORD = "register_password";
	private static final String PREF_GLOBAL_ID = "global_id";

	private CommUtils() {
	}

	/**
	 * Prefers the application context so static users do not keep an activity alive. Falls back to
	 * mContext itself when that returns null.
	 */
	private static Context appContext() {
		Context c = SolteTroApplication.mContext;
		if (c == null) {
			return null;
		}
		Context app = c.getApplicationContext();
		return app != null ? app : c;
	}

	// ------------------------------------------------------------------ init

	/**
	 * Makes sure the storage paths exist and the screen size is known. Safe to call repeatedly.
	 */
	public static void init() {
		if (TextUtils.isEmpty(SolteTroApplication.gFilePath)) {
			initFilePath();
		}
		// Runs on every call: folders deleted while the app runs are made again. Paths are only
		// set once.
		initFolders();
		if (screenWidth == 0 && SolteTroApplication.mContext != null) {
			initScreenSize(SolteTroApplication.mContext);
		}
	}

	/**
	 * Sets gFilePath and the folder fields from the chosen storage root
	 * ({@link StoragePathSetting}) and the app's folder name.
	 */
	public static void initFilePath() {
		String root = new StoragePathSetting().getStoragePath();
		if (TextUtils.isEmpty(root)) {
			Context c = appContext();
			// Without a storage root, the app's private files folder is used, or the JVM temp
			// folder when there is no context at all.
			root = c != null ? c.getFilesDir().getAbsolutePath() : System.getProperty("java.io.tmpdir");
		}
		String folder = root + File.separator + SolteTroApplication.getAppBaseFolder();
		SolteTroApplication.gFileFolder = folder;
		// gFilePath ends with a separator, unlike gFileFolder. File names are appended to it
		// directly, for example "download".
		SolteTroApplication.gFilePath = folder + File.separator;
		SolteTroApplication.gFileFolderHistoryPlay = folder + File.separator + "historyPlay";
		SolteTroApplication.gFileFolderDownImage = folder + File.separator + "downImage";
		SolteTroApplication.gFileFolderUpImage = folder + File.separator + "upImage";
		SolteTroApplication.gFileFolderAudio = folder + File.separator + "audio";
		SolteTroApplication.gFileFolderAudioAD = folder + File.separator + "audioAD";
		SolteTroApplication.gFileProtocolCachePath = folder + File.separator + "protocolCache";
	}

	/** Creates the data folders (setting the paths first when they are not set yet). */
	public static void initFolders() {
		if (TextUtils.isEmpty(SolteTroApplication.gFilePath)) {
			initFilePath();
		}
		String[] folders = new String[] { SolteTroApplication.gFileFolder,
				SolteTroApplication.gFileFolderHistoryPlay, SolteTroApplication.gFileFolderDownImage,
				SolteTroApplication.gFileFolderUpImage, SolteTroApplication.gFileFolderAudio,
				SolteTroApplication.gFileFolderAudioAD, SolteTroApplication.gFileProtocolCachePath,
				SolteTroApplication.gFilePath + "download", SolteTroApplication.gFilePath + "downloadTmp" };
		for (String f : folders) {
			File dir = new File(f);
			// A folder that cannot be made is only logged; later writes into it will fail.
			if (!dir.exists() && !dir.mkdirs()) {
				AppLog.warn("cannot create " + f);
			}
		}
	}

	/** Reads the screen size and density. */
	public static void initScreenSize(Context context) {
		if (context == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Without a window manager, the resources' metrics are used instead.
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			dm = context.getResources().getDisplayMetrics();
		}
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
	}

	/**
	 * Lets the calling worker thread do network and disk work: the old code opens sockets and
	 * files from threads that inherit the caller's StrictMode policy.
	 */
	public static void prepareNetwork() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	// ------------------------------------------------------------------ screen

	public static int getScreenWidth() {
		if (screenWidth == 0) {
			Context c = SolteTroApplication.mContext;
			if (c != null) {
				initScreenSize(c);
			}
		}
		return screenWidth;
	}

	public static int getScreenHeight() {
		if (screenHeight == 0) {
			Context c = SolteTroApplication.mContext;
			if (c != null) {
				initScreenSize(c);
			}
		}
		return screenHeight;
	}

	public static int dip2px(Context context, float dp) {
		float d = density;
		if (context != null) {
			d = context.getResources().getDisplayMetrics().density;
		} else if (d == 0) {
			d = 1;
		}
		// Adding 0.5 rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5 + 0.5, truncated
		// to 38. The context's density wins over the cached one; with neither, 1 is used.
		return (int) (dp * d + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		if (context == null) {
			return 0;
		}
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}
		// Fallback when the platform has no such dimen: 25 dp.
		return dip2px(context, 25);
	}

	/** Height of the home banner for a given width (ratio 16:7). */
	public static int getBannerHeight(int width) {
		// Multiplying first keeps precision: width 360 gives 2520 / 16 = 157.
		return width * 7 / 16;
	}

	/** Height of a slide cover for a given width (ratio 2:1). */
	public static int getSlideImageHeight(int width) {
		return width / 2;
	}

	/** Height of a special-topic cover for a given width (ratio 8:3). */
	public static int getSpecialImageHeight(int width) {
		return width * 3 / 8;
	}

	/** Number of pages (or rows) needed for count items at perPage each. */
	public static int getPageCount(int count, int perPage) {
		if (count <= 0 || perPage <= 0) {
			return 0;
		}
		// Rounds up: 21 items at 10 per page give 3 pages. Non-positive input gives 0.
		return (count + perPage - 1) / perPage;
	}

	// ------------------------------------------------------------------ views and images

	public static void setImage(ImageView view, int resId) {
		if (view == null) {
			return;
		}
		int sample = SolteTroApplication.BitmapInSampleSize;
		if (sample > 1) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			// decodeResource returns null for resources that are not bitmaps, such as XML
			// drawables; those fall back to setImageResource.
			Bitmap bm = BitmapFactory.decodeResource(view.getResources(), resId, opts);
			if (bm != null) {
				view.setImageBitmap(bm);
				return;
			}
		}
		view.setImageResource(resId);
	}

	public static void setImage(Context context, ImageView view, int resId) {
		setImage(view, resId);
	}

	public static void setImageBitmap(ImageView view, Bitmap bitmap) {
		if (view != null && bitmap != null && !bitmap.isRecycled()) {
			view.setImageBitmap(bitmap);
		}
	}

	public static void setBackground(View view, int resId) {
		if (view != null) {
			view.setBackgroundResource(resId);
		}
	}

	public static void displayImage(ImageView view, String url) {
		displayImage(view, url, null);
	}

	public static void displayImage(ImageView view, String url, DisplayImageOptions options) {
		if (view == null) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		// An uninitialised loader is never called, so images are skipped rather than raising an
		// error.
		if (!loader.isInited()) {
			return;
		}
		if (options == null) {
			loader.displayImage(url, view);
		} else {
			loader.displayImage(url, view, options);
		}
	}

	public static void displayImageWithListener(ImageView view, String url, DisplayImageOptions options,
			ImageLoadingListener listener) {
		if (view == null || !ImageLoader.getInstance().isInited()) {
			return;
		}
		ImageLoader.getInstance().displayImage(url, view, options, listener);
	}

	/**
	 * Loads an image with the options of a kind: 0 plain, 1 radio logo, 2 user/DJ head, 3 album.
	 * Without a view the image is only fetched into the caches.
	 */
	public static void loadImage(ImageView view, String url, int type) {
		DisplayImageOptions options;
		switch (type) {
		case 1:
			options = SolteTroApplication.getRadioOption();
			break;
		case 2:
			options = SolteTroApplication.getDjHeadOption();
			break;
		case 3:
			options = SolteTroApplication.getAlbumOption();
			break;
		default:
			options = null;
			break;
		}
		if (view == null) {
			// Without a view, an empty URL is not fetched.
			if (!TextUtils.isEmpty(url) && ImageLoader.getInstance().isInited()) {
				if (options == null) {
					ImageLoader.getInstance().loadImage(url, null);
				} else {
					ImageLoader.getInstance().loadImage(url, options, null);
				}
			}
			return;
		}
		displayImage(view, url, options);
	}

	public static Bitmap decodeBitmap(String filePath) {
		if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size below 1 is raised to 1, the full size.
			opts.inSampleSize = Math.max(1, SolteTroApplication.BitmapInSampleSize);
			return BitmapFactory.decodeFile(filePath, opts);
		} catch (OutOfMemoryError e) {
			AppLog.error("decodeBitmap out of memory " + filePath);
			return null;
		}
	}

	public static Bitmap decodeBitmap(Context context, int resId) {
		if (context == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = Math.max(1, SolteTroApplication.BitmapInSampleSize);
			return BitmapFactory.decodeResource(context.getResources(), resId, opts);
		} catch (OutOfMemoryError e) {
			AppLog.error("decodeBitmap out of memory " + resId);
			return null;
		}
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG at quality 90: any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static Bitmap bytesToBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Shrinks the text size until the text fits the width (down to 12sp). */
	public static void setFitText(TextView view, String text, int width) {
		if (view == null) {
			return;
		}
		view.setText(text);
		if (text == null || width <= 0) {
			return;
		}
		// A copy of the paint, so measuring at smaller sizes leaves the view's own paint
		// unchanged.
		Paint paint = new Paint(view.getPaint());
		float size = view.getTextSize();
		float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				view.getResources().getDisplayMetrics());
		int avail = width - view.getPaddingLeft() - view.getPaddingRight();
		paint.setTextSize(size);
		// Shrinks 1 px at a time and stops at 12sp even if the text is still too wide. A
		// non-positive available width goes straight down to the minimum.
		while (size > min && paint.measureText(text) > avail) {
			size -= 1;
			paint.setTextSize(size);
		}
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/** Shows the characters start..end of the text at sizeDp. */
	public static CharSequence styleText(CharSequence text, int start, int end, int sizeDp) {
		if (text == null) {
			return "";
		}
		SpannableString span = new SpannableString(text);
		// start and end are clamped into the text. An end before the start gives an empty span
		// instead of an exception.
		int s = Math.max(0, Math.min(start, text.length()));
		int e = Math.max(s, Math.min(end, text.length()));
		// true makes the size dip rather than pixels.
		span.setSpan(new AbsoluteSizeSpan(sizeDp, true), s, e, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** Spoken description of a slide: its hint text, or a generic one by action type. */
	public static String getContentDescription(Object actionType, String hintText) {
		if (!TextUtils.isEmpty(hintText)) {
			return hintText;
		}
		return "轮播图" + (actionType == null ? "" : actionType.toString());
	}

	/** Flat lists: no cache colour, selector or overscroll glow. */
	public static void setupListView(ListView listView) {
		if (listView == null) {
			return;
		}
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setFadingEdgeLength(0);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/** Gives the pager a FixedSpeedScroller so page changes take a fixed, smooth time. */
	public static void setupViewPager(ViewPager viewPager) {
		if (viewPager == null) {
			return;
		}
		try {
			// Reflection on ViewPager's private scroller field. On failure the pager keeps its
			// default scroller and the error is only logged.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(),
					new DecelerateInterpolator());
			field.set(viewPager, scroller);
		} catch (Exception e) {
			AppLog.debug("setupViewPager " + e);
		}
	}

	// ------------------------------------------------------------------ toasts and dialogs

	public static void showToast(Context context, String msg) {
		if (context == null || msg == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** A message with one OK button. */
	public static void showWarning(Context context, String msg) {
		// A dialog cannot be attached to the window of a finishing activity, so nothing is shown
		// then.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.Warn_Title).setMessage(msg)
				.setPositiveButton(R.string.Warn_Yes, null).show();
	}

	/** Says that the action needs an account and offers the login page. */
	public static void showLoginTip(final Context context, String msg) {
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.Warn_Title).setMessage(msg)
				.setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openLogin(context, "");
					}
				}).setNegativeButton(R.string.Warn_No1, null).show();
	}

	/** Opens the login page; a non-empty page name is passed on as the page to return to. */
	public static void openLogin(Context context, String from) {
		if (context == null) {
			return;
		}
		ActivityNavigator.openLogin(context);
	}

	// ------------------------------------------------------------------ network

	private static NetworkInfo getActiveNetwork(Context context) {
		Context c = context != null ? context : appContext();
		if (c == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		try {
			// Any error here, for example a missing permission, is treated as offline.
			return cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** "wifi", "2g", "3g", "4g", "mobile" for another mobile type, "" when offline. */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			default:
				return "mobile";
			}
		}
		// Other connected types, such as Ethernet, are reported as "mobile" and so are not counted
		// as fast.
		return "mobile";
	}

	/** Wi-Fi or a 3G/4G connection. */
	public static boolean isFastNetwork() {
		String type = getNetworkType(null);
		return type.equals("wifi") || type.equals("3g") || type.equals("4g");
	}

	/**
	 * Posts params (form encoded) to http://host/path, with the common parameters (the device) in
	 * the query as on every request to the app server, and returns the body, null on failure.
	 */
	public static byte[] postData(String host, String path, String params) {
		HttpURLConnection conn = null;
		try {
			String p = path == null ? "" : (path.startsWith("/") ? path : "/" + path);
			// The common parameters always travel in the query; the form body carries only params.
			conn = (HttpURLConnection) new URL("http://" + host + p + "?" + getCommonParams()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			byte[] body = (params == null ? "" : params).getBytes("utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200 gives null, like a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			AppLog.debug("postData " + e);
			return null;
		} finally {
			// Disconnects on every path, including the early return above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The result word of a userLogin.jsp answer (Success, Fail, Parameter_Error, NoActiv): the
	 * "result" field of a JSON answer, otherwise the trimmed text.
	 */
	public static String parseResult(String text) {
		if (text == null) {
			return "";
		}
		String t = text.trim();
		if (t.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(t);
				return JsonUtils.getString(json, "result").trim();
			} catch (Exception e) {
				return t;
			}
		}
		return t;
	}

	// ------------------------------------------------------------------ request parameters

	/** Query parameters sent with every request to the app server. */
	public static String getCommonParams() {
		StringBuffer sb = new StringBuffer();
		sb.append("sysid=").append(SolteTroApplication.getSysID());
		sb.append("&verid=").append(SolteTroApplication.getVersionID());
		sb.append("&chid=").append(SolteTroApplication.getChannelID());
		sb.append("&subverid=").append(SolteTroApplication.getSubVersionID());
		// Only devid and nettype are URL-encoded here. nettype is "" when offline, which gives
		// "nettype=".
		sb.append("&devid=").append(urlEncode(getDeviceId()));
		sb.append("&nettype=").append(urlEncode(getNetworkType(null)));
		return sb.toString();
	}

	/**
	 * The form in which query parameters go to the app server. The server reads them as plain
	 * key=value pairs, so they are passed on unchanged.
	 */
	public static String encryptParams(String params) {
		return params == null ? "" : params;
	}

	public static void appendParam(StringBuffer sb, String key, String value) {
		if (sb == null || key == null) {
			return;
		}
		// An '&' is added only between pairs: "a=1" becomes "a=1&k=v", while "x?" or an empty
		// buffer get "k=v" directly. A null value gives "k=".
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '&' && sb.charAt(sb.length() - 1) != '?') {
			sb.append('&');
		}
		sb.append(key).append('=').append(urlEncode(value));
	}

	public static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String buildUserNameParam(String name) {
		// The name is trimmed, then encoded: " a b " becomes "name=a+b".
		return "name=" + urlEncode(name == null ? "" : name.trim());
	}

	/** MD5 (lower-case hex) of the password. */
	public static String encodePassword(String password) {
		return md5(password == null ? "" : password);
	}

	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes to two hex digits: the byte -1 becomes
				// "ff". A null input fails inside the try and gives "".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** A web page of the app server, with the common parameters added. */
	public static String buildWebUrl(String url) {
		// URLs not starting with "http" (relative paths, file links, null or "") come back
		// unchanged.
		if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
			return url;
		}
		// Joins with '&' when the URL already has a query, otherwise with '?'.
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + getCommonParams();
	}

	/** The feedback/talk page of the app server. */
	public static String getTalkPageUrl() {
		return "http://" + AppServerUtils.getInstance().getServerHost(false)
				+ "/api/ServiceCenter.do?action=getTalkPage&format=json&" + getCommonParams();
	}

	public static String getDeviceId() {
		String id = SolteTroApplication.getImei();
		if (TextUtils.isEmpty(id)) {
			Context c = appContext();
			if (c != null) {
				// Falls back to ANDROID_ID when there is no IMEI; "" when neither is available.
				id = android.provider.Settings.Secure.getString(c.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
		}
		return id == null ? "" : id;
	}

	/** The browser user agent of this device. */
	public static String getWua(Context context) {
		try {
			if (context != null) {
				return WebSettings.getDefaultUserAgent(context);
			}
		} catch (Exception e) {
			AppLog.debug("getWua " + e);
		}
		// Without a context, or if the web view user agent fails, the JVM's http.agent property is
		// used.
		String agent = System.getProperty("http.agent");
		return agent == null ? "" : agent;
	}

	public static String getMetaDataValue(Context context, String key) {
		if (context == null || key == null) {
			return "";
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// toString returns numeric meta-data values as text.
				return info.metaData.get(key).toString();
			}
		} catch (Exception e) {
			AppLog.debug("getMetaDataValue " + e);
		}
		return "";
	}

	// ------------------------------------------------------------------ strings and numbers

	/** int value of a text; decimals are cut; 0 for anything else. */
	public static int parseInt(String s) {
		if (s == null) {
			return 0;
		}
		String t = s.trim();
		if (t.length() == 0) {
			return 0;
		}
		try {
			// "12.7" falls through to the double parse and becomes 12, "-3.9" becomes -3. Values
			// beyond the int range saturate, so "3000000000" gives Integer.MAX_VALUE. Text that is
			// not a number gives 0.
			return Integer.parseInt(t);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(t);
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public static int parseIntRadix(String s, int radix) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim(), radix);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double parseDouble(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long stringToLong(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			// Covers decimals and exponents: "1.5e3" gives 1500.
			return (long) parseDouble(s);
		}
	}

	/** A push id as the server's hid parameter. */
	public static String parseId(String id) {
		return id == null ? "" : id.trim();
	}

	public static boolean containsIgnoreCase(String s, String part) {
		return indexOfIgnoreCase(s, part) >= 0;
	}

	public static int indexOfIgnoreCase(String s, String part) {
		if (s == null || part == null) {
			return -1;
		}
		// Locale.US keeps case folding independent of the device language; Turkish, for example,
		// maps 'I' differently.
		return s.toLowerCase(Locale.US).indexOf(part.toLowerCase(Locale.US));
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		if (a == null || b == null) {
			// Two nulls are equal; null and non-null are not. Otherwise surrounding spaces are
			// ignored, so " A" equals "a".
			return a == b;
		}
		return a.trim().equalsIgnoreCase(b.trim());
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	public static boolean hasExtension(String path, String ext) {
		return path != null && ext != null && path.toLowerCase(Locale.US).endsWith(ext.toLowerCase(Locale.US));
	}

	/** "5" → "05". */
	public static String padZero(String s) {
		if (s == null) {
			return "00";
		}
		// Pads only to two characters: "123" stays "123".
		return s.length() < 2 ? "0" + s : s;
	}

	/** Counts over 10000 as "1.2万". */
	public static String formatCount(long count) {
		if (count < 10000) {
			return String.valueOf(Math.max(0, count));
		}
		// 12345 shows as "1.2万". %.1f rounds half up, so 19999 shows as "2.0万". Negative counts
		// show as "0".
		return String.format(Locale.US, "%.1f万", count / 10000.0);
	}

	public static String formatCount(String count) {
		return formatCount(stringToLong(count));
	}

	/** Bytes as "1.25G", "300.5M", "12K" or "512B". */
	public static String formatSize(double bytes) {
		if (bytes >= 1024.0 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fG", bytes / (1024.0 * 1024 * 1024));
		}
		if (bytes >= 1024.0 * 1024) {
			return String.format(Locale.US, "%.1fM", bytes / (1024.0 * 1024));
		}
		if (bytes >= 1024.0) {
			// %.0f rounds half up: 1536 bytes shows as "2K".
			return String.format(Locale.US, "%.0fK", bytes / 1024.0);
		}
		// Negative sizes show as "0B".
		return String.format(Locale.US, "%.0fB", Math.max(0, bytes));
	}

	/** Bytes as megabytes with two decimals, e.g. "1234.56". */
	public static String formatDouble(double bytes) {
		// 1048576 bytes shows as "1.00".
		return String.format(Locale.US, "%.2f", bytes / (1024.0 * 1024));
	}

	/** A title for the play page: trimmed, cut to 15 characters with an ellipsis. */
	public static String formatTitle(String title) {
		if (title == null) {
			return "";
		}
		String t = title.trim();
		// Length counts Java chars, not screen glyphs.
		return t.length() > 15 ? t.substring(0, 15) + "…" : t;
	}

	/**
	 * An upload time (seconds or milliseconds since 1970) as "刚刚", "N分钟前", "N小时前", "N天前"
	 * or a date.
	 */
	public static String formatUpdateTime(long time) {
		if (time <= 0) {
			return "刚刚";
		}
		// Values below 10^11 are taken as seconds, since 10^11 ms is still early 1973 while 10^11
		// s lies far in the future. So 1500000000 is read as seconds and 1500000000000 as
		// milliseconds.
		long ms = time < 100000000000L ? time * 1000 : time;
		long diff = System.currentTimeMillis() - ms;
		// A time in the future gives a negative diff and so also shows "刚刚".
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		if (diff < 30 * 24 * 60 * 60 * 1000L) {
			return diff / (24 * 60 * 60 * 1000L) + "天前";
		}
		// Thirty days and older show the absolute date instead of a count.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(ms));
	}

	public static String formatUpdateTime(long time, Context context) {
		return formatUpdateTime(time);
	}

	/** "yyyy-MM-dd HH:mm:ss" (or without seconds) to milliseconds; 0 when it does not parse. */
	public static long parseDateTime(String text) {
		if (text == null) {
			return 0;
		}
		String t = text.trim();
		String[] formats = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyyMMdd HH:mm:ss", "yyyyMMdd HH:mm" };
		for (String f : formats) {
			try {
				// SimpleDateFormat.parse accepts a leading match and ignores the rest of the text.
				// The formats with seconds must therefore come first, or the seconds would be
				// silently dropped. Times are read in the device's time zone.
				return new SimpleDateFormat(f, Locale.US).parse(t).getTime();
			} catch (Exception e) {
				// next format
			}
		}
		return 0;
	}

	private static int minutesOfDay(String hhmm) {
		if (hhmm == null) {
			return -1;
		}
		String[] parts = hhmm.trim().split(":");
		if (parts.length < 2) {
			return -1;
		}
		// The parts are not range-checked: "8:3" gives 483 and "25:00" gives 1500. Text that does
		// not parse counts as 0 through parseInt.
		return parseInt(parts[0]) * 60 + parseInt(parts[1]);
	}

	/** Whether now lies in [start, end) of today, both "HH:mm"; an end of 00:00 means midnight. */
	public static boolean isInTimeRange(String start, String end) {
		int s = minutesOfDay(start);
		int e = minutesOfDay(end);
		if (s < 0 || e < 0) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// A range that ends at or before its start runs past midnight. For example, 22:00–02:00
		// gives s = 1320 and e = 120 + 1440 = 1560; at 01:00, now = 60 + 1440 = 1500, which is
		// inside. Equal start and end cover the whole day.
		if (e <= s) {
			e += 24 * 60;
			if (now < s) {
				now += 24 * 60;
			}
		}
		return now >= s && now < e;
	}

	/** Index of the program airing now in a schedule, -1 when none is. */
	public static int getCurrentProgramIndex(List<?> programs) {
		if (programs == null) {
			return -1;
		}
		for (int i = 0; i < programs.size(); i++) {
			Object o = programs.get(i);
			if (o instanceof ProgramData) {
				ProgramData p = (ProgramData) o;
				// The first program whose range contains now wins; entries that are not
				// ProgramData are skipped.
				if (isInTimeRange(p.start_time, p.end_time)) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Weibo statuses gathered from several accounts, newest first (undated ones last). */
	public static void sortStatuses(List<Status> statuses) {
		if (statuses == null) {
			return;
		}
		Collections.sort(statuses, new Comparator<Status>() {
			@Override
			public int compare(Status a, Status b) {
				Date da = a == null ? null : a.getCreatedAt();
				Date db = b == null ? null : b.getCreatedAt();
				if (da == null || db == null) {
					// Statuses with no date, or null statuses, sort after the dated ones; two such
					// entries compare equal.
					return da == db ? 0 : (da == null ? 1 : -1);
				}
				// b before a, so newer dates come first.
				return db.compareTo(da);
			}
		});
	}

	/** Stations from the server have numeric ids; user-made ones do not and have no schedule. */
	public static boolean isStandardRadioId(String id) {
		if (TextUtils.isEmpty(id)) {
			return false;
		}
		for (int i = 0; i < id.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits, such as full-width ones.
			if (!Character.isDigit(id.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ urls and deeplinks

	public static boolean isLocalPath(String url) {
		if (url == null) {
			return false;
		}
		return url.startsWith("/") || url.startsWith("file://");
	}

	/** Live and segmented streams and local files do not go through the temp-file cache. */
	public static boolean isNoCacheUrl(String url) {
		if (url == null) {
			return true;
		}
		String u = url.toLowerCase(Locale.US);
		return isLocalPath(u) || u.contains(".m3u8") || u.startsWith("rtsp") || u.startsWith("mms")
				|| u.startsWith("rtmp");
	}

	/** A deeplink worth trying: "scheme://...". */
	public static boolean isValidDeeplink(String link) {
		// indexOf > 0 requires a non-empty scheme, so "://x" is rejected.
		return !TextUtils.isEmpty(link) && link.trim().indexOf("://") > 0;
	}

	/** Opens an app deeplink; false when no app takes it. */
	public static boolean openDeepLink(Context context, String link) {
		if (context == null || !isValidDeeplink(link)) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
			if (!(context instanceof Activity)) {
				// Starting an activity from a context that is not an activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		} catch (Exception e) {
			AppLog.debug("openDeepLink " + e);
			return false;
		}
	}

	// ------------------------------------------------------------------ files and storage

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Total bytes of the file system holding path. */
	public static long getTotalSize(String path) {
		try {
			StatFs stat = new StatFs(path);
			// The product is taken in long, so large volumes do not overflow. A bad path gives 0.
			return stat.getBlockCountLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Free bytes of the file system holding path. */
	public static long getAvailableSize(String path) {
		try {
			StatFs stat = new StatFs(path);
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Size of a file, or of everything under a folder. */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null when a folder cannot be read; that folder then counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	public static boolean createFile(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		try {
			File parent = f.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// Returns true when the path already exists, even as a folder. A parent that could not
			// be made makes createNewFile throw, which gives false.
			return f.exists() || f.createNewFile();
		} catch (Exception e) {
			AppLog.error(e);
			return false;
		}
	}

	/** File name without folder and extension. */
	public static String getShortFileName(String fileName) {
		if (fileName == null) {
			return "";
		}
		String name = fileName;
		int slash = name.lastIndexOf('/');
		if (slash >= 0) {
			name = name.substring(slash + 1);
		}
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names that start with a dot, such as ".nomedia", whole. Only '/' counts as
		// a folder separator.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Seconds of an ADTS AAC file: frames × 1024 samples / sample rate. */
	public static int getAacDuration(String path) {
		final int[] rates = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025,
				8000, 7350 };
		InputStream in = null;
		try {
			in = new java.io.BufferedInputStream(new FileInputStream(path));
			byte[] head = new byte[7];
			long frames = 0;
			int rate = 0;
			while (true) {
				int n = readFully(in, head, 7);
				if (n < 7) {
					break;
				}
				// Each frame must start with the 12-bit sync word 0xFFF. Anything else, such as a
				// leading tag or trailing junk, ends the scan, and only the frames counted so far
				// are used. A file that does not start with a header gives 0.
				if ((head[0] & 0xff) != 0xff || (head[1] & 0xf0) != 0xf0) {
					break;
				}
				// The sample-rate index sits in bits 5..2 of byte 2. Reserved indexes 13 to 15
				// leave the rate of the previous frame in place.
				int rateIndex = (head[2] >> 2) & 0x0f;
				if (rateIndex < rates.length) {
					rate = rates[rateIndex];
				}
				// The ADTS frame length is 13 bits: the low 2 bits of byte 3, all of byte 4 and
				// the top 3 bits of byte 5. For example, bytes 0x01, 0x40, 0x20 give 2048 + 512 +
				// 1 = 2561. The length counts the 7-byte header, and the CRC too when present.
				int len = ((head[3] & 0x03) << 11) | ((head[4] & 0xff) << 3) | ((head[5] & 0xe0) >> 5);
				// A length shorter than the header itself would not move the stream forward, so
				// the scan stops instead of looping on the same bytes.
				if (len < 7) {
					break;
				}
				frames++;
				// Skipping len - 7 lands on the next header even when a CRC follows the header,
				// because the CRC bytes are counted in len.
				long skip = len - 7;
				while (skip > 0) {
					long s = in.skip(skip);
					if (s <= 0) {
						break;
					}
					skip -= s;
				}
			}
			// Uses the rate of the last frame read. For example, 2000 frames at 44100 Hz give 2000
			// × 1024 / 44100 = 46 s, truncated. With no valid frame the rate stays 0 and the
			// result is 0.
			return rate == 0 ? 0 : (int) (frames * 1024 / rate);
		} catch (Exception e) {
			return 0;
		} finally {
			closeQuietly(in);
		}
	}

	/** Seconds from the "duration" entry of an FLV file's onMetaData. */
	public static int getFlvDuration(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			byte[] buf = new byte[4096];
			int n = readFully(in, buf, buf.length);
			byte[] key = "duration".getBytes("US-ASCII");
			// Only the first 4096 bytes are searched. The bound keeps the name, one type byte and
			// the 8-byte value inside the bytes actually read; a file with no match gives 0.
			for (int i = 0; i + key.length + 9 <= n; i++) {
				boolean match = true;
				for (int k = 0; k < key.length; k++) {
					if (buf[i + k] != key[k]) {
						match = false;
						break;
					}
				}
				// A type byte of 0 marks an AMF0 number: a big-endian IEEE double. For example,
				// 0x4059000000000000 is 100.0, so 100 s. Any fraction is cut off.
				if (match && buf[i + key.length] == 0) {
					long bits = 0;
					for (int k = 1; k <= 8; k++) {
						bits = (bits << 8) | (buf[i + key.length + k] & 0xff);
					}
					return (int) Double.longBitsToDouble(bits);
				}
			}
		} catch (Exception e) {
			AppLog.debug("getFlvDuration " + e);
		} finally {
			closeQuietly(in);
		}
		return 0;
	}

	private static int readFully(InputStream in, byte[] buf, int len) throws java.io.IOException {
		int off = 0;
		while (off < len) {
			int n = in.read(buf, off, len - off);
			if (n < 0) {
				// Returns fewer than len bytes only at end of stream.
				break;
			}
			off += n;
		}
		return off;
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public static Object readObject(String path) {
		return ObjectFileUtils.readObjectFromFile(path);
	}

	public static void saveObject(Object obj, String path) {
		ObjectFileUtils.writeObjectToFile(obj, path);
	}

	// ------------------------------------------------------------------ push records

	/** When the last push bind happened and how long the next one waits (ms). */
	public static class GTD implements Serializable {
		/**
		 * A fixed serialVersionUID lets saved records still deserialize after compatible changes
		 * to the class. If it changes, old files no longer read, and getPushRecord falls back to a
		 * fresh record.
		 */
		private static final long serialVersionUID = 1L;
		public long lastTime = 0;
		public long offTime = 0;
	}

	public static String getPushRecordPath(Context context) {
		// Built from gFilePath as it stands, so init must have set the paths first.
		return SolteTroApplication.gFilePath + SolteTroApplication.getSysID() + "_push_record.dat";
	}

	public static String getIosPushRecordPath(Context context) {
		return SolteTroApplication.gFilePath + SolteTroApplication.getSysID() + "_ios_push_record.dat";
	}

	public static GTD getPushRecord(Context context) {
		Object obj = ObjectFileUtils.readObjectFromFile(getPushRecordPath(context));
		// A missing file, or one holding another type, gives a record with both times at 0.
		return obj instanceof GTD ? (GTD) obj : new GTD();
	}

	public static GTD getIosPushRecord(Context context) {
		Object obj = ObjectFileUtils.readObjectFromFile(getIosPushRecordPath(context));
		return obj instanceof GTD ? (GTD) obj : new GTD();
	}

	// ------------------------------------------------------------------ accounts kept in prefs

	private static String pref(String key) {
		Context c = appContext();
		return c == null ? "" : SharedPrefs.getString(c, key, "");
	}

	private static void putPref(String key, String value) {
		Context c = appContext();
		if (c != null) {
			// null is stored as "". Without a context, writes are dropped and reads give "".
			SharedPrefs.putString(c, key, value == null ? "" : value);
		}
	}

	/** Chat account: user name, password, guest flag, platform and state ("" clears it). */
	public static void saveChatAccount(String username, String password, String guest, String platform,
			String state) {
		putPref(PREF_CHAT_USERNAME, username);
		putPref(PREF_CHAT_PASSWORD, password);
		putPref(PREF_CHAT_GUEST, guest);
		putPref(PREF_CHAT_PLATFORM, platform);
		putPref(PREF_CHAT_STATE, state);
	}

	public static String getChatUsername() {
		return pref(PREF_CHAT_USERNAME);
	}

	public static String getChatPassword() {
		return pref(PREF_CHAT_PASSWORD);
	}

	public static void saveRegisterName(String name) {
		putPref(PREF_REGISTER_NAME, name);
	}

	public static void saveRegisterPassword(String password) {
		putPref(PREF_REGISTER_PASSWORD, password);
	}

	/** "id1|id2..." kept for the login report; "" when none. */
	public static String getGlobalId() {
		return pref(PREF_GLOBAL_ID);
	}

	/** Per-user prefix of data file names: the user id and "_" when logged in, else "". */
	public static String getUserPrefix() {
		UserManager um = UserManager.getInstance();
		if (um.isLogin()) {
			String id = um.getUserId();
			if (!TextUtils.isEmpty(id)) {
				// For example, user id 123 gives "123_".
				return id + "_";
			}
		}
		return "";
	}

	/** The city chosen in the settings (LocationPrefs). */
	public static String getCityName() {
		Context c = appContext();
		return c == null ? "" : LocationPrefs.getCity(c);
	}

	/** Reports a login (type 1) or logout (type 2) of an account to the app server. */
	public static void sendLoginReport(final String globalId, final String userName, final String lng,
			final String lat, final String type) {
		// Runs on its own thread, so callers on the main thread do not block; nothing is reported
		// back to them.
		new Thread() {
			public void run() {
				prepareNetwork();
				StringBuffer sb = new StringBuffer();
				appendParam(sb, "gid", globalId);
				appendParam(sb, "uname", userName);
				appendParam(sb, "lng", lng);
				appendParam(sb, "lat", lat);
				appendParam(sb, "tp", type);
				HttpURLConnection conn = null;
				try {
					String url = "http://" + AppServerUtils.getInstance().getServerHost(false)
							+ "/api/ServiceCenter.do?action=loginReport&format=json&" + sb + "&" + getCommonParams();
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// getResponseCode is what sends the GET. The answer is only logged and its
					// body is never read.
					AppLog.debug("sendLoginReport " + conn.getResponseCode());
				} catch (Exception e) {
					AppLog.debug("sendLoginReport " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	// ------------------------------------------------------------------ radio lists

	private static String defaultRadioPath() {
		return SolteTroApplication.gFilePath + SolteTroApplication.getSysID() + "_radiolocal.dat";
	}

	/** The start-up radio list saved from the menu, or null. */
	public static RadioListData getDefaultRadio() {
		if (TextUtils.isEmpty(SolteTroApplication.gFilePath)) {
			// May be reached before init(), so the paths are set here when they are missing.
			initFilePath();
		}
		Object obj = ObjectFileUtils.readObjectFromFile(defaultRadioPath());
		return obj instanceof RadioListData ? (RadioListData) obj : null;
	}

	/** The play list when it is a radio list, else null. */
	public static RadioListData getPlayingRadioList() {
		Object list = PlayManager.getInstance().getPlayList();
		return list instanceof RadioListData ? (RadioListData) list : null;
	}

	/** The most recently played list from the play history, or null. */
	public static BaseListData getLastPlayData() {
		try {
			return new HistoryPlayManager().getListData(0);
		} catch (Exception e) {
			AppLog.error(e);
			return null;
		}
	}

	/** Stations the user collected (collection table, rtp "radio"). */
	public static Vector<RadioItemBean> getPrimaryRadioList() {
		Context c = appContext();
		if (c == null) {
			// null only when no context exists yet.
			return null;
		}
		Vector<RadioItemBean> list = new Vector<RadioItemBean>();
		Cursor cursor = null;
		try {
			cursor = AppDatabaseHelper.getInstance(c).getReadableDatabase().query("collection",
					new String[] { "rid", "name", "logo", "url" }, "rtp=?", new String[] { "radio" }, null,
					null, "myindex");
			while (cursor.moveToNext()) {
				RadioItemBean bean = new RadioItemBean();
				bean.ChannelID = cursor.getString(0) == null ? "" : cursor.getString(0);
				bean.id = bean.ChannelID;
				bean.ChannelName = cursor.getString(1) == null ? "" : cursor.getString(1);
				bean.name = bean.ChannelName;
				bean.RadioLogo = cursor.getString(2) == null ? "" : cursor.getString(2);
				bean.Type = "radio";
				list.add(bean);
			}
		} catch (Exception e) {
			AppLog.error(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Stations of the start-up radio list. */
	public static Vector<RadioItemBean> getSecondaryRadioList() {
		RadioListData data = getDefaultRadio();
		if (data == null) {
			// null means no list was saved; an empty Vector means a saved list with no stations.
			return null;
		}
		Vector<RadioItemBean> list = new Vector<RadioItemBean>();
		for (Object o : data.mList) {
			if (o instanceof GeneralBaseData) {
				GeneralBaseData g = (GeneralBaseData) o;
				RadioItemBean bean = new RadioItemBean();
				bean.ChannelID = g.id;
				bean.id = g.id;
				bean.ChannelName = g.name;
				bean.name = g.name;
				bean.Type = "radio";
				list.add(bean);
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ app level

	/** Whether one of this app's activities is in front. */
	public static boolean isForeground(Context context) {
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String pkg = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// Only the process named after the package counts, so other processes of the app are
			// never checked; the first match decides.
			if (pkg.equals(p.processName)) {
				return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/** Back on the main screen: the app keeps running in the background, like Home. */
	public static void handleBackKey(Activity activity) {
		setBackgroundRun(activity);
	}

	/** Moves the app to the background, keeping playback running. */
	public static void setBackgroundRun(Activity activity) {
		if (activity == null) {
			return;
		}
		ActivityNavigator.goSystemHome(activity);
	}

	/** Plays the item before the current one of the play list (wired headset "previous"). */
	public static void playPrevious(Context context) {
		PlayManager pm = PlayManager.getInstance();
		BaseListData list = pm.getPlayList();
		// Nothing happens at the first item; there is no wrap to the end.
		if (list != null && list.playIndex > 0) {
			pm.play(list, list.playIndex - 1, context);
		}
	}

	/** Stops playback and the app's services. */
	public static void stopServices(Context context) {
		if (context == null) {
			return;
		}
		try {
			PlayManager.stop(context);
		} catch (Exception e) {
			AppLog.error(e);
		}
	}

	/** Leaves the app: playback and services stop, the run flags are cleared, the task closes. */
	public static void exitApp(Activity activity) {
		if (activity == null) {
			return;
		}
		// Services are stopped through the application context, which outlives the activity
		// finished below.
		stopServices(activity.getApplicationContext());
		SolteTroApplication.mRunning = false;
		SolteTroApplication.isFromWelcome = -1;
		// finishAffinity closes every activity of this task with the same affinity, not just this
		// one.
		activity.finishAffinity();
	}

	/** After an activity is destroyed the application context stands in for it. */
	public static void releaseResources(Activity activity) {
		if (activity != null && SolteTroApplication.mContext == activity) {
			// Keeps the static mContext from holding on to a destroyed activity.
			SolteTroApplication.mContext = activity.getApplicationContext();
		}
	}

	/** Checks for a new version when the automatic check is on. */
	public static void checkUpdate(Context context) {
		// Checks only when online, so an offline start makes no request.
		if (AppSettings.getInstance().isCheckUpdate() && isNetworkAvailable(context)) {
			GetConf.getInstance().CheckNewVersion();
		}
	}

	/**
	 * Preloads the interstitial ad shown inside the app. Ads are an outside service that is not
	 * rebuilt here: no interstitial is served, so there is nothing to load.
	 */
	public static void loadInsertAd() {
	}

	/**
	 * Refreshes the local copies of the chat groups the user is in from the chat server (start-up
	 * work, off the main thread).
	 */
	public static void requestGroupInfo() {
		try {
			List<com.easemob.chat.EMGroup> groups = com.easemob.chat.EMGroupManager.getInstance().getAllGroups();
			// Iterates over a copy, so updating local groups during the loop cannot change the
			// collection being walked. One failure stops the remaining groups.
			for (com.easemob.chat.EMGroup g : new java.util.ArrayList<com.easemob.chat.EMGroup>(groups)) {
				com.easemob.chat.EMGroup fresh = com.easemob.chat.EMGroupManager.getInstance()
						.getGroupFromServer(g.getGroupId());
				if (fresh != null) {
					com.easemob.chat.EMGroupManager.getInstance().createOrUpdateLocalGroup(fresh);
				}
			}
		} catch (Exception e) {
			AppLog.debug("requestGroupInfo " + e);
		}
	}

	/** Debug trace of a posted runnable (its caller). */
	public static void traceRunnable() {
		if (AppLog.isDebug) {
			StackTraceElement[] st = Thread.currentThread().getStackTrace();
			if (st.length > 3) {
				AppLog.debug("run " + st[3].getClassName() + "." + st[3].getMethodName());
			}
		}
	}

	/** Shares the app through the system share sheet. */
	public static void shareApp(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " "
				+ "http://" + AppServerUtils.getInstance().getServerHost(false) + "/");
		Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
		if (!(context instanceof Activity)) {
			// Same rule as for deeplinks: outside an activity the chooser needs a new task.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			AppLog.debug("shareApp " + e);
		}
	}
}
