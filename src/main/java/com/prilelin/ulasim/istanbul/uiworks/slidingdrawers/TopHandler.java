/*
 * Vertical counterpart of the right-edge drawer, for a slider hanging from the parent's top: it is
 * open at top 0 and closed when only the handle's height stays visible. Touch down records the
 * finger and the top edge, and moves re-lay the slider inside exclusive bounds. On release, under
 * 5 px of travel is a tap that toggles; otherwise the slider snaps by comparing the remaining
 * distances with a zone derived from its height. Open and close set isClosed and start a vertical
 * translate, whose end listener writes the top margin and clears isAnimating.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class TopHandler extends AlignmentHandler {

	private float startY, lastY;
	private int sliderHeight;
	private int fractionScreenHeight;

	public TopHandler(View slider, View handle, int defaultAnimDuration) {
		this.slider = slider;
		this.handle = handle;
		this.defaultAnimDuration = defaultAnimDuration;
		sliderHeight = slider.getHeight();
		fractionScreenHeight = sliderHeight / fractionOfScreenTreshold;
	}

	@Override
	public boolean setSliderPosition(MotionEvent event) {
		boolean intercept = true;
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
				// Event y is relative to the handle, which moves with the slider, so the
				// difference is the step since the last layout.
				int newTop = (int) (slider.getTop() + lastY - startY);
				// With slider 400 and handle 40, the top must stay strictly between -360 and 0;
				// steps outside are dropped.
				if (newTop < 0 && newTop > handle.getHeight() - sliderHeight)
					slider.layout(slider.getLeft(), newTop, slider.getRight(),
							sliderHeight + newTop);
				intercept = false;
				break;
			case MotionEvent.ACTION_UP:
				upSliderPos = slider.getTop();
				// Travel under 5 px counts as a tap, and this path keeps intercept true.
				if (Math.abs(upSliderPos - downSliderPos) < 5) {
					if (isClosed)
						openSlider();
					else
						closeSlider();
				} else {
					// Example with slider 400 and handle 40: a bottom edge at 300 leaves 260 px to
					// close and 100 px to open.
					if (getRestDistancetoClose() < fractionScreenHeight)
						closeSlider();
					else {
						if (isClosed)
							openSlider();
						else if (getRestDistancetoOpen() < fractionScreenHeight) {
							System.out.println("getRestDistancetoopen: "
									+ getRestDistancetoOpen()
									+ "fraction width : "
									+ fractionScreenHeight);
							System.out.println("getRestDistancetoClose: "
									+ getRestDistancetoClose()
									+ "fraction width : "
									+ fractionScreenHeight);
							openSlider();
						} else
							closeSlider();
					}
					intercept = false;
				}
				break;

			default:
				intercept = false;
				break;
			}
		}
		return intercept;
	}

	@Override
	public void closeSlider() {
		// A negative y delta moves the slider up until only the handle remains.
		startAnimation(0, 0, 0, -getRestDistancetoClose(), defaultAnimDuration);
		isClosed = true;
	}

	@Override
	public void closeSlider(int animDuration) {
		startAnimation(0, 0, 0, -getRestDistancetoClose(), animDuration);
		isClosed = true;
	}

	@Override
	public void openSlider() {
		startAnimation(0, 0, 0, getRestDistancetoOpen(), defaultAnimDuration);
		isClosed = false;
	}

	@Override
	public void setLayoutClosed() {
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();
		// Example: handle 40 and slider 400 give a top margin of -360.
		parms.topMargin = handle.getHeight() - sliderHeight;
		slider.setLayoutParams(parms);

	}

	@Override
	public void setLayoutOpened() {
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) slider
				.getLayoutParams();
		parms.topMargin = 0;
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
		// Any running animation on the slider is cleared before the new one starts.
		slider.clearAnimation();
		slider.startAnimation(animation);
		isAnimating = true;
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {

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
		// The bottom edge equals the slider height when open, so this is zero there.
		return Math.abs(sliderHeight - Math.abs(slider.getBottom()));
	}

	@Override
	public int getRestDistancetoClose() {
		return Math.abs(slider.getBottom() - handle.getHeight());
	}

}
