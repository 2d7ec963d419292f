/*
 * A Scroller that keeps the interpolator given at construction and adds no behaviour of its own.
 */
package com.prilelin.ulasim.istanbul.advertisement;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Put into the ad pagers in place of their own scroller, so that a page change of the slideshow
 * runs with the given interpolator.
 */
public class AdvertisementScroller extends Scroller {

    public AdvertisementScroller(Context context, Interpolator interpolator) {
	super(context, interpolator);
    }
}
