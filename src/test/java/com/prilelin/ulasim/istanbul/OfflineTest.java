/*
 * Runs the app's screens with StandInWebServer never started, so every fetch fails, and checks the
 * fallback that each screen shows. The bus timetable dialog and the ferry page show the connection
 * error text, and the train timetable stays empty. The main screen has no table rows or ads, and
 * the map has stops and routes but no buses. open builds each DetailActivity from a DataItem
 * extra.
 */
package com.prilelin.ulasim.istanbul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.prilelin.ulasim.istanbul.advertisement.AdvertisementDataHandler;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.data.DataItem;
import com.prilelin.ulasim.istanbul.data.TrainLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The outside sites unreachable (the stand-in web server is not started): the screens still work. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Screen.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void detailPagesShowTheConnectionErrorOrAnEmptyTimetable() throws Exception {
        // The bus line and the ferry list are read from this database, so it must be initialized
        // before they are fetched.
        DataHandler dataHandler = new DataHandler(app);
        dataHandler.initializeDB();
        String connectionError = app.getString(R.string.connection_error);

        DetailActivity line = open(dataHandler.getBusLine(1));
        // Page 0 of the pager is the going direction's stop list; clicking its first row asks for
        // that stop's timetable.
        ListView going = (ListView) ((ViewPager) line.findViewById(R.id.pager)).getChildAt(0);
        going.performItemClick(going.getChildAt(0), 0, 0);
        // This one-slot array lets the lambda below store the WebView it finds, since a lambda can
        // only capture effectively final locals.
        WebView[] timetable = new WebView[1];
        Screen.waitFor(() -> (timetable[0] = webViewInADialog()) != null);
        // Offline, the error text itself is passed to the WebView as the URL to load.
        assertEquals(connectionError, shadowOf(timetable[0]).getLastLoadedUrl());

        DetailActivity ferry = open(dataHandler.getFerryList().get(0));
        WebView ferryTable = (WebView) ferry.findViewById(R.id.webview);
        Screen.waitFor(() -> shadowOf(ferryTable).getLastLoadDataWithBaseURL() != null);
        assertEquals(connectionError, shadowOf(ferryTable).getLastLoadDataWithBaseURL().data);

        // Clears the dialogs recorded so far, so getLatestDialog below can only return the dialog
        // the train screen shows while loading.
        ShadowDialog.reset();
        DetailActivity train = open(new TrainLine("Sirkeci - Halkalı", "45", 1));
        LinearLayout tables = (LinearLayout) train.findViewById(R.id.train_time_tables);
        Screen.waitFor(() -> tables.getChildCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        // The timetable view is added but never loaded with data, which is how the empty timetable
        // appears.
        assertNull(shadowOf((WebView) tables.getChildAt(0)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void mapShowsTheStopsWithoutBusesAndTheTableNoAds() throws Exception {
        MainActivity main = Screen.firstLaunch();
        // With nothing fetched, the table has no rows and no advertisements are stored.
        assertEquals(0, ((TableLayout) main.findViewById(R.id.tableview)).getChildCount());
        assertTrue(new AdvertisementDataHandler(app).getAllAdvertisement().isEmpty());

        Intent intent = new Intent(app, MapsActivity.class)
                .putExtra(MapsActivity.KEY_LINE_CODE, "12").putExtra(MapsActivity.KEY_LINE_ID, 1);
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        View progress = map.findViewById(R.id.map_progress_layout);
        // Ten markers are the ten stops alone; the two bus markers of the online case never
        // appear.
        Screen.waitFor(() -> googleMap.getMarkers().size() == 10 && progress.getVisibility() == View.GONE);
        for (Marker marker : googleMap.getMarkers())
            assertFalse(marker.getTitle().startsWith(app.getString(R.string.bus_direction)));
        assertEquals(2, googleMap.getPolylines().size());
    }

    private DetailActivity open(DataItem item) {
        Intent intent = new Intent(app, DetailActivity.class).putExtra("dataItem", item);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /**
     * Returns the first dialog that is still showing with a WebView as its content view. It
     * returns null otherwise, so the waitFor condition stays false and is checked again.
     */
    private static WebView webViewInADialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            if (dialog.isShowing() && content instanceof WebView)
                return (WebView) content;
        }
        return null;
    }
}
