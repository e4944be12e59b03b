// Stand-in for com.google.android.maps.MyLocationOverlay (the maps library has no jar served):
// takes fixes from the LocationManager's enabled providers and draws the last one as a blue dot.
// The device has no compass here: enableCompass() answers false, disableCompass() does nothing
// and getOrientation() NaN.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private final LocationManager locationManager;
	private final MapView mapView;
	private final List<Runnable> firstFixRunnables = new ArrayList<Runnable>();
	private GeoPoint myLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			locationManager.requestLocationUpdates(provider, 0L, 0f, this);
		}
		return !providers.isEmpty();
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public float getOrientation() {
		return Float.NaN;
	}

	public synchronized GeoPoint getMyLocation() {
		return myLocation;
	}

	/** 已有定位时立即在新线程中执行，否则在第一次定位时执行 */
	public synchronized boolean runOnFirstFix(Runnable runnable) {
		if (myLocation != null) {
			new Thread(runnable).start();
			return true;
		}
		firstFixRunnables.add(runnable);
		return false;
	}

	public void onLocationChanged(Location location) {
		List<Runnable> runnables;
		synchronized (this) {
			myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			runnables = new ArrayList<Runnable>(firstFixRunnables);
			firstFixRunnables.clear();
		}
		for (Runnable runnable : runnables) {
			new Thread(runnable).start();
		}
		mapView.postInvalidate();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only a dot of fixed radius is drawn here; the maps library's MyLocationOverlay also
		// draws a circle for the accuracy of the fix.
		GeoPoint point = getMyLocation();
		if (point != null) {
			Point at = mapView.getProjection().toPixels(point, null);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xff1e64dc);
			canvas.drawCircle(at.x, at.y, 8, paint);
		}
	}
}
