/*
 * Robolectric tests for the location rules behind the nearby-stop list. The first test checks
 * LocationUtil.isBetterLocation on fixes that differ only in time and accuracy, on both sides of
 * the 30-second and 25-metre limits. The second fills the stop database through DataHandler, sets
 * last-known locations on the shadow LocationManager, and reads what a fresh GPSService reports
 * through the nearbyStops helper. Screen.reset runs before each test.
 */
package com.prilelin.ulasim.istanbul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.prilelin.ulasim.istanbul.data.LocationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The location rules behind the nearby stops: which fix wins, and which stops are near it. */
@RunWith(RobolectricTestRunner.class)
public class GpsRulesTest {

    /**
     * The Robolectric application, used for the database, the location service and the string
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screen.reset();
    }

    /**
     * Builds a GPS fix with only time and accuracy set, the two values the comparison test varies.
     */
    private static Location fix(long time, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void compareKeepsNewerFixesWithin30SecondsAndRejectsMuchWorseOnes() {
        Location current = fix(100_000, 10);
        assertTrue("any fix beats none", LocationUtil.isBetterLocation(current, null));
        assertFalse("no fix never beats one", LocationUtil.isBetterLocation(null, current));
        // 129_000 - 100_000 is 29 s, inside the window, so an accuracy of 500 against 10 still
        // wins.
        assertTrue("newer within 30 s, however inaccurate", LocationUtil.isBetterLocation(fix(129_000, 500), current));
        assertFalse("older within 30 s, however accurate", LocationUtil.isBetterLocation(fix(80_000, 1), current));
        // 31 s apart, so accuracy counts: 36 is 26 m worse than 10 and is rejected, while 35 below
        // is exactly 25 m worse and is accepted, so the limit is inclusive.
        assertFalse("30 s apart and worse by more than 25 m", LocationUtil.isBetterLocation(fix(131_000, 36), current));
        assertTrue("30 s apart and worse by 25 m", LocationUtil.isBetterLocation(fix(131_000, 35), current));
        // Accuracy 10 against 40 is 30 m better, so the newer fix wins as well.
        assertTrue("30 s apart and better by more than 25 m", LocationUtil.isBetterLocation(fix(131_000, 10), fix(100_000, 40)));
    }

    @Test
    public void nearbyStopsAreWithin650MetresPlusAFifthOfTheAccuracyNearestFirst() throws Exception {
        // initializeDB fills the stops from the bundled data before getBusStops reads them.
        DataHandler dataHandler = new DataHandler(context);
        dataHandler.initializeDB();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // With no last-known fix the service reports nothing and shows the no-GPS toast instead.
        assertEquals("no fix", null, nearbyStops(locationManager, dataHandler.getBusStops()));
        assertEquals(context.getString(R.string.nogpsinfotoastmessage), ShadowToast.getTextOfLatestToast());

        // At the KADIKÖY stop: ALTIYOL is 503 m away, MODA 1092 m, HASANPAŞA 1237 m.
        Location atKadikoy = new Location(LocationManager.NETWORK_PROVIDER);
        atKadikoy.setLatitude(40.9917);
        atKadikoy.setLongitude(29.0244);
        // This network fix has no accuracy set, so the range is the bare 650 m: ALTIYOL at 503 m
        // is in, MODA at 1092 m is out.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, atKadikoy);
        assertEquals(Arrays.asList("KADIKÖY", "ALTIYOL"), nearbyStops(locationManager, dataHandler.getBusStops()));

        // A GPS fix as recent as the network one wins; 2500 m accuracy widens the range to 1150 m.
        Location vague = new Location(atKadikoy);
        vague.setProvider(LocationManager.GPS_PROVIDER);
        vague.setAccuracy(2500);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, vague);
        assertEquals(Arrays.asList("KADIKÖY", "ALTIYOL", "MODA"), nearbyStops(locationManager, dataHandler.getBusStops()));
    }

    /** The names a fresh GPSService reports for the last known fix, or null if it reports nothing. */
    private List<String> nearbyStops(LocationManager locationManager, ArrayList<BusStop> stops) {
        // A list collects the reports because the listener lambda cannot assign a local variable.
        List<List<String>> reports = new ArrayList<>();
        GPSService service = new GPSService(context, locationManager);
        service.setAllBusStops(stops);
        service.setGPSServiceListener(found -> {
            List<String> names = new ArrayList<>();
            for (BusStop stop : found)
                names.add(stop.getName());
            reports.add(names);
        });
        // Nothing idles the looper between these calls, so the report has to arrive during
        // activateLocationProviders for the helper to see it.
        service.activateLocationProviders();
        service.deactivateLocationProviders();
        return reports.isEmpty() ? null : reports.get(0);
    }
}
