/*
 * Custom Animation that turns a view about a vertical axis. initialize creates the Camera, so it
 * must run before applyTransformation, and each frame turns the interpolated angle into the
 * Transformation's matrix around (centerX, centerY).
 */
package com.prilelin.ulasim.istanbul.uiworks.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the view about its vertical axis through (centerX, centerY), from fromDegrees to
 * toDegrees. At 90 or -90 degrees the view is seen edge on.
 */
public class Flip3DAnimation extends Animation {

	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private Camera camera;

	public Flip3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in interpolatedTime: going from 0 to 90 degrees, time 0.5 gives 45; the
		// Animation's interpolator has already shaped that time.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		final Matrix matrix = t.getMatrix();

		// save and restore stop each frame's rotation from piling onto the one before, so the
		// Camera is back at rest after every frame.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Rotate about the centre instead of the top left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

}
