/*
 * Abstract base for a drawer that is dragged or tapped open and closed along one edge. Subclasses
 * supply touch handling, the open and close animations and the remaining travel distances, and
 * share the state flags, recorded positions and the slider and handle views.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

public abstract class AlignmentHandler {
	public int defaultAnimDuration;
	/**
	 * Starts closed; isAnimating is true while an animation runs, and subclasses ignore touches
	 * then.
	 */
	public  boolean isClosed = true;
	public boolean isAnimating = false;

	protected TopHandlerAnimationListener topHandlerAnimationListener;

	/**
	 * Divisor for the snap threshold: 5 means a fifth of the slider's size.
	 */
	protected int fractionOfScreenTreshold = 5;
	/**
	 * Slider edge recorded at press and release; equal values mean a tap rather than a drag.
	 */
	protected int upSliderPos, downSliderPos;

	protected View slider;
	protected View handle;
	protected TranslateAnimation animation;

	public void setTopHandlerAnimationListener(TopHandlerAnimationListener topHandlerAnimationListener) {
		this.topHandlerAnimationListener = topHandlerAnimationListener;
	}

	public abstract boolean setSliderPosition(MotionEvent event);

	public abstract void closeSlider(int duration);

	public abstract void closeSlider();

	public abstract void openSlider();

	public abstract int getRestDistancetoOpen();
	public abstract int getRestDistancetoClose();

	public abstract void setLayoutOpened();
	public abstract void setLayoutClosed();

}
