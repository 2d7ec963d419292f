package com.prilelin.ulasim.istanbul;

import com.prilelin.ulasim.istanbul.data.BusStop;

import java.util.ArrayList;

/**
 * Receives the stops within range, nearest first. The list may be empty.
 */
public interface GPSServiceListener
{
	//when a location provider detected nearby bus stops are detected
	//this method is called
	public void nearbyBusStopsDetected(ArrayList<BusStop> nearbyBusStopList);
}
