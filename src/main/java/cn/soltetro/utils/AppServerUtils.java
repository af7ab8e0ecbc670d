package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Where the app's content server is. The address is a setting: the system property
 * "soltetro.server.host" (host or host:port, several separated by ',') wins, then the
 * preference of the same name, then the built-in host. Runs and tests point it at a stand-in
 * server, e.g. -Dsoltetro.server.host=127.0.0.1:8080.
 */
public class AppServerUtils {

	public static final String SETTING_KEY = "soltetro.server.host";
	public static final String DEFAULT_HOST = "api.listen.example";

	private static final int PROBE_TIMEOUT_MS = 3000;

	private static AppServerUtils instance;

	/** Candidate hosts in order of preference. */
	private final ArrayList<String> servers = new ArrayList<String>();
	/** Index of the host in use. */
	private int current = 0;

	public static synchronized AppServerUtils getInstance() {
		if (instance == null) {
			instance = new AppServerUtils();
		}
		return instance;
	}

	private AppServerUtils() {
		loadServerList();
	}

	/** Reads the setting again (e.g. after a test changed it). */
	public synchronized void loadServerList() {
		// The system property wins. The preference is read only when the property is unset or
		// empty.
		String setting = System.getProperty(SETTING_KEY);
		if (TextUtils.isEmpty(setting)) {
			Context ctx = SolteTroApplication.mContext;
			if (ctx != null) {
				setting = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences",
						Context.MODE_PRIVATE).getString(SETTING_KEY, null);
			}
		}
		if (TextUtils.isEmpty(setting)) {
			setting = DEFAULT_HOST;
		}
		servers.clear();
		for (String s : setting.split(",")) {
			String host = s.trim();
			if (host.startsWith("http://")) {
				host = host.substring(7);
			}
			while (host.endsWith("/")) {
				host = host.substring(0, host.length() - 1);
			}
			if (host.length() > 0 && !servers.contains(host)) {
				servers.add(host);
			}
		}
		// The list may have changed, so the first candidate is used again.
		current = 0;
	}

	/**
	 * host[:port] of the content server. With backup the next candidate is answered (the same
	 * one when there is only one).
	 */
	public synchronized String getServerHost(boolean backup) {
		if (servers.isEmpty()) {
			loadServerList();
		}
		// The backup index wraps around. With three hosts and current 2, the backup is host 0.
		int i = backup ? (current + 1) % servers.size() : current;
		return servers.get(i);
	}

	/** The server's host name or address alone, without the port. */
	public String getServerAddress() {
		String host = getServerHost(false);
		int colon = host.lastIndexOf(':');
		if (colon > 0 && host.indexOf(':') == colon) {
			return host.substring(0, colon);
		}
		return host;
	}

	/** The server's port (80 when none is set). */
	public int getServerPort() {
		String host = getServerHost(false);
		int colon = host.lastIndexOf(':');
		// A port that isn't a number is logged, and 80 is used.
		if (colon > 0 && host.indexOf(':') == colon) {
			try {
				return Integer.parseInt(host.substring(colon + 1));
			} catch (NumberFormatException e) {
				AppLog.error(e);
			}
		}
		return 80;
	}

	/**
	 * Reads the candidate hosts again and picks the first that answers a connection. Blocks
	 * while probing, so it runs on a worker thread; with force false a single candidate is
	 * taken without probing.
	 */
	public void requestServerList(boolean force) {
		ArrayList<String> list;
		// The list is copied under the lock so the probes, up to three seconds each, don't block
		// getServerHost.
		synchronized (this) {
			loadServerList();
			list = new ArrayList<String>(servers);
		}
		if (list.size() <= 1 && !force) {
			return;
		}
		// If no host answers, current stays at 0 from the reload above.
		for (int i = 0; i < list.size(); i++) {
			if (reachable(list.get(i))) {
				synchronized (this) {
					current = i;
				}
				AppLog.info("AppServerUtils: using " + list.get(i));
				return;
			}
		}
	}

	private static boolean reachable(String host) {
		String name = host;
		int port = 80;
		int colon = host.lastIndexOf(':');
		// A port that isn't a number makes the host count as unreachable rather than falling back
		// to 80.
		if (colon > 0 && host.indexOf(':') == colon) {
			name = host.substring(0, colon);
			try {
				port = Integer.parseInt(host.substring(colon + 1));
			} catch (NumberFormatException e) {
				return false;
			}
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(name, port), PROBE_TIMEOUT_MS);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				// The socket is closed whether or not the connect succeeded.
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
