/*
 * Runs as a posted task that turns a view from a 30-degree tilt back to 0 around its center over
 * 200 ms, without changing any text. DisplayCurrentView posts it when an animation ends. The
 * startStopOnRight flag picks the tilt side.
 */
package com.prilelin.ulasim.istanbul.uiworks.animation;

import android.view.animation.DecelerateInterpolator;

import com.prilelin.ulasim.istanbul.uiworks.views.CustomItemView;

public class StayOnCurrentView implements Runnable
{
	private CustomItemView currentView;
	private Flip3DAnimation rotation;
	private boolean startStopOnRight;

	public StayOnCurrentView(CustomItemView currentView, boolean startStopOnRight) {
		this.currentView = currentView;
		this.startStopOnRight = startStopOnRight;
	}

	public void run()
	{
		final float centerX = currentView.getWidth() / 2.0f;
		final float centerY = currentView.getHeight() / 2.0f;
		
		// When startStopOnRight is true the rotation starts at +30 degrees, and when it is false
		// at -30; both end at 0.
		if(startStopOnRight)
		{
			currentView.requestFocus();
			rotation = new Flip3DAnimation(30, 0, centerX, centerY);
		}
		else
		{
			currentView.requestFocus();
			rotation = new Flip3DAnimation(-30, 0, centerX, centerY);
		}
		//specify animation properties
		rotation.setDuration(200);
		// Leaves the view at 0 degrees after the animation instead of snapping back to its
		// pre-animation state.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		
		//animate
		currentView.startAnimation(rotation);
	}
}
