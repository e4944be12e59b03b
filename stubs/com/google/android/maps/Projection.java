// Stand-in for com.google.android.maps.Projection (the maps library has no jar served): a plain
// linear projection around its MapView's centre, 256 * 2^zoom pixels to 360 degrees, north up.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** 每个微度对应的像素数 */
	private double scale() {
		return 256.0 * (1 << mapView.getZoomLevel()) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.getMapCenter();
		double s = scale();
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) * s);
		// Latitude maps to pixels linearly here, unlike the Mercator projection of the maps
		// library.
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getMapCenter();
		double s = scale();
		return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / s),
				(int) Math.round(center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / s));
	}
}
