package InternetRadio.all.lib;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import InternetRadio.all.R;
import cn.soltetro.protocol.AdListProtocol;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;

/**
 * The application object. Everything the rest of the code reads from it is static: the current
 * activity, the storage paths, the build ids read from the manifest, the image options and a few
 * run-state flags.
 */
public class SolteTroApplication extends Application {

	/** The activity in front; set by the base activities in onCreate/onResume. */
	public static Context mContext;

	/** Data root ending in "/" (settings files, download/, downloadTmp/, screen_* caches). */
	public static String gFilePath = "";
	/** The same root without the trailing "/". */
	public static String gFileFolder = "";
	/**
	 * Folder paths are left empty here and filled in during onCreate.
	 */
	public static String gFileFolderHistoryPlay = "";
	public static String gFileFolderDownImage = "";
	public static String gFileFolderUpImage = "";
	public static String gFileFolderAudio = "";
	public static String gFileFolderAudioAD = "";
	public static String gFileProtocolCachePath = "";

	/** 0 when the app came in through the splash (autoplay allowed), -1 otherwise. */
	public static int isFromWelcome = -1;
	public static boolean mRunning = false;
	public static boolean mRefreshRecommendList = false;
	/** -1 until the first activity sets it. */
	public static int BitmapInSampleSize = -1;
	public static AdListProtocol gAdListProtocol = null;
	public static PlayManager gPlayManager = null;

	/** Folder under the storage root that holds all of the app's files. */
	private static final String APP_BASE_FOLDER = "SolteTroRadio";
	/** Platform id of this client (Android). */
	private static final int SYS_ID = 1;
	/**
	 * The default ids are kept when the manifest has no usable channel value.
	 */
	private static final int DEFAULT_CHANNEL_ID = 6010;
	private static final int DEFAULT_SUB_VERSION_ID = 5101;

	/**
	 * This stays 0 until setIntChannelIDCode reads the version code.
	 */
	private static int versionID = 0;
	private static int channelID = DEFAULT_CHANNEL_ID;
	private static int subVersionID = DEFAULT_SUB_VERSION_ID;
	/**
	 * This is set on the first call that has a context, even when that read fails.
	 */
	private static boolean channelRead = false;

	/**
	 * Each option below is built on first use and then shared.
	 */
	private static DisplayImageOptions djOption;
	private static DisplayImageOptions albumOption;
	private static DisplayImageOptions slideHeadOption;
	private static DisplayImageOptions radioOption;
	private static DisplayImageOptions playImageOption;
	private static DisplayImageOptions categoryOption;
	private static DisplayImageOptions albumHeadOption;
	private static DisplayImageOptions specHeadOption;
	private static DisplayImageOptions djHeadOption;
	private static DisplayImageOptions collectOption;

	@Override
	public void onCreate() {
		super.onCreate();
		// An activity that already stored itself is kept; otherwise the application context is
		// used, so getTelephony and getScreenOrientation work before any activity sets it.
		if (mContext == null) {
			mContext = getApplicationContext();
		}
		// The ids must be read before anything uses them; until then they hold the defaults and
		// version 0.
		setIntChannelIDCode(this);
		// The paths are set before the folders are created from them.
		CommUtils.initFilePath();
		CommUtils.initFolders();
		initImageLoader(this);
		EMChat.getInstance().init(this);
	}

	private static void initImageLoader(Context context) {
		// ImageLoader is a process-wide singleton and takes only one init.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		// The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, and priority is
		// NORM_PRIORITY - 2 = 3. LIFO loads the latest requested images first, such as rows just
		// scrolled to. Only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(getDefaultOption(R.drawable.default_image))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * One image stands for loading, empty URI and failure. RGB_565 uses 2 bytes per pixel instead
	 * of 4 and has no alpha.
	 */
	private static DisplayImageOptions getDefaultOption(int defaultImage) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static DisplayImageOptions getDjOption() {
		if (djOption == null) {
			djOption = getDefaultOption(R.drawable.default_dj);
		}
		return djOption;
	}

	public static DisplayImageOptions getAlbumOption() {
		if (albumOption == null) {
			albumOption = getDefaultOption(R.drawable.default_album);
		}
		return albumOption;
	}

	public static DisplayImageOptions getSlideHeadOption() {
		if (slideHeadOption == null) {
			slideHeadOption = getDefaultOption(R.drawable.default_slide);
		}
		return slideHeadOption;
	}

	public static DisplayImageOptions getRadioOption() {
		if (radioOption == null) {
			radioOption = getDefaultOption(R.drawable.default_radio);
		}
		return radioOption;
	}

	public static DisplayImageOptions getPlayImageOption() {
		if (playImageOption == null) {
			playImageOption = getDefaultOption(R.drawable.default_image);
		}
		return playImageOption;
	}

	public static DisplayImageOptions getCategoryOption() {
		if (categoryOption == null) {
			categoryOption = getDefaultOption(R.drawable.default_category);
		}
		return categoryOption;
	}

	public static DisplayImageOptions getAlbumHeadOption() {
		if (albumHeadOption == null) {
			albumHeadOption = getDefaultOption(R.drawable.default_album);
		}
		return albumHeadOption;
	}

	public static DisplayImageOptions getSpecHeadOption() {
		if (specHeadOption == null) {
			specHeadOption = getDefaultOption(R.drawable.default_slide2);
		}
		return specHeadOption;
	}

	public static DisplayImageOptions getDjHeadOption() {
		if (djHeadOption == null) {
			djHeadOption = getDefaultOption(R.drawable.dj_head_image);
		}
		return djHeadOption;
	}

	public static DisplayImageOptions getCollectOption() {
		if (collectOption == null) {
			collectOption = getDefaultOption(R.drawable.default_collect);
		}
		return collectOption;
	}

	// ---------------------------------------------------------------- ids

	public static int getSysID() {
		return SYS_ID;
	}

	public static int getVersionID() {
		return versionID;
	}

	public static int getChannelID() {
		return channelID;
	}

	public static int getSubVersionID() {
		return subVersionID;
	}

	/**
	 * Reads the version code and the manifest meta-data UMENG_CHANNEL ("channelId_subId", e.g.
	 * "6010_5101") once. A missing or malformed value keeps the default ids.
	 */
	public static void setIntChannelIDCode(Context context) {
		// A null context leaves channelRead false, so a later call can still read the ids.
		if (channelRead || context == null) {
			return;
		}
		// This is set before the read, so a failing read is never retried. Values set before the
		// exception stay.
		channelRead = true;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			// The version is taken even if reading the channel fails afterwards.
			versionID = info.versionCode;
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = appInfo.metaData;
			Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
			if (channel != null) {
				// For example, "6010_5101" gives channel 6010 and sub 5101. Parts after the second
				// are ignored, and "6010" alone keeps both defaults.
				String[] values = channel.toString().split("_");
				if (values.length >= 2) {
					int c = CommUtils.parseInt(values[0]);
					int s = CommUtils.parseInt(values[1]);
					// Both ids change together or not at all, so a half-valid value keeps both
					// defaults.
					if (c > 0 && s > 0) {
						channelID = c;
						subVersionID = s;
					}
				}
			}
		} catch (Exception e) {
			AppLog.error(e);
		}
		AppLog.debug("channel " + channelID + "_" + subVersionID + " version " + versionID);
	}

	/** This build updates itself through the app server's update check. */
	public static boolean supportUpdataVersion() {
		return true;
	}

	// ---------------------------------------------------------------- device

	private static TelephonyManager getTelephony() {
		if (mContext == null) {
			return null;
		}
		return (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The result is never null: no stored context, no value or a throwing call all give "".
	 */
	public static String getImei() {
		try {
			TelephonyManager tm = getTelephony();
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi() {
		try {
			TelephonyManager tm = getTelephony();
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * "China Unicom", "China Mobile" or "China Telecom" from the SIM's operator code, "" without a
	 * SIM and "unknow" for any other operator.
	 */
	public static String getOperatorsType() {
		String operator = null;
		try {
			TelephonyManager tm = getTelephony();
			operator = tm == null ? null : tm.getSimOperator();
		} catch (Exception e) {
			operator = null;
		}
		// Without a SIM operator code, the first five IMSI digits are used, which carry the same
		// country and network code.
		if (TextUtils.isEmpty(operator)) {
			String imsi = getImsi();
			operator = imsi.length() >= 5 ? imsi.substring(0, 5) : "";
		}
		if (TextUtils.isEmpty(operator)) {
			return "";
		}
		if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
			return "China Unicom";
		}
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")
				|| operator.equals("46008")) {
			return "China Mobile";
		}
		if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
			return "China Telecom";
		}
		// Any code not listed, including one with a three-digit network part, ends here.
		return "unknow";
	}

	/** true when the screen is in portrait. */
	public static boolean getScreenOrientation() {
		// Portrait is assumed when no context is stored.
		if (mContext == null) {
			return true;
		}
		// Anything but landscape, including an undefined orientation, counts as portrait.
		return mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Name of the app's folder under the storage root. */
	public static String getAppBaseFolder() {
		return APP_BASE_FOLDER;
	}

	/**
	 * Requests an ad-tracking (impression/monitor) URL in the background and ignores the answer.
	 * No common parameters are added to the URL.
	 */
	public static void startHideWebViewNoCommonParameter(final String url, Context context) {
		// Only absolute http or https URLs are requested; anything else is dropped without a log.
		if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return;
		}
		// A new thread is started for every call.
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Each timeout is 10,000 ms. The read limit applies to each read, not to the
					// whole body.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setInstanceFollowRedirects(true);
					InputStream in = conn.getInputStream();
					byte[] buf = new byte[1024];
					// The body is drained and discarded; only the status code is logged.
					while (in.read(buf) > 0) {
					}
					in.close();
					AppLog.debug("monitor " + url + " -> " + conn.getResponseCode());
				} catch (Exception e) {
					AppLog.debug("monitor failed " + url + " " + e);
				} finally {
					// The connection is released on success and on failure alike.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
