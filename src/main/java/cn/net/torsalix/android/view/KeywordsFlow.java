/*
 * Collects up to MAX strings in a pending list, then on go2Show replaces all current children with
 * one TextView per string, each with a random size, colour and horizontal position and its own
 * evenly spaced row. The position fractions ride on each view's tag, and onLayout turns them into
 * pixels, overriding FrameLayout's placement. Feeding and showing alternate: go2Show empties the
 * list.
 */
package cn.net.torsalix.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.Vector;

/**
 * 关键字云：feedKeyword 收集关键字（最多 MAX 个），go2Show 把它们以随机的横向位置、字号和颜色
 * 一行一个地显示出来并播放动画。点击关键字交给 setOnItemClickListener 设置的监听器，view 是该 TextView。
 */
public class KeywordsFlow extends FrameLayout {
	/** 由小放大飞入 */
	public static final int ANIMATION_IN = 1;
	/** 由大缩小落下 */
	public static final int ANIMATION_OUT = 2;
	public static final int MAX = 10;
	private static final int TEXT_SIZE_MIN = 14;
	private static final int TEXT_SIZE_MAX = 24;
	private static final int[] COLORS = { Color.rgb(0x1E, 0x6E, 0xB4), Color.rgb(0xD2, 0x69, 0x1E),
			Color.rgb(0x2E, 0x8B, 0x57), Color.rgb(0x8B, 0x00, 0x8B), Color.rgb(0x33, 0x33, 0x33) };

	private Vector<String> vecKeywords = new Vector<String>(MAX);
	private long animDuration = 800L;
	private OnClickListener itemClickListener;
	private Random random = new Random();

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDuration(long duration) {
		animDuration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * 添加一个待显示的关键字，已满 MAX 个时返回 false
	 */
	public boolean feedKeyword(String keyword) {
		if (vecKeywords.size() < MAX) {
			return vecKeywords.add(keyword);
		}
		return false;
	}

	/**
	 * 用已添加的关键字替换当前显示的关键字，然后清空待显示队列。没有关键字时返回 false。
	 */
	public boolean go2Show(int animType) {
		if (vecKeywords.isEmpty()) {
			return false;
		}
		removeAllViews();
		int size = vecKeywords.size();
		for (int i = 0; i < size; i++) {
			TextView txt = new TextView(getContext());
			txt.setText(vecKeywords.get(i));
			// nextInt(11) gives 0 to 10, so sizes run from 14 to 24 inclusive.
			txt.setTextSize(TEXT_SIZE_MIN + random.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1));
			txt.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			txt.setGravity(Gravity.CENTER);
			txt.setOnClickListener(itemClickListener);
			// 横向位置随机，纵向按行均分；onLayout 按这两个比例摆放
			txt.setTag(new float[] { random.nextFloat(), (i + 0.5f) / size });
			addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// getAnimation builds a new set on each call, so no two views share an animation
			// object.
			txt.startAnimation(getAnimation(animType));
		}
		vecKeywords.clear();
		return true;
	}

	private Animation getAnimation(int animType) {
		// Any type other than ANIMATION_IN scales down from twice the size; both kinds fade in
		// from transparent.
		float from = animType == ANIMATION_IN ? 0f : 2f;
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(new ScaleAnimation(from, 1f, from, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		animSet.addAnimation(new AlphaAnimation(0f, 1f));
		animSet.setDuration(animDuration);
		return animSet;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// FrameLayout places the children first; tagged ones are then moved, untagged ones keep
		// that place.
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getTag() instanceof float[])) {
				continue;
			}
			float[] pos = (float[]) child.getTag();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = (int) (pos[0] * Math.max(0, width - w));
			// The row fraction marks the child's vertical centre, clamped into the view. Example:
			// height 400, child 40 tall, fraction 0.125 gives y 30; a child taller than the view
			// goes to 0.
			int y = Math.max(0, Math.min(height - h, (int) (pos[1] * height) - h / 2));
			child.layout(x, y, x + w, y + h);
		}
	}
}
