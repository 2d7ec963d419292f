/*
 * Holds one train line's timetable, kept as two JSON texts, one for the going way and one for the
 * return way, and turns them into an HTML table of passing times at a chosen stop. LoadTrainData
 * must run before the stop lists or getTimeTable are used. It fills two ordered station-to-minutes
 * maps and two lists of departure times. getTrainGoingWayStops and getTrainReturnWayStops expose
 * the station names in JSON order. getTimeTable picks a stop by its index in that order and adds
 * the stop's minutes to every departure time.
 */
package com.prilelin.ulasim.istanbul.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainLine extends Line {
	/**
	 * goingWayData and returnWayData are JSON objects. Each needs a "stations" array whose first
	 * element is an array of objects with "name" and "travelTime", and a "travelTimes" array of
	 * objects with "travelAt". updatedTime is only stored and returned.
	 */
	public String goingWayData,returnWayData,updatedTime;
	/**
	 * LinkedHashMap keeps stations in JSON order, so list indexes match this order. A repeated
	 * station name keeps its first position but takes the later travelTime, so the stop list is
	 * shorter than the JSON array.
	 */
	public LinkedHashMap<String, Integer> trainBackWayList;
	public ArrayList<String>  trainBackWayTimeList;
	public LinkedHashMap<String, Integer> trainGoingWayList;
	public ArrayList<String>  trainGoingWayTimeList;
	
	/**
	 * Only stores the raw JSON. Nothing is parsed until LoadTrainData is called.
	 */
	public TrainLine(final int id, final String name,final String firstStation,final String lastStation,final String duration,final String goingWayData,final String returnWayData,final String updatedTime){
		this.id = id;
		super.setName(name);
		this.startStop = firstStation;
		this.endStop = lastStation;
		this.duration = duration;
		this.goingWayData = goingWayData;
		this.returnWayData = returnWayData;
		this.updatedTime = updatedTime;
	}
	
	public TrainLine(){
		
	}
	
	/**
	 * The name must contain " - ". For example, "A - B" gives startStop "A" and endStop "B". A
	 * name without the separator throws ArrayIndexOutOfBoundsException at temp[1].
	 */
	public TrainLine(final String name, final String duration,final int id) {
		this.id = id;
		super.setName(name);
		this.duration = duration;
		this.time1 = "20";
		this.time2 = "10";
		String[] temp = name.split(" - ");
		this.startStop = temp[0];
		this.endStop = temp[1];		
	}

	/**
	 * Each call replaces all four collections, so calling it again does not add duplicates.
	 * Parsing runs in a fixed order: going times, going stations, return stations, return times.
	 * Any error stops it there, and the error is only printed. For example, if returnWayData is
	 * malformed, the going-way data stays loaded and both return collections stay empty.
	 */
	public void LoadTrainData(){
		trainBackWayList = new LinkedHashMap<String,Integer>();
		trainBackWayTimeList = new ArrayList<String>();
		trainGoingWayList = new LinkedHashMap<String,Integer>();
		trainGoingWayTimeList  =new ArrayList<String>();
		
		try{
        	JSONObject goingWayJson = new JSONObject(this.goingWayData);
        	JSONArray jsonArray = goingWayJson.getJSONArray("travelTimes");
        	JSONObject jdata;
        	int i;
        	for (i = 0; i < jsonArray.length() ; i++) {
        		 jdata = jsonArray.getJSONObject(i);
                 trainGoingWayTimeList.add(jdata.getString("travelAt"));
        	}            	

        	// Only the first inner array of "stations" is read. Any further arrays are ignored.
        	jsonArray = goingWayJson.getJSONArray("stations").getJSONArray(0);
        	for (i = 0; i < jsonArray.length() ; i++) {
                jdata = jsonArray.getJSONObject(i);
                trainGoingWayList.put(jdata.getString("name"), jdata.getInt("travelTime"));
        	}  
        	
        	JSONObject returnWayJson = new JSONObject(this.returnWayData);
        	jsonArray = returnWayJson.getJSONArray("stations").getJSONArray(0);
        	for (i = 0; i < jsonArray.length() ; i++) {
                jdata = jsonArray.getJSONObject(i);
                trainBackWayList.put(jdata.getString("name"), jdata.getInt("travelTime"));
        	}  
        	jsonArray = returnWayJson.getJSONArray("travelTimes");
        	for (i = 0; i < jsonArray.length() ; i++) {
        		jdata = jsonArray.getJSONObject(i);
                trainBackWayTimeList.add(jdata.getString("travelAt"));
        	}
        	
		}catch(Exception exception){
			System.out.println("Exception ::" + exception);
		}		
	}	
	
	/**
	 * Returns a new list of keys in map order. Before LoadTrainData has run, the list is empty
	 * rather than null.
	 */
	public ArrayList<String> getTrainReturnWayStops(){
		ArrayList<String> trainList = new ArrayList<String>();
		if(trainBackWayList!=null){
	        Iterator<String> iter = trainBackWayList.keySet().iterator();
	        
	        while(iter.hasNext()){ 
				String key = iter.next();
				trainList.add(key);
			}
		}
		return trainList;
	}
	
	public ArrayList<String> getTrainGoingWayStops(){
		ArrayList<String> trainList = new ArrayList<String>();
		if(trainGoingWayList!=null){
	        Iterator<String> iter = trainGoingWayList.keySet().iterator();
	        
	        while(iter.hasNext()){ 
	        	String key = iter.next(); 
				trainList.add(key);
			}
		}
		return trainList;
	}

	/**
	 * index is a position in the stop list for the chosen direction, and true selects the going
	 * way. If LoadTrainData has not run, the list is empty and stopList.get(index) throws
	 * IndexOutOfBoundsException. An out-of-range index throws the same way.
	 */
	public String getTimeTable(final int index,boolean direction){
		String html = "<style type=\"text/css\">" +
				"#table-3 {"	+
				"\tborder: 1px solid #DFDFDF;"	+
				"\tbackground-color: #F9F9F9;"	+
				"\twidth: 100%;"	+
				"\t-moz-border-radius: 3px;"	+
				"\t-webkit-border-radius: 3px;"	+
				"\tborder-radius: 3px;"	+
				"\tfont-family: Arial,\"Bitstream Vera Sans\",Helvetica,Verdana,sans-serif;"	+
				"\tcolor: #333;"	+
				"} #table-3 td, #table-3 th { border-top-color: white;"	+
				"\tborder-bottom: 1px solid #DFDFDF;"	+
				"\tcolor: #555;"	+
				"}#table-3 th {"	+
				"\ttext-shadow: rgba(255, 255, 255, 0.796875) 0px 2px 0px;"	+
				"\tfont-family: Georgia,\"Times New Roman\",\"Bitstream Charter\",Times,serif;"	+
				"\tfont-weight: normal;"	+
				"\tpadding: 7px 7px 8px;"	+
				"\ttext-align: center;"	+
				"\tline-height: 1.3em;"	+
				"\tfont-size: 26px;"	+
				"}#table-3 td {"	+
				"\tfont-size: 22px;"	+
				"\ttext-align: center; padding: 4px 7px 2px;"	+
				"\tvertical-align: top;"	+
				"}"	+
				"</style>";
		
		// Parse and format share one formatter and its default time zone, so the zone offset
		// cancels out and only the added minutes change the shown time.
		SimpleDateFormat simpleDate =  new SimpleDateFormat("HH:mm");
		int timetoAdd = 0;
		ArrayList<String> baseTimeList = null;
		String directionTitle = "";
		ArrayList<String> stopList;
		if(direction){
			stopList = getTrainGoingWayStops();
			timetoAdd = trainGoingWayList.get(stopList.get(index));
			baseTimeList = trainGoingWayTimeList;
			directionTitle = startStop + " - " + endStop + " Y\u00f6n\u00fcnde "; 
		}else{
			stopList = getTrainReturnWayStops();
        	timetoAdd = trainBackWayList.get(stopList.get(index));
        	baseTimeList = trainBackWayTimeList;
        	directionTitle = endStop + " - " + startStop + " Y\u00f6n\u00fcnde "; 
		}
		// The header joins the direction title, the stop name and a fixed Turkish label in one th
		// cell.
		html += String.format("<table id=\"table-3\"><tr><th>%s</th></tr>", directionTitle + stopList.get(index) + " Ge\u00e7i\u015f Saatleri ");		
		
		for(String time :baseTimeList)
		{			
			Date passTime = null;
			 try {
				// Each start time is parsed as "HH:mm" and shifted by timetoAdd minutes. For
				// example, "07:45" with 12 gives "07:57". The time only wraps at midnight: "23:50"
				// with 15 shows "00:05". A time that does not parse gets no row.
				Long passMillis = simpleDate.parse(time).getTime()+ (timetoAdd*60*1000);
				passTime = new Date(passMillis);
				html +=  String.format("<tr><td>%s</td></tr>",simpleDate.format(passTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}				
		}
		html +=  "</table>";	
	   return html;
	}	
	
	public String getGoingWayData() {
		return goingWayData;
	}
	public void setGoingWayData(String goingWayData) {
		this.goingWayData = goingWayData;
	}
	public String getReturnWayData() {
		return returnWayData;
	}
	public void setReturnWayData(String returnWayData) {
		this.returnWayData = returnWayData;
	}
	public String getUpdatedTime() {
		return updatedTime;
	}
	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}
}
