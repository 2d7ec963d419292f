/*
 * Finds the bus stops near the device and hands them, nearest first, to a GPSServiceListener.
 * activateLocationProviders registers for network and GPS updates and seeds the search with the
 * better of the two last known fixes. Every fix goes through updateLocation, which filters out
 * minor or worse updates and then searches busStopList within a radius. setAllBusStops and
 * setGPSServiceListener must be called before fixes arrive: without the stop list each fix only
 * shows a toast, and without a listener the search result has no receiver.
 * deactivateLocationProviders stops updates and forces the next fix to be processed.
 */
package com.prilelin.ulasim.istanbul;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.prilelin.ulasim.istanbul.data.BusStop;
import com.prilelin.ulasim.istanbul.data.LocationUtil;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

public class GPSService
{
	private GPSServiceListener gpsServiceListener;
	
	private ArrayList<BusStop> busStopList;
	
	private LocationManager locationManager;
	private MyLocationListener locationListener;
	
	private Context context;
	
	/**
	 * lastLocation is the most recent fix that passed the first check, and activeLocation is the
	 * fix the last stop search used.
	 */
	private Location lastLocation = null;
	private Location activeLocation = null;
	private boolean hardLocation = true; //forces the next location to be processed
	
	
	public GPSService(Context context, LocationManager locationManager)
	{
		this.context = context;
		this.locationManager = locationManager;
		
		locationListener = new MyLocationListener();
	}
	
	public void setGPSServiceListener(GPSServiceListener gpsServiceListener)
	{
		this.gpsServiceListener = gpsServiceListener;
	}
	
	public void setAllBusStops(ArrayList<BusStop> busStopList)
	{
		this.busStopList = busStopList;
	}
	
	
	public void activateLocationProviders()
	{
		if (locationManager != null)
		{
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				// A minimum time and distance of 0 ask for every update, and all filtering happens
				// in updateLocation.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
						0, locationListener);
			}
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
						locationListener);
			}
			
			// Whichever last known fix LocationUtil.isBetterLocation favours is used at once, so
			// the list appears before a new fix arrives. A null fix here leads to the no-GPS
			// toast.
			if(LocationUtil.isBetterLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER), 
					locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)))//compare of last locations
			{
				updateLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));//gps
			}
			else
			{
				updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));//network
			}
		}
	}
	
	
	public void deactivateLocationProviders()
	{
		if (locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
		}
		// Reset so that, after the next activation, the first fix runs a search even when it is
		// close to the old one.
		hardLocation = true;
	}
	
	
	// Location Listener has 4 methods
	private class MyLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location loc)
		{
			updateLocation(loc);
		}
		
		@Override
		public void onProviderDisabled(String provider)
		{
			// Shows a short toast naming the provider that changed state.
			Toast.makeText(context.getApplicationContext(),
					provider + " kapatıldı.", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onProviderEnabled(String provider)
		{
			Toast.makeText(context.getApplicationContext(),
					provider + " etkinleştirildi.", Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	}// end of locationListener class
	
	
	// update location method for new locations
	private void updateLocation(Location newLocation)
	{
		if(busStopList != null && newLocation != null)
		{
			// After the first processed fix, an update is skipped when LocationUtil.isBetterLocation holds
			// against the last fix, or when it is within 15 m of the fix last used for the search.
			if (lastLocation != null && activeLocation != null && !hardLocation)
			{
				if(LocationUtil.isBetterLocation(this.lastLocation, newLocation))//compare of last locations
				{
					return;
				}
				
				// Updated before the distance check, so the next fix is compared against this one
				// even if this one triggers no search.
				this.lastLocation = newLocation;
				
				if(LocationUtil.isBetterLocation(activeLocation, lastLocation) || activeLocation.distanceTo(lastLocation) < 15)
				{
					return;
				}
			}
			
			hardLocation = false;
			lastLocation = newLocation;
			activeLocation = newLocation;
			
			//getting busstops near nearby
			SortedMap<Float, BusStop> stopsByDistance = new TreeMap<Float, BusStop>();
			
			// One Location object is reused for every stop to avoid an allocation per stop. The
			// provider string is only a label.
			Location stopLocation = new Location("0,0");
			
			//650 meters plus a fifth of the location accuracy
			float maxDistance = 500 + 150 + newLocation.getAccuracy() / 5;
			
			for(BusStop busStop : busStopList) // compare
			{
				stopLocation.setLatitude(busStop.getLatitude());
				stopLocation.setLongitude(busStop.getLongitude());
				
				float distance = newLocation.distanceTo(stopLocation);
				
				if (distance < maxDistance)
				{
					stopsByDistance.put(distance, busStop);//key = distance
				}
			}
			
			// The list may be empty when no stop lies inside the radius.
			gpsServiceListener.nearbyBusStopsDetected(new ArrayList<BusStop>(stopsByDistance.values()));
		}
		else
		{
			// Reached when the stop list has not been set yet or the fix is null.
			String toastString = context.getResources().getString(R.string.nogpsinfotoastmessage);
			Toast.makeText(context.getApplicationContext(), toastString, Toast.LENGTH_LONG).show();
		}
	}//end of updateLocation
}
