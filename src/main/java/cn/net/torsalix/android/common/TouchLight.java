/*
 * Brightens a view's background while it is pressed and restores it on release or cancel;
 * returning false leaves click handling to the view.
 */
package cn.net.torsalix.android.common;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时让控件背景变亮，抬起后恢复；不消费事件，点击照常响应
 */
public class TouchLight implements View.OnTouchListener {

	public boolean onTouch(View v, MotionEvent event) {
		Drawable background = v.getBackground();
		if (background != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Multiplies each channel by 1 and adds 0x40, so a red of 0x80 becomes 0xC0,
				// capped at 0xFF.
				background.setColorFilter(new LightingColorFilter(0xFFFFFFFF,
						0x00404040));
				v.invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				background.clearColorFilter();
				v.invalidate();
				break;
			default:
				break;
			}
		}
		return false;
	}
}
