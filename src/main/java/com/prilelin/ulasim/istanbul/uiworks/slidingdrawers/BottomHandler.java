/*
 * Drawer anchored to its parent's bottom that moves vertically: when closed only the handle shows,
 * and when open the slider's bottom sits on the parent's bottom. setSliderPosition moves the
 * slider with layout() while dragging, and on release picks open or closed and runs a
 * TranslateAnimation. The listener commits the final position when that animation ends. Heights
 * are read in the constructor, so it must be built after the views are laid out.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class BottomHandler extends AlignmentHandler {

	private int parentHeight;
	private int sliderHeight;

	private float startY;
	private float lastY;
	private int fractionScreenHeight;

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// With fill disabled the view snaps back when the translation ends, so it is laid out at
		// its target here; e.g. parent 800, slider 300, handle 50 gives open top 500 and closed
		// top 750.
		@Override
		public void onAnimationEnd(Animation animation) {
			System.out.println("isclosed : "+isClosed);
			if (!isClosed){
				slider.layout(slider.getLeft(), parentHeight - sliderHeight,
						slider.getRight(), parentHeight);
			} else {
				slider.layout(slider.getLeft(), parentHeight - handle.getHeight(),
						slider.getRight(), parentHeight +sliderHeight -  handle.getHeight());
			}

			slider.clearAnimation();
			isAnimating = false;

		}
	};

	public BottomHandler(View slider, View handle, int animDuration) {
		System.out.println("BOTTOM SLIDER CREATED");
		this.slider = slider;
		this.handle = handle;
		defaultAnimDuration = animDuration;
		sliderHeight = slider.getHeight();
		// E.g. a 300 px slider gives a 60 px snap zone.
		fractionScreenHeight = sliderHeight / fractionOfScreenTreshold;
		View parent = (View) slider.getParent();

		parentHeight = parent.getHeight();

	}

	@Override
	public boolean setSliderPosition(MotionEvent event) {

		// While animating, touches are consumed without moving anything.
		if (!isAnimating) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("ACTION_DOWN");
				startY = event.getY();
				downSliderPos = slider.getTop();
				slider.bringToFront();
				break;
			case MotionEvent.ACTION_MOVE:
				lastY = event.getY();
				// The slider follows the finger and is moved only strictly between the open and
				// closed tops, e.g. 500 < newTop < 750.
				int newTop = (int) (slider.getTop() + lastY - startY);
				if (newTop > (parentHeight - sliderHeight) && newTop < (parentHeight - handle.getHeight()))
					slider.layout(slider.getLeft(), newTop, slider.getRight(),
							sliderHeight + newTop);
				return false;
			case MotionEvent.ACTION_UP:
				upSliderPos = slider.getTop();
				int yDiff = Math.abs(upSliderPos - downSliderPos);
				
				// no movement: treat as a click and toggle
				if (yDiff == 0) {
					if (isClosed) {
						openSlider();
					}
					else {
						closeSlider();
					}
				}
			else {
				// After a drag, a slider within the snap zone of closed closes; otherwise a closed
				// slider opens and an open one closes. For example, top 700 with parent 800 and
				// handle 50 leaves 50 < 60, so it closes.
				if (getRestDistancetoClose() < fractionScreenHeight) {
					closeSlider();
					System.out.println("1");
				} else if (isClosed) {
					openSlider();
					System.out.println("3");
				}
				 else {
						closeSlider();
						System.out.println("5");
					}
				return false;
			}
				break;
			default:
				return false;
			}

		}
		return true;
	}

	@Override
	public void closeSlider() {
		// A positive Y delta moves down by the remaining distance; isClosed is set at once so the
		// end listener sees the target state.
		startAnimation(0, 0, 0, getRestDistancetoClose(),
				defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void closeSlider(int duration) {
		startAnimation(0, 0, 0, getRestDistancetoClose(), duration);
		isClosed = true;
	}

	@Override
	public void openSlider() {
		// A negative Y delta moves the slider up.
		startAnimation(0, 0, 0, -getRestDistancetoOpen(), defaultAnimDuration);
		isClosed = false;
	}
	
	@Override
	public int getRestDistancetoOpen() {
		// E.g. closed at top 750 with height 300: the bottom is 1050 and the parent 800, so 250
		// remains to open.
		return Math.abs(parentHeight - slider.getBottom());
	}

	@Override
	public int getRestDistancetoClose() {
		// E.g. top 500, parent 800, handle 50 leaves 250 to close.
		return  Math.abs(parentHeight - slider.getTop() - handle.getHeight());
	}

	private void startAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long duration) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,
				toYDelta);
		animation.setDuration(duration);
		animation.setFillEnabled(false);
		animation.setInterpolator(new ExpoInterpolator(ExpoInterpolator.Type.OUT));
		animation.setAnimationListener(animationListener);
		slider.startAnimation(animation);
		isAnimating = true;
	}

	/**
	 * These are empty here; this handler commits positions through layout() in its animation
	 * listener instead.
	 */
	@Override
	public void setLayoutOpened() {
		
	}

	@Override
	public void setLayoutClosed() {
		
	}

}
