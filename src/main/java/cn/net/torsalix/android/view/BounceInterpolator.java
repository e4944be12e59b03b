/*
 * Bounce easing curve for Android animations, where the EasingType given at construction picks the
 * shape. OUT bounces at the end, IN bounces at the start as the mirror of OUT, and INOUT does
 * both; any other value, null included, makes getInterpolation return 0.
 */
package cn.net.torsalix.android.view;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
	private EasingType.Type type;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;

	}

	@Override
	public float getInterpolation(float input) {
		if (type == EasingType.Type.IN) {
			return in(input);

		}

		if (type == EasingType.Type.OUT) {
			return out(input);

		}

		if (type == EasingType.Type.INOUT) {
			return inout(input);

		}

		return 0;

	}

	/**
	 * Four parabolas meet the value 1 at 1/2.75, 2/2.75 and 2.5/2.75, and between those points
	 * they dip to 0.75, 0.9375 and 0.984375. For example, input 0.2 gives 7.5625*0.04 = 0.3025,
	 * and input 1 gives 0.015625 + 0.984375 = 1.
	 */
	private float out(float input) {
		if (input < (1 / 2.75)) {
			return 7.5625f * input * input;
		} else if (input < (2 / 2.75)) {
			return 7.5625f * (input -= (1.5 / 2.75)) * input + 0.75f;
		} else if (input < (2.5 / 2.75)) {
			return 7.5625f * (input -= (2.25 / 2.75)) * input + 0.9375f;
		} else {
			return 7.5625f * (input -= (2.625 / 2.75)) * input + 0.984375f;
		}

	}

	private float in(float input) {
		return 1 - out(1 - input);

	}

	/**
	 * Input 0.25 maps to in(0.5)*0.5, so each half runs the whole curve at double speed into half
	 * of the output range.
	 */
	private float inout(float input) {
		if (input < 0.5) {
			return in(input * 2) * 0.5f;
		} else {
			return out(input * 2 - 1) * 0.5f + 0.5f;
		}
	}
}
