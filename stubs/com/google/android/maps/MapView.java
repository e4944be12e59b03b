// Stand-in for com.google.android.maps.MapView (the maps library has no jar served). No map tiles
// are drawn: it is a plain view group that fills itself with one colour (light for the map, dark
// for satellite), draws its overlays over it, lays out its child views at the screen point of
// their GeoPoint, pans on drag and hands taps to its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {
	private static final int MAX_ZOOM = 21;
	private static final int MAP_COLOR = 0xffe8e4d8;
	private static final int SATELLITE_COLOR = 0xff34483a;
	// 覆盖物可能在后台线程中添加，绘制时在主线程遍历
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoomLevel = 1;
	private boolean satellite;
	private float downX, downY, lastX, lastY;
	private final Runnable relayout = new Runnable() {
		public void run() {
			requestLayout();
			invalidate();
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, String apiKey) {
		// The API key is ignored here; the maps library's MapView uses it to fetch map tiles.
		super(context);
	}

	/** 中心点或缩放级别改变后重新布局，可在任意线程调用 */
	void moveTo(GeoPoint point, int zoom) {
		if (point != null) {
			center = point;
		}
		zoomLevel = Math.max(1, Math.min(zoom, MAX_ZOOM));
		post(relayout);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		postInvalidate();
	}

	/** 没有内置的缩放按钮，什么也不做 */
	public void displayZoomControls(boolean takeFocus) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** 子视图按 alignment 对齐到其 GeoPoint 的屏幕位置 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = lp.point != null ? projection.toPixels(lp.point, null) : new Point();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int x = horizontal == Gravity.CENTER_HORIZONTAL ? p.x - w / 2 : horizontal == Gravity.RIGHT ? p.x - w : p.x;
			int y = vertical == Gravity.CENTER_VERTICAL ? p.y - h / 2 : vertical == Gravity.BOTTOM ? p.y - h : p.y;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_COLOR : MAP_COLOR);
		// Each overlay is drawn once, with shadow false; the maps library's MapView first draws
		// every overlay with shadow true and then again with false.
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/** 拖动平移地图；几乎没有移动的抬起算作点击，从最上层的覆盖物起交给 onTap */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			moveTo(projection.fromPixels(Math.round(getWidth() / 2f - (x - lastX)),
					Math.round(getHeight() / 2f - (y - lastY))), zoomLevel);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(x - downX) < slop && Math.abs(y - downY) < slop) {
				GeoPoint p = projection.fromPixels((int) x, (int) y);
				Object[] all = overlays.toArray();
				for (int i = all.length - 1; i >= 0; i--) {
					if (((Overlay) all[i]).onTap(p, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		/** 子视图所在的地理位置，null 时放在左上角 */
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
