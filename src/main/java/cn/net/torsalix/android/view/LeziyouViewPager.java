/*
 * ViewPager whose interception of touch events can be switched off. When the flag is false,
 * onInterceptTouchEvent returns false, so the pager never takes a gesture away from its child
 * views. Only the constructor that takes attributes exists.
 */
package cn.net.torsalix.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**************************************************************************
 * 
 * 
 * 可关闭事件拦截的ViewPager
 *
 *
 */

public class LeziyouViewPager extends ViewPager{
	public LeziyouViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	/**
	 * Starts true, so the pager intercepts as ViewPager normally does until
	 * setIsonInterceptTouchEvent(false) is called.
	 */
	private boolean isonInterceptTouchEvent = true;


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!isonInterceptTouchEvent){
			return false;
		}else{
			return super.onInterceptTouchEvent(ev);
		}
		
	}

	public void setIsonInterceptTouchEvent(boolean isonInterceptTouchEvent) {
		this.isonInterceptTouchEvent = isonInterceptTouchEvent;
	}
	public boolean isIsonInterceptTouchEvent() {
		return isonInterceptTouchEvent;
	}


}
