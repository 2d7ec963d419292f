/*
 * Callback contract with one method for the end of the top drawer animation.
 */
package com.prilelin.ulasim.istanbul.uiworks.slidingdrawers;

public interface TopHandlerAnimationListener {
	void topHandlerAnimationOnEnd();
}
