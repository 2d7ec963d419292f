/*
 * Drags a slider view horizontally in from the right edge of its parent using touches on its
 * handle, then snaps it open or closed with a translate animation. On touch down it records the
 * finger and the slider's right edge, on each move it re-lays the slider inside fixed bounds, and
 * on release it either toggles for a tap or picks open or close by comparing the remaining
 * distances with a snap zone. closeSlider and openSlider set isClosed while the animation starts,
 * and the animation listener reads that flag to commit the final position through RelativeLayout
 * margins. Sizes are read once in the constructor, so the slider, parent and handle must already
 * be laid out.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class RightHandler extends AlignmentHandler {

	private float startX, lastX;
	private int sliderWidth;
	private int fractionScreenWidth;
	private int parentWidth;

	public RightHandler(View slider, View handle, int defaultAnimDuration) {
		System.out.println("RIGHTSLIDER CREATED");

		this.slider = slider;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;

		sliderWidth = slider.getWidth();
		// Integer division truncates. For example, a 600 px slider with a divisor of 5 gives a
		// 120 px snap zone.
		fractionScreenWidth = sliderWidth / fractionOfScreenTreshold;
		View parent = (View) slider.getParent();
		parentWidth = parent.getWidth();
	}

	@Override
	public boolean setSliderPosition(MotionEvent event) {
		boolean intercept = true;
		if (!isAnimating) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("ACTION_DOWN");
				startX = event.getX();
				downSliderPos = slider.getRight();
				slider.bringToFront();
				break;
			case MotionEvent.ACTION_MOVE:
				lastX = event.getX();
				// Event x is relative to the handle, which moves with the slider, so lastX -
				// startX is the step since the last layout and is added to the current left edge.
				int newX = (int) (slider.getLeft() + lastX - startX);

				// Both bounds are exclusive, between fully open and only the handle showing: with
				// parent 1000, slider 600 and handle 50 the left edge must stay within 401..949,
				// and a step outside this range is dropped, not clamped.
				if (newX > parentWidth - sliderWidth
						&& newX < parentWidth - handle.getWidth())
					slider.layout(newX, slider.getTop(), sliderWidth + newX,
							slider.getBottom());
				intercept = false;
				break;
			case MotionEvent.ACTION_UP:
				upSliderPos = slider.getRight();

				int xDiff = Math.abs(upSliderPos - downSliderPos);
				// An unchanged right edge between down and up counts as a tap, and this path
				// leaves intercept true.
				if (event.getX() > 0 && xDiff == 0) {
					System.out.println("clickkk");
					if (isClosed)
						openSlider();
					else
						closeSlider();
					break;
				}

				// With the right edge already at the parent's right edge, no animation starts.
				if (slider.getRight() != parentWidth) {

					// Example with parent 1000, slider 600, handle 50 and a 120 px zone: left at
					// 850 leaves 100 px to close, so it closes, while left at 500 from open leaves
					// 100 px to open, so it reopens.
					if (getRestDistancetoClose() < fractionScreenWidth) {
						System.out.println("getRestDistancetoClose: "
								+ getRestDistancetoClose() + "fraction width : "
								+ fractionScreenWidth);
						closeSlider();
					} else {
						System.out.println("getRestDistancetoClose: "
								+ getRestDistancetoClose() + "fraction width : "
								+ fractionScreenWidth);
						if (isClosed)
							openSlider();
						else if (getRestDistancetoOpen() < fractionScreenWidth) {
							System.out.println("getRestDistancetoopen: "
									+ getRestDistancetoOpen()
									+ "fraction width : " + fractionScreenWidth);
							System.out.println("getRestDistancetoClose: "
									+ getRestDistancetoClose()
									+ "fraction width : "
									+ fractionScreenWidth);
							openSlider();
						} else
							closeSlider();
					}
				}
				intercept = false;

				break;

			default:
				intercept = false;
				break;
			}
		}
		// True only for ACTION_DOWN, a tap, or any event during an animation.
		return intercept;
	}

	@Override
	public void closeSlider() {
		startAnimation(0, getRestDistancetoClose(), 0, 0, defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void closeSlider(int animDuration) {
		startAnimation(0, getRestDistancetoClose(), 0, 0, animDuration);
		isClosed = true;
	}

	@Override
	public void openSlider() {
		startAnimation(0, -getRestDistancetoOpen(), 0, 0, defaultAnimDuration);
		isClosed = false;
	}

	@Override
	public void setLayoutClosed() {

		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();

		// Example: parent 1000, slider 600 and handle 50 give left margin 950 and right margin
		// -550, so 50 px stay inside.
		parms.leftMargin = parentWidth - handle.getWidth();
		parms.rightMargin = -(sliderWidth - handle.getWidth());
		slider.setLayoutParams(parms);

	}

	@Override
	public void setLayoutOpened() {
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();
		parms.leftMargin = parentWidth - sliderWidth;
		parms.rightMargin = 0;
		slider.setLayoutParams(parms);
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

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {

			// The end position goes into the margins before the animation is cleared, so the
			// slider doesn't jump back.
			if (!isClosed)
				setLayoutOpened();
			else
				setLayoutClosed();
			slider.clearAnimation();
			isAnimating = false;

		};
	};

	@Override
	public int getRestDistancetoOpen() {
		return Math.abs(parentWidth - slider.getRight());
	}

	@Override
	public int getRestDistancetoClose() {
		return Math.abs(parentWidth - slider.getLeft() - handle.getWidth());
	}

}
