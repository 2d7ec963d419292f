/*
 * Caches advertisements in a local SQLite database with one table keyed by ad id. The table holds
 * the image bytes together with the ad's order, type, URLs and start and end dates. Dates are
 * stored as decimal text of longs and parsed back into longs on read. Version 1 is current. An
 * upgrade drops the table and recreates it, so every cached row is lost.
 */
package com.prilelin.ulasim.istanbul.advertisement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class AdvertisementDataHandler extends SQLiteOpenHelper{
    /**
     * Raising this version makes onUpgrade run, which discards every cached advertisement.
     */
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "Advertisements";
 
    // Advertisement table name
    private static final String TABLE_ADVERTISEMENT = "Advertisement";
    

    // Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_IMAGE = "image";
    /**
     * The column is named ad_order instead of order, which is an SQL keyword and would need
     * quoting.
     */
    private static final String KEY_ORDER = "ad_order";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ADURL = "url";
    private static final String KEY_IMAGEURL = "imageURl";
    private static final String KEY_ENDDATE = "endDate";
    private static final String KEY_STARTDATE = "startDate";
    
    
    public AdvertisementDataHandler(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// id is an INTEGER PRIMARY KEY, so each ad id can be stored only once. The dates are TEXT
	// columns holding long values as digits.
	String CREATE_ADVERTISIMENT_TABLE = "CREATE TABLE " + TABLE_ADVERTISEMENT
		+ " (" + 
		KEY_ID + " INTEGER PRIMARY KEY, " + 
		KEY_IMAGE + " BLOB, " + 
		KEY_ORDER + " INTEGER, " + 
		KEY_TYPE + " INTEGER, " + 
		KEY_ADURL + " TEXT, " + 
		KEY_IMAGEURL + " TEXT, " + 
		KEY_ENDDATE + " TEXT, " + 
		KEY_STARTDATE + " TEXT " + 
		");";
	db.execSQL(CREATE_ADVERTISIMENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADVERTISEMENT);
	onCreate(db);
    }

  //Insert advertisement
    public void addAdvertisement(Advertisement advertisement) {
	SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_ID, advertisement.getId());
        values.put(KEY_TYPE, advertisement.getType());
        values.put(KEY_ORDER, advertisement.getOrder());
        values.put(KEY_ADURL, advertisement.getAdUrl());
        // Dates are written as decimal strings, e.g. 1500L becomes "1500", which
        // getAllAdvertisement parses back with Long.parseLong.
        values.put(KEY_ENDDATE, Long.toString(advertisement.getEndDate()));
        values.put(KEY_STARTDATE, Long.toString(advertisement.getStartDate()));
        values.put(KEY_IMAGEURL, advertisement.getImageUrl());
        values.put(KEY_IMAGE, advertisement.getImageData());
 
        // Inserting Row
        db.insert(TABLE_ADVERTISEMENT, null, values);
        // Each write closes the database; the next call reopens it through getWritableDatabase.
        db.close(); // Closing database connection
    }
    
	//Get all advertisements from database
    public ArrayList<Advertisement> getAllAdvertisement() {
        // Returns an empty list when the table has no rows, because moveToFirst is then false.
        ArrayList<Advertisement> advertisementList =  new ArrayList<Advertisement>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_ADVERTISEMENT;
        
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
			Advertisement advertisement = new Advertisement();
			advertisement.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
			advertisement.setAdUrl(cursor.getString(cursor.getColumnIndex(KEY_ADURL)));
			advertisement.setEndDate(Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_ENDDATE))));
			advertisement.setStartDate(Long.parseLong(cursor.getString(cursor.getColumnIndex(KEY_STARTDATE))));
			advertisement.setImageData(cursor.getBlob(cursor.getColumnIndex(KEY_IMAGE)));
			advertisement.setOrder(cursor.getInt(cursor.getColumnIndex(KEY_ORDER)));
			advertisement.setType(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
			advertisement.setImageUrl(cursor.getString(cursor.getColumnIndex(KEY_IMAGEURL)));
			advertisementList.add(advertisement);
		} while (cursor.moveToNext());
	}
        // Only the cursor is closed here; the database stays open.
        cursor.close();
        return advertisementList;
    }
    
    
	//delete an advertisement
    public void deleteAdvertisement(Advertisement advertisement){
	SQLiteDatabase db = this.getWritableDatabase();
	// Deletes by id with a bound argument; when no row matches, nothing is deleted.
	db.delete(TABLE_ADVERTISEMENT, KEY_ID + " = ?",
		new String[] { String.valueOf(advertisement.getId()) });
	db.close();
	
    }  
}
