/*
 * Drives MapsActivity for line code 12 under Robolectric with StandInWebServer running, and checks
 * what the map draws. It expects ten stop markers, two route polylines, the camera target and two
 * bus markers. It then checks that tapping the title clears the map and redraws it without moving
 * the camera. setUp starts the server and initializes the database before the test builds the
 * activity, and tearDown stops the server after each test.
 */
package com.prilelin.ulasim.istanbul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.prilelin.ulasim.istanbul.data.DataHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInWebServer;

/** The map of a line, with the stand-in web server up. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * A new one is started in every setUp and stopped in tearDown, so each test owns one running
     * server.
     */
    private StandInWebServer server;

    @Before
    public void setUp() throws Exception {
        Screen.reset();
        server = StandInWebServer.start();
        new DataHandler(RuntimeEnvironment.getApplication()).initializeDB();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mapShowsTheLineStopsAndItsLiveBusesAndTheTitleReloads() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra(MapsActivity.KEY_LINE_CODE, "12").putExtra(MapsActivity.KEY_LINE_ID, 1);
        // setup() takes the activity through create, start and resume, so the map fragment exists
        // when it is looked up on the next line.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        View progress = activity.findViewById(R.id.map_progress_layout);
        // Loading is asynchronous. Twelve markers means ten stops (five each way) plus two buses,
        // and the progress layout must also be gone.
        Screen.waitFor(() -> map.getMarkers().size() == 12 && progress.getVisibility() == View.GONE);

        TextView title = (TextView) activity.findViewById(R.id.map_title);
        assertEquals("12 KADIKÖY - HAREM - SELİMİYE - ÜSKÜDAR", title.getText().toString());
        List<String> going = Arrays.asList("KADIKÖY", "HAREM", "SELİMİYE", "DOĞANCILAR", "ÜSKÜDAR");
        List<String> back = Arrays.asList("ÜSKÜDAR", "DOĞANCILAR", "SELİMİYE", "HAREM", "KADIKÖY");
        List<String> stops = new ArrayList<>();
        // Markers are listed in the order they were added: indices 0 to 9 are the stops, going
        // then back, and 10 and 11 are the buses.
        for (Marker marker : map.getMarkers().subList(0, 10))
            stops.add(marker.getTitle());
        assertEquals(concat(going, back), stops);
        assertEquals(R.drawable.departure_stop, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(R.drawable.return_stop, map.getMarkers().get(9).getIcon().getResourceId());

        // Polyline 0 follows the going stops and polyline 1 the return stops, which meet at
        // ÜSKÜDAR: point 4 of the first equals point 0 of the second.
        Polyline green = map.getPolylines().get(0), red = map.getPolylines().get(1);
        assertEquals(Color.rgb(14, 143, 57), green.getColor());
        assertEquals(Color.rgb(204, 52, 14), red.getColor());
        assertPoint(40.9917, 29.0244, green.getPoints().get(0)); // KADIKÖY
        assertPoint(41.0256, 29.0153, green.getPoints().get(4)); // ÜSKÜDAR
        assertPoint(41.0256, 29.0153, red.getPoints().get(0));
        assertEquals(5, red.getPoints().size());
        assertEquals(41.0105, map.getCameraTarget().latitude, 1e-4); // the going stops' centre

        Marker goingBus = map.getMarkers().get(10), returnBus = map.getMarkers().get(11);
        assertEquals("Yön: KADIKÖY - ÜSKÜDAR", goingBus.getTitle());
        assertEquals("Sonraki durak: SELİMİYE", goingBus.getSnippet());
        assertEquals(R.drawable.map_bus_gidis, goingBus.getIcon().getResourceId());
        assertPoint(41.0052, 29.0115, goingBus.getPosition());
        assertEquals("Yön: ÜSKÜDAR - KADIKÖY", returnBus.getTitle());
        assertEquals("Sonraki durak: HAREM", returnBus.getSnippet());
        assertEquals(R.drawable.map_bus_donus, returnBus.getIcon().getResourceId());

        // the user moves the map, then taps the title: all is loaded again, the camera stays
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.1, 29.1), 15));
        // The click empties the map before anything is fetched again, so the markers are already
        // gone when it returns.
        title.performClick();
        assertTrue(map.getMarkers().isEmpty());
        Screen.waitFor(() -> map.getMarkers().size() == 12 && progress.getVisibility() == View.GONE);
        assertEquals("Yön: KADIKÖY - ÜSKÜDAR", map.getMarkers().get(10).getTitle());
        // A delta of 0 means the reload must leave the camera exactly at the user's 41.1 rather
        // than re-centre it on the stops.
        assertEquals(41.1, map.getCameraTarget().latitude, 0);
    }

    /**
     * Builds a new list from the two inputs, leaving both unchanged, to give the expected
     * going-then-back stop order.
     */
    private static List<String> concat(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    /**
     * Both coordinates are compared to 1e-9, so the point must equal the data, not merely lie
     * close to it.
     */
    private static void assertPoint(double latitude, double longitude, LatLng point) {
        assertEquals(latitude, point.latitude, 1e-9);
        assertEquals(longitude, point.longitude, 1e-9);
    }
}
