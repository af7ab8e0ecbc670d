package cn.soltetro.utils;

import InternetRadio.all.AlbumDownloadControlActivity;
import InternetRadio.all.AlbumInfoActivity;
import InternetRadio.all.ChatActivity;
import InternetRadio.all.CommentEditorActivity;
import InternetRadio.all.CreditActivity;
import InternetRadio.all.DJDetailsActivity;
import InternetRadio.all.FeedBackActivity;
import InternetRadio.all.MineLiantongActivity;
import InternetRadio.all.MineLiantongFlowActivity;
import InternetRadio.all.MineSettingActivity;
import InternetRadio.all.NewPlayActivity;
import InternetRadio.all.PreferenceActivity;
import InternetRadio.all.SecRankingActivity;
import InternetRadio.all.SecRecommendActivity;
import InternetRadio.all.SecSpecialListActivity;
import InternetRadio.all.SelcetLoginActivity;
import InternetRadio.all.SolteTroMainActivity;
import InternetRadio.all.Welcome;
import InternetRadio.all.lib.BaseFragmentActivity;
import InternetRadio.all.lib.SolteTroApplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.CategorySpecial;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.UmengData;

import java.io.Serializable;

/**
 * Opens the app's screens. Every way of reaching a screen lives here once:
 * an Intent goes through {@link #startActivity(Context, Intent)}, a class through
 * {@link #openActivity(Context, Class)}, a web page through
 * {@link #openWebPage(Context, String, String, String)} and closing a screen through
 * {@link #goBack(Activity)}.
 */
public class ActivityNavigator {

	/** Root tab of the main screen to show (0 find, 1 mine, 2 download). */
	public static final String EXTRA_ROOT_TAB = "RootTab";

	/**
	 * Screens that have no class in the app are asked for by action, so a screen declared
	 * later for that action is found; without one the user gets a short note.
	 */
	public static final String ACTION_HISTORY = "InternetRadio.all.action.HISTORY";
	/**
	 * Each action must match a screen's intent filter in this package. Otherwise openByAction
	 * shows the note instead.
	 */
	public static final String ACTION_COLLECTIONS = "InternetRadio.all.action.COLLECTIONS";
	public static final String ACTION_ALBUM_SUBSCRIPTIONS = "InternetRadio.all.action.ALBUM_SUBSCRIPTIONS";
	public static final String ACTION_TASKS = "InternetRadio.all.action.TASKS";
	public static final String ACTION_ACCOUNT = "InternetRadio.all.action.ACCOUNT";
	public static final String ACTION_APP_LOGIN = "InternetRadio.all.action.APP_LOGIN";
	public static final String ACTION_CITY_SETTING = "InternetRadio.all.action.CITY_SETTING";
	public static final String ACTION_AOD_DETAIL = "InternetRadio.all.action.AOD_DETAIL";
	public static final String ACTION_CLASSIFY_MAIN = "InternetRadio.all.action.CLASSIFY_MAIN";

	// ---------------------------------------------------------------- basic ways

	/** Starts an Intent; from a non-activity context it gets a new task. */
	public static void startActivity(Context context, Intent intent) {
		// A null context or intent does nothing.
		if (context == null || intent == null) {
			return;
		}
		if (!(context instanceof Activity)) {
			// Android refuses to start an activity from a non-activity context without NEW_TASK.
			// The flag is added to the caller's intent object.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AppLog.error(e);
		}
	}

	/** Opens a screen by its class. */
	public static void openActivity(Context context, Class<?> cls) {
		if (context == null || cls == null) {
			return;
		}
		startActivity(context, new Intent(context, cls));
	}

	/** Starts an Intent whose result comes back to the activity under requestCode. */
	public static void openForResult(Activity activity, Intent intent, int requestCode) {
		if (activity == null || intent == null) {
			return;
		}
		try {
			// NEW_TASK is never added here, since the result has to come back to this activity.
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			AppLog.error(e);
		}
	}

	/**
	 * Opens a web page in the app's web screen. params (a query string such as "amd=12") is
	 * added to the url with '?' or '&'.
	 */
	public static void openWebPage(Context context, String url, String title, String params) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		String full = url;
		if (!TextUtils.isEmpty(params)) {
			// A leading '&' or '?' is dropped. Examples: "a?x=1" with "&amd=12" gives
			// "a?x=1&amd=12", "a" gives "a?amd=12", and "a?" gives "a?amd=12".
			String p = params.startsWith("&") || params.startsWith("?") ? params.substring(1) : params;
			full = url + (url.indexOf('?') >= 0 ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?") + p;
		}
		Intent intent = new Intent(context, CreditActivity.class);
		intent.putExtra("url", full);
		intent.putExtra("title", title == null ? "" : title);
		startActivity(context, intent);
	}

	/**
	 * Opens an outside link in the system browser; without one the page opens in the app's web
	 * screen.
	 */
	public static void openUrl(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Checks that some app handles ACTION_VIEW for the url; otherwise the in-app web screen
		// opens it.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			startActivity(context, intent);
		} else {
			openWebPage(context, url, "", "");
		}
	}

	/** Closes the screen. */
	public static void goBack(Activity activity) {
		// Skipped when the activity is already finishing, so finish() runs once.
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/** Leaves the app for the launcher; the app keeps running. */
	public static void goSystemHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Set here so it holds for activity contexts too.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(context, intent);
	}

	/**
	 * Asks for a screen by action inside this app. Returns false (after a short note) when no
	 * screen answers it.
	 */
	private static boolean openByAction(Context context, Intent intent) {
		if (context == null) {
			return false;
		}
		// Limits the match to this app, so another app's screen for the same action is never
		// chosen.
		intent.setPackage(context.getPackageName());
		// Resolving first lets the user see the note, rather than only a logged
		// ActivityNotFoundException.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			AppLog.warn("ActivityNavigator: no screen for " + intent.getAction());
			AppLog.showToast(context, "该功能暂未开放", android.widget.Toast.LENGTH_SHORT);
			return false;
		}
		startActivity(context, intent);
		return true;
	}

	// ---------------------------------------------------------------- main screen

	/**
	 * Goes back to the main screen, closing the screens above it. A non-empty message is shown
	 * there in a dialog.
	 */
	public static void openHome(Context context, String message) {
		Intent intent = new Intent(context, SolteTroMainActivity.class);
		// CLEAR_TOP with SINGLE_TOP closes the screens above and hands the intent to the existing
		// main screen instead of creating another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!TextUtils.isEmpty(message)) {
			intent.putExtra("FirstTab", true);
			intent.putExtra(SolteTroMainActivity.EXTRA_WELCOME_MSG, message);
		}
		startActivity(context, intent);
	}

	private static void openMainTab(Context context, int rootTab) {
		Intent intent = new Intent(context, SolteTroMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tab numbers follow EXTRA_ROOT_TAB: 0 find, 1 mine, 2 download.
		intent.putExtra(EXTRA_ROOT_TAB, rootTab);
		startActivity(context, intent);
	}

	/** The download manager is the main screen's download tab. */
	public static void openDownloadManager(Context context) {
		openMainTab(context, 2);
	}

	/** Downloaded programmes (play-back recordings) are listed on the download tab. */
	public static void openPlaybackDownload(Context context, String radioId, String programId) {
		openMainTab(context, 2);
	}

	/** 批量下载: the album's chapters, to pick and download. */
	public static void openAlbumDownload(Context context, String albumId, String albumUrl) {
		Intent intent = new Intent(context, AlbumDownloadControlActivity.class);
		intent.putExtra(AlbumDownloadControlActivity.EXTRA_ID, albumId);
		intent.putExtra(AlbumDownloadControlActivity.EXTRA_URL, albumUrl);
		startActivity(context, intent);
	}

	// ---------------------------------------------------------------- playing

	/**
	 * Opens the play page and plays list at index. With a view on a base activity the
	 * "fly to the play bar" animation starts from that view first.
	 */
	public static void startPlayActivity(Context context, BaseListData list, int index, View fromView) {
		if (context == null) {
			return;
		}
		if (fromView != null && context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).showPlayAnim(fromView);
		}
		Intent intent = new Intent(context, NewPlayActivity.class);
		// Without a list, neither play data nor index is passed.
		if (list != null) {
			intent.putExtra(NewPlayActivity.EXTRA_PLAY_DATA, list);
			intent.putExtra(NewPlayActivity.EXTRA_PLAY_INDEX, index);
		}
		startActivity(context, intent);
	}

	/** Plays the station whose address is url (a welcome ad of show_type 2). */
	public static void startRadioPage(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		RadioData radio = new RadioData();
		radio.url = url;
		// A one-station list played at index 0.
		startPlayActivity(context, RadioListData.createListData(radio), 0, null);
	}

	/** Details of an on-demand programme. */
	public static void openAodDetail(Context context, Object aodData) {
		Intent intent = new Intent(ACTION_AOD_DETAIL);
		// Data that is not Serializable is left out; the screen opens without "data".
		if (aodData instanceof Serializable) {
			intent.putExtra("data", (Serializable) aodData);
		}
		openByAction(context, intent);
	}

	/** The chat room of a station. */
	public static void openChatRoom(Context context, RadioData radio) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("rd", radio);
		startActivity(context, intent);
	}

	/** Shows a chat member's details. */
	public static void startChatUserInfo(Context context, ChatUserData user) {
		if (context == null || user == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("昵称：").append(user.userName == null ? "" : user.userName);
		// The sex line appears only when the value is non-null and its text is not empty.
		if (user.userSex != null && !TextUtils.isEmpty(String.valueOf(user.userSex))) {
			sb.append("\n性别：").append(String.valueOf(user.userSex));
		}
		new AlertDialog.Builder(context).setTitle("个人详情").setMessage(sb.toString())
				.setPositiveButton("确定", null).show();
	}

	/**
	 * Opens the list page of a list-type item: a ranking (type 34) its ranking page; a category,
	 * an area, a type or an album type (types 1 and 26) its recommendation page; otherwise the
	 * special list page, where a special (or a special_list action, type 33) asks the server for
	 * its special list, anything else for its ranking list.
	 */
	public static void openGeneralData(Context context, GeneralBaseData data) {
		if (context == null || data == null) {
			return;
		}
		// Type 34 opens the ranking page, 1 or 26 the recommendation page, and anything else the
		// special list page. All three get the same extras.
		Intent intent = new Intent(context, data.type == 34 ? SecRankingActivity.class
				: data.type == 1 || data.type == 26 ? SecRecommendActivity.class : SecSpecialListActivity.class);
		intent.putExtra(SecSpecialListActivity.EXTRA_DATA, data);
		// "special" for a CategorySpecial or type 33; otherwise "".
		intent.putExtra(SecSpecialListActivity.EXTRA_ACTION, data instanceof CategorySpecial || data.type == 33 ? "special" : "");
		startActivity(context, intent);
	}

	// ---------------------------------------------------------------- albums and DJs

	public static void openAlbumInfo(Context context, String url, String id, boolean showPlayAnim,
			String title, String sortBy) {
		Intent intent = new Intent(context, AlbumInfoActivity.class);
		intent.putExtra(AlbumInfoActivity.EXTRA_URL, url);
		intent.putExtra(AlbumInfoActivity.EXTRA_ID, id);
		// A null title or sortBy becomes "". url and id are passed as given.
		intent.putExtra(AlbumInfoActivity.EXTRA_TAB_TITLE, title == null ? "" : title);
		intent.putExtra(AlbumInfoActivity.EXTRA_SHOW_PLAY_ANIM, showPlayAnim);
		intent.putExtra(AlbumInfoActivity.EXTRA_SORTBY, sortBy == null ? "" : sortBy);
		startActivity(context, intent);
	}

	/** Opens the page of an album object. */
	public static void openAlbum(Context context, Object album) {
		// Anything but an AlbumData does nothing.
		if (album instanceof AlbumData) {
			AlbumData a = (AlbumData) album;
			openAlbumInfo(context, a.url, a.id, false, a.name, a.sort_by);
		}
	}

	/** Shows an album's whole introduction. */
	public static void openAlbumIntro(Context context, Object album, boolean showPlayAnim) {
		if (context == null || !(album instanceof AlbumData)) {
			return;
		}
		AlbumData a = (AlbumData) album;
		// Without an intro no dialog is shown.
		if (TextUtils.isEmpty(a.intro)) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(a.name).setMessage(a.intro)
				.setPositiveButton("确定", null).show();
	}

	public static void openDjInfo(Context context, Object dj) {
		if (!(dj instanceof DjData)) {
			return;
		}
		DjData d = (DjData) dj;
		Intent intent = new Intent(context, DJDetailsActivity.class);
		intent.putExtra(DJDetailsActivity.EXTRA_URL, d.url);
		intent.putExtra(DJDetailsActivity.EXTRA_ID, d.id);
		intent.putExtra(DJDetailsActivity.EXTRA_TITLE, d.name);
		startActivity(context, intent);
	}

	/** Writes a comment; data carries the target (rid/rtp), albumName the title. */
	public static void openCommentEditor(Context context, Serializable data, String albumName) {
		Intent intent = new Intent(context, CommentEditorActivity.class);
		intent.putExtra("data", data);
		intent.putExtra("title", albumName == null ? "" : albumName);
		startActivity(context, intent);
	}

	// ---------------------------------------------------------------- account, mine, settings

	public static void openLogin(Context context) {
		openActivity(context, SelcetLoginActivity.class);
	}

	/** Sign-in with the app's own account (the login page's "radio" entry). */
	public static void openRadio(Context context) {
		openByAction(context, new Intent(ACTION_APP_LOGIN));
	}

	/** Account page of a user signed in with the app's own account. */
	public static void openAccount(Context context) {
		openByAction(context, new Intent(ACTION_ACCOUNT));
	}

	/** My points: the points mall. */
	public static void openIntegral(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, CreditActivity.class);
		// The colours of the web screen's bar and title, as hex strings.
		intent.putExtra("navColor", "#fc6137");
		intent.putExtra("titleColor", "#ffffff");
		StringBuffer sb = new StringBuffer();
		// The query ends with "&" so the common parameters follow directly.
		sb.append("http://").append(AppServerUtils.getInstance().getServerHost(false))
				.append("/api/ServiceCenter.do?action=getDuibaPage&format=json&")
				.append(CommUtils.getCommonParams());
		intent.putExtra("url", sb.toString());
		startActivity(context, intent);
	}

	public static void openTaskPage(Context context) {
		openByAction(context, new Intent(ACTION_TASKS));
	}

	public static void openHistory(Context context) {
		openByAction(context, new Intent(ACTION_HISTORY));
	}

	public static void openCollections(Context context) {
		openByAction(context, new Intent(ACTION_COLLECTIONS));
	}

	public static void openAlbumSubscriptions(Context context) {
		openByAction(context, new Intent(ACTION_ALBUM_SUBSCRIPTIONS));
	}

	public static void openSettings(Context context) {
		openActivity(context, MineSettingActivity.class);
	}

	/** The listening preferences that shape the home lists. */
	public static void openMoreSettings(Context context, boolean firstTime) {
		Intent intent = new Intent(context, PreferenceActivity.class);
		intent.putExtra("firstTime", firstTime);
		startActivity(context, intent);
	}

	public static void openCitySetting(Context context) {
		openByAction(context, new Intent(ACTION_CITY_SETTING));
	}

	public static void openFeedback(Context context, String content) {
		Intent intent = new Intent(context, FeedBackActivity.class);
		// Empty content is not passed.
		if (!TextUtils.isEmpty(content)) {
			intent.putExtra("content", content);
		}
		startActivity(context, intent);
	}

	// ---------------------------------------------------------------- Unicom data plan

	/** The data-plan order page. */
	public static void openFlowOrderPage(Context context) {
		openActivity(context, MineLiantongActivity.class);
	}

	/** The page of a data plan already ordered (traffic and savings). */
	public static void openFlowManagePage(Context context) {
		openActivity(context, MineLiantongFlowActivity.class);
	}

	/** Details of the ordered data plan: its order state, on the order page. */
	public static void openLiantongDetail(Context context) {
		// The same page as openFlowOrderPage.
		openActivity(context, MineLiantongActivity.class);
	}

	// ---------------------------------------------------------------- scripted page tour

	private static void startClear(Context context, Class<?> cls, UmengData data) {
		Intent intent = new Intent(context, cls);
		// NEW_TASK with CLEAR_TOP lets any context start it and closes the screens above an
		// existing instance. "ClearState" and "ClearData" carry the tour step.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ClearState", true);
		intent.putExtra("ClearData", data);
		startActivity(context, intent);
	}

	public static void startClearMainActivity(Context context, UmengData data) {
		startClear(context, SolteTroMainActivity.class, data);
	}

	public static void startClearWelcome(Context context, UmengData data) {
		startClear(context, Welcome.class, data);
	}

	public static void startClearPlayActivity(Context context, UmengData data) {
		startClear(context, NewPlayActivity.class, data);
	}

	public static void startClearAlbumInfoActivity(Context context, UmengData data) {
		startClear(context, AlbumInfoActivity.class, data);
	}

	public static void startClearClassifyMainActivity(Context context, UmengData data) {
		Intent intent = new Intent(ACTION_CLASSIFY_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("ClearState", true);
		intent.putExtra("ClearData", data);
		// Without a context the application context is used. NEW_TASK is already set, so that is
		// allowed.
		openByAction(context == null ? SolteTroApplication.mContext : context, intent);
	}
}
