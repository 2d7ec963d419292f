// Stand-in for Google Analytics' EasyTracker: accepts the calls and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

    private static final EasyTracker instance = new EasyTracker();

    public static EasyTracker getInstance() {
        return instance;
    }

    public static EasyTracker getTracker() {
        return instance;
    }

    /**
     * Sends nothing; the library records a screen view here.
     */
    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }

    public void sendException(String description, boolean fatal) {
    }
}
