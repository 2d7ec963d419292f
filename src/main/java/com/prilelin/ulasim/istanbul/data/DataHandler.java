/*
 * Loads transit data into the local Database and serves it to the app: initializeDB rebuilds the
 * tables from bundled CSV resources and a fixed ferry list, carrying saved favourites across the
 * rebuild. Read methods cache lines, stops, ferries and trains in static lists shared by every
 * instance, filling each from the database on first use, and getFavoriteDataItems builds a sorted
 * favourites list from those caches. addToFavorites and removeFromFavorites change that list,
 * persist the item through save and raise a preferences flag. Schedules and bus positions come
 * from the web service classes instead.
 */
package com.prilelin.ulasim.istanbul.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.MainActivity;
import com.prilelin.ulasim.istanbul.webservice.IettMobilWeb;
import com.prilelin.ulasim.istanbul.webservice.IettWebService;
import com.google.analytics.tracking.android.EasyTracker;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataHandler {

	/**
	 * Static caches shared by all instances; null means not yet loaded, and each getter fills its
	 * own on first call and then keeps returning that same list.
	 */
	public static ArrayList<DataItem> favouriteDataItems = null;
	public static ArrayList<BusStop> stops = null;
	private Database db = null;
	private Context con;
	public static ArrayList<BusLine> lines = null;
	public static ArrayList<FerryLine> ferries = null;
	public static ArrayList<TrainLine> trains = null;

	public DataHandler(Context con) {
		this.con = con;
		db = new Database(con);
	}

	public BusLine getBusLine(int id) {
		return db.getBusLine(id);
	}

	// Initializer methods starting
	public boolean initializeDB() {
		// Favourite lines and stops are read before refreshDatabase and re-applied at the end; if
		// reading them throws, both lists stay null and no favourites are restored.
		List<String> busLineList = null;
		List<String> busStopList = null;
		try {
			busLineList = db.getFavoritedBusLineList();
			busStopList = db.getFavoritedBusStopList();
		} catch (Exception ex) {
			EasyTracker.getTracker().sendException(ex.getMessage(), false);
			ex.printStackTrace();
		}
		db.refreshDatabase();

		try {
			// Order is lines, then stops, then line-stop pairs; a false from any reader ends the
			// rebuild there, leaving the later tables unloaded.
			if(!busLineReader())
				return false;
			if (!busStopReader())
				return false;

			if (!hatDurakReader())
				return false;

		} catch (Exception ex) {
			EasyTracker.getTracker().sendException(ex.getMessage(), true);
			return false;
		}

		try {
			ferryInitializer();

		} catch (Exception ex) {

			EasyTracker.getTracker().sendException(ex.getMessage(), true);
			return false;
		}
		
		// Restoring needs both lists, and a failure here is reported without failing the rebuild.
		if (busLineList != null && busStopList != null) {

			try {
				db.addOldBusLineAndBusStopToFavorites(busLineList, busStopList);
			} catch (Exception ex) {
				EasyTracker.getTracker().sendException(ex.getMessage(), false);
			}
		}
		return true;
	}

	/**
	 * Builds seventeen ferry lines, ids 1 to 17, from name, duration and timetable URL, and stores
	 * them in one addFerryLines call; FerryLine splits each name on " - ", so every name here must
	 * contain that separator.
	 */
	private void ferryInitializer() {

		ArrayList<FerryLine> ferries = new ArrayList<FerryLine>();

		ferries.add(new FerryLine(
				"Kadıköy - Eminönü",
				"25",
				"http://www.sehirhatlari.com.tr/tr/seferler/kadikoy-eminonu-354.html",1));
		ferries.add(new FerryLine(
				"Karaköy - Kadıköy",
				"25",
				"http://www.sehirhatlari.com.tr/tr/seferler/karakoy-kadikoy-355.html",2));
		ferries.add(new FerryLine(
				"Karaköy - Haydarpaşa",
				"25",
				"http://www.sehirhatlari.com.tr/tr/seferler/karakoy-haydarpasa-356.html",3));

		ferries.add(new FerryLine(
				"Üsküdar - Eminönü",
				"20",
				"http://www.sehirhatlari.com.tr/tr/seferler/uskudar-eminonu-357.html",4));
		ferries.add(new FerryLine(
				"Üsküdar - Beşiktaş",
				"20",
				"http://www.sehirhatlari.com.tr/tr/seferler/uskudar-besiktas-358.html",5));
		ferries.add(new FerryLine(
				"Kadıköy - Beşiktaş",
				"25",
				"http://www.sehirhatlari.com.tr/tr/seferler/kadikoy-besiktas-359.html",6));
		ferries.add(new FerryLine(
				"Kadıköy - Kabataş",
				"20",
				"http://www.sehirhatlari.com.tr/tr/seferler/kadikoy-kabatas-360.html",7));

		ferries.add(new FerryLine(
				"Haliç - Eyüp",
				"55",
				"http://www.sehirhatlari.com.tr/tr/seferler/halic-hatti-361.html",8));
		ferries.add(new FerryLine(
				"Bogaz'dan Geliş - Boğaz'a Gidiş",
				"100",
				"http://www.sehirhatlari.com.tr/tr/seferler/bogazdan-gelis-bogaza-gidis-365.html",9));
		ferries.add(new FerryLine(
				"Sarıyer - Anadolu Kavağı",
				"20",
				"http://www.sehirhatlari.com.tr/tr/seferler/sariyer-anadolu-kavagi-366.html",10));
		ferries.add(new FerryLine(
				"Küçüksu - Beşiktaş",
				"25",
				"http://www.sehirhatlari.com.tr/tr/seferler/kucuksu-besiktas-367.html",11));
		ferries.add(new FerryLine(
				"Çengelköy - İstinye",
				"55",
				"http://www.sehirhatlari.com.tr/tr/seferler/cengelkoy-istinye-368.html",12));
		ferries.add(new FerryLine(
				"Küçüksu - İstinye",
				"15",
				"http://www.sehirhatlari.com.tr/tr/seferler/kucuksu-istinye-420.html",13));
		ferries.add(new FerryLine(
				"Kabataş - Adalar",
				"75",
				"http://www.sehirhatlari.com.tr/tr/seferler/kabatas-kadikoy-adalar-369.html",14));
		ferries.add(new FerryLine(
				"Bostancı - Adalar",
				"80",
				"http://www.sehirhatlari.com.tr/tr/seferler/bostanci-adalar-370.html",15));
		ferries.add(new FerryLine(
				"Uzun Boğaz - Turu",
				"120",
				"http://www.sehirhatlari.com.tr/tr/seferler/uzun-bogaz-turu-362.html",16));
		ferries.add(new FerryLine(
				"Kısa Boğaz - Turu",
				"120",
				"http://www.sehirhatlari.com.tr/tr/seferler/kisa-bogaz-turu-363.html",17));

		db.addFerryLines(ferries);
	}

	public void trainLoader() throws Resources.NotFoundException, IOException {

		ArrayList<TrainLine> trainList = new ArrayList<TrainLine>();

		db.addTrainLines(trainList);
	}
	
	/**
	 * Reads the bundled CSV resource row by row into BusLine objects and writes them to the
	 * database in batches. Rows with four or fewer columns are skipped; any exception, such as a
	 * non-numeric id, closes the reader and returns false.
	 */
	public boolean busLineReader() throws UnsupportedEncodingException, Resources.NotFoundException {
		CSVReader cr = new CSVReader(new InputStreamReader(con.getResources().openRawResource(R.drawable.logo_h),"UTF-8"));
		String[] data;
		try {
			ArrayList<BusLine> lineList = new ArrayList<BusLine>();	
			int i = 0;
			while((data = cr.readNext()) != null) {
				if (data.length > 4) {
					BusLine busLine = new BusLine();
					busLine.setId(Integer.parseInt(data[0]));
					busLine.setName(data[1]);
					busLine.setDescription(data[2]);
					// Start and end stop are the first and last hyphen-separated parts: "A - B -
					// C" gives "A" and "C", and a description with no hyphen gives the whole
					// trimmed text for both.
					String[] descriptionParts = data[2].split("-");
					busLine.setStartStop(descriptionParts[0].trim());
					busLine.setEndStop(descriptionParts[descriptionParts.length - 1].trim());
					busLine.setLineType(data[3]);
					busLine.setDuration(data[4]);

					lineList.add(busLine);
				}
				// i counts every row, skipped or not, so a batch is flushed on the 501st row read;
				// the call after the loop writes the remainder, which may be empty.
				i++;
				if (i > 500) {
					db.addBusLine(lineList);
					lineList.clear();
					i = 0;
				}
			}
			db.addBusLine(lineList);
			lineList.clear();
			cr.close();
		} catch (Exception ex) {
			try {
				cr.close();
			} catch (Exception ex1) {}
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Same batching for the line-stop pair resource: each row of five or more columns yields an
	 * int[4] from columns 1 to 4, column 0 is ignored, and batches flush every 2501 rows.
	 */
	public boolean hatDurakReader() throws UnsupportedEncodingException, Resources.NotFoundException {
		CSVReader cr = new CSVReader(new InputStreamReader(con.getResources().openRawResource(R.drawable.logo_i),"UTF-8"));
		String[] data;
		try {
			ArrayList<int[]> hatduraklist = new ArrayList<int[]>();	
			int i = 0;
			while((data = cr.readNext()) != null) {
				if (data.length > 4) {
					int[] hatdurak = new int[4];
					hatdurak[0] = Integer.parseInt(data[1]);
					hatdurak[1] = Integer.parseInt(data[2]);
					hatdurak[2] = Integer.parseInt(data[3]);
					hatdurak[3] = Integer.parseInt(data[4]);
					hatduraklist.add(hatdurak);
				}
				i++;
				if (i > 2500) {
					db.addStopLinePairs(hatduraklist);
					hatduraklist.clear();
					i = 0;
				}
			}
			db.addStopLinePairs(hatduraklist);
			hatduraklist.clear();
			cr.close();
		} catch (Exception ex) {
			try {
				cr.close();
			} catch (Exception ex1) {}
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Same pattern for stops, needing six or more columns: column 0 is the id, column 2 the name,
	 * column 1 the description and column 5 the district.
	 */
	public boolean busStopReader() throws UnsupportedEncodingException, Resources.NotFoundException {
		CSVReader cr = new CSVReader(new InputStreamReader(con.getResources().openRawResource(R.drawable.logo_d),"UTF-8"));
		String[] data;
		try {
			ArrayList<BusStop> busStopList = new ArrayList<BusStop>();	
			int i = 0;
			while((data = cr.readNext()) != null) {
				if (data.length > 5) {
					
					BusStop busStop = new BusStop();
					busStop.setId(Integer.parseInt(data[0]));
					busStop.setName(data[2]);
					busStop.setDescription(data[1]);
					// A bad coordinate does not abort the load: both latitude and longitude fall
					// back to 0, even when only longitude failed to parse.
					try {
						double latitude = Double.parseDouble(data[3]);
						busStop.setLatitude(latitude);
						double longitude = Double.parseDouble(data[4]);
						busStop.setLongitude(longitude);
					} catch (Exception ex) {
						busStop.setLatitude(0);
						busStop.setLongitude(0);
					}
					busStop.setDistrict(data[5]);
					busStopList.add(busStop);
				}
				i++;
				if (i > 500) {
					db.addBusStop(busStopList);
					busStopList.clear();
					i = 0;
				}
			}
			db.addBusStop(busStopList);
			busStopList.clear();
			cr.close();
		} catch (Exception ex) {
			try {
				cr.close();
			} catch (Exception ex1) {}
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	public ArrayList<TrainLine> getTrainLineList() {
		if (trains == null)
			trains = db.getTrainList();
		return trains;
	}

	public ArrayList<FerryLine> getFerryList() {
		if (ferries == null)
			ferries = db.getFerryList();
		return ferries;
	}

	/**
	 * An empty durak or yon asks for the whole line's schedule, otherwise the times at that stop
	 * in that direction. Any exception, including a null argument, yields the connection_error
	 * text, so callers always get a string.
	 */
	public String getBusStopHours(String hatBilgisi, String durak, String yon) {
		String str;
		try {
			if (durak.length() == 0 || yon.length() == 0)
				str = IettMobilWeb.getOtobusSaatleri(hatBilgisi);
			else
				str = IettMobilWeb.getBusStopTimeList(hatBilgisi, durak, yon);
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return con.getResources().getString(R.string.connection_error);
		}

	}

	public BusLineInfo getBusStopList(BusLine line) {
		
		return db.getBusStopListByBusLine(line.getId());
	}

	/**
	 * Goes to the web service on every call; nothing is cached.
	 */
	public ArrayList<Bus> getBusLocationsByHatId(String lineID) {
		return IettWebService.getOtobusList(lineID);
	}

	public ArrayList<BusLine> getBusLines() {
		if (lines == null) {
			lines = db.getBusLineList();
		}
		return lines;
	}

	public ArrayList<BusStop> getBusStops() {
		if (stops == null) {
			stops = db.getBusStopList();
		}
		return stops;
	}

	public ArrayList<BusLine> getBusLineList(int busStopId) {
		return db.getBusLineListByBusStop(busStopId);
	}

	/**
	 * Built once: the first call loads all four caches, then gathers favourite bus lines, stops
	 * and ferries in that order and sorts by favoritePlace. Train lines are loaded but not
	 * scanned. Later calls return this same list, which the favourite methods change in place.
	 */
	public ArrayList<DataItem> getFavoriteDataItems() {
		if (favouriteDataItems == null) {
			getBusLines();
			getBusStops();
			getTrainLineList();
			getFerryList();

			favouriteDataItems = new ArrayList<DataItem>();
			Iterator<BusLine> lineIterator = lines.iterator();
			while (lineIterator.hasNext()) {
				BusLine current = lineIterator.next();
				if (current.isFavourite())
					favouriteDataItems.add(current);
			}
			Iterator<BusStop> stopIterator = stops.iterator();
			while (stopIterator.hasNext()) {
				BusStop current = stopIterator.next();
				if (current.isFavourite())
					favouriteDataItems.add(current);
			}
			Iterator<FerryLine> ferryIterator = ferries.iterator();
			while (ferryIterator.hasNext()) {
				FerryLine current = ferryIterator.next();
				if (current.isFavourite())
					favouriteDataItems.add(current);
			}
			Collections.sort(favouriteDataItems);
		}
		return favouriteDataItems;
	}

	public void initializeToMemory() {
		getFavoriteDataItems();
	}

	/**
	 * Sets a flag in the private preferences file "xmlFile" under MainActivity.FAVORITESUPDATED;
	 * commit writes it synchronously.
	 */
	private void favoritesUpdated() {
		SharedPreferences settings = con.getSharedPreferences("xmlFile",
				Context.MODE_PRIVATE);
		settings.edit().putBoolean(MainActivity.FAVORITESUPDATED, true).commit();
	}

	/**
	 * Expects getFavoriteDataItems to have built the list. The place is the item's index after
	 * appending, e.g. 3 when three favourites existed; indexOf finds the first match, so an item
	 * already listed keeps its earlier index.
	 */
	public void addToFavorites(DataItem item) {
		item.setFavourite(true);
		favouriteDataItems.add(item);
		item.setFavoritePlace(favouriteDataItems.indexOf(item));
		save(item);
		favoritesUpdated();

	}

	/**
	 * Dispatches on runtime type to the matching table; an item of any other DataItem subclass is
	 * not written.
	 */
	public void save(DataItem item) {
		if (item instanceof BusLine) {
			db.setBusLineFavor(item.getId(), item.isFavourite(),
					item.getFavoriteColorChoise(), item.getFavoritePlace());
		} else if (item instanceof BusStop) {
			db.setBusStopFavor(item.getId(), item.isFavourite(),
					item.getFavoriteColorChoise(), item.getFavoritePlace());
		} else if (item instanceof FerryLine) {
			db.setFerryLineFavor(item.getId(), item.isFavourite(),
					item.getFavoriteColorChoise(), item.getFavoritePlace());
		} else if (item instanceof TrainLine) {
			db.setTrainLineFavor(item.getId(), item.isFavourite(),
					item.getFavoriteColorChoise(), item.getFavoritePlace());
		}
	}

	/**
	 * setFavourite(false) keeps the old colour choice; place -1 is saved with the item.
	 */
	public void removeFromFavorites(DataItem item) {
		item.setFavourite(false);
		favouriteDataItems.remove(item);
		item.setFavoritePlace(-1);
		save(item);
		favoritesUpdated();
	}

}
