/*
 * Listens for an animation's end and then queues a StayOnCurrentView on the same view, so a short
 * rotation back to the resting position follows. The startStopOnRight flag is passed through
 * unchanged.
 */
package com.prilelin.ulasim.istanbul.uiworks.animation;

import android.view.animation.Animation;

import com.prilelin.ulasim.istanbul.uiworks.views.CustomItemView;

public class DisplayCurrentView implements Animation.AnimationListener
{
	private CustomItemView currentView;
	private boolean startStopOnRight;

	public DisplayCurrentView(CustomItemView currentView, boolean startStopOnRight) {
		this.currentView = currentView;
		this.startStopOnRight = startStopOnRight;
	}

	public void onAnimationStart(Animation animation) {
	}
	
	public void onAnimationEnd(Animation animation) {
		// Posting puts the next animation on the view's message queue, so it starts after this
		// callback returns.
		currentView.post(new StayOnCurrentView(currentView, startStopOnRight));
	}
	
	public void onAnimationRepeat(Animation animation) {
	}
}
