/*
 * Resolves the device location once, taking it from AppCache, from a provider's last known fix, or
 * from the first update of the network or GPS provider. A cached location is returned directly and
 * the callback is not invoked. Otherwise a Handler created on the calling thread delivers the
 * found location to the LocationCallback. The listener and loadLocation share the handler and
 * locationManager fields. After its first fix, the listener stores it in AppCache and unregisters
 * itself.
 */
package cn.net.torsalix.android.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AsyncLocationLoader {
	private Handler handler;
	Location location;
	LocationManager locationManager;

	private LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			AppCache.put("LOCATION", location);
			// The same listener is registered for both providers, so removing it stops updates
			// from each of them.
			locationManager.removeUpdates(listener);
			if (handler != null) {
				Message message = handler.obtainMessage(0, location);
				handler.sendMessage(message);
			}

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	public Location loadLocation(Context activity, final LocationCallback locationCallback) {

		if (AppCache.get("LOCATION") != null) {

			location = (Location) AppCache.get("LOCATION");
		} else {

			// The no-argument Handler binds to the calling thread's Looper. loadLocation therefore
			// needs a thread with a Looper, and the callback runs on that thread.
			handler = new Handler() {
				public void handleMessage(Message message) {
					Location location = (Location) message.obj;
					locationCallback.locationLoaded(location);
				}
			};
			locationManager = (LocationManager) activity
					.getSystemService(Context.LOCATION_SERVICE);

			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// When both providers have a last fix, the GPS fix replaces the network fix.
			Location gpsl = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gpsl != null) {
				location = gpsl;
			}

			if (location != null) {
				AppCache.put("LOCATION", location);
				// The callback is invoked asynchronously through the handler, even though the same
				// location is also returned directly.
				Message message = handler.obtainMessage(0, location);
				handler.sendMessage(message);

			} else {
				try {
					// With no fix available, this registers for updates on each provider at most
					// every 10 seconds or 100 metres, and the method returns null. Each request
					// has its own try, so a failure on one provider still registers the other.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
							10000, 100, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
							10000, 100, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return location;
	}

	public interface LocationCallback {

		public void locationLoaded(Location location);

	}
}
