package InternetRadio.all.downloadmanager;

import java.io.Serializable;

/**
 * One download task of the download manager: a chapter (or auto-downloaded album update) with the
 * album it belongs to, the target file and the bytes fetched so far. The task list is saved to a
 * file, so the thread and the handler-facing state are transient.
 */
public class DownloadData implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int STATE_PAUSED = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_FAILED = 2;

	public String id = "";
	public String name = "";
	public String url = "";
	public String albumId = "";
	public String albumName = "";
	public String albumUrl = "";
	public String albumLogo = "";
	/** 下载完成后的文件路径 */
	public String filePath = "";
	public long totalSize = 0;
	public long downloadSize = 0;
	public int state = STATE_PAUSED;
	/** 编辑模式下是否被选中删除 */
	public boolean mIsDelete = false;
	/** 排队等待下载 */
	private boolean isWaiting = false;

	/**
	 * Not saved with the list, so a task read back from file has no thread and isActive() is
	 * false.
	 */
	transient DownloadManager.DownloadTask task;

	public void setIsWaiting(boolean waiting) {
		this.isWaiting = waiting;
	}

	public boolean isWaiting() {
		return isWaiting;
	}

	/** The download thread of this item is active. */
	public boolean isActive() {
		return task != null && task.isAlive();
	}

	/** Downloading or queued to download. */
	public boolean running() {
		return isActive() || isWaiting;
	}

	/** Stops the download and takes the item out of the queue; the bytes fetched so far are kept. */
	public void stop() {
		// Cleared before cancelling so that scheduleNext does not pick this item up again.
		isWaiting = false;
		DownloadManager.DownloadTask t = task;
		if (t != null) {
			t.cancel();
		}
		// The thread may still run until it notices the cancel. It leaves this state alone because
		// a cancelled run is not marked failed.
		state = STATE_PAUSED;
	}

	public int getProgress() {
		if (totalSize <= 0) {
			return 0;
		}
		// The long multiplication avoids overflow. For example, 512 of 2048 bytes gives 25.
		return (int) (downloadSize * 100 / totalSize);
	}

	/** Partial data is kept outside the album folders, so folder listings show finished files only. */
	public String getTempPath() {
		// The name depends only on the URL, so a later run of the same URL resumes from the same
		// part file.
		return InternetRadio.all.lib.SolteTroApplication.gFilePath + "downloadPart" + java.io.File.separator
				+ Integer.toHexString(url.hashCode()) + ".part";
	}

	/** Tasks are the same when they fetch the same url. */
	public boolean sameTask(DownloadData d) {
		// Returns false when d or this url is null.
		return d != null && url != null && url.equals(d.url);
	}
}
