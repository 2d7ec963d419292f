/*
 * Runs as a posted task that swaps the two stop labels of a line item view and then plays the
 * closing rotation of a 3D flip. When startStopOnRight is set, the first label gets the line's end
 * stop and the second gets its start stop; otherwise the order is start then end. The view is then
 * turned from plus or minus 90 degrees back to 0 around its center over 250 ms. DisplayNextView
 * posts it once an earlier animation ends, so the text changes between the two animations.
 */
package com.prilelin.ulasim.istanbul.uiworks.animation;

import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.data.Line;
import com.prilelin.ulasim.istanbul.uiworks.views.CustomItemView;

final public class ChangeView implements Runnable
{
	private CustomItemView currentView;
	private Flip3DAnimation rotation;
	private Line lineItem;
	private boolean startStopOnRight;
	private boolean isRightSwipe;

	public ChangeView(CustomItemView currentView, Line lineItem, boolean startStopOnRight, boolean isRightSwipe) {
		this.currentView = currentView;
		this.lineItem = lineItem;
		this.startStopOnRight = startStopOnRight;
		this.isRightSwipe = isRightSwipe;
	}

	public void run() {
		// The center is computed when the task runs, from the view's laid-out size at that moment;
		// a 300 by 120 px view rotates about (150, 60).
		final float centerX = currentView.getWidth() / 2.0f;
		final float centerY = currentView.getHeight() / 2.0f;
		
		
		//instances textviews for UI editing at runtime
		if(startStopOnRight)
		{
			final TextView itemFirstStop = (TextView)currentView.findViewById(R.id.firststop);
			final TextView itemSecondStop = (TextView)currentView.findViewById(R.id.secondstop);
			
			itemFirstStop.setText(lineItem.getEndStop());
			itemSecondStop.setText(lineItem.getStartStop());
			
			currentView.requestFocus();
			// The swipe direction only picks the start angle: a right swipe starts at -90 and a
			// left swipe at +90, and both end at 0.
			if(isRightSwipe)
				rotation = new Flip3DAnimation(-90, 0, centerX, centerY);
			else
				rotation = new Flip3DAnimation(90, 0, centerX, centerY);
		}
		else
		{
			final TextView itemFirstStop = (TextView)currentView.findViewById(R.id.firststop);
			final TextView itemSecondStop = (TextView)currentView.findViewById(R.id.secondstop);
			
			itemFirstStop.setText(lineItem.getStartStop());
			itemSecondStop.setText(lineItem.getEndStop());
		
			currentView.requestFocus();
			if(isRightSwipe)
				rotation = new Flip3DAnimation(-90, 0, centerX, centerY);
			else
				rotation = new Flip3DAnimation(90, 0, centerX, centerY);
		}
		//specify animation properties
		rotation.setDuration(250);
		// Keeps the view at the final 0-degree state after the 250 ms run.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());	

		//animate
		currentView.startAnimation(rotation);
	}
}
