/*
 * Mutable record of one bus on the map, filled field by field through setters; it has no getters
 * and checks none of the values.
 */
package com.prilelin.ulasim.istanbul.data;

/**
 * One bus of a line on the map: its position, its direction (true going, false return) and the
 * line name.
 */
public class Bus {

	private double latitude;
	private double longitude;
	private boolean direction;
	private String busLine;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setDirection(boolean direction) {
		this.direction = direction;
	}
	public void setBusLine(String busLine) {
		this.busLine = busLine;
	}

}
