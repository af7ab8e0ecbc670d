package InternetRadio.all.downloadmanager;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.ObjectFileUtils;
import cn.soltetro.utils.ToDownloadData;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * 下载管理: keeps the list of unfinished downloads (saved to a file), runs one download at a time
 * and queues the rest, and moves a finished file into its album folder under
 * <gFilePath>download/. Listeners get what 1002 for progress (arg2 = percent, obj = the
 * DownloadData) and MSG_LIST_CHANGED / MSG_FAILED when the list changes.
 */
public class DownloadManager {
	public static final int MSG_LIST_CHANGED = 1001;
	public static final int MSG_PROGRESS = 1002;
	public static final int MSG_FAILED = 1003;

	/** Space a download needs at least. */
	private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;
	private static final int BUFFER_SIZE = 8 * 1024;

	private static DownloadManager instance = null;

	private final ArrayList<DownloadData> downloadingList = new ArrayList<DownloadData>();
	private HashSet<String> newFiles = new HashSet<String>();
	private Handler handler = null;
	private final String rootPath;
	private final String listFilePath;
	private final String newFilesPath;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/** Dropping the instance (null) makes the next getInstance() read the storage location again. */
	public static synchronized void setInstance(DownloadManager manager) {
		instance = manager;
	}

	private DownloadManager() {
		// gFilePath must be set before the paths below are built from it.
		cn.soltetro.utils.CommUtils.initFilePath();
		rootPath = getDownloadRoot();
		listFilePath = SolteTroApplication.gFilePath + "downloadTask.dat";
		newFilesPath = SolteTroApplication.gFilePath + "downloadNew.dat";
		loadList();
		Object o = ObjectFileUtils.readObjectFromFile(newFilesPath);
		// The new-file set is replaced only when the file really holds a set; otherwise it stays
		// empty.
		if (o instanceof HashSet) {
			newFiles = (HashSet<String>) o;
		}
	}

	/** Folder holding one sub-folder per album. */
	public static String getDownloadRoot() {
		return SolteTroApplication.gFilePath + "download" + File.separator;
	}

	public static boolean hasEnoughSpace() {
		File root = new File(getDownloadRoot());
		if (!root.exists()) {
			root.mkdirs();
		}
		// If the download folder could not be made, the free space of the base folder is checked
		// instead.
		File probe = root.exists() ? root : new File(SolteTroApplication.gFilePath);
		return probe.getUsableSpace() > MIN_FREE_SPACE;
	}

	private void loadList() {
		Object o = ObjectFileUtils.readObjectFromFile(listFilePath);
		synchronized (downloadingList) {
			// Cleared even when the file is missing or unreadable.
			downloadingList.clear();
			if (o instanceof ArrayList) {
				for (Object item : (ArrayList<?>) o) {
					if (item instanceof DownloadData) {
						DownloadData d = (DownloadData) item;
						// A saved task never resumes by itself after a restart.
						d.setIsWaiting(false);
						d.state = DownloadData.STATE_PAUSED;
						downloadingList.add(d);
					}
				}
			}
		}
	}

	private void saveList() {
		ArrayList<DownloadData> copy;
		synchronized (downloadingList) {
			copy = new ArrayList<DownloadData>(downloadingList);
		}
		// Writes a snapshot outside the lock, so disk I/O never holds the list lock.
		ObjectFileUtils.writeObjectToFile(copy, listFilePath);
	}

	/** The live list of unfinished downloads (UI thread only). */
	public ArrayList<DownloadData> getDownloadingList() {
		return downloadingList;
	}

	/**
	 * Reads the saved list again. Tasks already in memory keep their object (and so their running
	 * state); tasks only on file are added.
	 */
	public void reloadList() {
		Object o = ObjectFileUtils.readObjectFromFile(listFilePath);
		if (!(o instanceof ArrayList)) {
			return;
		}
		synchronized (downloadingList) {
			ArrayList<DownloadData> merged = new ArrayList<DownloadData>();
			for (Object item : (ArrayList<?>) o) {
				if (!(item instanceof DownloadData)) {
					continue;
				}
				DownloadData saved = (DownloadData) item;
				DownloadData live = find(saved);
				// The in-memory object is kept so that a running thread and the page go on sharing
				// it.
				merged.add(live != null ? live : saved);
			}
			// Tasks added since the last save stay in the list.
			for (DownloadData d : downloadingList) {
				// DownloadData does not override equals, so this tests identity.
				if (!merged.contains(d)) {
					merged.add(d);
				}
			}
			downloadingList.clear();
			downloadingList.addAll(merged);
		}
	}

	private DownloadData find(DownloadData d) {
		for (DownloadData item : downloadingList) {
			if (item.sameTask(d)) {
				return item;
			}
		}
		return null;
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	public void removeHandler(Handler h) {
		// Only the handler that is set is removed. A page closing late does not unhook a newer
		// page.
		if (handler == h) {
			handler = null;
		}
	}

	private void send(int what, int percent, Object obj) {
		// Read once, so a concurrent removeHandler cannot null it between the check and the send.
		Handler h = handler;
		if (h != null) {
			Message msg = h.obtainMessage(what);
			msg.arg2 = percent;
			msg.obj = obj;
			h.sendMessage(msg);
		}
	}

	/** Queues d and starts it at once when no other download is running. */
	public void startDownload(Handler h, DownloadData d) {
		// A null handler keeps the current one.
		if (h != null) {
			handler = h;
		}
		// A task whose thread is alive is not queued a second time.
		if (d == null || d.isActive()) {
			return;
		}
		d.setIsWaiting(true);
		scheduleNext();
	}

	public void pauseDownload(DownloadData d) {
		if (d != null) {
			d.stop();
			saveList();
			// Lets the next waiting task start in place of the paused one.
			scheduleNext();
		}
	}

	/** 暂停全部下载任务 */
	public void pauseAllTasks() {
		synchronized (downloadingList) {
			for (DownloadData d : downloadingList) {
				d.stop();
			}
		}
		// Nothing is waiting after this, so no next task is scheduled.
		saveList();
	}

	/** Removes the task at index, stops it and deletes its partial file. */
	public void deleteDownload(int index, Context context) {
		DownloadData d;
		synchronized (downloadingList) {
			// An index out of range is ignored.
			if (index < 0 || index >= downloadingList.size()) {
				return;
			}
			d = downloadingList.remove(index);
		}
		d.stop();
		// Only the partial file is deleted. A finished file is never touched here.
		new File(d.getTempPath()).delete();
		saveList();
		scheduleNext();
	}

	/** 添加单个下载(专辑章节) */
	public void addTask(GeneralBaseData data, Context context) {
		if (data == null) {
			return;
		}
		if (!hasEnoughSpace()) {
			toast(context, "下载空间不足！");
			return;
		}
		DownloadData d = createTask(data);
		if (d == null) {
			toast(context, "该节目不支持下载");
			return;
		}
		// A finished file counts as downloaded even when the task is no longer in the list.
		if (new File(d.filePath).exists()) {
			toast(context, "《" + d.name + "》已下载");
			return;
		}
		synchronized (downloadingList) {
			if (find(d) != null) {
				toast(context, "《" + d.name + "》已在下载列表中");
				return;
			}
			downloadingList.add(d);
		}
		d.setIsWaiting(true);
		saveList();
		toast(context, "已加入下载列表");
		send(MSG_LIST_CHANGED, 0, null);
		scheduleNext();
	}

	/** 批量添加下载(订阅专辑的更新); may run on a worker thread, so it shows no toast. */
	public void addDownloads(ArrayList<GeneralBaseData> list, Context context) {
		if (list == null || list.size() == 0) {
			return;
		}
		boolean added = false;
		synchronized (downloadingList) {
			for (GeneralBaseData data : list) {
				DownloadData d = createTask(data);
				// find also sees tasks added earlier in this loop, so duplicates inside the batch
				// are skipped too.
				if (d == null || find(d) != null || new File(d.filePath).exists()) {
					continue;
				}
				d.setIsWaiting(true);
				downloadingList.add(d);
				added = true;
			}
		}
		if (added) {
			saveList();
			send(MSG_LIST_CHANGED, 0, null);
			scheduleNext();
		}
	}

	/** 2 already downloaded, 1 in the download list, 0 neither. */
	public int getTaskState(GeneralBaseData data) {
		// createTask reads data.url, so data must not be null.
		DownloadData d = createTask(data);
		if (d == null) {
			return 0;
		}
		if (new File(d.filePath).exists()) {
			return 2;
		}
		synchronized (downloadingList) {
			return find(d) != null ? 1 : 0;
		}
	}

	private DownloadData createTask(GeneralBaseData data) {
		// With no URL the item cannot be downloaded, and callers report that.
		if (data.url == null || data.url.length() == 0) {
			return null;
		}
		DownloadData d = new DownloadData();
		d.id = data.id == null ? "" : data.id;
		d.name = data.name == null ? "" : data.name;
		d.url = data.url;
		if (data instanceof ToDownloadData) {
			ToDownloadData t = (ToDownloadData) data;
			d.albumId = t.albumId;
			d.albumName = t.albumName;
			d.albumUrl = t.albumUrl;
			d.albumLogo = t.albumLogo;
		} else if (data instanceof ChaptersData && ((ChaptersData) data).album != null) {
			GeneralBaseData album = ((ChaptersData) data).album;
			d.albumId = album.id;
			d.albumName = album.name;
			d.albumUrl = album.url;
			d.albumLogo = album.logo;
		}
		String folder = safeName(d.albumName);
		// Chapters with no usable album name go into the folder "其他".
		if (folder.length() == 0) {
			folder = "其他";
		}
		// For example, album "A/B", name "Ch 1" and URL ".../x.m4a?k=1" give rootPath + "A_B/Ch
		// 1.m4a".
		d.filePath = rootPath + folder + File.separator + safeName(d.name) + extensionOf(d.url);
		return d;
	}

	private static String safeName(String s) {
		if (s == null) {
			return "";
		}
		// Characters not allowed in file names (\ / : * ? " < > |) become "_".
		return s.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
	}

	private static String extensionOf(String url) {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// The extension is kept only when the dot is in the last path segment and the extension is
		// at most 5 characters with the dot: ".flac" is kept. "/a.b/file" and ".backup" fall back
		// to ".mp3".
		if (dot > slash && path.length() - dot <= 5) {
			return path.substring(dot);
		}
		return ".mp3";
	}

	private void toast(final Context context, final String text) {
		if (context == null) {
			return;
		}
		// Off the main thread the message is dropped, not shown.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/** Starts the first waiting task unless a download is already running (one at a time). */
	private synchronized void scheduleNext() {
		DownloadData next = null;
		synchronized (downloadingList) {
			for (DownloadData d : downloadingList) {
				if (d.isActive()) {
					return;
				}
				if (next == null && d.isWaiting()) {
					next = d;
				}
			}
		}
		if (next != null) {
			// The thread is set and started under the method lock, so no other call can see this
			// item as waiting but not yet alive.
			next.setIsWaiting(false);
			next.state = DownloadData.STATE_RUNNING;
			next.task = new DownloadTask(next);
			next.task.start();
		}
	}

	/** A played or deleted file is no longer new. */
	public void markPath(String path) {
		// The set is written back only when something was removed.
		if (path != null && newFiles.remove(path)) {
			ObjectFileUtils.writeObjectToFile(newFiles, newFilesPath);
		}
	}

	/** The file was downloaded and has not been played yet. */
	public boolean isNewFile(String path) {
		return path != null && newFiles.contains(path);
	}

	private void onFinished(final DownloadData d) {
		// The download page shows this very list: it changes on the main thread, between layouts,
		// and the next task starts once it is gone.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				finish(d);
				scheduleNext();
			}
		});
	}

	private void finish(DownloadData d) {
		synchronized (downloadingList) {
			downloadingList.remove(d);
		}
		// Saved right away, so the "new" mark outlives a restart.
		newFiles.add(d.filePath);
		ObjectFileUtils.writeObjectToFile(newFiles, newFilesPath);
		File folder = new File(d.filePath).getParentFile();
		// The album info is written once per folder, and only when the album id is known.
		if (folder != null && AlbumMessageData.getMessage(folder.getAbsolutePath()) == null
				&& d.albumId != null && d.albumId.length() > 0) {
			AlbumMessageData msg = new AlbumMessageData();
			msg.id = d.albumId;
			msg.name = d.albumName;
			msg.url = d.albumUrl;
			msg.logo = d.albumLogo == null ? "" : d.albumLogo;
			AlbumMessageData.saveMessage(folder.getAbsolutePath(), msg);
		}
		saveList();
		// Listeners get 100% and the finished item.
		send(MSG_LIST_CHANGED, 100, d);
	}

	/** Fetches one task with HTTP ranges into <file>.tmp, resuming where it stopped. */
	class DownloadTask extends Thread {
		private final DownloadData data;
		/**
		 * Volatile because cancel() runs on another thread than run().
		 */
		private volatile boolean cancelled = false;

		DownloadTask(DownloadData data) {
			this.data = data;
		}

		void cancel() {
			cancelled = true;
			// A blocking read may ignore the interrupt. The loop then stops after the next read
			// returns, within the 20 s read timeout.
			interrupt();
		}

		@Override
		public void run() {
			boolean done = false;
			HttpURLConnection conn = null;
			InputStream in = null;
			RandomAccessFile out = null;
			try {
				File tmp = new File(data.getTempPath());
				File parent = tmp.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				// Resumes after the bytes already in the part file.
				long start = tmp.exists() ? tmp.length() : 0;
				conn = (HttpURLConnection) new URL(data.url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(20000);
				conn.setInstanceFollowRedirects(true);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				// 416 with totalSize equal to the part size means the file was already complete.
				// Any other 416 ends up as a failure below.
				if (code == 416 && start > 0 && data.totalSize == start) {
					done = true;
				} else {
					if (code != HttpURLConnection.HTTP_PARTIAL) {
						if (code != HttpURLConnection.HTTP_OK) {
							throw new java.io.IOException("http " + code);
						}
						// The server sent the whole body to a range request, so the file is
						// rewritten from byte 0.
						start = 0; // the server ignored the range
					}
					// This is -1 when the length is unknown. For example, start 1000 plus length
					// 4000 gives totalSize 5000.
					long length = conn.getContentLength();
					if (length > 0) {
						data.totalSize = start + length;
					}
					in = conn.getInputStream();
					out = new RandomAccessFile(tmp, "rw");
					// Cuts off anything past start, which is everything when restarting from 0.
					out.setLength(start);
					out.seek(start);
					data.downloadSize = start;
					byte[] buf = new byte[BUFFER_SIZE];
					int n;
					int lastPercent = -1;
					while (!cancelled && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						cn.soltetro.utils.TrafficStats.count(n);
						data.downloadSize += n;
						int percent = data.getProgress();
						// Sent only when the percent changes, so there are at most about 101
						// progress messages per run.
						if (percent != lastPercent) {
							lastPercent = percent;
							send(MSG_PROGRESS, percent, data);
						}
					}
					done = !cancelled;
					// With no length from the server, the total is what was received.
					if (done && data.totalSize <= 0) {
						data.totalSize = data.downloadSize;
					}
				}
				if (done) {
					// Closed before the rename so that all bytes are on disk.
					if (out != null) {
						out.close();
						out = null;
					}
					File target = new File(data.filePath);
					if (target.getParentFile() != null) {
						target.getParentFile().mkdirs();
					}
					if (target.exists()) {
						target.delete();
					}
					// On failure the task is marked failed and the part file is kept for a retry.
					if (!tmp.renameTo(target)) {
						throw new java.io.IOException("rename failed " + target);
					}
				}
			} catch (Exception e) {
				done = false;
				// Errors caused by cancelling, such as the interrupt, do not mark the task failed.
				if (!cancelled) {
					e.printStackTrace();
					data.state = DownloadData.STATE_FAILED;
				}
			} finally {
				try {
					if (in != null) in.close();
				} catch (Exception ignored) {
				}
				try {
					if (out != null) out.close();
				} catch (Exception ignored) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// Must be cleared before scheduleNext. This thread is still alive, and isActive()
			// would otherwise block the next task.
			data.task = null;
			if (done) {
				onFinished(data);
				return;
			}
			if (data.state != DownloadData.STATE_FAILED) {
				data.state = DownloadData.STATE_PAUSED;
			}
			saveList();
			// A failed run sends MSG_FAILED, while a paused one only sends MSG_LIST_CHANGED.
			send(data.state == DownloadData.STATE_FAILED ? MSG_FAILED : MSG_LIST_CHANGED, data.getProgress(), data);
			scheduleNext();
		}
	}
}
