/*
 * Test helper that drives the app under Robolectric, shared by the test classes. reset clears the
 * static state that would otherwise carry from one test to the next in the same JVM, so call it
 * before building a new DataHandler. waitFor is the one loop that waits on asynchronous work: it
 * runs the main looper, then checks the condition. firstLaunch uses it to carry MainActivity
 * through its start-up, and print and screenshot inspect the view tree that results.
 */
package com.prilelin.ulasim.istanbul;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.advertisement.AdvertisementViewController;
import com.prilelin.ulasim.istanbul.data.DataHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as the system would: the start command and the tests share it. */
public final class Screen {

    private Screen() {
    }

    /** Static state that lives across runs in one JVM: the cached lists and the ad controller. */
    public static void reset() throws Exception {
        // Clearing these lists stops one test's data from reaching the next; the favourites tests
        // call reset right before a fresh DataHandler to read back what was saved.
        DataHandler.favouriteDataItems = null;
        DataHandler.stops = null;
        DataHandler.lines = null;
        DataHandler.ferries = null;
        DataHandler.trains = null;
        MainActivity.lastKnownLocation = null;
        // The field is private and static, so it is reached by reflection; setAccessible must come
        // first, and set takes a null target because no instance owns a static field.
        Field instance = AdvertisementViewController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds; background tasks run on their own threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed once; with 20 ms sleeps that allows roughly a thousand checks
        // before the AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first delivers whatever background threads posted to the main looper, so a
            // condition that is already true returns without any sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** MainActivity's first launch: the activity, the InitializerService it starts, the broadcast back. */
    public static MainActivity firstLaunch() throws Exception {
        // setup takes the activity through create, start and resume and makes it visible.
        // Robolectric only records the services the activity starts; it does not run them.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Pops the intent the activity started, so the service below runs with exactly that
        // intent; flags 0 and start id 1 are passed to startCommand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(InitializerService.class, service).create().startCommand(0, 1);
        View splash = activity.findViewById(R.id.splashscreen);
        // The splash view is looked up once, before the wait; the wait ends when it goes GONE,
        // which is the sign that the start-up has come back.
        waitFor(() -> splash.getVisibility() == View.GONE);
        // Focus is given only after the splash has gone, and the idle that follows runs whatever
        // the focus change posted.
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Prints the texts on screen of a view tree, one per line, indented by depth. */
    public static void print(View view, String indent) {
        // getGlobalVisibleRect is false for a view that is wholly off screen or clipped away;
        // returning here also skips that view's children, so only text the user could see is
        // printed.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
            return;
        // Empty texts are skipped, and newlines become spaces so each text stays on one output
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    /** Draws the view into target/NAME.png. */
    public static File screenshot(View view, String name) throws Exception {
        // Bitmap.createBitmap throws for a width or height of 0, which is what a view that was
        // never laid out reports, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist;
        // a second run with the same name overwrites the file.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
