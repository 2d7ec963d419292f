/*
 * Collects live bus positions for one line from two XML feeds and returns them as Bus objects.
 * getOtobusList first normalizes the line name with hat, then calls refreshData to request the map
 * page for that line, then downloads the otog and otod feeds in that order. Items from the first
 * feed are marked with direction true and those from the second with false, and each item gets the
 * normalized line name. Network and parse errors are swallowed, so callers receive whatever items
 * were read: possibly an empty list, but never null.
 */
package com.prilelin.ulasim.istanbul.webservice;

import com.prilelin.ulasim.istanbul.data.Bus;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IettWebService 
{
	/**
	 * Pairs of strings: each even index is replaced by the string after it, so the length must
	 * stay even or hat reads past the end.
	 */
	private static final String replace[] = new String[]{ "\u00c7", "cx", "\u00dd", "ix", "\u00d0", "gx", "\u00d6", "ox", "\u00de", "sx", "\u00dc", "ux"}; 
	private static String hat(String hat)
	{
		for(int i = 0; i < replace.length; i+=2)
			hat = hat.replace(replace[i], replace[i+1]);
		
		return hat.toLowerCase(new Locale("tr"));
	}
	
	/**
	 * Fetches the map page with the line as the hat query parameter, encoded as ISO-8859-9. The
	 * body is read and discarded and any failure is ignored, so getOtobusList continues either
	 * way.
	 */
	private static void refreshData(String hat)
	{
	    HttpClient httpclient; 
	    List <NameValuePair> nameValuePairs;  
	    HttpGet httpget;
	    
	    
		httpclient = new DefaultHttpClient();
		nameValuePairs = new ArrayList <NameValuePair> (1); 
		nameValuePairs.add(new BasicNameValuePair("hat", hat));
		httpget = new HttpGet("http://harita.iett.gov.tr/?" + URLEncodedUtils.format(nameValuePairs, "ISO-8859-9"));	
		 
		try
		{
			httpget.addHeader("Referer", "harita.iett.gov.tr");
		    HttpResponse response = httpclient.execute(httpget);
		    EntityUtils.toString(response.getEntity(), "Utf-8");
		}catch(Exception e){}
	}
	
	public static ArrayList<Bus> getOtobusList(String line)
	{
		String hat = hat(line);
		refreshData(hat);
		
		
		ArrayList<Bus> busList = new ArrayList<Bus>();
		Bus bus;
		
	    DocumentBuilderFactory dbf;        
	    DocumentBuilder db;
		
	    InputSource inStream;      
	    
	     
	    Document doc;        
	    
	    Element itemElement;
		
	    HttpClient httpclient = new DefaultHttpClient();
	    List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair> (1); 
	    HttpEntity entity;
	    String xmlString;
	     
	    
		// The direction-true feed, whose file name is the normalized line followed by otog.xml.
		HttpGet httpget = new HttpGet("http://harita.iett.gov.tr/XML/"+hat+"otog.xml");	
		
		 
		try
		{
			nameValuePairs = new ArrayList <NameValuePair> (1); 
			nameValuePairs.add(new BasicNameValuePair("hat", hat));
			// The Referer carries the same hat query that refreshData sent.
			httpget.addHeader("Referer", "http://harita.iett.gov.tr/?" + URLEncodedUtils.format(nameValuePairs, "ISO-8859-9"));
		      
		    HttpResponse response = httpclient.execute(httpget);
		    entity = response.getEntity();
		     
		    xmlString = EntityUtils.toString(entity, "Utf-8");
		   
		    dbf = DocumentBuilderFactory.newInstance();
		    // Entity expansion, external entities and external DTD loading are switched off, so
		    // the parser reads only the downloaded text.
		    dbf.setExpandEntityReferences(false);
		    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    db = dbf.newDocumentBuilder();
		     
		    inStream = new InputSource();
		    inStream.setCharacterStream(new StringReader(xmlString));        
		    doc = db.parse(inStream);
		    
		    NodeList itemNodes = doc.getElementsByTagName("item");
		    		    
		     
		
		    // A failure inside one item skips only that item, while a failure before this loop
		    // drops the whole feed but keeps the list built so far.
		    for (int i = 0; i < itemNodes.getLength(); i++) 
			{
				try 
				{			           
					if (itemNodes.item(i).getNodeType() == Node.ELEMENT_NODE) 
			        {	 
						itemElement = (Element) itemNodes.item(i);
						bus = new Bus();
						// Reads the first text child of the first geo:lat element; a missing
						// element or a non-number throws, and the item is skipped.
						bus.setLatitude(Double.parseDouble(itemElement.getElementsByTagName("geo:lat").item(0).getChildNodes().item(0).getNodeValue()));
						bus.setLongitude(Double.parseDouble(itemElement.getElementsByTagName("geo:long").item(0).getChildNodes().item(0).getNodeValue()));
						bus.setDirection(true);
						bus.setBusLine(hat);
						busList.add(bus);
			        }
				}catch(Exception e3){}
			}
		}catch(Exception e){}
		
		
		
		
		// The second feed uses a fresh client and request, and its items are appended after those
		// of the first feed with direction false.
		httpclient = new DefaultHttpClient();
		
		 
		httpget = new HttpGet("http://harita.iett.gov.tr/XML/"+hat+"otod.xml");	
		
		try
		{
			nameValuePairs = new ArrayList <NameValuePair> (1); 
		    nameValuePairs.add(new BasicNameValuePair("hat", hat));
		    httpget.addHeader("Referer", "http://harita.iett.gov.tr/?" + URLEncodedUtils.format(nameValuePairs, "ISO-8859-9"));
		      
		    HttpResponse response = httpclient.execute(httpget);
		    entity = response.getEntity();
		     
		    xmlString = EntityUtils.toString(entity, "Utf-8");
		   
		    dbf = DocumentBuilderFactory.newInstance();
		    dbf.setExpandEntityReferences(false);
		    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    db = dbf.newDocumentBuilder();
		     
		    inStream = new InputSource();
		    inStream.setCharacterStream(new StringReader(xmlString));        
		    doc = db.parse(inStream);
		    
		    NodeList itemNodes = doc.getElementsByTagName("item");
		    		    
		     
		
		    for(int i = 0; i < itemNodes.getLength(); i++) 
			{
				try 
				{			           
					if (itemNodes.item(i).getNodeType() == Node.ELEMENT_NODE) 
			        {	 
						itemElement = (Element) itemNodes.item(i);
						bus = new Bus();
						bus.setLatitude(Double.parseDouble(itemElement.getElementsByTagName("geo:lat").item(0).getChildNodes().item(0).getNodeValue()));
						bus.setLongitude(Double.parseDouble(itemElement.getElementsByTagName("geo:long").item(0).getChildNodes().item(0).getNodeValue()));
						bus.setDirection(false);
						bus.setBusLine(hat);
						busList.add(bus);
			        }
				}catch(Exception e3){}
			}
		}catch(Exception e){}
		
		
		
		// The list holds all otog items first, followed by all otod items.
		return busList;
	}
}
