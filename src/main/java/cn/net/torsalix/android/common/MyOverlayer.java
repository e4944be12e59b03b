package cn.net.torsalix.android.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * 覆盖在地图图层上的图层
 */
public class MyOverlayer extends Overlay {
	// 将要出现在图层上的图片
	private Bitmap drawable;
	private GeoPoint gpoint1;
	private GeoPoint gpoint2;

	public MyOverlayer(GeoPoint p1, GeoPoint p2,
			Bitmap drawable) {
		gpoint1 = p1;

		gpoint2 = p2;
		this.drawable = drawable;
	}

	// 在第二个点处绘制按两点连线方向旋转后的图片
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		
		super.draw(canvas, mapView, shadow);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(2);
		// 地理坐标与屏幕像素的转换
		Projection projection = mapView.getProjection();

		Point px = new Point();

		
		Point py = new Point();
		projection.toPixels(gpoint1, px); // 指定要计算对应点的地理坐标
		projection.toPixels(gpoint2, py); // 指定要计算对应点的地理坐标

		Log.w("px-py", py.x + "---" + py.y);
		try {
			// Skips drawing when the points share an x or a y: equal x is skipped, and
			// equal y is skipped as well.
			if(py.y - px.y != 0 && py.x - px.x != 0){
		// atan2 gives -180 to 180 degrees, so opposite directions get opposite rotations; dy 10,
		// dx 10 gives 45.
		float angle = (float) (Math
				.atan2((double) (py.y - px.y), (double) (py.x - px.x)) * 180.0 / Math.PI);
		Matrix matrix = new Matrix();
		// Halves the size before rotating; the image's top-left is drawn at the second point, 20
		// px higher.
		matrix.postScale(0.5f, 0.5f);
		matrix.postRotate(angle);
		// 创建一个旋转后的图片
		Bitmap bm = Bitmap.createBitmap(drawable, 0, 0, drawable.getWidth(),
				drawable.getHeight(), matrix, true);
		canvas.drawBitmap(bm, py.x, py.y - 20, paint);
		// A new rotated copy is made on every draw, so it is recycled straight after use.
		bm.recycle();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
