/*
 * Extends TabHost so that every tab change, through gotoTab or a direct setCurrentTab, can slide
 * the old page out and the new one in, using four animations loaded from resources in the
 * constructors. setCurrentTab picks the direction by comparing the target index with the current
 * one, starts the outgoing animation before the switch and the incoming one after it.
 */
package cn.net.torsalix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import cn.net.torsalix.android.R;

/**
 * TabHost 切换时带滑动动画：切到右边的tab时新页面从右滑入、旧页面向左滑出，反之亦然。
 * The animation is off until setOpenAnimation(true).
 */
public class AnimationTabHost extends TabHost {
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	private boolean isOpenAnimation;

	public AnimationTabHost(Context context) {
		super(context);
		initAnimation(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation(context);
	}

	private void initAnimation(Context context) {
		slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
	}

	/**
	 * 是否开启切换动画
	 */
	public void setOpenAnimation(boolean isOpenAnimation) {
		this.isOpenAnimation = isOpenAnimation;
	}

	/**
	 * 切换到指定位置的tab
	 */
	public void gotoTab(int index) {
		setCurrentTab(index);
	}

	@Override
	public void setCurrentTab(int index) {
		int current = getCurrentTab();
		// Re-selecting the current tab never animates.
		boolean animate = isOpenAnimation && index != current;
		View oldView = getCurrentView();
		if (animate && oldView != null) {
			oldView.startAnimation(index > current ? slideLeftOut : slideRightOut);
		}
		super.setCurrentTab(index);
		View newView = getCurrentView();
		// If the switch left the same view showing, it already has the outgoing animation and gets
		// no second one. Example: from tab 0 to tab 2 the old page slides left out and the new
		// page slides left in.
		if (animate && newView != null && newView != oldView) {
			newView.startAnimation(index > current ? slideLeftIn : slideRightIn);
		}
	}
}
