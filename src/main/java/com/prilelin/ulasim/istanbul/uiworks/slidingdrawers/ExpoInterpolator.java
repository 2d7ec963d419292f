/*
 * Exponential easing for Android animations: maps an elapsed fraction t in [0, 1] to progress
 * using IN, OUT or INOUT curves. The drawer handlers use OUT.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

import android.view.animation.Interpolator;

public class ExpoInterpolator implements Interpolator {
	
	public enum Type {
		IN, OUT, INOUT
	}
	private Type type;

	public ExpoInterpolator(Type type){
		this.type = type;
	}
	
	public class EasingType {
	}
	
	@Override
	public float getInterpolation(float t) {
		// Any other type, including null, yields 0.
		return type == Type.IN ? in(t) :
			   type == Type.OUT ? out(t) :
			   type == Type.INOUT ? inout(t) : 0;
	}

	private float in(float t){
		// t = 0 is special-cased to exactly 0, since the formula would give 2^-10.
		return (float) (t == 0 ? 0 : Math.pow(2, 10 * (t - 1)));
	}

	private float out(float t){
		// OUT is 1 - 2^(-10t), clamped to 1 at the end; t = 0.5 gives 0.96875.
		return (float) (t >= 1 ? 1 : -Math.pow(2, -10 * t) + 1);
	}

	private float inout(float t) {
		if (t == 0) return 0;
		if (t >= 1) return 1;
		// Doubles t: the first half is a scaled IN curve and the second half a scaled OUT curve,
		// meeting at 0.5 when t = 0.5.
		if ((t *= 2) < 1) return (float) (0.5 * Math.pow(2, 10 * (t - 1)));
		return (float) (0.5 * (-Math.pow(2, -10 * (t - 1)) + 2));
	}

}
