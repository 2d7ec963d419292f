/*
 * Bus line whose constructors all fix time1 and time2 to "25" and "12"; the four-argument form
 * also sets name, endpoints, duration and direction true, searching by name only.
 */
package com.prilelin.ulasim.istanbul.data;

public class BusLine extends Line {

	public BusLine(int id) {
		super(id);
		time1 = "25";
		time2 = "12";
	}
	
	public BusLine() {
		time1 = "25";
		time2 = "12";
	}
	
	public BusLine(String name, String startStop, String endStop, String duration) {
		super.setName(name);
		this.duration = duration;
		direction = true;
		this.startStop = startStop;
		this.endStop = endStop;
		time1 = "25";
		time2 = "12";
		setSearchPattern(name);
	}

}
