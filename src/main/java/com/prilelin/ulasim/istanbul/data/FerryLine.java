/*
 * Ferry line whose name is split on " - " into start and end stop, which fails if the separator is
 * absent; it keeps a timetable URL and searches by name only.
 */
package com.prilelin.ulasim.istanbul.data;

public class FerryLine extends Line {

	private String tableUrl;
	public FerryLine(String name, String duration,String tableUrl,int id){
		super.setName(name);
		this.duration = duration;
		this.time1 = "20";
		this.time2 = "10";
		String[] temp = name.split(" - "); 
		this.startStop = temp[0];
		this.endStop = temp[1];
		this.tableUrl = tableUrl;
		setSearchPattern(name);
		this.id = id;
	}
	public FerryLine(){}
	
	public String getTableUrl() {
		return tableUrl;
	}
	public void setTableUrl(String tableUrl) {
		this.tableUrl = tableUrl;
	}
	

}
