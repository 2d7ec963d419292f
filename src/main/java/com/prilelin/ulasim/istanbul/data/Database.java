/*
 * Stores transit data in one local SQLite file: bus lines, bus stops, the ordered links between
 * them, train and ferry lines, and side tables for favourite and recently used bus lines and
 * stops. Bulk add methods load caller-supplied lists inside one transaction each. For bus lines
 * and stops they then re-apply the favourite flag from favori_hat and favori_durak, which
 * setBusLineFavor and setBusStopFavor keep in step with the main tables. Read methods map cursor
 * rows into BusLine, BusStop, TrainLine, FerryLine and BusLineInfo objects, and two of them also
 * record what was viewed in the recent tables. Each public query or update method opens its own
 * connection and closes it before returning normally, while the private helpers work on the
 * caller's open SQLiteDatabase so they share its connection and transaction.
 */
package com.prilelin.ulasim.istanbul.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SQLiteOpenHelper runs onCreate the first time the IstanbulUlasim file is opened, and runs
 * onUpgrade when the stored version is lower than surum.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Schema version passed to the helper. Raising it makes onUpgrade run on existing installs,
     * and that drops every table, so all stored data and favourites are lost.
     */
    private static final int surum = 1;
    private static final String DATABASE_NAME = "IstanbulUlasim";
    /**
     * Stop table. _id comes from the caller in addBusStop, but SQLite assigns it in
     * addAndUpdateBusStops. desc_id is UNIQUE and is the key that getBusStopId,
     * getFavoritedBusStopList and addOldBusLineAndBusStopToFavorites use. favori holds 1 or 0, and
     * favori_renk and favori_sira hold the colour choice and place shown for a favourite.
     */
    private static final String CREATE_DURAK =
            "CREATE  TABLE durak (" +
                    "_id INTEGER PRIMARY KEY , " +
                    "durak_adi TEXT NOT NULL, " +
                    "desc_id TEXT UNIQUE, " +
                    "enlem DOUBLE NOT NULL, " +
                    "boylam DOUBLE NOT NULL, " +
                    "favori BOOLEAN NOT NULL, " +
                    "favori_renk INTEGER NOT NULL ," +
                    "favori_sira INTEGER NOT NULL , " +
                    "district TEXT );";
    /**
     * Line table. addBusLine always supplies _id. hat_adi is the text that getBusLineId matches,
     * so line names act as a second key.
     */
    private static final String CREATE_HAT =
            "CREATE  TABLE hat (" +
                    "_id INTEGER PRIMARY KEY , " +
                    "hat_adi TEXT NOT NULL, " +
                    "tanim TEXT NOT NULL, " +
                    "ilk_durak TEXT , " +
                    "son_durak TEXT , " +
                    "sure TEXT , " +
                    "tip TEXT , " +
                    "favori BOOLEAN NOT NULL, " +
                    "favori_renk INTEGER NOT NULL ," +
                    "favori_sira INTEGER NOT NULL );";
    /**
     * Ferry table. It has no side favourite table, so its favori flag lives only here.
     */
    private static final String CREATE_VAPUR =
            "CREATE TABLE vapur (" +
                    "_id INTEGER PRIMARY KEY , " +
                    "vapur_adi TEXT NOT NULL, " +
                    "ilk_durak TEXT , " +
                    "son_durak TEXT , " +
                    "sure TEXT , " +
                    "table_url TEXT NOT NULL , " +
                    "favori BOOLEAN NOT NULL, " +
                    "favori_renk INTEGER NOT NULL ," +
                    "favori_sira INTEGER NOT NULL );";
    /**
     * Train table. gidis_data and donus_data are stored and returned as opaque text. All three are
     * NOT NULL, so addTrainLines fails on a train without them.
     */
    private static final String CREATE_TREN =
            "CREATE  TABLE tren (" +
                    "_id INTEGER PRIMARY KEY , " +
                    "tren_adi TEXT NOT NULL, " +
                    "ilk_durak TEXT , " +
                    "son_durak TEXT , " +
                    "sure TEXT , " +
                    "gidis_data TEXT NOT NULL , " +
                    "donus_data TEXT NOT NULL , " +
                    "updated_time TEXT NOT NULL , " +
                    "favori BOOLEAN NOT NULL, " +
                    "favori_renk INTEGER NOT NULL ," +
                    "favori_sira INTEGER NOT NULL );";

    /**
     * The key includes yon and sira_id, so one stop can be linked to a line more than once, in
     * both directions or at several positions. yon is nullable; rows written by
     * addAndUpdateBusStops set it to 0 so that a repeated link is rejected.
     */
    private static final String CREATE_HATDURAK =
            "CREATE  TABLE hat_durak (" +
                    "hat_id INTEGER REFERENCES hat(_id), " +
                    "durak_id INTEGER REFERENCES durak(_id), " +
                    "sira_id INTEGER ASC, " +
                    "yon BOOLEAN, " +
                    "saat TEXT, " +
                    "PRIMARY KEY(hat_id, durak_id, yon, sira_id) );";


    /**
     * No cursor factory is given, so cursors use the platform default.
     */
    public Database(Context con) {
        super(con, DATABASE_NAME, null, surum);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_DURAK);
        db.execSQL(CREATE_HAT);
        db.execSQL(CREATE_HATDURAK);
        db.execSQL(CREATE_TREN);
        db.execSQL(CREATE_VAPUR);
        // Side table listing favourite line ids. It is separate from hat.favori so that addBusLine
        // can restore the flag on freshly inserted lines.
        db.execSQL("CREATE  TABLE favori_hat (" +
                "_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
                "hat_id INTEGER REFERENCES hat(_id));");
        db.execSQL("CREATE  TABLE favori_durak (" +
                "_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
                "durak_id INTEGER REFERENCES durak(_id));");
        // The AUTOINCREMENT _id grows with each insert, so the lowest _id is always the oldest
        // entry. addRecentlyUsedBusLine relies on this to trim the list.
        db.execSQL("CREATE  TABLE son_kullanilan_hat (" +
                "_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
                "hat_id INTEGER REFERENCES hat(_id));");
        db.execSQL("CREATE  TABLE son_kullanilan_durak (" +
                "_id INTEGER PRIMARY KEY  AUTOINCREMENT," +
                "durak_id INTEGER REFERENCES durak(_id));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All nine tables are dropped without any migration. Recents and favourites go too, and
        // onCreate then rebuilds an empty schema.
        db.execSQL("DROP TABLE IF EXISTS durak");
        db.execSQL("DROP TABLE IF EXISTS tren");
        db.execSQL("DROP TABLE IF EXISTS hat");
        db.execSQL("DROP TABLE IF EXISTS hat_durak");
        db.execSQL("DROP TABLE IF EXISTS favori_durak");
        db.execSQL("DROP TABLE IF EXISTS favori_hat");
        db.execSQL("DROP TABLE IF EXISTS son_kullanilan_durak");
        db.execSQL("DROP TABLE IF EXISTS son_kullanilan_hat");
        db.execSQL("DROP TABLE IF EXISTS vapur");
        onCreate(db);
    }

    /**
     * Returns every line in the order SQLite yields, with no ORDER BY. The tip column is not read,
     * so lineType stays unset on these objects.
     */
    public ArrayList<BusLine> getBusLineList() {
        SQLiteDatabase sqlDb = this.getWritableDatabase();
        Cursor cursor = sqlDb.query("hat", new String[]{"_id", "hat_adi", "tanim", "favori",
                        "favori_renk", "favori_sira", "ilk_durak", "son_durak", "sure"},
                null, null, null, null, null);
        cursor.moveToFirst();
        ArrayList<BusLine> hatlar = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            BusLine line = new BusLine();
            line.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            line.setName(cursor.getString(cursor.getColumnIndex("hat_adi")));
            // Boolean columns are stored as 1 or 0, so only 1 counts as favourite here.
            line.setFavourite(cursor.getInt(cursor.getColumnIndex("favori")) == 1);
            line.setFavoriteColorChoise(cursor.getInt(cursor.getColumnIndex("favori_renk")));
            line.setFavoritePlace(cursor.getInt(cursor.getColumnIndex("favori_sira")));
            line.setDescription(cursor.getString(cursor.getColumnIndex("tanim")));
            line.setStartStop(cursor.getString(cursor.getColumnIndex("ilk_durak")));
            line.setEndStop(cursor.getString(cursor.getColumnIndex("son_durak")));
            line.setDuration(cursor.getString(cursor.getColumnIndex("sure")));
            cursor.moveToNext();
            hatlar.add(line);
        }
        cursor.close();
        sqlDb.close();
        return hatlar;
    }

    /**
     * Keeps son_kullanilan_hat at no more than 10 distinct line ids. An id already present is left
     * where it is and not moved to newest. A new id is appended, and if the count then exceeds 10,
     * the row with the lowest _id is removed. Example: with 10 entries stored, viewing an 11th
     * line gives a count of 11, which is over 10, so the oldest id is deleted and 10 remain.
     */
    private void addRecentlyUsedBusLine(int id, SQLiteDatabase db) {
        Cursor cursor = db.query("son_kullanilan_hat", new String[]{"hat_id"},
                "son_kullanilan_hat.hat_id = ?",
                new String[]{id + ""}, null, null, null);
        // A count of zero means this id is not yet in the list. Otherwise nothing is written.
        if (cursor.getCount() == 0) {
            cursor.close();
            ContentValues veriler = new ContentValues();
            veriler.put("hat_id", id);
            db.insertOrThrow("son_kullanilan_hat", null, veriler);

            // Counts after the insert, so the check below sees the new total.
            cursor = db.query("son_kullanilan_hat", new String[]{"Count(*)"},
                    null, null, null,
                    null, null);
            cursor.moveToFirst();
            if (cursor.getInt(0) > 10) {
                cursor.close();
                // Sorting by _id ascending with limit 1 selects the oldest entry.
                cursor = db.query("son_kullanilan_hat", new String[]{"hat_id"},
                        null, null, null,
                        null, "_id ASC",
                        "1");
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    // Deleting by hat_id removes just that one row, because the check above never
                    // lets an id be stored twice.
                    db.execSQL("DELETE from son_kullanilan_hat where hat_id = ?",
                            new String[]{cursor.getInt(0) + ""});
                }
            }
        }
        cursor.close();
    }


    /**
     * Same bounded, oldest-first list as addRecentlyUsedBusLine, but for stops in
     * son_kullanilan_durak. It is fed by getBusLineListByBusStop.
     */
    private void addRecentlyUsedBusStop(int id, SQLiteDatabase db) {
        Cursor cursor = db.query("son_kullanilan_durak", new String[]{"durak_id"},
                "son_kullanilan_durak.durak_id = ?",
                new String[]{id + ""}, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            ContentValues veriler = new ContentValues();
            veriler.put("durak_id", id);
            db.insertOrThrow("son_kullanilan_durak", null, veriler);

            cursor = db.query("son_kullanilan_durak", new String[]{"Count(*)"},
                    null, null, null,
                    null, null);
            cursor.moveToFirst();
            if (cursor.getInt(0) > 10) {
                cursor.close();
                cursor = db.query("son_kullanilan_durak", new String[]{"durak_id"},
                        null, null, null,
                        null, "_id ASC",
                        "1");
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    db.execSQL("DELETE from son_kullanilan_durak where durak_id = ?",
                            new String[]{cursor.getInt(0) + ""});
                }
            }
        }
        cursor.close();
    }

    /**
     * Wipes every table, favourites and recents included, and recreates the empty schema on
     * demand, the same way onUpgrade does. It then closes the connection.
     */
    public void refreshDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS durak");
        db.execSQL("DROP TABLE IF EXISTS vapur");
        db.execSQL("DROP TABLE IF EXISTS tren");
        db.execSQL("DROP TABLE IF EXISTS hat");
        db.execSQL("DROP TABLE IF EXISTS hat_durak");
        db.execSQL("DROP TABLE IF EXISTS favori_durak");
        db.execSQL("DROP TABLE IF EXISTS favori_hat");
        db.execSQL("DROP TABLE IF EXISTS son_kullanilan_durak");
        db.execSQL("DROP TABLE IF EXISTS son_kullanilan_hat");
        onCreate(db);
        db.close();
    }

    /**
     * Inserts all ferries in one transaction, using the caller's ids. favori is forced to false
     * whatever the object says, while colour and place come from the object. A duplicate _id makes
     * insertOrThrow throw.
     */
    public void addFerryLines(ArrayList<FerryLine> ferrylist) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < ferrylist.size(); i++) {
            FerryLine ferry = ferrylist.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", ferry.getId());
            contentValues.put("vapur_adi", ferry.getName());
            contentValues.put("ilk_durak", ferry.getStartStop());
            contentValues.put("son_durak", ferry.getEndStop());
            contentValues.put("sure", ferry.getDuration());
            contentValues.put("table_url", ferry.getTableUrl());
            contentValues.put("favori", false);
            contentValues.put("favori_renk", ferry.getFavoriteColorChoise());
            contentValues.put("favori_sira", ferry.getFavoritePlace());
            db.insertOrThrow("vapur", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Same pattern as addFerryLines for trains. Every train starts unfavourited, because no side
     * table exists to restore the flag.
     */
    public void addTrainLines(ArrayList<TrainLine> trainLines) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < trainLines.size(); i++) {
            TrainLine train = trainLines.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", train.getId());
            contentValues.put("tren_adi", train.getName());
            contentValues.put("ilk_durak", train.getStartStop());
            contentValues.put("son_durak", train.getEndStop());
            contentValues.put("sure", train.getDuration());
            contentValues.put("gidis_data", train.getGoingWayData());
            contentValues.put("donus_data", train.getReturnWayData());
            contentValues.put("updated_time", train.getUpdatedTime());
            contentValues.put("favori", false);
            contentValues.put("favori_renk", train.getFavoriteColorChoise());
            contentValues.put("favori_sira", train.getFavoritePlace());
            db.insertOrThrow("tren", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Inserts all lines in one transaction with favori false, then marks each line listed in
     * favori_hat as favourite. This way favourites recorded by setBusLineFavor survive a reload of
     * the hat table.
     */
    public void addBusLine(ArrayList<BusLine> lineList) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < lineList.size(); i++) {
            BusLine busLine = lineList.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", busLine.getId());
            contentValues.put("hat_adi", busLine.getName());
            contentValues.put("tanim", busLine.getDescription());
            contentValues.put("ilk_durak", busLine.getStartStop());
            contentValues.put("son_durak", busLine.getEndStop());
            contentValues.put("sure", busLine.getDuration());
            contentValues.put("tip", busLine.getLineType());
            contentValues.put("favori", false);
            contentValues.put("favori_renk", busLine.getFavoriteColorChoise());
            contentValues.put("favori_sira", busLine.getFavoritePlace());
            db.insertOrThrow("hat", null, contentValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // Runs after the insert transaction is committed, so the updates see the new rows. Ids in
        // favori_hat with no matching line update nothing.
        Cursor cursor = db.query("favori_hat", new String[]{"hat_id"},
                null, null, null,
                null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentValues args = new ContentValues();
            args.put("favori", true);
            // Only the flag is restored. favori_renk and favori_sira keep the values taken from
            // the BusLine objects.
            db.update("hat", args, "_id=" + cursor.getInt(0), null);
            cursor.moveToNext();
        }
        cursor.close();

        db.close();
    }

    /**
     * Looks up one line by _id and returns null when none exists. A found line is also recorded as
     * recently used.
     */
    public BusLine getBusLine(int id) {
        SQLiteDatabase sqlDb = this.getWritableDatabase();
        Cursor cursor = sqlDb.query("hat", new String[]{"_id", "hat_adi",
                        "tanim", "ilk_durak", "favori", "favori_renk",
                        "favori_sira", "son_durak", "sure", "tip"},
                "hat._id = ?", new String[]{id + ""}, null, null, null);
        cursor.moveToFirst();
        BusLine busLine = null;
        // An empty result leaves busLine null and skips the recent-use record.
        if (cursor.getCount() > 0 && !cursor.isAfterLast()) {
            busLine = new BusLine();
            busLine.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            busLine.setName(cursor.getString(cursor.getColumnIndex("hat_adi")));
            busLine.setFavourite(cursor.getInt(cursor.getColumnIndex("favori")) == 1);
            busLine.setFavoriteColorChoise(cursor.getInt(cursor.getColumnIndex("favori_renk")));
            busLine.setFavoritePlace(cursor.getInt(cursor.getColumnIndex("favori_sira")));
            busLine.setDescription(cursor.getString(cursor.getColumnIndex("tanim")));
            busLine.setStartStop(cursor.getString(cursor.getColumnIndex("ilk_durak")));
            busLine.setEndStop(cursor.getString(cursor.getColumnIndex("son_durak")));
            busLine.setDuration(cursor.getString(cursor.getColumnIndex("sure")));
            busLine.setLineType(cursor.getString(cursor.getColumnIndex("tip")));
            // Passes the open connection, so the recent list is updated before sqlDb is closed
            // below.
            addRecentlyUsedBusLine(id, sqlDb);
        }
        cursor.close();
        sqlDb.close();
        return busLine;
    }

    /**
     * Updates the flag, colour and place on the line, and mirrors the flag into favori_hat so
     * addBusLine can restore it later. Checking adds one favori_hat row on each call.
     */
    public void setBusLineFavor(int id, boolean checked, int colorChoise, int favoritePlace) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("favori", checked);
        args.put("favori_renk", colorChoise);
        args.put("favori_sira", favoritePlace);
        db.update("hat", args, "_id=" + id, null);
        if (checked) {
            ContentValues veriler = new ContentValues();
            veriler.put("hat_id", id);
            db.insertOrThrow("favori_hat", null, veriler);
        } else {
            // Removes every favori_hat row for this id, however many checked calls added.
            db.execSQL("DELETE from favori_hat where hat_id = ?", new String[]{id + ""});
        }
        db.close();
    }

    /**
     * Only the tren row changes. There is no side table, so the flag is not restored by
     * addTrainLines.
     */
    public void setTrainLineFavor(int id, boolean checked, int colorChoise, int favoritePlace) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("favori", checked);
        args.put("favori_renk", colorChoise);
        args.put("favori_sira", favoritePlace);
        db.update("tren", args, "_id=" + id, null);
        db.close();
    }

    /**
     * Only the vapur row changes. addFerryLines always inserts with favori false.
     */
    public void setFerryLineFavor(int id, boolean checked, int colorChoise, int favoritePlace) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("favori", checked);
        args.put("favori_renk", colorChoise);
        args.put("favori_sira", favoritePlace);
        db.update("vapur", args, "_id=" + id, null);
        db.close();
    }

    /**
     * Same as setBusLineFavor, but for stops. It mirrors the flag into favori_durak, which
     * addBusStop reads back.
     */
    public void setBusStopFavor(int id, boolean checked, int colorChoise, int favoritePlace) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues args = new ContentValues();
        args.put("favori", checked);
        args.put("favori_renk", colorChoise);
        args.put("favori_sira", favoritePlace);
        db.update("durak", args, "_id=" + id, null);
        if (checked) {
            ContentValues veriler = new ContentValues();
            veriler.put("durak_id", id);
            db.insertOrThrow("favori_durak", null, veriler);
        } else {
            db.execSQL("DELETE from favori_durak where durak_id = ?", new String[]{id + ""});
        }
        db.close();
    }

    /**
     * Returns all stops sorted by name. Coordinates come from enlem and boylam.
     */
    public ArrayList<BusStop> getBusStopList() {
        SQLiteDatabase sqlDb = this.getWritableDatabase();
        Cursor cursor = sqlDb.query("durak", new String[]{"_id", "durak_adi", "durak.enlem",
                        "durak.boylam", "favori", "favori_renk", "favori_sira", "district", "desc_id"},
                null, null, null, null, "durak.durak_adi ASC");
        cursor.moveToFirst();
        ArrayList<BusStop> duraklar = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            BusStop durak = new BusStop();
            durak.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            durak.setName(cursor.getString(cursor.getColumnIndex("durak_adi")));
            durak.setFavourite(cursor.getInt(cursor.getColumnIndex("favori")) > 0);
            durak.setFavoriteColorChoise(cursor.getInt(cursor.getColumnIndex("favori_renk")));
            durak.setFavoritePlace(cursor.getInt(cursor.getColumnIndex("favori_sira")));
            // boylam is stored as longitude and enlem as latitude, matching the columns that
            // addBusStop and addAndUpdateBusStops write.
            durak.setLongitude(cursor.getDouble(cursor.getColumnIndex("boylam")));
            durak.setLatitude(cursor.getDouble(cursor.getColumnIndex("enlem")));
            durak.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
            // The description field carries desc_id, the unique key for stops.
            durak.setDescription(cursor.getString(cursor.getColumnIndex("desc_id")));
            cursor.moveToNext();
            duraklar.add(durak);
        }
        cursor.close();
        sqlDb.close();

        return duraklar;
    }

    /**
     * Adds the given stops and links each one to the line named listelenenHat, all in one
     * transaction. Insert failures are swallowed one by one, so a constraint failure skips only
     * that statement and the rest of the batch still commits.
     */
    public void addAndUpdateBusStops(String listelenenHat, ArrayList<BusStop> duraklar) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        int hatId;
        try {
            // Finds the line by name with getBusLineId, which throws when no line matches.
            hatId = getBusLineId(listelenenHat, db);
        } catch (Exception e) {
            // With no matching line, the empty transaction is committed and the method returns
            // without writing anything.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            return;
        }
        for (int i = 0; i < duraklar.size(); i++) {
            BusStop durak = duraklar.get(i);
            ContentValues veriler = new ContentValues();
            // No _id is put, so SQLite assigns one to each newly stored stop.
            veriler.put("durak_adi", durak.getName());
            veriler.put("desc_id", durak.getDescription());
            veriler.put("enlem", durak.getLatitude());
            veriler.put("boylam", durak.getLongitude());
            veriler.put("district", durak.getDistrict());
            veriler.put("favori", false);
            veriler.put("favori_renk", durak.getFavoriteColorChoise());
            veriler.put("favori_sira", durak.getFavoritePlace());
            // stops that already exist fail the unique desc_id and are left as they are
            try {
                db.insertOrThrow("durak", null, veriler);
            } catch (Exception ex) {
            }
            try {
                // Reads the id back by desc_id, whether the stop was just inserted or already
                // existed. The link therefore points at the stored row. If the lookup finds
                // nothing, the link for this stop is skipped.
                int durakId = getBusStopId(durak.getDescription(), db);
                ContentValues veriler1 = new ContentValues();
                veriler1.put("hat_id", hatId);
                veriler1.put("durak_id", durakId);
                // Position is the list index, 0 for the first stop. Direction 0 reads as return.
                veriler1.put("sira_id", i);
                veriler1.put("yon", false);
                db.insertOrThrow("hat_durak", null, veriler1);
            } catch (Exception ex) {
            }

        }

        // Marking success before endTransaction commits everything inserted above. Without it,
        // endTransaction would roll the whole batch back.
        db.setTransactionSuccessful();
        db.endTransaction();

        db.close();
    }


    /**
     * Returns the _id of the first hat row whose name matches by SQL LIKE, or throws a plain
     * Exception when none matches. Because of LIKE, ASCII letters compare without case and any %
     * or _ in the name act as wildcards. With several matches, limit 1 keeps whichever row SQLite
     * returns first.
     */
    private int getBusLineId(String hat_adi, SQLiteDatabase db) throws Exception {
        Cursor cursor = db.query("hat", new String[]{"_id"},
                "(hat_adi like ?)",
                new String[]{hat_adi}, null, null, null, "1");
        if (cursor.getCount() <= 0) {
            cursor.close();
            throw new Exception();
        } else {
            cursor.moveToFirst();
            int no = cursor.getInt(0);
            cursor.close();
            return no;
        }

    }


    /**
     * Same lookup as getBusLineId, on durak.desc_id, with the same LIKE matching and the same
     * exception on no match.
     */
    private int getBusStopId(String desc, SQLiteDatabase db) throws Exception {
        Cursor cursor = db.query("durak", new String[]{"_id"},
                "(desc_id like ?)", new String[]{desc},
                null, null, null, "1");
        if (cursor.getCount() <= 0) {
            cursor.close();
            throw new Exception();
        } else {
            cursor.moveToFirst();
            int no = cursor.getInt(0);
            cursor.close();
            return no;
        }
    }

    /**
     * Joins durak with hat_durak for one line and orders by sira_id. Each stop is split by
     * direction into the two lists of a new BusLineInfo. A line with no links gives both lists
     * empty.
     */
    public BusLineInfo getBusStopListByBusLine(int hatId) {
        SQLiteDatabase sqlDb = this.getWritableDatabase();
        BusLineInfo stops = new BusLineInfo();
        Cursor cursor = sqlDb.query("durak, hat_durak", new String[]{"durak._id", "durak.durak_adi",
                        "durak.enlem", "durak.boylam", "durak.favori", "desc_id", "district", "hat_durak.yon"},
                "hat_durak.hat_id= ? and  durak._id = hat_durak.durak_id",
                new String[]{hatId + ""}, null, null, "hat_durak.sira_id ASC");
        cursor.moveToFirst();


        while (!cursor.isAfterLast()) {
            BusStop durak = new BusStop();
            durak.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            durak.setName(cursor.getString(cursor.getColumnIndex("durak_adi")));
            durak.setFavourite(cursor.getInt(cursor.getColumnIndex("favori")) > 0);
            durak.setLongitude(cursor.getDouble(cursor.getColumnIndex("boylam")));
            durak.setLatitude(cursor.getDouble(cursor.getColumnIndex("enlem")));
            durak.setDescription(cursor.getString(cursor.getColumnIndex("desc_id")));
            durak.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
            // Only yon equal to 1 counts as departure. Any other value goes to the return list,
            // including the 0 that addAndUpdateBusStops writes.
            if (1 == cursor.getInt(cursor.getColumnIndex("yon"))) {
                stops.getDepartureDirectionStops().add(durak);
            } else {
                stops.getReturnDirectionStops().add(durak);
            }
            cursor.moveToNext();

        }
        cursor.close();
        sqlDb.close();
        return stops;
    }

    /**
     * Returns the lines that pass the given stop and records the stop as recently used. The
     * returned lines carry no favourite colour or place.
     */
    public ArrayList<BusLine> getBusLineListByBusStop(int listelenenDurak) {
        SQLiteDatabase sqlDb = this.getWritableDatabase();
        // The stop is recorded before the query, so it enters the recent list even when no line
        // passes it.
        addRecentlyUsedBusStop(listelenenDurak, sqlDb);
        Cursor cursor = sqlDb.query("hat, hat_durak", new String[]{"hat._id", "hat.hat_adi",
                        "hat.tanim", "hat.ilk_durak", "hat.son_durak",
                        "hat.favori", "hat.tip", "hat.sure"},
                "hat_durak.durak_id = ? and hat_durak.hat_id = hat._id",
                new String[]{listelenenDurak + ""}, null, null, null);
        cursor.moveToFirst();
        ArrayList<BusLine> hatlar = new ArrayList<>();
        // The join yields one row per link, so a line that serves the stop in both directions or
        // at several positions appears more than once. The set keeps only its first row, and the
        // list keeps first-seen order.
        Set<Integer> seenLineIds = new HashSet<>();

        while (!cursor.isAfterLast()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
            if (!seenLineIds.contains(id)) {
                seenLineIds.add(id);
                BusLine hat = new BusLine();
                hat.setId(id);
                hat.setName(cursor.getString(cursor.getColumnIndex("hat_adi")));
                hat.setFavourite(cursor.getInt(cursor.getColumnIndex("favori")) > 0);
                hat.setDescription(cursor.getString(cursor.getColumnIndex("tanim")));
                hat.setStartStop(cursor.getString(cursor.getColumnIndex("ilk_durak")));
                hat.setEndStop(cursor.getString(cursor.getColumnIndex("son_durak")));
                hat.setDuration(cursor.getString(cursor.getColumnIndex("sure")));
                hat.setLineType(cursor.getString(cursor.getColumnIndex("tip")));
                hatlar.add(hat);
            }
            cursor.moveToNext();
        }
        cursor.close();
        sqlDb.close();
        return hatlar;
    }

    /**
     * Returns every train in storage order. The direction data and update time are passed through
     * as the stored strings.
     */
    public ArrayList<TrainLine> getTrainList() {
        SQLiteDatabase sqlDb = this.getWritableDatabase();
        Cursor cursor = sqlDb.query("tren", new String[]{"_id", "tren_adi",
                        "ilk_durak", "son_durak",
                        "sure", "gidis_data", "donus_data", "updated_time",
                        "favori", "favori_renk", "favori_sira"},
                null, null, null, null, null);
        cursor.moveToFirst();

        ArrayList<TrainLine> trains = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
            TrainLine train = new TrainLine();
            train.setId(id);
            train.setName(cursor.getString(cursor.getColumnIndex("tren_adi")));
            train.setFavourite(cursor.getInt(cursor.getColumnIndex("favori")) > 0);
            train.setStartStop(cursor.getString(cursor.getColumnIndex("ilk_durak")));
            train.setEndStop(cursor.getString(cursor.getColumnIndex("son_durak")));
            train.setDuration(cursor.getString(cursor.getColumnIndex("sure")));
            train.setGoingWayData(cursor.getString(cursor.getColumnIndex("gidis_data")));
            train.setReturnWayData(cursor.getString(cursor.getColumnIndex("donus_data")));
            train.setUpdatedTime(cursor.getString(cursor.getColumnIndex("updated_time")));
            train.setFavoriteColorChoise(cursor.getInt(cursor.getColumnIndex("favori_renk")));
            train.setFavoritePlace(cursor.getInt(cursor.getColumnIndex("favori_sira")));
            trains.add(train);

            cursor.moveToNext();
        }
        cursor.close();
        sqlDb.close();
        return trains;
    }

    /**
     * Returns every ferry in storage order, including its table_url string.
     */
    public ArrayList<FerryLine> getFerryList() {
        SQLiteDatabase sqlDb = this.getWritableDatabase();
        Cursor cursor = sqlDb.query("vapur", new String[]{"_id", "vapur_adi",
                        "ilk_durak", "son_durak",
                        "sure", "table_url", "favori",
                        "favori_renk", "favori_sira"},
                null, null, null, null, null);
        cursor.moveToFirst();

        ArrayList<FerryLine> ferries = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("_id"));
            FerryLine ferry = new FerryLine();
            ferry.setId(id);
            ferry.setName(cursor.getString(cursor.getColumnIndex("vapur_adi")));
            ferry.setFavourite(cursor.getInt(cursor.getColumnIndex("favori")) > 0);
            ferry.setStartStop(cursor.getString(cursor.getColumnIndex("ilk_durak")));
            ferry.setEndStop(cursor.getString(cursor.getColumnIndex("son_durak")));
            ferry.setDuration(cursor.getString(cursor.getColumnIndex("sure")));
            ferry.setTableUrl(cursor.getString(cursor.getColumnIndex("table_url")));
            ferry.setFavoriteColorChoise(cursor.getInt(cursor.getColumnIndex("favori_renk")));
            ferry.setFavoritePlace(cursor.getInt(cursor.getColumnIndex("favori_sira")));
            ferries.add(ferry);

            cursor.moveToNext();
        }
        cursor.close();
        sqlDb.close();
        return ferries;
    }

    /**
     * Inserts stops with caller-supplied ids in one transaction, then marks each stop listed in
     * favori_durak as favourite. Unlike addAndUpdateBusStops, it does not catch conflicts, so a
     * duplicate _id or desc_id makes insertOrThrow throw out of this method.
     */
    public void addBusStop(ArrayList<BusStop> duraklar) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        for (int i = 0; i < duraklar.size(); i++) {
            BusStop busStop = duraklar.get(i);
            ContentValues veriler = new ContentValues();
            veriler.put("_id", busStop.getId());
            veriler.put("durak_adi", busStop.getName());
            veriler.put("desc_id", busStop.getDescription());
            veriler.put("boylam", busStop.getLongitude());
            veriler.put("enlem", busStop.getLatitude());
            veriler.put("favori", false);
            veriler.put("favori_renk", busStop.getFavoriteColorChoise());
            veriler.put("favori_sira", busStop.getFavoritePlace());
            veriler.put("district", busStop.getDistrict());
            db.insertOrThrow("durak", null, veriler);

        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Runs after the commit, so the restored flags apply to the new rows. Colour and place
        // stay as inserted.
        Cursor cursor = db.query("favori_durak", new String[]{"durak_id"},
                null, null, null,
                null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ContentValues args = new ContentValues();
            args.put("favori", true);
            db.update("durak", args, "_id=" + cursor.getInt(0), null);
            cursor.moveToNext();
        }
        cursor.close();

        db.close();
    }

    public void addStopLinePairs(ArrayList<int[]> hatdurak) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        for (int[] link : hatdurak) {
            ContentValues veriler = new ContentValues();
            veriler.put("durak_id", link[1]);
            veriler.put("hat_id", link[0]);
            veriler.put("sira_id", link[3]);
            // Only direction 1 is stored as true. Any other number is stored as false, which
            // getBusStopListByBusLine reads as return.
            veriler.put("yon", link[2] == 1);
            db.insertOrThrow("hat_durak", null, veriler);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Marks lines by name and then stops by desc_id as favourites, with a single shared counter.
     * The counter rises only on a successful lookup and serves as both colour and place. Only the
     * flags on hat and durak change, not favori_hat or favori_durak.
     */
    public void addOldBusLineAndBusStopToFavorites(List<String> busLineList, List<String> busStopList) {
        int i = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        for (String line : busLineList) {
            // The break happens once i passes 20, so at most 21 items are marked in total across
            // both lists. Example: after 21 successful lines, i is 21 and no stop is processed.
            if (i > 20) break;
            try {
                int id = getBusLineId(line, db);

                ContentValues args = new ContentValues();
                args.put("favori", true);
                // Colour and place both take i, so the first match gets 0, the next 1, and so on.
                args.put("favori_renk", i);
                args.put("favori_sira", i);
                db.update("hat", args, "_id=" + id, null);
                i++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String stop : busStopList) {
            if (i > 20) break;
            try {
                int id = getBusStopId(stop, db);

                ContentValues args = new ContentValues();
                args.put("favori", true);
                args.put("favori_renk", i);
                args.put("favori_sira", i);
                db.update("durak", args, "_id=" + id, null);
                i++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns line names rather than ids, which are the same strings that
     * addOldBusLineAndBusStopToFavorites matches with getBusLineId.
     */
    public List<String> getFavoritedBusLineList() {
        SQLiteDatabase sqlDb = this.getReadableDatabase();
        Cursor cursor = sqlDb.query("hat", new String[]{"hat.hat_adi"},
                "hat.favori = 1",
                null, null, null, null);
        cursor.moveToFirst();
        ArrayList<String> lineList = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            lineList.add(cursor.getString(cursor.getColumnIndex("hat_adi")));
            cursor.moveToNext();
        }
        cursor.close();
        sqlDb.close();
        return lineList;
    }

    /**
     * Returns stop desc_id values, the key that addOldBusLineAndBusStopToFavorites looks up with
     * getBusStopId.
     */
    public List<String> getFavoritedBusStopList() {
        SQLiteDatabase sqlDb = this.getReadableDatabase();
        Cursor cursor = sqlDb.query("durak", new String[]{"durak.desc_id"},
                "durak.favori = 1",
                null, null, null, null);
        cursor.moveToFirst();
        ArrayList<String> stopList = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            // desc_id is the only column queried, so index 0 is read directly.
            stopList.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        sqlDb.close();
        return stopList;
    }
}
