/*
 * Holds one bus line's stops as two lists, one per direction, as returned by the database lookup
 * by line id; getters hand out the live lists and setters replace the list objects themselves.
 */
package com.prilelin.ulasim.istanbul.data;

import java.util.ArrayList;

public class BusLineInfo {

	private ArrayList<BusStop> departureDirectionStops = new ArrayList<BusStop>();
	private ArrayList<BusStop> returnDirectionStops = new ArrayList<BusStop>();
	
	public ArrayList<BusStop> getDepartureDirectionStops() {
		return departureDirectionStops;
	}
	public void setDepartureDirectionStops(
			ArrayList<BusStop> departureDirectionStops) {
		this.departureDirectionStops = departureDirectionStops;
	}
	
	public ArrayList<BusStop> getReturnDirectionStops() {
		return returnDirectionStops;
	}
	public void setReturnDirectionStops(ArrayList<BusStop> returnDirectionStops) {
		this.returnDirectionStops = returnDirectionStops;
	}
	
	
	
}
