package InternetRadio.all;

import InternetRadio.all.bean.LocationItem;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import cn.soltetro.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Loads the device's position into LocationItem (used for the chat room's "send location", the
 * city setting and push requests). load() takes the newest last-known fix of the network, GPS and
 * passive providers, then looks its address (province, city, district) up on a worker thread;
 * the address fields are written back on the caller's handler thread. Without a fix or without
 * the location permission nothing changes.
 */
public class ChatConfigLoader {
	private final Context context;
	private final Handler handler;

	public ChatConfigLoader(Context context, Handler handler) {
		this.context = context;
		// Without a handler the main looper is used, so the address fields are always written on a
		// looper thread.
		this.handler = handler != null ? handler : new Handler(context.getMainLooper());
	}

	public void load() {
		final Location location = lastKnownLocation();
		if (location == null) {
			AppLog.debug("ChatConfigLoader no location");
			return;
		}
		LocationItem item = LocationItem.getInstance();
		// The time of the fix, not the time it was read.
		item.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime())));
		// GPS fixes get 61 and all other providers 161.
		item.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161);
		item.setLatitude(location.getLatitude());
		item.setLongitude(location.getLongitude());
		item.setRadius(location.getAccuracy());
		// Without a geocoder only the coordinates are updated. The address fields keep their old
		// values.
		if (!Geocoder.isPresent()) {
			return;
		}
		// getFromLocation can block on the network, so it runs off the caller's thread.
		new Thread("ChatConfigLoader") {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					// With no address found, the address fields stay unchanged.
					if (list == null || list.isEmpty()) {
						return;
					}
					final Address a = list.get(0);
					handler.post(new Runnable() {
						public void run() {
							LocationItem item = LocationItem.getInstance();
							item.setProvince(a.getAdminArea() == null ? "" : a.getAdminArea());
							item.setCity(a.getLocality() == null ? "" : a.getLocality());
							item.setDistrict(a.getSubLocality() == null ? "" : a.getSubLocality());
							// An address with no lines has max index -1 and gives "".
							item.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "");
							item.printMe();
						}
					});
				} catch (Exception e) {
					AppLog.debug("ChatConfigLoader geocode " + e);
				}
			}
		}.start();
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };
		for (String p : providers) {
			try {
				Location l = lm.getLastKnownLocation(p);
				// The newest fix wins, whatever its accuracy.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				AppLog.debug("ChatConfigLoader no permission for " + p);
			} catch (IllegalArgumentException e) {
				// provider not present
			}
		}
		return best;
	}
}
