/*
 * Listens for an animation's end and then queues a ChangeView for the same view, line and flags.
 * ChangeView rewrites the stop labels and plays the closing 90-to-0 rotation. The start and repeat
 * callbacks do nothing.
 */
package com.prilelin.ulasim.istanbul.uiworks.animation;

import android.view.animation.Animation;

import com.prilelin.ulasim.istanbul.data.Line;
import com.prilelin.ulasim.istanbul.uiworks.views.CustomItemView;

final public class DisplayNextView implements Animation.AnimationListener 
{
	private CustomItemView currentView;
	private Line lineItem;
	private boolean startStopOnRight;
	private boolean isRightSwiped;

	public DisplayNextView(CustomItemView currentView, Line lineItem, boolean startStopOnRight, boolean isRightSwiped) {
		this.currentView = currentView;
		this.lineItem = lineItem;
		this.startStopOnRight= startStopOnRight;
		this.isRightSwiped = isRightSwiped;
	}
	
	public void onAnimationStart(Animation animation) {
	}
	
	public void onAnimationEnd(Animation animation) {
		// The line item and both flags are handed over as they were given to the constructor, with
		// nothing recomputed here.
		currentView.post(new ChangeView(currentView , lineItem, startStopOnRight, isRightSwiped));
	}
	
	public void onAnimationRepeat(Animation animation) {
	}
}
