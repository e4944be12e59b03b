/*
 * Map marker that carries the Hotspot it stands for, or null for markers such as the current
 * position; the hotspot is read back on tap.
 */
package cn.net.torsalix.android.common;

import cn.net.torsalix.android.domain.Hotspot;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/**
 * 地图上的一个标记点，带着它所标记的热点（当前位置等非热点的标记为 null）
 */
public class MabcInchOverlayItem extends OverlayItem {
	private Hotspot hotspot;

	public MabcInchOverlayItem(GeoPoint point, String title, String snippet, Hotspot hotspot) {
		super(point, title, snippet);
		this.hotspot = hotspot;
	}

	public Hotspot getHotspot() {
		return hotspot;
	}
}
