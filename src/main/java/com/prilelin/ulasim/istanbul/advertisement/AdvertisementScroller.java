package com.prilelin.ulasim.istanbul.advertisement;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Put into the ad pagers in place of their own scroller, so that a page change of the slideshow
 * runs slowly, with the given interpolator, whatever duration the pager asks for.
 */
public class AdvertisementScroller extends Scroller {

    private static final int SCROLL_DURATION = 1000;

    public AdvertisementScroller(Context context, Interpolator interpolator) {
	super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
	super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
	super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
