/*
 * Extends Gallery with a per-child static transformation: each child's horizontal distance from
 * the content centre, measured in child widths, sets how far it is pushed back and turned about
 * its vertical axis, built with one shared Camera into the transformation's matrix.
 */
package cn.net.torsalix.android.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 立体画廊：居中的图片正面显示，两侧的图片按离中心的距离绕Y轴转开并后退。
 */
public class GalleryFlow extends Gallery {
	/** 两侧图片的最大旋转角度 */
	private static final int MAX_ROTATION_ANGLE = 60;
	/** 两侧图片最多后退的距离 */
	private static final int MAX_ZOOM = 120;

	private Camera camera = new Camera();

	public GalleryFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// Before layout a child has no width and the division below would fail, so it is left
		// untransformed.
		if (childWidth == 0) {
			return false;
		}
		// -1 at one child width to the right, 1 to the left, limited to that range.
		float offset = Math.max(-1f, Math.min(1f, (float) (center - childCenter) / childWidth));
		Matrix matrix = t.getMatrix();
		camera.save();
		// Example: a child half a width left of centre has offset 0.5, so it moves back 60 and
		// turns 30 degrees; the centred child gets 0 and stays flat.
		camera.translate(0.0f, 0.0f, MAX_ZOOM * Math.abs(offset));
		camera.rotateY(offset * MAX_ROTATION_ANGLE);
		camera.getMatrix(matrix);
		camera.restore();
		// 以图片中心为轴
		int halfWidth = childWidth / 2;
		int halfHeight = child.getHeight() / 2;
		// The camera matrix works about the child's top-left corner; moving the pivot to the
		// centre and back keeps the turn symmetric.
		matrix.preTranslate(-halfWidth, -halfHeight);
		matrix.postTranslate(halfWidth, halfHeight);
		return true;
	}
}
