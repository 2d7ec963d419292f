package com.prilelin.ulasim.istanbul.uiworks.views;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns horizontal flings on an item into left or right swipe calls on the attached
 * CustomItemView, and taps and long presses into its click and long-press calls.
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_MIN_DISTANCE = 20;
    private static final int SWIPE_MAX_OFF_PATH = 1000;
    private static final int SWIPE_THRESHOLD_VELOCITY = 50;

    private CustomItemView customItemView = null;

    public void setCustomItemView(CustomItemView customItemView) {
        this.customItemView = customItemView;
    }

    /**
     * diffX is start x minus end x, so a move from x=300 to x=250 gives 50, past the 20 px minimum,
     * and counts as a left swipe. Vertical drift of up to 1000 px is allowed. Any exception is
     * logged and the fling reports false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        try {
            float diffY = Math.abs(e1.getY() - e2.getY());
            float diffX = e1.getX() - e2.getX();

            if (!(diffY > SWIPE_MAX_OFF_PATH)) {
                if (diffX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    customItemView.onLeftSwipe();
                    result = true;
                } else if (-diffX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    customItemView.onRightSwipe();
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e("swipe gesture detector", "Error on gestures");
        }
        return result;
    }

    /**
     * setCustomItemView must be called first. Unlike onFling, this and onLongPress do not catch
     * the failure.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        customItemView.onClick();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        Log.d("swipe gesture detector", "long press");
        customItemView.onLongPress();
    }
}
