/*
 * Robolectric tests of DetailActivity for bus lines, stops, ferries and trains, run against
 * StandInWebServer and a database that setUp builds through DataHandler. Every test opens screens
 * through open, which passes the item as the "dataItem" extra and idles the main looper. Results
 * are read back from view ids, Robolectric shadows, Database queries and the app's "xmlFile"
 * preferences. The helpers below the tests walk view trees, tap list rows and wait for dialogs,
 * and their row indexes assume every row is laid out.
 */
package com.prilelin.ulasim.istanbul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.data.Database;
import com.prilelin.ulasim.istanbul.data.TrainLine;
import com.prilelin.ulasim.istanbul.uiworks.views.CustomItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInWebServer;

/** The detail screens and their language menu with the stand-in web server up. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private StandInWebServer server;
    private Application app;
    /**
     * The DataHandler that builds the database also answers the line lookups and getBusStopHours.
     */
    private DataHandler dataHandler;

    @Before
    public void setUp() throws Exception {
        // Screen.reset runs before the server starts in every test, as it does in AppStart.
        Screen.reset();
        server = StandInWebServer.start();
        app = RuntimeEnvironment.getApplication();
        dataHandler = new DataHandler(app);
        // Every test reads the data this build writes, so a failed build stops the test here.
        assertTrue(dataHandler.initializeDB());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void lineDetailListsGoingAndReturnStopsOrOneListForAOneWayLine() throws Exception {
        DetailActivity line12 = open(dataHandler.getBusLine(1));
        // The expected header pins its exact layout: a space before the line break and another
        // before the minutes.
        assertEquals("12 KADIKÖY - ÜSKÜDAR \n25 dk", text(line12, R.id.linename));
        ViewPager pager = (ViewPager) line12.findViewById(R.id.pager);
        assertEquals(Arrays.asList("KADIKÖY", "HAREM", "SELİMİYE", "DOĞANCILAR", "ÜSKÜDAR"),
                stopRows((ListView) pager.getChildAt(0)));
        assertEquals(Arrays.asList("ÜSKÜDAR", "DOĞANCILAR", "SELİMİYE", "HAREM", "KADIKÖY"),
                stopRows((ListView) pager.getChildAt(1)));
        // Tapping the return title turns the pager to page 1 and marks that title as selected.
        line12.findViewById(R.id.backcomingtitle).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(line12.findViewById(R.id.backcomingtitle).isSelected());

        DetailActivity line4 = open(dataHandler.getBusLine(4));
        // A one-way line gets no pager at all: a title and a single going list take its place.
        assertNull(line4.findViewById(R.id.pager));
        assertEquals("Tek Yön", text(line4, R.id.onedirectiontitle));
        assertEquals(Arrays.asList("KADIKÖY", "MODA", "FENERBAHÇE", "KIZILTOPRAK", "ALTIYOL"),
                stopRows((ListView) line4.findViewById(R.id.goinglist)));
    }

    @Test
    public void tappingAStopOpensTheLineOrStopTimetable() throws Exception {
        DetailActivity activity = open(dataHandler.getBusLine(1));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

        tapRow((ListView) pager.getChildAt(0), 0);
        // Row 0 of the going page yields the line's whole timetable image, not one stop's.
        assertEquals("http://mobil.iett.gov.tr/temp/12.png", shadowOf(waitForWebViewDialog()).getLastLoadedUrl());

        // Clearing the shown dialogs keeps waitForWebViewDialog from finding the first dialog
        // again.
        ShadowDialog.reset();
        tapRow((ListView) pager.getChildAt(1), 2); // SELİMİYE, code 210111, on the return way
        // The stop URL joins the line code, the return direction letter and the stop code.
        assertEquals("http://mobil.iett.gov.tr/temp/12_D_210111.png", shadowOf(waitForWebViewDialog()).getLastLoadedUrl());
    }

    @Test
    public void stopInfoButtonOpensTheStopAndMapButtonStartsTheMap() throws Exception {
        DetailActivity activity = open(dataHandler.getBusLine(1));
        ListView going = (ListView) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0);
        going.getChildAt(1).findViewById(R.id.infobutton).performClick(); // HAREM
        assertEquals("HAREM\nÜSKÜDAR", text(activity, R.id.stopname));

        activity.onBackPressed();
        activity.findViewById(R.id.mapbutton).performClick();
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("12", map.getStringExtra(MapsActivity.KEY_LINE_CODE));
        assertEquals(1, map.getIntExtra(MapsActivity.KEY_LINE_ID, -1));
    }

    @Test
    public void stopDetailListsItsLinesAndATapOpensOneUntilBack() throws Exception {
        DetailActivity activity = open(stop(101));
        assertEquals("KADIKÖY\nKADIKÖY", text(activity, R.id.stopname));
        ListView lines = (ListView) activity.findViewById(R.id.stopdetaillist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++)
            rows.add(((TextView) lines.getChildAt(i).findViewById(R.id.linename)).getText() + " "
                    + ((TextView) lines.getChildAt(i).findViewById(R.id.route)).getText());
        // The test does not depend on the adapter's row order, so the rows are sorted before
        // comparing.
        rows.sort(null);
        assertEquals(Arrays.asList("12 KADIKÖY - ÜSKÜDAR", "14 KADIKÖY - ALTUNİZADE", "14M KADIKÖY - ÜSKÜDAR",
                "19K KADIKÖY - GÖZTEPE", "4 KADIKÖY - KADIKÖY"), rows);

        int row = 0;
        // An exact match on "14", so the "14M" row is passed over.
        while (!((TextView) lines.getChildAt(row).findViewById(R.id.linename)).getText().toString().equals("14"))
            row++;
        tapRow(lines, row);
        // startsWith leaves out the duration that follows the route.
        assertTrue(text(activity, R.id.linename).startsWith("14 KADIKÖY - ALTUNİZADE"));

        activity.onBackPressed();
        assertEquals("KADIKÖY\nKADIKÖY", text(activity, R.id.stopname));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ferryDetailShowsRouteDurationAndTheFerrySiteTimetable() throws Exception {
        DetailActivity activity = open(new Database(app).getFerryList().get(0));
        assertEquals("Kadıköy - Eminönü\n25dk", text(activity, R.id.trainname));
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        // The page arrives asynchronously, so the test polls until the WebView has been handed
        // data.
        Screen.waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        // The -1 limit keeps trailing empty pieces, so pieces minus one counts a marker even at
        // the very end: "aXbX" split on X gives 3 pieces and 2 markers.
        assertEquals(2, page.split("class=\"subcontentyazialanorta\"", -1).length - 1);
        assertTrue(page.contains("Hafta içi") && page.contains("Cumartesi - Pazar") && page.contains("21:30"));
        // The contact text must not appear, so only the timetable blocks may reach the WebView.
        assertFalse(page.contains("İletişim"));
        assertEquals(View.VISIBLE, webView.getVisibility());
        // The progress bar ends up INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ferry_progressBar).getVisibility());
    }

    @Test
    public void trainDetailShowsTheTrainSiteTimetablesAndTogglesFavourite() throws Exception {
        DetailActivity sirkeci = open(new TrainLine("Sirkeci - Halkalı", "45", 1));
        assertEquals("Sirkeci - Halkalı", text(sirkeci, R.id.trainname));
        // The duration "45" is shown with " dk" appended.
        assertEquals("45 dk", text(sirkeci, R.id.duration));
        LinearLayout tables = (LinearLayout) sirkeci.findViewById(R.id.train_time_tables);
        Screen.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // dismissed once the tables are in
        // A one-way train gets one table and no headers; a two-way train gets a header before each
        // of its two tables.
        assertEquals(1, tables.getChildCount());
        assertTrue(loadedData(tables.getChildAt(0)).contains("<h3>Sirkeci - Halkalı</h3>"));

        DetailActivity pendik = open(new TrainLine("Haydarpaşa - Pendik", "36", 2));
        LinearLayout both = (LinearLayout) pendik.findViewById(R.id.train_time_tables);
        Screen.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, both.getChildCount());
        assertEquals("Gidiş", ((TextView) both.getChildAt(0)).getText().toString());
        assertTrue(loadedData(both.getChildAt(1)).contains("<h3>Haydarpaşa - Pendik</h3>"));
        assertEquals("Dönüş", ((TextView) both.getChildAt(2)).getText().toString());
        assertTrue(loadedData(both.getChildAt(3)).contains("<h3>Pendik - Haydarpaşa</h3>"));

        ImageView favourite = (ImageView) pendik.findViewById(R.id.addfavouritebutton);
        favourite.performClick();
        assertEquals(R.drawable.ok, imageOf(favourite));
        // The toggle raises FAVORITESUPDATED; the next test shows MainActivity removing that flag
        // on resume.
        assertTrue(prefs().getBoolean(MainActivity.FAVORITESUPDATED, false));
        favourite.performClick();
        assertEquals(R.drawable.plus, imageOf(favourite));
    }

    @Test
    public void favouritesToggledOnLineStopAndFerryPagesAreStoredAndShowInTheTable() throws Exception {
        ActivityController<MainActivity> main = laterLaunch();
        assertEquals(Arrays.asList(), tableItems(main.get()));
        // MainActivity stays paused while the detail pages change favourites, so its table changes
        // only when it resumes.
        main.pause();
        DetailActivity line = open(dataHandler.getBusLine(1));
        DetailActivity stop = open(stop(101));
        DetailActivity ferry = open(new Database(app).getFerryList().get(0));
        for (DetailActivity page : Arrays.asList(line, stop, ferry)) {
            ImageView favourite = (ImageView) page.findViewById(R.id.addfavouritebutton);
            favourite.performClick();
            assertEquals(R.drawable.ok, imageOf(favourite));
        }
        Database db = new Database(app);
        assertEquals(Arrays.asList("12"), db.getFavoritedBusLineList());
        assertEquals(Arrays.asList("220101"), db.getFavoritedBusStopList());
        assertTrue(db.getFerryList().get(0).isFavourite());
        assertTrue(prefs().getBoolean(MainActivity.FAVORITESUPDATED, false));
        main.resume();
        // lines two to a row (the ferry joins line 12), a stop alone in its row
        assertEquals(Arrays.asList("12", "Kadıköy - Eminönü", "KADIKÖY"), tableItems(main.get()));
        // Resuming consumes the flag, so it is gone rather than set to false.
        assertFalse(prefs().contains(MainActivity.FAVORITESUPDATED));

        // A second round of taps turns each favourite off again and empties the table.
        main.pause();
        for (DetailActivity page : Arrays.asList(line, stop, ferry)) {
            ImageView favourite = (ImageView) page.findViewById(R.id.addfavouritebutton);
            favourite.performClick();
            assertEquals(R.drawable.plus, imageOf(favourite));
        }
        assertEquals(Arrays.asList(), db.getFavoritedBusLineList());
        assertEquals(Arrays.asList(), db.getFavoritedBusStopList());
        assertFalse(db.getFerryList().get(0).isFavourite());
        main.resume();
        assertEquals(Arrays.asList(), tableItems(main.get()));
    }

    @Test
    public void languageMenuShowsTheLanguageDialog() throws Exception {
        DetailActivity activity = open(stop(101));
        shadowOf(activity).clickMenuItem(R.id.language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Uygulamanın dili Türkçedir."));
    }

    /** [A, B, C]: back shows B, then A, then leaves. */
    @Test
    public void backStepsBackThroughTheVisitedItems() throws Exception {
        DetailActivity activity = open(dataHandler.getBusLine(1));
        ListView going = (ListView) ((ViewPager) activity.findViewById(R.id.pager)).getChildAt(0);
        going.getChildAt(1).findViewById(R.id.infobutton).performClick(); // HAREM
        // Idling lets the stop page finish loading before its list is tapped.
        idle();
        tapRow((ListView) activity.findViewById(R.id.stopdetaillist), 0); // line 12, the only one at HAREM
        idle();
        assertNotNull(activity.findViewById(R.id.pager));

        activity.onBackPressed();
        assertEquals("HAREM\nÜSKÜDAR", text(activity, R.id.stopname));
        activity.onBackPressed();
        assertEquals("12 KADIKÖY - ÜSKÜDAR \n25 dk", text(activity, R.id.linename));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** An empty stop or direction asks for the line's timetable; a page with no image gives its own URL. */
    @Test
    public void busStopHoursFallBackToTheLineTimetableThenToThePageUrl() {
        // An empty direction yields the line's whole timetable, even with a stop code given.
        assertEquals("http://mobil.iett.gov.tr/temp/12.png", dataHandler.getBusStopHours("12", "210111", ""));
        // With a direction, the URL joins the line, the direction and the stop code.
        assertEquals("http://mobil.iett.gov.tr/temp/14M_G_220105.png", dataHandler.getBusStopHours("14M", "220105", "G"));
        assertEquals("http://mobil.iett.gov.tr/tr/mobil/hatarama/hatsaatleri/99_", dataHandler.getBusStopHours("99", "", ""));
        // A null stop code gives the connection error string instead of a URL.
        assertEquals(app.getString(R.string.connection_error), dataHandler.getBusStopHours("12", null, "G"));
    }

    // ---- helpers ----

    /** The stop as read from the database, a copy as an intent extra is. */
    private BusStop stop(int id) {
        for (BusStop stop : new Database(app).getBusStopList())
            if (stop.getId() == id)
                return stop;
        // Fails the test when no stop has that id.
        throw new AssertionError("no stop " + id);
    }

    /** A later launch on the database built in setUp, its table built. */
    private ActivityController<MainActivity> laterLaunch() throws Exception {
        // Setting ISFIRSTTIME to false selects MainActivity's later-launch path on the database
        // that setUp built.
        prefs().edit().putBoolean(MainActivity.ISFIRSTTIME, false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View splash = main.get().findViewById(R.id.splashscreen);
        // The table is ready once the splash view is GONE.
        Screen.waitFor(() -> splash.getVisibility() == View.GONE);
        return main;
    }

    /** The names of the items the favourites table shows. */
    private static List<String> tableItems(MainActivity main) {
        List<String> names = new ArrayList<>();
        collectItems(main.findViewById(R.id.tableview), names);
        return names;
    }

    private static void collectItems(View view, List<String> names) {
        // Hidden subtrees are skipped, so only items the user could see are named.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // A view that holds an item is named and not entered; any other ViewGroup is walked depth
        // first in child order, so names come out row by row.
        if (view instanceof CustomItemView && ((CustomItemView) view).getItem() != null)
            names.add(((CustomItemView) view).getItem().getName());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectItems(((ViewGroup) view).getChildAt(i), names);
    }

    private SharedPreferences prefs() {
        // This must be the same preferences file MainActivity uses for its flags.
        return app.getSharedPreferences("xmlFile", Context.MODE_PRIVATE);
    }

    private static int imageOf(ImageView view) {
        // The shadow records which resource the drawable was loaded from, so the result can be
        // compared with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String loadedData(View webView) {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) webView).getLastLoadDataWithBaseURL();
        return load == null ? null : load.data;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as those posted during setup or by a
        // click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView findText(View view, String text) {
        // Searches depth first; the first exact match wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }


    /**
     * Each call builds a fresh activity, so tests that open several keep them all alive at once.
     */
    private DetailActivity open(DataItem item) {
        Intent intent = new Intent(app, DetailActivity.class).putExtra("dataItem", item);
        // setup drives the activity through create, start and resume, so its views exist before
        // idle runs.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> stopRows(ListView list) {
        List<String> names = new ArrayList<>();
        // Only the rows the ListView has laid out are its children, so a longer list would be cut
        // to what fits.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.stopname)).getText().toString());
        return names;
    }

    private static void tapRow(ListView list, int position) {
        // Calls the list's item click listener directly, with that row's view and adapter id, as a
        // real tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static WebView waitForWebViewDialog() throws InterruptedException {
        // A one-element array lets the lambda hand out what it finds; the last showing dialog
        // whose content is a WebView wins.
        WebView[] found = new WebView[1];
        Screen.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
                if (dialog.isShowing() && content instanceof WebView)
                    found[0] = (WebView) content;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
