// Stand-in for com.google.android.maps.Overlay (the maps library has no jar served): something
// that MapView draws over the map and hands taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
