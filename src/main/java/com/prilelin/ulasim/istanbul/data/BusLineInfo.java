package com.prilelin.ulasim.istanbul.data;

import java.util.ArrayList;

/**
 * Stops of one bus line, split by direction. Getters hand out the stored lists themselves, so
 * changes made through them stay here. Setters keep the caller's list.
 */
public class BusLineInfo {

	private ArrayList<BusStop> departureDirectionLines = new ArrayList<BusStop>();
	private ArrayList<BusStop> returnDirectionLines = new ArrayList<BusStop>();
	
	public ArrayList<BusStop> getDepartureDirectionLines() {
		return departureDirectionLines;
	}
	public void setDepartureDirectionLines(
			ArrayList<BusStop> departureDirectionLines) {
		this.departureDirectionLines = departureDirectionLines;
	}
	
	public ArrayList<BusStop> getReturnDirectionLines() {
		return returnDirectionLines;
	}
	public void setReturnDirectionLines(ArrayList<BusStop> returnDirectionLines) {
		this.returnDirectionLines = returnDirectionLines;
	}
	
	
	
}
