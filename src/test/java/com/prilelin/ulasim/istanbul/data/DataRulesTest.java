/*
 * Robolectric tests of the data layer: search through the list adapters, favourite places, the
 * build of the database from the bundled files, and the queries over it. Each test starts from
 * Screen.reset and a new DataHandler, and most load the bundled data with initializeDB first. The
 * expected names and counts are those of the bundled files: 6 lines, 16 stops and 17 ferries. The
 * private helpers turn adapter and query results into lists of names, places or ids. One of them,
 * withRawResources, gives the readers their input as text in place of the raw files.
 */
package com.prilelin.ulasim.istanbul.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilelin.ulasim.istanbul.R;
import com.prilelin.ulasim.istanbul.Screen;
import com.prilelin.ulasim.istanbul.uiworks.adapter.BusStopItemAdapter;
import com.prilelin.ulasim.istanbul.uiworks.adapter.GeneralItemAdapter;
import com.prilelin.ulasim.istanbul.uiworks.adapter.ItemAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The data rules the jobs rest on: search, favourites, the database build and its queries. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * Every DataHandler and Database in these tests is built on this one application context; the
     * assertions rely on Database reading what DataHandler wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private DataHandler dataHandler;

    @Before
    public void setUp() throws Exception {
        // Must come before the DataHandler is built, or lists cached by an earlier test would feed
        // this one.
        Screen.reset();
        dataHandler = new DataHandler(context);
    }

    @Test
    public void searchFoldsTurkishLettersAndStopsMatchByName() throws Exception {
        dataHandler.initializeDB();
        // A new list, so adding the ferries leaves the list returned by getBusLines unchanged.
        ArrayList<DataItem> linesAndFerries = new ArrayList<>(dataHandler.getBusLines());
        linesAndFerries.addAll(dataHandler.getFerryList());
        GeneralItemAdapter general = new GeneralItemAdapter(linesAndFerries, context);

        assertEquals(Arrays.asList("14", "15"), filter(general, "altunizade"));
        assertEquals(Arrays.asList("15"), filter(general, "camlica"));
        assertEquals(Arrays.asList("19K"), filter(general, "goztepe"));
        assertEquals(Arrays.asList("Karaköy - Haydarpaşa"), filter(general, "haydarpasa"));
        assertEquals(Arrays.asList("Bogaz'dan Geliş - Boğaz'a Gidiş", "Uzun Boğaz - Turu", "Kısa Boğaz - Turu"),
                filter(general, "bogaz"));
        // Spaces around the query do not prevent a match. The last check shows that a single space
        // matches all 23 items.
        assertEquals(Arrays.asList("12", "14M", "15", "Üsküdar - Eminönü", "Üsküdar - Beşiktaş"),
                filter(general, " uskudar "));
        // ı and ğ in the query still match, so the query is folded as well as the item text.
        assertEquals("the query is folded too", Arrays.asList("Kısa Boğaz - Turu"), filter(general, "kısa boğaz"));
        assertEquals("6 lines and 17 ferries", 23, filter(general, " ").size());

        BusStopItemAdapter stops = new BusStopItemAdapter(dataHandler.getBusStops(), context);
        // KADIKÖY's description is its code "220101", as checked below, so a stop's description,
        // which holds its code, is not searched.
        assertEquals(Arrays.asList("ALTUNİZADE"), filter(stops, "altunizade"));
        assertEquals("the stop code is not searched", Collections.emptyList(), filter(stops, "210106"));
    }

    @Test
    public void favouritePlacesFollowAddRemoveAndSwapAcrossAReload() throws Exception {
        dataHandler.initializeDB();
        dataHandler.initializeToMemory();
        BusLine line12 = dataHandler.getBusLines().get(0);
        BusStop moda = stop("MODA");
        FerryLine ferry = dataHandler.getFerryList().get(0);

        // Places are given in the order the items are added: 0, 1, 2.
        dataHandler.addToFavorites(line12);
        dataHandler.addToFavorites(moda);
        dataHandler.addToFavorites(ferry);
        assertEquals(Arrays.asList(0, 1, 2), places(dataHandler.getFavoriteDataItems()));

        // Removing the middle item leaves a gap, so places are not packed back to 0 and 1.
        dataHandler.removeFromFavorites(moda);
        assertEquals("no renumbering", Arrays.asList(0, 2), places(dataHandler.getFavoriteDataItems()));

        // A drop swaps the places of the two items and saves both, as MainActivity does.
        line12.setFavoritePlace(2);
        ferry.setFavoritePlace(0);
        dataHandler.save(line12);
        dataHandler.save(ferry);

        // Clearing the statics means the new DataHandler can't hand back the objects changed
        // above. The check therefore sees what save stored: the reload is ordered by place, so the
        // ferry (0) comes before 12 (2).
        Screen.reset();
        List<DataItem> reloaded = new DataHandler(context).getFavoriteDataItems();
        assertEquals(Arrays.asList(ferry.getName(), "12"), names(reloaded));
        assertEquals(Arrays.asList(0, 2), places(reloaded));
        // The colour choice of each item comes back with it as well.
        assertEquals(Arrays.asList(ferry.getFavoriteColorChoise(), line12.getFavoriteColorChoise()),
                Arrays.asList(reloaded.get(0).getFavoriteColorChoise(), reloaded.get(1).getFavoriteColorChoise()));
    }

    @Test
    public void favouriteLinesAndStopsSurviveADatabaseRebuild() throws Exception {
        dataHandler.initializeDB();
        dataHandler.initializeToMemory();
        dataHandler.addToFavorites(stop("KOŞUYOLU"));
        dataHandler.addToFavorites(dataHandler.getBusLines().get(2));

        // A second initializeDB rebuilds the database and returns true; the favourites survive it,
        // but are placed again, with lines ahead of stops.
        assertTrue(dataHandler.initializeDB());
        Screen.reset();
        List<DataItem> restored = new DataHandler(context).getFavoriteDataItems();
        // Lines come back first, then stops, numbered from 0.
        assertEquals(Arrays.asList("14M", "KOŞUYOLU"), names(restored));
        assertEquals(Arrays.asList(0, 1), places(restored));
    }

    @Test
    public void bundledDataLandsWithEndStopsAndLineStopQueriesFollowIt() throws Exception {
        // On a fresh database initializeDB returns true, and the counts below are those of the
        // bundled files.
        assertTrue(dataHandler.initializeDB());
        Database db = new Database(context);
        assertEquals(6, dataHandler.getBusLines().size());
        assertEquals(16, dataHandler.getBusStops().size());
        assertEquals(17, dataHandler.getFerryList().size());

        BusLine line12 = dataHandler.getBusLines().get(0);
        assertEquals("KADIKÖY - HAREM - SELİMİYE - ÜSKÜDAR", line12.getDescription());
        // The start and end stops are the first and last parts of the description, split at " - ":
        // KADIKÖY … ÜSKÜDAR.
        assertEquals(Arrays.asList("KADIKÖY", "ÜSKÜDAR"), Arrays.asList(line12.getStartStop(), line12.getEndStop()));
        BusStop kadikoy = stop("KADIKÖY");
        // For a stop, the id is the number (101), the description holds the code ("220101") and
        // the district is a name.
        assertEquals(Arrays.asList(101, "220101", "KADIKÖY"),
                Arrays.asList(kadikoy.getId(), kadikoy.getDescription(), kadikoy.getDistrict()));

        // Counts stop links in both directions over all six lines; the bundled data holds 53.
        int links = 0;
        for (BusLine line : dataHandler.getBusLines()) {
            BusLineInfo info = db.getBusStopListByBusLine(line.getId());
            links += info.getDepartureDirectionStops().size() + info.getReturnDirectionStops().size();
        }
        assertEquals(53, links);

        BusLineInfo info = db.getBusStopListByBusLine(1);
        assertEquals(Arrays.asList("KADIKÖY", "HAREM", "SELİMİYE", "DOĞANCILAR", "ÜSKÜDAR"),
                names(info.getDepartureDirectionStops()));
        assertEquals(Arrays.asList("ÜSKÜDAR", "DOĞANCILAR", "SELİMİYE", "HAREM", "KADIKÖY"),
                names(info.getReturnDirectionStops()));
        BusLineInfo oneWay = db.getBusStopListByBusLine(4);
        assertEquals(Arrays.asList("KADIKÖY", "MODA", "FENERBAHÇE", "KIZILTOPRAK", "ALTIYOL"),
                names(oneWay.getDepartureDirectionStops()));
        assertEquals(0, oneWay.getReturnDirectionStops().size());

        // ÜSKÜDAR is on 12, 14M and 15 in both directions: each line once.
        List<String> atUskudar = names(db.getBusLineListByBusStop(108));
        // Sorted because the order of the lines is not part of the rule; only that each appears
        // once.
        Collections.sort(atUskudar);
        assertEquals(Arrays.asList("12", "14M", "15"), atUskudar);

        // a line's stops stored twice are linked once, in the direction read as return
        ArrayList<BusStop> update = new ArrayList<>(Arrays.asList(kadikoy, stop("MODA")));
        db.addAndUpdateBusStops("4", update);
        // The second identical call must add nothing, so the return direction still holds two
        // stops, not four.
        db.addAndUpdateBusStops("4", update);
        assertEquals(Arrays.asList("KADIKÖY", "MODA"), names(db.getBusStopListByBusLine(4).getReturnDirectionStops()));
    }

    @Test
    public void readersFlushInBatchesWithoutLosingRows() throws Exception {
        // 1003 and 5003 sit just past 1000 and 5000. With any batch size that divides those, a few
        // rows are left after the last full batch, and losing them would show as 1000 or 5000.
        StringBuilder lines = new StringBuilder(), stops = new StringBuilder(), links = new StringBuilder();
        for (int i = 1; i <= 1003; i++) {
            lines.append(i).append(",L").append(i).append(",A - B,OTOBÜS,10\n");
            stops.append(i).append(",").append(900000 + i).append(",S").append(i).append(",41.0,29.0,D\n");
        }
        for (int i = 1; i <= 5003; i++)
            links.append(i).append(",1,").append(1 + i % 1003).append(",1,").append(i).append("\n");
        Map<Integer, String> raw = new HashMap<>();
        // openRawResource below looks up by resource id, so these keys must be the ids the readers
        // open; an id missing from the map gives null and a NullPointerException at getBytes.
        raw.put(R.drawable.logo_h, lines.toString());
        raw.put(R.drawable.logo_d, stops.toString());
        raw.put(R.drawable.logo_i, links.toString());
        DataHandler reader = new DataHandler(withRawResources(raw));

        assertTrue(reader.busLineReader());
        assertTrue(reader.busStopReader());
        assertTrue(reader.hatDurakReader());
        // The readers wrote through the wrapped context, which changes only resources, so a
        // Database on the plain application context sees their rows.
        Database db = new Database(context);
        assertEquals(1003, db.getBusLineList().size());
        assertEquals(1003, db.getBusStopList().size());
        assertEquals(5003, db.getBusStopListByBusLine(1).getDepartureDirectionStops().size());
    }

    @Test
    public void recentlyUsedListsKeepTheLastTenDistinctEntries() throws Exception {
        dataHandler.initializeDB();
        Database db = new Database(context);
        ArrayList<BusLine> extra = new ArrayList<>();
        for (int id = 7; id <= 11; id++) {
            BusLine line = new BusLine(id);
            line.setName("X" + id);
            line.setDescription("A - B");
            extra.add(line);
        }
        db.addBusLine(extra);

        for (int id = 1; id <= 11; id++)
            db.getBusLine(id);
        db.getBusLine(5);
        // Stops 101 to 112 make twelve distinct entries, so 101 and 102 fall out; the repeat of
        // 110 adds nothing, which leaves 103..112.
        for (int id = 101; id <= 112; id++)
            db.getBusLineListByBusStop(id);
        db.getBusLineListByBusStop(110);

        assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), recent(db, "son_kullanilan_hat", "hat_id"));
        assertEquals(Arrays.asList(103, 104, 105, 106, 107, 108, 109, 110, 111, 112),
                recent(db, "son_kullanilan_durak", "durak_id"));
    }

    @Test
    public void trainLineNameGivesItsEndStations() {
        TrainLine train = new TrainLine("Halkalı - Sirkeci", "50", 1);
        // The end stations are the two parts of the name around " - ".
        assertEquals(Arrays.asList("Halkalı", "Sirkeci"), Arrays.asList(train.getStartStop(), train.getEndStop()));
    }

    private static List<String> filter(ItemAdapter adapter, String query) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The filter runs off the main thread and posts its results to the main looper; waitFor
        // idles that looper until the listener sets done, so getCount and getItem then reflect
        // this query.
        adapter.getFilter().filter(query, count -> done.set(true));
        Screen.waitFor(done::get);
        List<DataItem> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            shown.add(adapter.getItem(i));
        return names(shown);
    }

    private BusStop stop(String name) {
        for (BusStop stop : dataHandler.getBusStops())
            if (stop.getName().equals(name))
                return stop;
        // An unknown name fails the test with that name as the message.
        throw new AssertionError(name);
    }

    private static List<String> names(List<? extends DataItem> items) {
        List<String> names = new ArrayList<>();
        for (DataItem item : items)
            names.add(item.getName());
        return names;
    }

    private static List<Integer> places(List<DataItem> items) {
        List<Integer> places = new ArrayList<>();
        for (DataItem item : items)
            places.add(item.getFavoritePlace());
        return places;
    }

    /** The ids in a recently-used table, oldest entry first. */
    private static List<Integer> recent(Database db, String table, String column) {
        SQLiteDatabase sql = db.getReadableDatabase();
        // Sorting by _id lists the rows from the lowest _id up; the table and column names are
        // pasted into the SQL.
        Cursor cursor = sql.rawQuery("SELECT " + column + " FROM " + table + " ORDER BY _id", null);
        List<Integer> ids = new ArrayList<>();
        while (cursor.moveToNext())
            ids.add(cursor.getInt(0));
        cursor.close();
        sql.close();
        return ids;
    }

    /** The application, with the given texts in place of its raw data files. */
    private Context withRawResources(Map<Integer, String> raw) {
        Resources base = context.getResources();
        // The anonymous Resources reuses the application's assets, metrics and configuration, so
        // every lookup except openRawResource behaves as before.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(raw.get(id).getBytes(StandardCharsets.UTF_8));
            }
        };
        // ContextWrapper hands every other call to the application context, so only the raw files
        // differ for the readers.
        return new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
