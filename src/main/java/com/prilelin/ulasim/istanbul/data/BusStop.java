/*
 * Stop record on top of DataItem: coordinates, district and direction are stored exactly as given,
 * with no range check on latitude or longitude.
 */
package com.prilelin.ulasim.istanbul.data;

/**
 * A bus stop with its coordinates and district. The description holds the stop code. direction is
 * "G" (going) or "D" (return) once a line's stop list has tagged it, and null otherwise.
 */
public class BusStop extends DataItem {

	private double latitude;
	private double longitude;
	private String district;
	private String direction;

	/**
	 * Leaves both coordinates at 0.0, and district and direction null, until the setters run.
	 */
	public BusStop() {
	}

	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getDirection() {
		return direction;
	}
	public void setDirection(String direction) {
		this.direction = direction;
	}

}
