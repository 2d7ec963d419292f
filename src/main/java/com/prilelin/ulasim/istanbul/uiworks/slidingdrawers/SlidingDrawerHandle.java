/*
 * Serves as the touch handle of a sliding drawer whose slider is the handle's grandparent view.
 * The constructor reads the alignment and duration from XML attributes and prepares fade
 * animations. On the first window-focus change, once sizes are known, it shifts the slider with a
 * negative margin so only the handle shows, and creates the handler for that alignment. Touches
 * and open and close calls are forwarded to that handler. setEnable and setDisable fade the whole
 * slider and keep their own animating flag beside the handler's.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.prilelin.ulasim.istanbul.R;

/**
 * The SlidingDrawer is a Layouts-Holder, which can be slided from one side to
 * another. It consists of the Slider, which is connected with the parent
 * RelativeLayout.getParent(), and the Handle, which is handling the touches for
 * the sliding elements.
 */
public class SlidingDrawerHandle extends View {

	/**
	 * Alignment States, where Slider should slide
	 */
	public enum Alignment {
		LEFT, RIGHT, TOP, BOTTOM;

		/**
		 * Ids map 0 to LEFT, 1 to RIGHT, 2 to BOTTOM and 3 to TOP, which is not declaration order,
		 * so ordinal() can't replace this; any other id gives LEFT.
		 */
		static Alignment getAlignment(int id) {
			Alignment alignment = LEFT;
			switch (id) {
			case 0:
				alignment = LEFT;
				break;
			case 1:
				alignment = RIGHT;
				break;
			case 2:
				alignment = BOTTOM;
				break;
			case 3:
				alignment = TOP;
				break;
			default:
				alignment = LEFT;
			}
			return alignment;
		}
	}

	private Alignment align;
	private boolean isEnabled = true;
	private boolean isAnimating = false;
	private int defaultAnimDuration;
	private Animation fadeInAnimation, fadeOutAnimation;
	private AlignmentHandler alignmentHandler;
	private View parent;

	public SlidingDrawerHandle(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SlidingDrawerHandle);

		// The alignment defaults to LEFT and the slide duration to 750 ms.
		align = Alignment.getAlignment(a.getInteger(R.styleable.SlidingDrawerHandle_alignment, 0));
		defaultAnimDuration = a.getInteger(R.styleable.SlidingDrawerHandle_duration, 750);

		fadeInAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_in_appear);
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out_disappear);
		fadeInAnimation.setAnimationListener(fadeAnimListener);
		fadeOutAnimation.setAnimationListener(fadeAnimListener);

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// The null check runs this setup only on the first focus change; later changes only reach
		// the superclass.
		if (alignmentHandler == null) {
			parent = (View) getParent().getParent();

			RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) parent
					.getLayoutParams();
			int marginVertical = parent.getHeight() - getHeight();
			// With a 600 px slider and a 50 px handle this is 550, so RIGHT gets a right margin of
			// -550 and 50 px stay visible.
			int marginHorizontal = parent.getWidth() - getWidth();
			switch (align) {
			case LEFT:
				// set parent to the new left coordinates
				parentParams.setMargins(-marginHorizontal, 0, 0, 0);
				parent.setLayoutParams(parentParams);
				alignmentHandler = new LeftHandler(parent, this,
						defaultAnimDuration);
				break;
			case RIGHT:
				// set parent to the new right coordinates
				parentParams.setMargins(0, 0, -marginHorizontal, 0);
				parent.setLayoutParams(parentParams);
				alignmentHandler = new RightHandler(parent, this,
						defaultAnimDuration);
				break;
			case TOP:
				parentParams.setMargins(0, -marginVertical, 0, 0);
				parent.setLayoutParams(parentParams);
				alignmentHandler = new TopHandler(parent, this,
						defaultAnimDuration);
				break;
			case BOTTOM:
				parentParams.setMargins(0, 0, 0, -marginVertical);
				parent.setLayoutParams(parentParams);
				alignmentHandler = new BottomHandler(parent, this,
						defaultAnimDuration);
				break;
			default:
				break;
			}
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a fade runs, touches are declined, so the handler gets none of that gesture.
		if (isAnimating)
			return false;
		else
			return alignmentHandler.setSliderPosition(event);
	}

	/**
	 * Check if Drawer is open
	 */
	public boolean isOpen() {
		// False until the handler exists, that is, before the first window-focus change.
		return alignmentHandler == null ? false : !alignmentHandler.isClosed;
	}

	/**
	 * These delegate straight to the handler, so they need the first window-focus change to have
	 * happened.
	 */
	public void openSlider() {
		alignmentHandler.openSlider();
	}

	public void closeSlider() {
		alignmentHandler.closeSlider();
	}

	public void closeSlider(int duration) {
		alignmentHandler.closeSlider(duration);
	}

	public void setEnable() {
		isEnabled = true;
		// Any running fade is cleared first; visibility is only set when the new fade ends.
		parent.clearAnimation();
		parent.startAnimation(fadeInAnimation);
		isAnimating = true;

	}

	/**
	 * Check if Drawer is Animating
	 */
	public boolean isAnimating() {
		// True while either a slide or a fade is running.
		return alignmentHandler.isAnimating || isAnimating;
	}

	public void setDisable() {
		isEnabled = false;
		parent.clearAnimation();
		parent.startAnimation(fadeOutAnimation);
		isAnimating = true;
	}

	@Override
	public boolean isEnabled() {
		return isEnabled;
	}

	private Animation.AnimationListener fadeAnimListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {

			// Visibility follows the enabled flag as it stands when the fade ends.
			if (isEnabled)
				parent.setVisibility(View.VISIBLE);
			else
				parent.setVisibility(View.INVISIBLE);
			parent.clearAnimation();
			isAnimating = false;
		};

	};

}
