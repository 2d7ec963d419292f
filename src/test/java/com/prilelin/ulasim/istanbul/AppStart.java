/*
 * Single Robolectric test that drives MainActivity's first launch with StandInWebServer running,
 * then prints the resulting view tree and the screenshot path to standard output. It asserts
 * nothing, so it fails only if a step throws. GraphicsMode NATIVE lets Robolectric render real
 * pixels for the screenshot.
 */
package com.prilelin.ulasim.istanbul;

import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInWebServer;

/**
 * The start: runs the app in its host, Robolectric, with the stand-in web server up. MainActivity's
 * first launch up to the favourites table; prints what the screen shows and saves a screenshot.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        StandInWebServer server = StandInWebServer.start();
        // The finally block stops the server even when a step throws.
        try {
            Screen.reset();
            MainActivity activity = Screen.firstLaunch();
            TableLayout table = (TableLayout) activity.findViewById(R.id.tableview);
            System.out.println("== MainActivity after the first launch: " + table.getChildCount() + " table rows");
            Screen.print(activity.getWindow().getDecorView(), "");
            System.out.println("== screenshot: " + Screen.screenshot(activity.getWindow().getDecorView(), "main").getPath());
        } finally {
            server.stop();
        }
    }
}
