/*
 * Drawer on the left edge that moves horizontally: open places its left at 0, and closed leaves
 * only the handle's width visible. Dragging moves it with layout(). On release a
 * TranslateAnimation runs, and at its end the listener commits the position through leftMargin, so
 * the slider's layout params must be RelativeLayout.LayoutParams. The width is read in the
 * constructor, after layout.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class LeftHandler extends AlignmentHandler {

	private int sliderWidth;
	private float startX;
	private float lastX;
	
	private int fractionScreenWidth;

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The position is committed through layout params, not layout(), so a later layout
			// pass keeps it.
			if (!isClosed){
				setLayoutOpened();
			}
			else {
				setLayoutClosed();
			}

			slider.clearAnimation();
			isAnimating = false;

		}
	};

	public LeftHandler (View slider, View handle, int animDuration){
		System.out.println("LEFTSLIDER CREATED");
		this.slider = slider;
		this.handle = handle;
		defaultAnimDuration = animDuration;
		sliderWidth = slider.getWidth();
		// E.g. a 400 px slider gives an 80 px snap zone.
		fractionScreenWidth = sliderWidth / fractionOfScreenTreshold;
		
	}

	@Override
	public boolean setSliderPosition(MotionEvent event) {
		if (!isAnimating) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("ACTION_DOWN");
				startX = event.getX();
				slider.bringToFront();
				downSliderPos = slider.getRight();
				break;
			case MotionEvent.ACTION_MOVE:
				lastX = event.getX();
				// The drag is allowed only strictly between the closed left (handle width minus
				// slider width) and 0, e.g. -360 < newX < 0 for handle 40 and width 400.
				int newX = (int) (slider.getLeft() + lastX - startX);

				if (newX < 0 && newX > handle.getWidth()-sliderWidth)
					slider.layout(newX, slider.getTop(), sliderWidth + newX,
							slider.getBottom());
				return false;
			case MotionEvent.ACTION_UP:
				upSliderPos = slider.getRight();
				int xDiff = Math.abs(upSliderPos - downSliderPos);
				System.out.println("event getx : "+event.getX());
				// a tap on the handle without dragging toggles the slider
				if (event.getX() < handle.getWidth() && xDiff == 0) {
					if (isClosed) {
						openSlider();
					} else {
						System.out.println("closing with click");
						closeSlider();
					}
				} else {
					// A fully open slider (left 0) gets no animation. Otherwise a slider near
					// closed closes, a closed one opens, and an open one opens if within the snap
					// zone of open and closes if not.
					if (slider.getLeft() != 0) {
						if (getRestDistancetoClose() < fractionScreenWidth) {
							closeSlider();
						} else if (isClosed) {
							openSlider();
						} else if (getRestDistancetoOpen() < fractionScreenWidth) {
							openSlider();
						} else {
							closeSlider();
						}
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
		// A negative X delta moves left by the distance still to close.
		startAnimation(0, -getRestDistancetoClose(), 0, 0,
				defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void closeSlider (int duration){
		startAnimation(0, -getRestDistancetoClose(), 0, 0, duration);
		isClosed = true;
	}
	
	@Override
	public void openSlider() {
		startAnimation(0, getRestDistancetoOpen(), 0, 0,
				defaultAnimDuration);
		isClosed = false;
	}

	private void startAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long duration) {
		animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta,
				toYDelta);
		animation.setDuration(duration);
		animation.setFillEnabled(false);
		animation.setInterpolator(new ExpoInterpolator(ExpoInterpolator.Type.OUT));
		animation.setAnimationListener(animationListener);
		// Any running animation is cleared before the new one starts.
		slider.clearAnimation();
		slider.startAnimation(animation);
		isAnimating = true;
	}

	@Override
	public int getRestDistancetoOpen() {
		// E.g. width 400 and right edge 100 leave 300 to open.
		return  Math.abs(sliderWidth - Math.abs(slider.getRight()));
	}

	@Override
	public int getRestDistancetoClose() {
		// Closed means the right edge equals the handle width, e.g. right 100 with handle 40
		// leaves 60.
		return  Math.abs(slider.getRight()-handle.getWidth());
	}

	@Override
	public void setLayoutClosed() {
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();
		// E.g. handle 40 and width 400 give a margin of -360, leaving only the handle on screen.
		parms.leftMargin = handle.getWidth() - sliderWidth;
		slider.setLayoutParams(parms);
	}
	@Override
	public void setLayoutOpened(){
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();
		parms.leftMargin = 0;
		slider.setLayoutParams(parms);
	}


}
