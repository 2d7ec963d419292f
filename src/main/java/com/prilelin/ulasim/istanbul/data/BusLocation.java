/*
 * Holds one bus position reading: two doubles, enlem and boylam, and five strings, hatkodu, hatad,
 * yon, kaltigidurak and varisdurak, each with a plain getter and setter. toString lists all seven
 * fields in declaration order. Nothing is validated or derived, and every field stays 0 or null
 * until set.
 */
package com.prilelin.ulasim.istanbul.data;

public class BusLocation {


	private double enlem;
	private double boylam;
	private String hatkodu;
	private String hatad;
	private String yon;
	private String kaltigidurak;
	private String varisdurak;

	public double getEnlem() {
		return enlem;
	}

	public void setEnlem(double enlem) {
		this.enlem = enlem;
	}

	public double getBoylam() {
		return boylam;
	}

	public void setBoylam(double boylam) {
		this.boylam = boylam;
	}

	public String getHatkodu() {
		return hatkodu;
	}

	public void setHatkodu(String hatkodu) {
		this.hatkodu = hatkodu;
	}

	public String getHatad() {
		return hatad;
	}

	public void setHatad(String hatad) {
		this.hatad = hatad;
	}

	public String getYon() {
		return yon;
	}

	public void setYon(String yon) {
		this.yon = yon;
	}

	public String getKaltigidurak() {
		return kaltigidurak;
	}

	public void setKaltigidurak(String kaltigidurak) {
		this.kaltigidurak = kaltigidurak;
	}

	public String getVarisdurak() {
		return varisdurak;
	}

	public void setVarisdurak(String varisdurak) {
		this.varisdurak = varisdurak;
	}

	@Override
	public String toString() {
		return "BusLocation [enlem=" + enlem + ", boylam=" + boylam
				+ ", hatkodu=" + hatkodu + ", hatad=" + hatad + ", yon=" + yon
				+ ", kaltigidurak=" + kaltigidurak + ", varisdurak="
				+ varisdurak + "]";
	}

}
