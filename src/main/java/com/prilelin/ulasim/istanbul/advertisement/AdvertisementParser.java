/*
 * Builds three lists of Android ads from a remote JSON feed: type 1 for lines, type 2 for stops
 * and type 3 for backgrounds. Image bytes are reused from the SQLite cache when possible. The
 * constructor loads the cache and then fetches and parses the feed, all on the calling thread, so
 * creating a parser performs network I/O. parse reads the response, parseJsonObject turns each
 * entry into an Advertisement, and loadImageAndAddToList attaches the image, stores new images and
 * sorts the ad by type. A failure at any stage leaves the lists partly filled or empty.
 */
package com.prilelin.ulasim.istanbul.advertisement;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementParser{
    // JSON Node names
    private static final String TAG_ADVERTISEMENTS = "advertisements";
    
    private static final String TAG_ID = "id";
    private static final String TAG_OS = "os";
    private static final String TAG_ORDER = "order";
    private static final String TAG_TYPE = "type";
    private static final String TAG_ADURL = "adUrl";
    private static final String TAG_IMAGEURL = "imageUrl";
    private static final String TAG_ENDDATE = "endDate";
    private static final String TAG_STARTDATE = "startDate";
    
	
    /**
     * These lists are filled during construction. The getters return these same list objects, not
     * copies.
     */
    private ArrayList<Advertisement> adListForLine = new ArrayList<Advertisement>();
    private ArrayList<Advertisement> adListForStop = new ArrayList<Advertisement>();
    private ArrayList<Advertisement> adListForBackground = new ArrayList<Advertisement>();
    
    
    /**
     * A snapshot of the cache taken in the constructor; ads stored later through dataHandler are
     * not added to it.
     */
    private ArrayList<Advertisement> adListFromDataBase = new ArrayList<Advertisement>();
    
    private AdvertisementDataHandler dataHandler;
    
    /**
     * Feed address passed to parse by the constructor.
     */
    private static final String advertisementUrl = "http://ads.example/";
    
    
    public AdvertisementParser(Context context){
	dataHandler = new AdvertisementDataHandler(context);
	// The cache must be loaded before parse runs, because loadImageAndAddToList looks ids up in this list.
	adListFromDataBase = dataHandler.getAllAdvertisement();
	parse(advertisementUrl);
    }
    
    /**
     * Returns the parsed JSON object, or null when the request, the read or the parse fails.
     */
    public JSONObject parse(String url) {

        InputStream is = null;
        String jsonContent = null;
        JSONObject jsonObject = null;
        
        // Making HTTP request
        try {
        	DefaultHttpClient httpClient = new DefaultHttpClient();
            // The feed is requested with an empty POST. Whatever body comes back, whatever the
            // status, is read and handed to the JSON parser.
            HttpPost httpPost = new HttpPost(url);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();          
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (ClientProtocolException e1) {
            e1.printStackTrace();
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }

        try {
            // If the request failed, is is still null and building the reader throws. The catch
            // below logs that, and jsonContent stays null so nothing is parsed.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline added back.
                sb.append(line + "\n");
            }
            is.close();
            jsonContent = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        // try parse the string to a JSON object
        try {
            if(jsonContent != null){
                jsonObject = new JSONObject(jsonContent);
                parseJsonObject(jsonObject);
         }
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        // return JSON object
        return jsonObject;
    }
       
    /**
     * Parse JSON data to advertisement objects and adds them to the ad lists.
     */
    private void parseJsonObject(JSONObject jsonObj){
	try {
	    
	    // A JSONException from any entry, such as a missing field, or a date that is not a number
	    // ends the loop. Ads already sorted stay in their lists and later entries are dropped.
	    JSONArray advertisements = jsonObj
			    .getJSONArray(TAG_ADVERTISEMENTS);
	    	for(int i=0; i < advertisements.length(); i++){
	            Advertisement advertisement = new Advertisement();
        		JSONObject adObject = advertisements.getJSONObject(i);
        		// Entries whose os is exactly "ios" are skipped; any other value, such as
        		// "android" or "IOS", is kept.
        		if(!"ios".equals(adObject.getString(TAG_OS))){
            		advertisement.setAdUrl(adObject.getString(TAG_ADURL));
            		advertisement.setEndDate(Long.parseLong(adObject.getString(TAG_ENDDATE)));
            		advertisement.setId(adObject.getInt(TAG_ID));
            		advertisement.setImageUrl(adObject.getString(TAG_IMAGEURL));
            		advertisement.setOrder(adObject.getInt(TAG_ORDER));
            		advertisement.setStartDate(Long.parseLong(adObject.getString(TAG_STARTDATE)));
            		advertisement.setType(adObject.getInt(TAG_TYPE));
            		loadImageAndAddToList(advertisement);         		   
        		}
	    	}
	}
	catch (JSONException e) {
	    e.printStackTrace();
	}
	catch (NumberFormatException e) {
	    e.printStackTrace();
	}
    }
    
    
    /**
     * On a cache hit by id, only the image bytes come from the database; the other fields keep the
     * values from the feed. Otherwise the image is downloaded.
     */
    private void loadImageAndAddToList(Advertisement advertisement){
	
	//check if the same object id is in the database then set data from the db else download it
	Advertisement ad = getAdvertisementFromDataBase(advertisement.getId());
	
	if(ad != null){
	    advertisement.setImageData(ad.getImageData());
	}else{
	
		DefaultHttpClient mHttpClient  = new DefaultHttpClient();
		HttpGet mHttpGet = new HttpGet(advertisement.getImageUrl());
		try {
		    HttpResponse mHttpResponse = mHttpClient.execute(mHttpGet);
		     
		    // A non-200 response or an IO failure leaves the ad without image data. It is then not
		    // cached, so a later run downloads the image again.
		    if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			    //Get image data
		    	HttpEntity entity = mHttpResponse.getEntity();

			    if (entity != null) {
				    System.out.println("Downloading image url : " + advertisement.getImageUrl());
				    advertisement.setImageData(EntityUtils.toByteArray(entity));	
				}
			}
		}
		catch (IOException e1) {
		    e1.printStackTrace();
		}
		
		//save data to the database for this advertisement once its image has come
		if (advertisement.getImageData() != null)
		    dataHandler.addAdvertisement(advertisement);
	}
	
	// Types other than 1, 2 and 3 go into no list, though an image downloaded for such an ad is
	// still stored in the database.
	switch(advertisement.getType()){
	    case 1 : adListForLine.add(advertisement);
	    break;
	    case 2 : adListForStop.add(advertisement);
	    break;
	    case 3 : adListForBackground.add(advertisement);
	    break;
	}
    }
    
    /**
     * Linear search of the cache snapshot; returns the first ad with a matching id, or null when
     * there is none.
     */
    private Advertisement getAdvertisementFromDataBase(int id){
	
	Advertisement ad = null;
	Iterator<Advertisement> iterator = adListFromDataBase.iterator();
	while (iterator.hasNext()){
		ad = iterator.next();
	    if(ad.getId()==id)
		return ad;
		}
	return null;
    }

    public ArrayList<Advertisement> getAdListForLine() {
        return adListForLine;
    }

    /**
     * Replaces the list wholesale; the getter returns whatever list was last set.
     */
    public void setAdListForLine(ArrayList<Advertisement> adListForLine) {
        this.adListForLine = adListForLine;
    }

    public ArrayList<Advertisement> getAdListForStop() {
        return adListForStop;
    }

    public void setAdListForStop(ArrayList<Advertisement> adListForStop) {
        this.adListForStop = adListForStop;
    }

    public ArrayList<Advertisement> getAdListForBackground() {
        return adListForBackground;
    }

    public void setAdListForBackground(ArrayList<Advertisement> adListForBackground) {
        this.adListForBackground = adListForBackground;
    }

	public ArrayList<Advertisement> getAdListFromDataBase() {
	    return adListFromDataBase;
	}
	
	public void setAdListFromDataBase(ArrayList<Advertisement> adListFromDataBase) {
	    this.adListFromDataBase = adListFromDataBase;
	}
}
