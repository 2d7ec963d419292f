/*
 * Callback contract with one method for the end of a drawer closing animation.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

public interface SlidingDrawerHandleListener {

	public void slidingDrawerClosingAnimationOnEnd();
	
}
