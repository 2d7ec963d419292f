/*
 * Shows one bus line on a Google map: its stops in both directions as markers joined by green and
 * red polylines, plus live bus positions read as JSON from a web service. The line code and id
 * arrive as intent extras. onCreate sets up the map, the banner ad and a title tap handler, and
 * each onResume calls fillMap. fillMap clears the map and does the loading on a worker thread:
 * stops and line details come from DataHandler, then bus positions come from the service. Every
 * change to the map or the views is posted back to the UI thread with runOnUiThread.
 */
package com.prilelin.ulasim.istanbul;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.prilelin.ulasim.istanbul.data.BusLine;
import com.prilelin.ulasim.istanbul.data.BusLineInfo;
import com.prilelin.ulasim.istanbul.data.BusLocation;
import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.DataHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class MapsActivity extends FragmentActivity implements
	GoogleMap.OnMarkerClickListener {

    /**
     * Intent extra keys read in onCreate: the line code goes into the location URL and serves as
     * the fallback title, and the numeric line id goes to DataHandler.
     */
    public static final String KEY_LINE_CODE = "lineCode";
    public static final String KEY_LINE_ID = "lineId";
    private GoogleMap map;
    /**
     * Default camera centre, shown at zoom 12 until the stops of the line give a better centre.
     */
    private final LatLng istanbul = new LatLng(41.016666, 28.966666);
    private View progressLayout;
    private AdView mAdView;

    private String lineCode;

    /**
     * The URL-encoded line code is appended to this base to fetch the current bus positions of the
     * line.
     */
    private final String baseUrl = "http://203.0.113.10:8080/MOBIETWS/rest/iettws/hatDuraklari/";
    /**
     * Colour of the departure polyline; the red below is used for the return direction.
     */
    private int green = Color.rgb(14, 143, 57);
    private int red = Color.rgb(204, 52, 14);
    private TextView titleView;
    private DataHandler dataHandler;
    private int lineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.map_activity);

	dataHandler = new DataHandler(this);
	lineCode = getIntent().getExtras().getString(KEY_LINE_CODE);
	// Defaults to -1 when the extra is absent.
	lineId = getIntent().getIntExtra(KEY_LINE_ID, -1);

	titleView = (TextView) findViewById(R.id.map_title);
	SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
		.findFragmentById(R.id.map);
	map = mapFrag.getMap();
	map.setOnMarkerClickListener(this);
	map.getUiSettings().setMyLocationButtonEnabled(false);
	progressLayout = findViewById(R.id.map_progress_layout);

	// Centres the camera on the city first, so the map is usable while data loads.
	map.moveCamera(CameraUpdateFactory.newLatLngZoom(istanbul, 12));


	map.setMyLocationEnabled(true);

	// Advertisement

	mAdView = (AdView) findViewById(R.id.adView_map);
	AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

	// A location is attached to the ad request only when one is known and is not exactly (0, 0),
	// which is treated as having no fix.
	if (MainActivity.lastKnownLocation != null
		&& (MainActivity.lastKnownLocation.getLatitude() != 0.0 || MainActivity.lastKnownLocation
			.getLongitude() != 0.0)) {
	    adRequestBuilder.setLocation(MainActivity.lastKnownLocation);
	}
	final AdRequest adRequest = adRequestBuilder.build();
	// Load ads into Banner Ads
	mAdView.loadAd(adRequest);

	// The banner becomes visible only once an ad has loaded.
	mAdView.setAdListener(new AdListener() {
	    //To make advertisement visible when it's ready
	    @Override
	    public void onAdLoaded() {

	        super.onAdLoaded();
	        mAdView.setVisibility(View.VISIBLE);
	    }
	});
	// Tapping the title reloads the data with refresh set, so the camera stays where the user left
	// it.
	findViewById(R.id.map_title).setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		fillMap(true);
	    }
	});
    }

    @Override
    protected void onResume() {
	// Runs on every resume, including the first display after onCreate, so the markers are rebuilt
	// each time.
	fillMap(false);
	mAdView.resume();
	super.onResume();
    }

    @Override
    protected void onDestroy() {

	mAdView.destroy();
	super.onDestroy();
    }

    @Override
    protected void onPause() {

	mAdView.pause();
	super.onPause();
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
	marker.showInfoWindow();
	
	// Returning false lets the map also run its default marker handling after the info window is
	// opened.
	return false;
    }

    private void fillMap(final boolean refresh) {
	// The clear runs on the calling UI thread before the worker starts, so old markers and lines
	// are gone before new ones arrive.
	map.clear();
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		    showProgress();
		    ObjectMapper mapper = new ObjectMapper();
		    // Unknown JSON properties are ignored, so extra fields from the service do not make
		    // the mapping fail.
		    mapper.configure(
			    DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
			    false);
		    BusLineInfo info;
		    try {
			info = dataHandler.getBusStopList(new BusLine(lineId));
			BusLine busLine = dataHandler.getBusLine(lineId);
			// Stops are drawn only when at least one direction has stops.
			if (info != null
				&& (info.getDepartureDirectionStops().size() > 0 || info
					.getReturnDirectionStops().size() > 0)) {
			    showStopsOnMap(info, busLine, refresh);
			}
			URL url = new URL(baseUrl
				+ URLEncoder.encode(lineCode, "UTF-8"));
			// Jackson opens the URL itself, so the HTTP request runs on this worker thread.
			List<BusLocation> busLocations = mapper
				.readValue(
					url,
					new TypeReference<List<BusLocation>>() {
					});
			if (busLocations != null && busLocations.size() > 0)
			    showLocationsOnMap((ArrayList<BusLocation>) busLocations);
		    } catch (JsonParseException e) {
			e.printStackTrace();
		    } catch (JsonMappingException e) {
			e.printStackTrace();
		    } catch (IOException e) {
			e.printStackTrace();
		    }
		    dismissProgress();
	    }
	}).start();
    }

    protected void showStopsOnMap(final BusLineInfo info, final BusLine busLine,
	    final boolean refresh) {
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		ArrayList<BusStop> goingWayStops = info
			.getDepartureDirectionStops();
		ArrayList<BusStop> returnWayStops = info
			.getReturnDirectionStops();
		// The title uses the line's name and description, or the raw line code when no line was
		// found for the id.
		if (busLine != null) {
		    titleView.setText(busLine.getName() + " " + busLine.getDescription());
		} else {
		    titleView.setText(lineCode);
		}
		// Averages the departure stops' coordinates to centre the camera, skipping stops with a 0
		// coordinate. Any exception here only skips the camera move; the markers below are still drawn.
		double avgLongitude = 0;
		double avgLatitude = 0;
		int count = 0;
		try {
		    for (BusStop bs : goingWayStops) {
			if (bs.getLongitude() != 0
				&& bs.getLatitude() != 0) {
			    avgLongitude += bs.getLongitude();
			    avgLatitude += bs.getLatitude();
			    count++;
			}
		    }
		    // Example: stops at (41.0, 29.0) and (41.2, 29.2) give count 2 and an average of
		    // (41.1, 29.1).
		    avgLongitude = avgLongitude / count;
		    avgLatitude = avgLatitude / count;
		    // The camera moves only on a normal load and not on a title tap refresh, which keeps
		    // the user's current view.
		    if (avgLongitude != 0 && avgLatitude != 0 && !refresh) {
			LatLng loc = new LatLng(avgLatitude, avgLongitude);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc,
				12));
		    }
		} catch (Exception e) {
		}
		// Departure stops are joined in list order by a 7 px green line; a stop with either
		// coordinate at 0 gets neither a point nor a marker.
		PolylineOptions polylineOptionsGoing = new PolylineOptions();
		polylineOptionsGoing.width(7);
		polylineOptionsGoing.color(green);
		for (BusStop stop : goingWayStops) {
		    if (stop.getLongitude() != 0 && stop.getLatitude() != 0) {
			LatLng point = new LatLng(stop.getLatitude(),
				stop.getLongitude());
			polylineOptionsGoing.add(point);
			map.addMarker(new MarkerOptions().position(point)
				.title(stop.getName())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.departure_stop)));
		    }
		}
		map.addPolyline(polylineOptionsGoing);
		// The return direction is built the same way, in red and with its own stop icon.
		PolylineOptions polylineOptionsReturn = new PolylineOptions();
		polylineOptionsReturn.width(7);
		polylineOptionsReturn.color(red);
		for (BusStop stop : returnWayStops) {
		    if (stop.getLongitude() != 0 && stop.getLatitude() != 0) {
			LatLng point = new LatLng(stop.getLatitude(),
				stop.getLongitude());
			polylineOptionsReturn.add(point);
			map.addMarker(new MarkerOptions().position(point)
				.title(stop.getName())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.return_stop)));
		    }
		}
		map.addPolyline(polylineOptionsReturn);
	    }
	});
    }

    protected void showLocationsOnMap(final ArrayList<BusLocation> busLocations) {
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		for (BusLocation busLocation : busLocations) {
		    int iconId = -1;
		    // Uses the gidis icon when getHatad starts with the first three characters of getYon,
		    // and the donus icon otherwise. substring needs getYon to have at least three
		    // characters.
		    if (busLocation.getHatad().startsWith(
			    busLocation.getYon().substring(0, 3))) {
			iconId = R.drawable.map_bus_gidis;
		    } else {
			iconId = R.drawable.map_bus_donus;
		    }
		    // getEnlem is used as latitude and getBoylam as longitude. The title shows the
		    // direction and the snippet shows the next stop.
		    map.addMarker(new MarkerOptions()
			    .position(
				    new LatLng(busLocation.getEnlem(),
					    busLocation.getBoylam()))
			    .title(getResources().getString(
				    R.string.bus_direction)
				    + " " + busLocation.getYon())
			    .snippet(
				    getResources().getString(R.string.next_stop)
					    + " " + busLocation.getVarisdurak())
			    .icon(BitmapDescriptorFactory.fromResource(iconId)));
		}
	    }
	});
    }

    /**
     * Called from the worker thread, so the visibility change is posted to the UI thread.
     */
    private void showProgress() {
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		progressLayout.setVisibility(View.VISIBLE);
	    }
	});
    }

    private void dismissProgress() {
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		progressLayout.setVisibility(View.GONE);
	    }
	});
    }


    @Override
    public void onBackPressed() {
      super.onBackPressed();
      finish();
    }
    @Override
    public void onStart() {
	super.onStart();
	// Analytics tracking of this screen starts in onStart and stops in onStop.
	EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
	super.onStop();
	EasyTracker.getInstance().activityStop(this);
    }
}
