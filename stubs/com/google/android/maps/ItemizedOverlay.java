// Stand-in for com.google.android.maps.ItemizedOverlay (the maps library has no jar served): draws
// its default marker at each item's point and hands a tap on a marker to onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** 标记四周也算点中的像素数 */
	private static final int HIT_SLOP = 10;
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** 让标记的底边中点落在坐标点上 */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** 重新读取 size() 和 createItem() */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** 点中的标记里取坐标离点击处最近的一个 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (p == null) {
			return false;
		}
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Rect hit = new Rect(defaultMarker.getBounds());
		hit.inset(-HIT_SLOP, -HIT_SLOP);
		int nearest = -1;
		long nearestDistance = Long.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			GeoPoint point = items.get(i).getPoint();
			if (point == null) {
				continue;
			}
			Point at = projection.toPixels(point, null);
			int dx = tap.x - at.x;
			int dy = tap.y - at.y;
			long distance = (long) dx * dx + (long) dy * dy;
			if (hit.contains(dx, dy) && distance < nearestDistance) {
				nearest = i;
				nearestDistance = distance;
			}
		}
		return nearest >= 0 && onTap(nearest);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		for (Item item : items) {
			if (item.getPoint() == null) {
				continue;
			}
			Point at = projection.toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(at.x, at.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}
}
