/*
 * Robolectric tests that drive MainActivity the way a user would, through touches, key presses,
 * menu items and location updates, then check its views, dialogs, toasts, started intents and what
 * Database and SharedPreferences hold. Most tests start from laterLaunch, which builds the
 * database through DataHandler, stores the named favourites, marks the first launch done and waits
 * for the splash screen to go. The first-launch test instead runs InitializerService by hand.
 * Touch helpers scroll the target into view and send MotionEvents through dispatchTouchEvent.
 * Nearly every step idles the main looper so posted work and animations finish before anything is
 * asserted.
 */
package com.prilelin.ulasim.istanbul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.data.Database;
import com.prilelin.ulasim.istanbul.uiworks.adapter.BusStopItemAdapter;
import com.prilelin.ulasim.istanbul.uiworks.adapter.CategoryAdapter;
import com.prilelin.ulasim.istanbul.uiworks.views.CustomItemView;
import com.prilelin.ulasim.istanbul.uiworks.views.LineItemView;
import com.prilelin.ulasim.istanbul.uiworks.views.StopItemView;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MainActivity's jobs, driven as a user would, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    // ---- first launch ----

    @Test
    public void firstLaunchBuildsTheDatabaseThenShowsTheStopSelectionPopup() throws Exception {
        // setup drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        // On a first launch the help dialog shows at once, while the splash and the loading
        // animation stay visible.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertNotNull(help.findViewById(R.id.help_pager));
        View splash = activity.findViewById(R.id.splashscreen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadinganimimage).getVisibility());

        // Robolectric only records the started service, so the test builds InitializerService from
        // that intent and runs startCommand itself; that is what fills the database.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InitializerService.class.getName(), started.getComponent().getClassName());
        ServiceController<InitializerService> service = Robolectric.buildService(InitializerService.class, started)
                .create().startCommand(0, 1);
        // While it works, the service holds a foreground notification with the loading text.
        assertEquals(app.getString(R.string.initializer_loading),
                text(shadowOf(service.get()).getLastForegroundNotification()));

        // When the splash is gone, one notification with the done text remains, ISFIRSTTIME is
        // false, the service has stopped itself and the INITIALIZED broadcast has gone out.
        Screen.waitFor(() -> splash.getVisibility() == View.GONE);
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals(app.getString(R.string.onyukleme_tamam), text(notifications.get(0)));
        assertFalse(prefs().getBoolean(MainActivity.ISFIRSTTIME, true));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.prilelin.ulasim.istanbul.INITIALIZED".equals(intent.getAction())));

        Database db = new Database(app);
        assertEquals(6, db.getBusLineList().size());
        assertEquals(16, db.getBusStopList().size());
        assertEquals(17, db.getFerryList().size());
        assertEquals(5, db.getBusLineListByBusStop(101).size());
        assertEquals(5, db.getBusStopListByBusLine(1).getDepartureDirectionStops().size());

        // After initialisation the stop-selection popup shows.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.content));
    }

    // ---- later launch ----

    @Test
    public void laterLaunchBuildsTheTableFromTheStoredFavourites() throws Exception {
        // ISFIRSTTIME is already false, so no initializer service is started.
        MainActivity activity = laterLaunch("12", "KADIKÖY", "14", "14M");
        assertNull(shadowOf(app).getNextStartedService());

        TableLayout table = (TableLayout) activity.findViewById(R.id.tableview);
        // Lines pair up in list order, even with a stop between them.
        ViewGroup firstRow = rowContent(table, 0);
        assertEquals("12", name(firstRow.findViewById(R.id.leftitemlayout)));
        assertEquals("14", name(firstRow.findViewById(R.id.rightitemlayout)));
        ViewGroup stopRow = rowContent(table, 1);
        StopItemView stop = (StopItemView) stopRow.findViewById(R.id.singleitemlayout);
        assertEquals("KADIKÖY", ((TextView) stop.findViewById(R.id.stopname)).getText().toString());
        // The gallery holds the lines through KADIKÖY; they are sorted before comparing, so only
        // their set is checked, not the gallery's order.
        Gallery gallery = (Gallery) stop.findViewById(R.id.gallery);
        List<String> galleryLines = new ArrayList<>();
        for (int i = 0; i < gallery.getAdapter().getCount(); i++)
            galleryLines.add(((DataItem) gallery.getAdapter().getItem(i)).getName());
        galleryLines.sort(null);
        assertEquals(List.of("12", "14", "14M", "19K", "4"), galleryLines);
        // 14M, left over from the pairing, sits alone in the left slot of row 2 with its end stops
        // and round-trip time.
        LineItemView third = (LineItemView) rowContent(table, 2).findViewById(R.id.leftitemlayout);
        assertEquals("14M", name(third));
        assertEquals("KADIKÖY", ((TextView) third.findViewById(R.id.firststop)).getText().toString());
        assertEquals("ÜSKÜDAR", ((TextView) third.findViewById(R.id.secondstop)).getText().toString());
        assertEquals("40 dk", ((TextView) third.findViewById(R.id.roundtripmin)).getText().toString());
    }

    // ---- search drawer ----

    @Test
    public void drawerOpensACategoryAndBackStepsBackThenCloses() throws Exception {
        MainActivity activity = laterLaunch();
        View drawer = activity.findViewById(R.id.topdrawer);
        View handle = activity.findViewById(R.id.tophandlerview);
        // While closed, the drawer's bottom edge is at the handle's height, so only the handle
        // shows.
        assertEquals(handle.getHeight(), drawer.getBottom());

        tap(activity, handle);
        // One second lets the slide finish; a top of 0 means the drawer is fully open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, drawer.getTop());
        ListView list = (ListView) activity.findViewById(R.id.mainlist);
        assertTrue(list.getAdapter() instanceof CategoryAdapter);
        assertEquals(List.of(app.getString(R.string.bus), app.getString(R.string.stop),
                app.getString(R.string.nearbystop), app.getString(R.string.ferry)), rowTexts(list));

        // Item 0 is buses: the search box appears and the list shows all 6 lines, each row as name
        // and route.
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchLayout).getVisibility());
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("12 KADIKÖY - HAREM - SELİMİYE - ÜSKÜDAR", rowTexts(list).get(0));

        // The first back returns to the categories and keeps the drawer open; the second closes it
        // without finishing the activity.
        pressBack(activity);
        assertTrue(list.getAdapter() instanceof CategoryAdapter);
        assertEquals(View.GONE, activity.findViewById(R.id.searchLayout).getVisibility());
        assertEquals(0, drawer.getTop());

        pressBack(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(handle.getHeight(), drawer.getBottom());
        assertFalse(activity.isFinishing());
    }

    // ---- filter ----

    @Test
    public void typingFiltersTheOpenList() throws Exception {
        MainActivity activity = openDrawer(laterLaunch());
        ListView list = (ListView) activity.findViewById(R.id.mainlist);
        EditText search = (EditText) activity.findViewById(R.id.searchText);

        shadowOf(list).performItemClick(0);
        // The lowercase ASCII query still matches the lines through KADIKÖY. The filtered list
        // arrives later, so waitFor polls until the count moves off 6.
        search.setText("kadikoy");
        Screen.waitFor(() -> list.getAdapter().getCount() != 6);
        assertEquals(List.of("12", "14", "14M", "4", "19K"), itemNames(list));

        pressBack(activity);
        // Back at the categories, item 1 opens all 16 stops.
        shadowOf(list).performItemClick(1);
        search.setText("selimiye");
        Screen.waitFor(() -> list.getAdapter().getCount() != 16);
        assertEquals(List.of("SELİMİYE"), itemNames(list));
        // Stops match by name only, not by their code.
        search.setText("210111");
        Screen.waitFor(() -> list.getAdapter().getCount() != 1);
        assertEquals(0, list.getAdapter().getCount());
    }

    // ---- favourites from the drawer ----

    @Test
    public void plusButtonAddsAndRemovesAFavourite() throws Exception {
        MainActivity activity = openDrawer(laterLaunch());
        ListView list = (ListView) activity.findViewById(R.id.mainlist);
        shadowOf(list).performItemClick(0);
        idle();
        ImageView button = (ImageView) list.getChildAt(1).findViewById(R.id.detailbutton);
        assertEquals(R.drawable.plus, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Each tap flips the icon, adds or removes 14 in the table, and stores the change in the
        // database.
        tap(activity, button);
        assertEquals(R.drawable.ok, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(List.of("14"), tableNames(activity));
        assertTrue(storedLine("14").isFavourite());

        tap(activity, button);
        assertEquals(R.drawable.plus, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(List.of(), tableNames(activity));
        assertFalse(storedLine("14").isFavourite());
    }

    // ---- nearby stops ----

    @Test
    public void nearbyStopsListsTheStopsInRangeNearestFirst() throws Exception {
        MainActivity activity = openDrawer(laterLaunch());
        ListView list = (ListView) activity.findViewById(R.id.mainlist);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled so the service has something to listen to.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // Item 2 is nearby stops; with no fix the toast shows and the list stays on the
        // categories.
        shadowOf(list).performItemClick(2);
        idle();
        assertEquals(app.getString(R.string.nogpsinfotoastmessage), ShadowToast.getTextOfLatestToast());
        assertTrue(list.getAdapter() instanceof CategoryAdapter);

        // At DOĞANCILAR: ÜSKÜDAR is about 550 m away, KARACAAHMET about 840 m.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(41.0215, 29.0190, 0));
        shadowOf(list).performItemClick(2);
        idle();
        assertTrue(list.getAdapter() instanceof BusStopItemAdapter);
        assertEquals(List.of("DOĞANCILAR", "ÜSKÜDAR"), itemNames(list));

        // Far out of town: no stop is near, and the list stays as it was.
        shadowOf(locationManager).simulateLocation(fix(41.2, 29.5, 1000));
        idle();
        assertEquals(app.getString(R.string.nonearbystoptoastmessage), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("DOĞANCILAR", "ÜSKÜDAR"), itemNames(list));

        // Minutes later, as accurate, at KADIKÖY: the list follows the new fix.
        shadowOf(locationManager).simulateLocation(fix(40.9917, 29.0244, 180_000));
        idle();
        assertEquals(List.of("KADIKÖY", "ALTIYOL"), itemNames(list));
    }

    // ---- table items ----

    @Test
    public void tableItemsOpenTheirDetailAndALineFlipsItsEndStops() throws Exception {
        MainActivity activity = laterLaunch("12", "KADIKÖY");
        LineItemView line = (LineItemView) itemView(activity, "12");
        TextView first = (TextView) line.findViewById(R.id.firststop);
        TextView second = (TextView) line.findViewById(R.id.secondstop);
        assertEquals("KADIKÖY", first.getText().toString());
        assertEquals("ÜSKÜDAR", second.getText().toString());

        swipeLeft(activity, line);
        assertEquals("ÜSKÜDAR", first.getText().toString());
        assertEquals("KADIKÖY", second.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, line);
        assertEquals("12", startedDetail(activity).getName());

        StopItemView stop = (StopItemView) itemView(activity, "KADIKÖY");
        Gallery gallery = (Gallery) stop.findViewById(R.id.gallery);
        // Selecting gallery item 1 writes "start >> end" into linedetail; clicking it opens that
        // line's detail.
        gallery.setSelection(1);
        idle();
        BusLine selected = (BusLine) gallery.getAdapter().getItem(1);
        assertEquals(selected.getStartStop() + " >> " + selected.getEndStop(),
                ((TextView) stop.findViewById(R.id.linedetail)).getText().toString());
        shadowOf(gallery).performItemClick(1);
        assertEquals(selected.getName(), startedDetail(activity).getName());
    }

    // ---- long-press mode ----

    @Test
    public void dragOntoAnotherItemSwapsTheirPlacesAndStoresThem() throws Exception {
        MainActivity activity = laterLaunch("12", "14", "KADIKÖY");
        // The long press turns on long-press mode, which shows the remove and edit buttons on the
        // other items too.
        longPress(activity, itemView(activity, "12"));
        assertEquals(View.VISIBLE, itemView(activity, "14").findViewById(R.id.removebutton).getVisibility());
        assertEquals(View.VISIBLE, itemView(activity, "14").findViewById(R.id.editbutton).getVisibility());

        // Dropping 12 onto KADIKÖY swaps the two: 12, 14, KADIKÖY becomes KADIKÖY, 14, 12.
        release(activity, centre(itemView(activity, "KADIKÖY")));
        assertEquals(List.of("KADIKÖY", "14", "12"), tableNames(activity));

        // Reads the order from a fresh DataHandler to show that the swap was stored, not only
        // drawn.
        Screen.reset();
        assertEquals(List.of("KADIKÖY", "14", "12"), names(new DataHandler(app).getFavoriteDataItems()));
    }

    @Test
    public void dropOutsideBackOrATapLeavesLongPressMode() throws Exception {
        MainActivity activity = laterLaunch("12", "14");
        View removeButton = itemView(activity, "14").findViewById(R.id.removebutton);
        View decor = activity.getWindow().getDecorView();

        longPress(activity, itemView(activity, "12"));
        assertEquals(View.VISIBLE, removeButton.getVisibility());
        // A point 5 px above the window's bottom edge lies outside every item; the drop ends the
        // mode and changes nothing.
        release(activity, new float[] {decor.getWidth() / 2f, decor.getHeight() - 5});
        assertEquals(View.INVISIBLE, removeButton.getVisibility());
        assertEquals(List.of("12", "14"), tableNames(activity));

        longPress(activity, itemView(activity, "12"));
        // Releasing on the same item keeps the mode, and back then leaves it without finishing the
        // activity.
        release(activity, centre(itemView(activity, "12")));
        assertEquals(View.VISIBLE, removeButton.getVisibility());
        pressBack(activity);
        assertEquals(View.INVISIBLE, removeButton.getVisibility());
        assertFalse(activity.isFinishing());

        longPress(activity, itemView(activity, "12"));
        release(activity, centre(itemView(activity, "12")));
        // While in the mode, a tap on another item only ends the mode and opens no detail.
        tap(activity, itemView(activity, "14"));
        assertEquals(View.INVISIBLE, removeButton.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressModeRemovesAFavouriteAndChangesAColour() throws Exception {
        MainActivity activity = laterLaunch("12", "14", "14M");
        longPress(activity, itemView(activity, "12"));
        release(activity, centre(itemView(activity, "12")));

        // The edit button opens the colour grid, with 36 choices.
        tap(activity, itemView(activity, "12").findViewById(R.id.editbutton));
        Dialog colours = ShadowDialog.getLatestDialog();
        assertTrue(colours.isShowing());
        GridView grid = (GridView) colours.findViewById(R.id.gridview);
        assertEquals(36, grid.getAdapter().getCount());
        // Choices count from 1, so grid position choice - 1. Taking 3, or 4 when 3 is already
        // stored, makes sure the click changes the colour.
        int choice = storedLine("12").getFavoriteColorChoise() == 3 ? 4 : 3;
        shadowOf(grid).performItemClick(choice - 1);
        idle();
        assertFalse(colours.isShowing());
        assertEquals(choice, storedLine("12").getFavoriteColorChoise());
        int expected = app.getColor(choice == 3 ? R.color.turquois_transparent : R.color.turquois_2_transparent);
        int shown = ((ColorDrawable) itemView(activity, "12").getBackground()).getColor();
        // The mask drops the alpha byte, so only the RGB parts are compared.
        assertEquals(expected & 0xFFFFFF, shown & 0xFFFFFF);

        // Removing 14 clears it in the database, and 12 and 14M now share one row, as the shared
        // parent shows.
        tap(activity, itemView(activity, "14").findViewById(R.id.removebutton));
        assertFalse(storedLine("14").isFavourite());
        // The lines left pair up again in one row.
        assertEquals(List.of("12", "14M"), tableNames(activity));
        assertEquals(itemView(activity, "12").getParent(), itemView(activity, "14M").getParent());
    }

    // ---- menus ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void menuShowsHelpPagesAndCreditsOpenTheMakersPage() throws Exception {
        MainActivity activity = laterLaunch();
        // The method's NATIVE graphics mode lets filledCircleX read real pixels from the
        // indicator.
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.credits));

        activity.onOptionsItemSelected(menu.findItem(R.id.help));
        idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
        assertTrue(pager.getAdapter().getCount() >= 2);
        View indicator = help.findViewById(R.id.indicator);
        assertEquals(0, pager.getCurrentItem());
        float filledBefore = filledCircleX(indicator);
        // After 1300 ms the help pager has moved to page 1, and the filled dot has moved right.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(filledCircleX(indicator) > filledBefore);
        // The skip view is in the dialog, not the activity, so it is clicked directly.
        tap(help.findViewById(R.id.skiphelp));
        assertFalse(help.isShowing());

        activity.onOptionsItemSelected(menu.findItem(R.id.credits));
        idle();
        Dialog credits = ShadowDialog.getLatestDialog();
        assertTrue(credits.isShowing());
        // Clicking the credits opens the maker's page as an ACTION_VIEW intent.
        credits.findViewById(R.id.credits_holder).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://maker.example/", web.getDataString());
    }

    // ---- AdMob banner ----

    @Test
    public void bannerIsRequestedAndStaysHiddenWithoutAnAd() throws Exception {
        MainActivity activity = laterLaunch();
        AdView banner = (AdView) activity.findViewById(R.id.adView_main);
        idle();
        // Without a loaded ad the banner stays GONE.
        assertEquals(View.GONE, banner.getVisibility());
        // The listener the activity set on the banner shows it once an ad loads.
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    // ---- helpers ----

    /** A later launch: the database built from the bundled files, the named favourites stored in order. */
    private MainActivity laterLaunch(String... favourites) throws Exception {
        // The items are loaded into memory before find reads the lists. After the favourites are
        // stored, the preferences mark the first launch done and drop FAVORITESUPDATED, so the
        // launch goes down the later-launch path.
        DataHandler dh = new DataHandler(app);
        assertTrue(dh.initializeDB());
        dh.initializeToMemory();
        for (String name : favourites)
            dh.addToFavorites(find(dh, name));
        Screen.reset();
        prefs().edit().putBoolean(MainActivity.ISFIRSTTIME, false).remove(MainActivity.FAVORITESUPDATED).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View splash = activity.findViewById(R.id.splashscreen);
        Screen.waitFor(() -> splash.getVisibility() == View.GONE);
        // Window focus is given only after the splash is gone, and the looper is then idled once
        // more before any touch.
        controller.windowFocusChanged(true);
        idle();
        return activity;
    }

    private MainActivity openDrawer(MainActivity activity) {
        tap(activity, activity.findViewById(R.id.tophandlerview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Looks in lines, then stops, then ferries, and returns the first name that matches; an
     * unknown name fails the test at once.
     */
    private static DataItem find(DataHandler dh, String name) {
        List<DataItem> all = new ArrayList<>(dh.getBusLines());
        all.addAll(dh.getBusStops());
        all.addAll(dh.getFerryList());
        for (DataItem item : all)
            if (item.getName().equals(name))
                return item;
        throw new AssertionError("no item " + name);
    }

    /**
     * Reads the database afresh, so it shows what was stored rather than what is held in memory.
     */
    private BusLine storedLine(String name) {
        for (BusLine line : new Database(app).getBusLineList())
            if (line.getName().equals(name))
                return line;
        throw new AssertionError("no line " + name);
    }

    private SharedPreferences prefs() {
        // The same preferences file in which the tests read and write ISFIRSTTIME.
        return app.getSharedPreferences("xmlFile", Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static ViewGroup rowContent(TableLayout table, int row) {
        // Each TableRow's first child holds that row's item layouts.
        return (ViewGroup) ((TableRow) table.getChildAt(row)).getChildAt(0);
    }

    private static String name(View lineItem) {
        return ((TextView) lineItem.findViewById(R.id.itemname)).getText().toString();
    }

    /** The favourites shown in the table, in table order. */
    private static List<CustomItemView> itemViews(MainActivity activity) {
        List<CustomItemView> views = new ArrayList<>();
        collect(activity.findViewById(R.id.tableview), views);
        return views;
    }

    private static void collect(View view, List<CustomItemView> views) {
        // Depth first, in child order, so the result follows the table. Slots with no item and
        // views that are not shown, such as ad slots or a hidden right slot, are skipped.
        if (view instanceof CustomItemView && ((CustomItemView) view).getItem() != null && view.isShown())
            views.add((CustomItemView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), views);
    }

    private static CustomItemView itemView(MainActivity activity, String name) {
        for (CustomItemView view : itemViews(activity))
            if (view.getItem().getName().equals(name))
                return view;
        throw new AssertionError("no table item " + name);
    }

    private static List<String> tableNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (CustomItemView view : itemViews(activity))
            names.add(view.getItem().getName());
        return names;
    }

    private static List<String> names(List<? extends DataItem> items) {
        List<String> names = new ArrayList<>();
        for (DataItem item : items)
            names.add(item.getName());
        return names;
    }

    private static List<String> itemNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((DataItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static List<String> rowTexts(ListView list) {
        // Idles first so the ListView lays out its rows; only the rows on screen are read, not the
        // whole adapter.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.itemname)).getText().toString());
        return texts;
    }

    private static DataItem startedDetail(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        return (DataItem) intent.getSerializableExtra("dataItem");
    }

    private static Location fix(double latitude, double longitude, long later) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(0);
        // The time is now plus later, so a larger later makes a newer fix; accuracy 0 keeps the
        // range at its base.
        location.setTime(System.currentTimeMillis() + later);
        return location;
    }

    /** The x of the white (filled) pixels across the middle of the indicator. */
    private static float filledCircleX(View indicator) {
        // Draws the indicator into a bitmap and averages the x of the white pixels on its middle
        // row. White at x = 10 to 14, for example, gives 12. At least one white pixel is required.
        Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(bitmap));
        int y = indicator.getHeight() / 2;
        float sum = 0;
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            if (bitmap.getPixel(x, y) == Color.WHITE) {
                sum += x;
                count++;
            }
        assertTrue(count > 0);
        return sum / count;
    }

    // ---- touches, sent through the activity so they pass the DragLayer ----

    /** The view's centre in the window; its own rotation (the remove button's) leaves the centre in place. */
    private static float[] centre(View view) {
        // Parent's position in the window, plus the view's offset, minus the parent's scroll, plus
        // half the view's size.
        View parent = (View) view.getParent();
        int[] location = new int[2];
        parent.getLocationInWindow(location);
        return new float[] {location[0] + view.getLeft() - parent.getScrollX() + view.getWidth() / 2f,
                location[1] + view.getTop() - parent.getScrollY() + view.getHeight() / 2f};
    }

    /** Scrolls the table, if the view is in it, so that the view shows from its top, as a user would before touching it. */
    private static void reveal(View view) {
        // Adds up the tops on the way up to the nearest ScrollView, then scrolls it to that total.
        // A view with no ScrollView above it is left as it is.
        int top = 0;
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            top += v.getTop();
            if (v.getParent() instanceof ScrollView) {
                ((ScrollView) v.getParent()).scrollTo(0, top);
                idle();
                return;
            }
        }
    }

    private static void touch(MainActivity activity, long downTime, long eventTime, int action, float[] at) {
        // Metastate 0 means no modifier keys; the event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, at[0], at[1], 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(MainActivity activity, View view) {
        reveal(view);
        float[] at = centre(view);
        // Down and up at one point, 50 ms apart, well inside the long-press timeout, so this
        // counts as a tap.
        long now = SystemClock.uptimeMillis();
        touch(activity, now, now, MotionEvent.ACTION_DOWN, at);
        touch(activity, now, now + 50, MotionEvent.ACTION_UP, at);
        idle();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private static void swipeLeft(MainActivity activity, View view) {
        reveal(view);
        float[] at = centre(view);
        long now = SystemClock.uptimeMillis();
        touch(activity, now, now, MotionEvent.ACTION_DOWN, at);
        // 80 px to the left within 40 ms, in two steps.
        touch(activity, now, now + 20, MotionEvent.ACTION_MOVE, new float[] {at[0] - 40, at[1]});
        touch(activity, now, now + 40, MotionEvent.ACTION_UP, new float[] {at[0] - 80, at[1]});
        // Both halves of the flip: 250 ms each.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /**
     * The down time of the held finger. release reuses it so its move and up belong to the same
     * gesture, so release has to follow longPress.
     */
    private static long pressedAt;

    /** Puts a finger down on the view and keeps it there past the long-press timeout. */
    private static void longPress(MainActivity activity, View view) {
        reveal(view);
        pressedAt = SystemClock.uptimeMillis();
        touch(activity, pressedAt, pressedAt, MotionEvent.ACTION_DOWN, centre(view));
        // Waiting 100 ms past the timeout lets the long-press callback fire while the finger is
        // still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    /** Moves the held finger to the point and lifts it there. */
    private static void release(MainActivity activity, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Moves, then lifts 20 ms later; the 500 ms idle lets the work posted by the drop run.
        touch(activity, pressedAt, now, MotionEvent.ACTION_MOVE, at);
        touch(activity, pressedAt, now + 20, MotionEvent.ACTION_UP, at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void pressBack(MainActivity activity) {
        // A full back press is a down followed by an up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
