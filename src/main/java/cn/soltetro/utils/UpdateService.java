package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the newest version's apk (GetConf.getApkFilePath) and hands it to the installer.
 * One download at a time; a second start while one runs is ignored.
 */
public class UpdateService extends Service {

	private static final int TIMEOUT_MS = 20000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set and cleared only on the main thread: in onStartCommand and in the runnable posted back.
	 */
	private volatile boolean running = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = GetConf.getInstance().getApkFilePath();
		// A start while downloading returns without stopSelf, so the running download is not
		// stopped. Without a URL the service stops at once.
		if (running || TextUtils.isEmpty(url)) {
			if (!running) {
				stopSelf(startId);
			}
			return START_NOT_STICKY;
		}
		running = true;
		Toast.makeText(getApplicationContext(), "正在下载新版本…", Toast.LENGTH_SHORT).show();
		new Thread("UpdateService") {
			@Override
			public void run() {
				final File apk = download(url);
				// The result goes back to the main thread for the flag, the toast and starting the
				// installer.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						running = false;
						if (apk != null) {
							install(apk);
						} else {
							Toast.makeText(getApplicationContext(), "新版本下载失败", Toast.LENGTH_SHORT).show();
						}
						stopSelf(startId);
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	private File targetDir() {
		String base = SolteTroApplication.gFilePath;
		// An empty gFilePath falls back to the app's cache dir.
		File dir = TextUtils.isEmpty(base) ? new File(getCacheDir(), "update") : new File(base, "update");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** Returns the complete file, or null (a partial file is removed). */
	private File download(String address) {
		File dir = targetDir();
		// Written to .tmp and renamed only when complete, so update.apk is never a partial file.
		File tmp = new File(dir, "update.apk.tmp");
		File apk = new File(dir, "update.apk");
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// -1 when the server sends no length; then the size check is skipped.
			long expected = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			long total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
			}
			// Closed before checking and renaming so all data is on disk; nulled so finally does
			// not close it again.
			out.close();
			out = null;
			if (expected > 0 && total != expected) {
				tmp.delete();
				return null;
			}
			// An older update.apk is removed first so the rename does not meet an existing file.
			if (apk.exists()) {
				apk.delete();
			}
			return tmp.renameTo(apk) ? apk : null;
		} catch (Exception e) {
			AppLog.error(e);
			tmp.delete();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the activity is started from a Service, not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (Exception e) {
			AppLog.error(e);
		}
	}
}
