/*
 * Fetches timetable pages over HTTP for bus lines, bus stops, ferry lines and train lines, with
 * each static method building its own client and request and returning a string. The two bus
 * methods send a fixed browser user agent and decode the reply as ISO-8859-9. They then scan it
 * for an image path under /temp and return either that image address or, if none is found, the
 * address they requested. The ferry method cuts matching divs out of the page with Jsoup, and the
 * train method returns the whole page. No state is shared between calls, and the style and scripts
 * strings are fixed HTML fragments.
 */
package com.prilelin.ulasim.istanbul.webservice;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class IettMobilWeb {

	public static String style="<style type=\"text/css\"> "
			+"#loading {"
			+"\t\tbackground:#000 url(http://opengraphicdesign.com/wp-content/uploads/2009/01/loader64.gif) no-repeat center center;"
			+"\t\theight: 64px;"
			+"\t\twidth: 64px;"
			+"\t\tposition: fixed;"
			+"\t\tleft: 50%;"
			+"\t\ttop: 50%;"
			+"\t\tmargin: -25px 0 0 -25px;"
			+"\t\tz-index: 1000;"
			+"} </style>";
	
	public static String scripts="<script type='text/javascript' src='http://ajax.googleapis.com/ajax/libs/jquery/1.7.0/jquery.min.js?ver=1.7.0'></script><script> jQuery(window).load(function(){jQuery('#loading').fadeOut(3000);});</script>";
	
	
	public static String getOtobusSaatleri(String hat) throws Exception
	{
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22");
	    // The line name gets an underscore appended before encoding, so 15F is sent as 15F_.
	    HttpGet httpGet = new HttpGet("http://mobil.iett.gov.tr/tr/mobil/hatarama/hatsaatleri/"+URLEncoder.encode(hat+"_","UTF-8"));
	    httpGet.addHeader("Referer", "http://harita.iett.gov.tr/");
		  
		System.out.println("http post : "+httpGet.getURI());
		HttpResponse response = httpclient.execute(httpGet);
		String data = EntityUtils.toString(response.getEntity(),"ISO-8859-9");
		
		// Only the first match counts: for src="/temp/a.png", group 1 is "/a.png" and the result
		// is the site host plus /temp/a.png.
		Pattern pattern = Pattern.compile("src=\"\\/temp([^\"]*)\"");
		Matcher matcher = pattern.matcher(data);
		
		if(matcher.find())
			return "http://mobil.iett.gov.tr/temp"+matcher.group(1);
		else
			return httpGet.getURI().toString();
	}
	
	
	public static String getBusStopTimeList(String lineName, String stopDescription, String direction) throws Exception
	{
		HttpClient httpclient = new DefaultHttpClient();
	    httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22");
	    // Only the line name is URL-encoded; direction and stopDescription are appended as given.
	    HttpGet httpGet = new HttpGet("http://mobil.iett.gov.tr/tr/mobil/hatarama/hatgecissaatleri/"
	    		+URLEncoder.encode(lineName+"_","UTF-8")+"/"+direction+"/&durak="+stopDescription);
	   
		System.out.println("http post : "+httpGet.getURI());
		HttpResponse resp = httpclient.execute(httpGet);
		  
		String data = EntityUtils.toString(resp.getEntity(),"ISO-8859-9");
		
		Pattern pattern = Pattern.compile("src=\"\\/temp([^\"]*)\"");
		Matcher matcher = pattern.matcher(data);
		
		if(matcher.find())
			return "http://mobil.iett.gov.tr/temp"+matcher.group(1);
		else
			return httpGet.getURI().toString();
	}
	
	public static String getFerryLineTimeTable(String url) throws Exception
	{
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		
		HttpResponse resp = client.execute(get);
		String content = EntityUtils.toString(resp.getEntity());
	
		// A null body ends in a bare Exception, while an empty body still goes on to the parser.
		if(content == null)
			throw new Exception();
			
		Document doc = Jsoup.parse(content);
		// Returns the outer HTML of the matching divs joined together.
		Elements ele = doc.select("div.subcontentyazialanorta");
		
		return ele.toString();
	}
	
	public static String getTrainLineTimeTable(String url) throws Exception
	{
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		
		HttpResponse resp = client.execute(get);
		String content = EntityUtils.toString(resp.getEntity(),"ISO-8859-9");
		
		// Unlike the ferry method, a null body is replaced by a fixed message instead of throwing.
		if(content == null)
			content = "Bilgiler yüklenemedi. ";
			
		return content;
	}
	
}
