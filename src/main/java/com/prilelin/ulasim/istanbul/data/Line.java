/*
 * Shared base for bus, ferry and train lines; both constructors only pass on to DataItem, and
 * every setter stores its value as given.
 */
package com.prilelin.ulasim.istanbul.data;

/**
 * Common part of bus, ferry and train lines: the two end stops, the trip duration in minutes and
 * the line type. Subclasses set the protected fields directly.
 */
public abstract class Line extends DataItem {

	/**
	 * time1, time2 and direction have no accessors here, so only subclasses and classes in this
	 * package read or write them.
	 */
	protected String time1;
	protected String time2;
	protected String duration;
	protected String startStop;
	protected String endStop;
	protected boolean direction;
	private String lineType;

	public Line() {
	}

	public Line(int id) {
		super(id);
	}

	public String getStartStop() {
		return startStop;
	}
	public void setStartStop(String startStop) {
		this.startStop = startStop;
	}
	public String getEndStop() {
		return endStop;
	}
	public void setEndStop(String endStop) {
		this.endStop = endStop;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getLineType() {
		return lineType;
	}
	public void setLineType(String lineType) {
		this.lineType = lineType;
	}

}
