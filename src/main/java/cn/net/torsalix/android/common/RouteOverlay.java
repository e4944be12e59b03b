/*
 * Draws a route as one stroked polyline through its GeoPoints in list order, projecting every
 * point to screen pixels again on each draw.
 */
package cn.net.torsalix.android.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * 路线图层：按顺序把路线上的各点连成一条折线
 */
public class RouteOverlay extends Overlay {
	private List<GeoPoint> points;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(List<GeoPoint> points) {
		this.points = points;
		paint.setColor(0xcc1e64dc);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The projection is fetched on every draw because pixel positions change with each pan and
		// zoom.
		Projection projection = mapView.getProjection();
		Path path = new Path();
		Point point = new Point();
		for (int i = 0; i < points.size(); i++) {
			projection.toPixels(points.get(i), point);
			// The first point starts the path and each later one extends it; an empty list draws
			// an empty path.
			if (i == 0) {
				path.moveTo(point.x, point.y);
			} else {
				path.lineTo(point.x, point.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
