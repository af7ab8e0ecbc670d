package cn.soltetro.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.GetConfData;
import cn.soltetro.protocol.GetConfPage;

/**
 * The app's configuration from the server ("getConf"), kept in one place. GetConfPage does the
 * request and its file cache; this class decides when to ask again and answers the settings.
 */
public class GetConf {

	/** Sent to the handler given to SetHandler once a version check has its answer. */
	public static final int MSG_VERSION_CHECKED = 8;

	/** refreshData asks the server again only after this long. */
	private static final long REFRESH_INTERVAL = 30 * 60 * 1000L;

	private static GetConf instance;

	private GetConfPage page;
	private long lastRefreshTime = 0;
	private Handler listener;
	private Handler versionHandler;
	private boolean versionCheckPending = false;

	/**
	 * Bound to the main looper, so the answers of GetConfPage are handled on the main thread.
	 */
	private final Handler confHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GetConfPage.MSG_WHAT_OK:
			case GetConfPage.MSG_WHAT_DATA_NOT_CHANGE:
				// A new answer and an unchanged one both count as fresh, so nothing is asked for
				// the next 30 minutes.
				lastRefreshTime = System.currentTimeMillis();
				break;
			case GetConfPage.MSG_WHAT_FAIL:
				// A failure may be retried at the next refreshData.
				lastRefreshTime = 0;
				break;
			// Other codes are neither recorded nor passed on.
			default:
				return;
			}
			if (listener != null) {
				// Only what, arg1 and arg2 are passed on; msg.obj is not.
				Message m = Message.obtain(listener, msg.what, msg.arg1, msg.arg2);
				m.sendToTarget();
			}
			// Message 8 follows success and failure alike, so the version handler has to read
			// getData itself.
			if (versionCheckPending) {
				versionCheckPending = false;
				if (versionHandler != null) {
					versionHandler.sendEmptyMessage(MSG_VERSION_CHECKED);
				}
			}
		}
	};

	private GetConf() {
	}

	public static synchronized GetConf getInstance() {
		if (instance == null) {
			instance = new GetConf();
		}
		return instance;
	}

	private GetConfPage getPage() {
		if (page == null) {
			page = new GetConfPage(confHandler);
			// These requests show no wait dialog.
			page.setShowWaitDialogState(false);
		}
		return page;
	}

	/**
	 * Asks the server again when the last answer is older than the refresh interval. The
	 * handler hears the outcome (GetConfPage message codes).
	 */
	public void refreshData(Handler handler) {
		// The latest caller replaces the listener; an earlier one no longer hears answers, even to
		// a request it started.
		listener = handler;
		// With no data yet the server is asked whatever the time.
		if (getData() == null
				|| System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL) {
			refreshDataNoLimit();
		}
	}

	/** Asks the server now. */
	public void refreshDataNoLimit() {
		getPage().refresh(null);
	}

	/** The handler that hears message 8 when CheckNewVersion has its answer. */
	public void SetHandler(Handler handler) {
		versionHandler = handler;
	}

	/**
	 * Fetches the configuration, which carries the newest version's apk path, force flag and
	 * notes; message 8 then goes to the handler set with SetHandler.
	 */
	public void CheckNewVersion() {
		// The next answer ends the check, even one for a request that was already running.
		versionCheckPending = true;
		refreshDataNoLimit();
	}

	/** The configuration in use (from the server or its cache), or null before any. */
	public GetConfData getData() {
		// Only the first entry of the page's list is used.
		if (page != null && page.datas != null && page.datas.size() > 0) {
			return page.datas.get(0);
		}
		return null;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	public String getWelcomPath() {
		GetConfData d = getData();
		return d == null ? "" : text(d.welcome);
	}

	public String getCreateCommunityUrl() {
		GetConfData d = getData();
		return d == null ? "" : text(d.create_community);
	}

	public String getAlbumCommunityUrl() {
		GetConfData d = getData();
		return d == null ? "" : text(d.community);
	}

	/** "My community" page. */
	public String getCommunityUrl() {
		GetConfData d = getData();
		if (d == null) {
			return "";
		}
		// my_community wins; mycomm is used only when it is empty.
		return !TextUtils.isEmpty(d.my_community) ? d.my_community : text(d.mycomm);
	}

	/** Page of the current events. */
	public String getActionPagePath() {
		GetConfData d = getData();
		return d == null ? "" : text(d.list_active);
	}

	public String getCategoryRoot() {
		GetConfData d = getData();
		return d == null ? "" : text(d.category_root);
	}

	/** Whether the Wi-Fi speaker box features are offered (sond_box set and not "0"). */
	public boolean gethavesond_box() {
		GetConfData d = getData();
		// Example: " 0 " is off after trimming; "1" or any other text is on.
		return d != null && !TextUtils.isEmpty(d.sond_box) && !"0".equals(d.sond_box.trim());
	}

	/** The chat room is open when the server names its room. */
	public boolean isChatRoomOpen() {
		GetConfData d = getData();
		return d != null && !TextUtils.isEmpty(d.soltetro_room_id);
	}

	/** 1 shows the Unicom data-plan tip. */
	public int getUnicomDataTip() {
		GetConfData d = getData();
		return d == null ? 0 : d.ltll_tip;
	}

	/** Address of the newest version's apk; empty (or too short) means no update. */
	public String getApkFilePath() {
		GetConfData d = getData();
		return d == null ? "" : text(d.apk_path);
	}

	/** "1" when the newest version must be installed. */
	public String getForceUpdate() {
		GetConfData d = getData();
		return d == null ? "" : text(d.force_update);
	}

	/** What the newest version brings, lines separated by '|'. */
	public String getUpdateContext() {
		GetConfData d = getData();
		return d == null ? "" : text(d.update_context);
	}
}
