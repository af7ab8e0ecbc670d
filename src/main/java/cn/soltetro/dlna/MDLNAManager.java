package cn.soltetro.dlna;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.soltetro.utils.PlayManager;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * DLNA renderers on the LAN, found through a UPnP control point. Keeps the list of media renderers,
 * the one the user picked (the player's output when DLNA is enabled) and its volume.
 * Handlers get 1000 when the list of renderers changes and 1020 when the picked renderer is gone
 * (the foreground activity re-attaches). All messages are sent on the main thread.
 */
public class MDLNAManager implements DeviceChangeListener {

	public static final int MSG_DEVICE_LIST_CHANGED = 1000;
	public static final int MSG_CONNECTION_CHANGED = 1020;

	public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
	public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

	private static final int VOLUME_STEP = 5;

	private static MDLNAManager instance;

	private final Context appContext;
	private final Handler mainHandler;
	private final List<Handler> handlers = new ArrayList<Handler>();
	private final List<Device> devices = new ArrayList<Device>();

	private ControlPoint controlPoint;
	private boolean detecting = false;
	private Device currentDevice;
	private boolean dlnaEnabled = false;
	private int volume = -1;
	private Activity activity;

	/** How the player page drives the output: 0 the phone's player controls. */
	public int controlMode = 0;

	/**
	 * Synchronized, so two first callers get one instance. Only the application context is kept
	 * from the argument.
	 */
	public static synchronized MDLNAManager getInstance(Context context) {
		if (instance == null) {
			instance = new MDLNAManager(context);
		}
		return instance;
	}

	private MDLNAManager(Context context) {
		appContext = context.getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Starts the control point once, on a background thread (its start blocks on the network),
	 * and searches for devices; later calls search again.
	 */
	public synchronized void startAutoDetect() {
		// Already started: this only searches again, on a new thread, and failures are ignored.
		if (detecting) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						controlPoint.search();
					} catch (Exception e) {
					}
				}
			}).start();
			return;
		}
		detecting = true;
		controlPoint = new ControlPoint();
		controlPoint.addDeviceChangeListener(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					controlPoint.start();
					controlPoint.search();
					// Picks up devices the control point already lists. Later changes arrive
					// through deviceAdded and deviceRemoved.
					syncDevices();
				} catch (Exception e) {
					// A failed start clears detecting, so the next call builds a new control
					// point.
					detecting = false;
				}
			}
		}).start();
	}

	public synchronized void stopAutoDetect() {
		if (controlPoint != null) {
			try {
				controlPoint.stop();
			} catch (Exception e) {
			}
		}
		// Cleared even when stop throws, so the next start builds a new control point.
		detecting = false;
	}

	@Override
	public void deviceAdded(Device device) {
		syncDevices();
	}

	@Override
	public void deviceRemoved(Device device) {
		syncDevices();
	}

	/**
	 * Rebuilds the renderer list from the control point on the main thread. If the picked renderer
	 * is no longer there, DLNA output is switched off and the handlers get 1020.
	 */
	private void syncDevices() {
		// The control point is read on the calling thread. devices is changed only inside the
		// posted runnable, on the main thread.
		final List<Device> found = new ArrayList<Device>();
		ControlPoint cp = controlPoint;
		if (cp != null) {
			DeviceList list = cp.getDeviceList();
			for (int i = 0; list != null && i < list.size(); i++) {
				Device d = list.getDevice(i);
				if (d != null && d.isDeviceType(MEDIA_RENDERER)) {
					found.add(d);
				}
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				devices.clear();
				devices.addAll(found);
				// Checked against the new list, but the selection is cleared only after 1000 goes
				// out. Handlers of 1000 still see the lost renderer; handlers of 1020 see none.
				boolean lost = currentDevice != null && indexOf(currentDevice) < 0;
				sendToHandlers(MSG_DEVICE_LIST_CHANGED);
				if (lost) {
					// The name is read before clearSelectedDevice nulls currentDevice.
					String name = currentDevice.getFriendlyName();
					clearSelectedDevice();
					// Output falls back to the phone. If DLNA was on and the phone player is
					// stopped, the phone plays again.
					setDlnaEnabled(false);
					if (activity != null && !activity.isFinishing()) {
						Toast.makeText(activity, "已断开" + (name == null ? "" : name), Toast.LENGTH_SHORT).show();
					}
					sendToHandlers(MSG_CONNECTION_CHANGED);
				}
			}
		});
	}

	private int indexOf(Device device) {
		for (int i = 0; i < devices.size(); i++) {
			Device d = devices.get(i);
			// Matched by identity or by UDN, so another Device object for the same UDN still
			// counts as the picked renderer.
			if (d == device || (d.getUDN() != null && d.getUDN().equals(device.getUDN()))) {
				return i;
			}
		}
		return -1;
	}

	private void sendToHandlers(int what) {
		// A copy is iterated, so handlers may be added or removed during the loop.
		for (Handler h : new ArrayList<Handler>(handlers)) {
			h.sendEmptyMessage(what);
		}
	}

	/** A copy of the renderers found so far (empty before any search answers). */
	public List<Device> getDeviceList() {
		return new ArrayList<Device>(devices);
	}

	public void addHandler(Handler handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	/** The activity in the foreground, used for notices about the renderer. */
	public void attachActivity(Activity activity) {
		this.activity = activity;
	}

	public Device getCurrentDevice() {
		return currentDevice;
	}

	public void setCurrentDevice(Device device) {
		// Picking another renderer while DLNA is on stops the old one. The volume is reset so the
		// new renderer's volume is read again; picking the same renderer keeps it.
		if (device != currentDevice) {
			if (dlnaEnabled) {
				disconnectDevice(currentDevice);
			}
			volume = -1;
		}
		currentDevice = device;
	}

	public void clearSelectedDevice() {
		currentDevice = null;
		volume = -1;
	}

	/** Stops playback on the renderer; the selection itself is cleared by clearSelectedDevice. */
	public void disconnectDevice(final Device device) {
		if (device == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Service service = device.getService(AV_TRANSPORT);
				if (service != null) {
					Action stop = service.getAction("Stop");
					if (stop != null) {
						// UPnP AV actions address transport instance "0".
						stop.setArgumentValue("InstanceID", "0");
						stop.postControlAction();
					}
				}
			}
		}).start();
	}

	/**
	 * On: the picked renderer gets the phone's current item (SetAVTransportURI, then Play) and the
	 * phone stops. Off after on: the phone plays the item again. A renderer picked in place of
	 * another stops the other first (setCurrentDevice).
	 */
	public void setDlnaEnabled(boolean enabled) {
		boolean was = dlnaEnabled;
		dlnaEnabled = enabled;
		PlayManager pm = PlayManager.getInstance();
		// Hands off only with a renderer picked and a play url, and only if DLNA was already on or
		// the phone is playing. Turning DLNA on while the phone is stopped sends nothing.
		if (enabled && currentDevice != null && (was || !pm.isStopped()) && !TextUtils.isEmpty(pm.getPlayUrl())) {
			final Device device = currentDevice;
			final String url = pm.getPlayUrl();
			// The phone stops before the request, so only the renderer plays.
			pm.stop();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Service service = device.getService(AV_TRANSPORT);
					if (service == null) {
						return;
					}
					Action set = service.getAction("SetAVTransportURI");
					Action play = service.getAction("Play");
					if (set != null && play != null) {
						set.setArgumentValue("InstanceID", "0");
						set.setArgumentValue("CurrentURI", url);
						set.setArgumentValue("CurrentURIMetaData", "");
						play.setArgumentValue("InstanceID", "0");
						play.setArgumentValue("Speed", "1");
						// Play is sent only when the renderer accepted the URI.
						if (set.postControlAction()) {
							play.postControlAction();
						}
					}
				}
			}).start();
		} else if (!enabled && was && pm.isStopped()) {
			pm.play(null, -1, appContext);
		}
	}

	public boolean isDlnaEnabled() {
		return dlnaEnabled;
	}

	/** True when DLNA output is on and a renderer is picked. */
	public boolean isConnected() {
		return dlnaEnabled && currentDevice != null;
	}

	public void volumeUp() {
		changeVolume(VOLUME_STEP);
	}

	public void volumeDown() {
		changeVolume(-VOLUME_STEP);
	}

	/**
	 * Reads the renderer's volume once (RenderingControl GetVolume), then sets it by step, kept in
	 * 0..100.
	 */
	private void changeVolume(final int step) {
		final Device device = currentDevice;
		if (device == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Service service = device.getService(RENDERING_CONTROL);
				if (service == null) {
					return;
				}
				// -1 means the renderer's volume is not known yet. It is read once and then
				// tracked here. A failed or unparsable GetVolume counts as 50.
				if (volume < 0) {
					Action get = service.getAction("GetVolume");
					if (get != null) {
						get.setArgumentValue("InstanceID", "0");
						get.setArgumentValue("Channel", "Master");
						if (get.postControlAction()) {
							try {
								volume = Integer.parseInt(get.getArgumentValue("CurrentVolume"));
							} catch (Exception e) {
								volume = 50;
							}
						} else {
							volume = 50;
						}
					}
				}
				// Clamped to 0..100: 98 + 5 gives 100, 3 - 5 gives 0.
				int target = Math.max(0, Math.min(100, volume + step));
				Action set = service.getAction("SetVolume");
				if (set != null) {
					set.setArgumentValue("InstanceID", "0");
					set.setArgumentValue("Channel", "Master");
					set.setArgumentValue("DesiredVolume", String.valueOf(target));
					if (set.postControlAction()) {
						// The tracked volume changes only when SetVolume succeeds.
						volume = target;
					}
				}
			}
		}).start();
	}
}
