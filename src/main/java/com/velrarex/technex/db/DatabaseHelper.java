/*
 * Creates and upgrades the app's SQLite database: onCreate builds four tables (strings, locations,
 * updates and event locations) and seeds the locations table with fourteen fixed map points
 * through insertLocation. SQLiteOpenHelper calls onCreate on the first open and calls onUpgrade
 * when the stored version is below DB_VERSION, which is passed to the superclass constructor.
 * onUpgrade first resets a shared preference. It then adds columns to the updates table one
 * version at a time, or, when that path does not end at DB_VERSION, drops all four tables and
 * reruns onCreate, so the seed rows are inserted again.
 */
package com.velrarex.technex.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.constants.JSONConstants;
import com.velrarex.technex.constants.MapConstants;

/**
 * <p><b>Title</b>: Class to create and manage application's SQLite Database.</p>
 * <p><b>Description</b>: This class creates the SQLite db on application install, adds the locations data and upgrades the db if needed.</p>
 * <p><b>Routine</b>: onCreate that creates the database and onUpgrade that upgrades it.</p>
 */
public class DatabaseHelper extends SQLiteOpenHelper implements DbConstants, JSONConstants,
        MapConstants, Constants {

    /**
     * Name of the auto-increment primary key column in every table onCreate builds; Android's
     * CursorAdapter also expects a column with this name.
     */
    public static final String _ID = "_id";

    /**
     * Kept from the constructor so onUpgrade can reach the default SharedPreferences; in this
     * class it is read only there.
     */
    Context context;

    /**
     * Database Constructor
     *
     * <p> This is a method to call the superclass constructor and get the proper database</p>
     */
    public DatabaseHelper(Context context) {
        // The superclass opens the database lazily: onCreate or onUpgrade runs on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, dbName, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Database Creation method
     *
     * <p> This is a method to create the required tables on install of app. </p>
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DbHelper", "onCreate called");

        // Table and column names are written as literals in these statements, while insertLocation
        // addresses the table and its columns through DbConstants fields; both must name the same
        // things for the seed rows to land.
        db.execSQL("CREATE TABLE tableStringsName (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "colKeyTableString TEXT  NOT NULL , "
                + "colValueTableString TEXT NOT NULL);");
        // Latitude, longitude and zoom are REAL, so SQLite's type affinity stores the
        // numeric-looking strings that insertLocation passes as numbers.
        db.execSQL("CREATE TABLE tableLocationsName (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "colNameTableLocations TEXT NOT NULL, "
                + "colLatTableLocations REAL NOT NULL, "
                + "colLongTableLocations REAL NOT NULL, "
                + "colSnippetTableLocations TEXT, "
                + "colTrivialtableLocations INTEGER, "
                + "colZoomLeveltableLocations REAL);");
        // Already holds every column the upgrade steps add, so a fresh install starts with the
        // latest layout.
        db.execSQL("CREATE TABLE tableUpdatesName (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "UPDATE_ID INTEGER, "
                + "UPDATE_TITLE TEXT, "
                + "UPDATE_BODY TEXT, "
                + "UPDATE_IMAGE_LINK TEXT, "
                + "UPDATE_YOUTUBE_VIDEO_ID TEXT, "
                + "UPDATE_TYPE INTEGER, "
                + "MIN_APP_VERSION INTEGER, "
                + "UPDATE_TIME INTEGER, "
                + "IS_UPDATE_MUTE INTEGER, "
                + "LOC_NAME TEXT, "
                + "LOC_LAT REAL, "
                + "LOC_LONG REAL, "
                + "LOC_TRIVIAL INTEGER, "
                + "LOC_SNIPPET TEXT, "
                + "EVENT_NAME TEXT, "
                + "EVENT_NAME_KEY TEXT, "
                + "UPDATE_EVENT_LINK TEXT, "
                + "UPDATE_STRIP_VALUE INTEGER, "
                + "UPDATE_EVENT_TIME TEXT, "
                + "UPDATE_CHECK_ALARM_SET INTEGER, "
                + "STRING_KEY TEXT, "
                + "STRING_VALUE TEXT, "
                + "UPDATE_QORH_TYPE INTEGER, "
                + "UPDATE_ANSWERED_FLAG INTEGER, "
                + "UPDATE_QUESTION_CODE TEXT, "
                + "UPDATE_QUESTION_EXPIRY_TIME TEXT);");
        // SQLite enforces these FOREIGN KEY clauses only when foreign key support is switched on
        // for the connection, and it is off by default.
        db.execSQL("CREATE TABLE tableEventLocationsName (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "colEventNameTableEventLocations TEXT  NOT NULL, "
                + "colForeignStringKeyEventTableEventLocation TEXT , "
                + "colTimeTableEventLocations INTEGER , "
                + "colForeignLocationsNameTableEventLocation TEXT NOT NULL ,"
                + "FOREIGN KEY (colForeignStringKeyEventTableEventLocation) REFERENCES tableStringsName (colKeyTableString)"
                + ","
                + "FOREIGN KEY (colForeignLocationsNameTableEventLocation) REFERENCES tableLocationsName (colNameTableLocations)"
                + " );");

        // SQLiteOpenHelper runs onCreate inside one transaction, so an exception from any CREATE
        // statement above leaves none of these seed rows behind.
        insertLocation(MapConstants.RajputanaGrnd.NAME, MapConstants.RajputanaGrnd.LAT, MapConstants.RajputanaGrnd.LONG, MapConstants.RajputanaGrnd.TRIVIAL, MapConstants.RajputanaGrnd.SNIPPET, MapConstants.RajputanaGrnd.ZOOM, db);
        insertLocation(MapConstants.NCCOffice.NAME, MapConstants.NCCOffice.LAT, MapConstants.NCCOffice.LONG, MapConstants.NCCOffice.TRIVIAL, MapConstants.NCCOffice.SNIPPET, MapConstants.NCCOffice.ZOOM, db);
        insertLocation(MapConstants.NewMech.NAME, MapConstants.NewMech.LAT, MapConstants.NewMech.LONG, MapConstants.NewMech.TRIVIAL, MapConstants.NewMech.SNIPPET, MapConstants.NewMech.ZOOM, db);
        insertLocation(MapConstants.ChemGrounds.NAME, MapConstants.ChemGrounds.LAT, MapConstants.ChemGrounds.LONG, MapConstants.ChemGrounds.TRIVIAL, MapConstants.ChemGrounds.SNIPPET, MapConstants.ChemGrounds.ZOOM, db);
        insertLocation(MapConstants.Rampur.NAME, MapConstants.Rampur.LAT, MapConstants.Rampur.LONG, MapConstants.Rampur.TRIVIAL, MapConstants.Rampur.SNIPPET, MapConstants.Rampur.ZOOM, db);
        insertLocation(MapConstants.SBGround.NAME, MapConstants.SBGround.LAT, MapConstants.SBGround.LONG, MapConstants.SBGround.TRIVIAL, MapConstants.SBGround.SNIPPET, MapConstants.SBGround.ZOOM, db);
        insertLocation(MapConstants.ElectDept.NAME, MapConstants.ElectDept.LAT, MapConstants.ElectDept.LONG, MapConstants.ElectDept.TRIVIAL, MapConstants.ElectDept.SNIPPET, MapConstants.ElectDept.ZOOM, db);
        insertLocation(MapConstants.ABLT.NAME, MapConstants.ABLT.LAT, MapConstants.ABLT.LONG, MapConstants.ABLT.TRIVIAL, MapConstants.ABLT.SNIPPET, MapConstants.ABLT.ZOOM, db);
        insertLocation(MapConstants.ChemDept.NAME, MapConstants.ChemDept.LAT, MapConstants.ChemDept.LONG, MapConstants.ChemDept.TRIVIAL, MapConstants.ChemDept.SNIPPET, MapConstants.ChemDept.ZOOM, db);
        insertLocation(MapConstants.Gymkhana.NAME, MapConstants.Gymkhana.LAT, MapConstants.Gymkhana.LONG, MapConstants.Gymkhana.TRIVIAL, MapConstants.Gymkhana.SNIPPET, MapConstants.Gymkhana.ZOOM, db);
        insertLocation(MapConstants.LC.NAME, MapConstants.LC.LAT, MapConstants.LC.LONG, MapConstants.LC.TRIVIAL, MapConstants.LC.SNIPPET, MapConstants.LC.ZOOM, db);
        insertLocation(MapConstants.CivilDept.NAME, MapConstants.CivilDept.LAT, MapConstants.CivilDept.LONG, MapConstants.CivilDept.TRIVIAL, MapConstants.CivilDept.SNIPPET, MapConstants.CivilDept.ZOOM, db);
        insertLocation(MapConstants.MechDept.NAME, MapConstants.MechDept.LAT, MapConstants.MechDept.LONG, MapConstants.MechDept.TRIVIAL, MapConstants.MechDept.SNIPPET, MapConstants.MechDept.ZOOM, db);
        insertLocation(MapConstants.SB.NAME, MapConstants.SB.LAT, MapConstants.SB.LONG, MapConstants.SB.TRIVIAL, MapConstants.SB.SNIPPET, MapConstants.SB.ZOOM, db);
    }


    /**
     * Database upgrade method
     *
     * <p> This is called on upgrade to newer version and contains required upgrade sql queries.</p>
     * <p> It checks the old database version, makes the changes needed for that version, and at the end
     * checks that the updated version was reached; otherwise all tables are dropped and recreated.</p>
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DbHelper", "onUpgrade called");
        // reset the event update marker so the event data gets fetched again
        SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = myprefs.edit();
        editor.putInt("SHDPFEventUpdate", 0);
        // commit writes synchronously, so the reset is stored before any schema change starts.
        editor.commit();

        // Copied so that each case can advance it; its final value decides whether the stepwise
        // path reached DB_VERSION.
        int version = oldVersion;

        // add the new columns to the updates table step by step, falling through to the latest version
        switch (version) {
            // No case breaks until the last one, so starting at 3 runs all three steps, at 4 the
            // last two and at 5 only the last. For example, oldVersion 4 adds UPDATE_STRIP_VALUE,
            // falls into case 5 for five more columns and leaves version at 6.
            case 3:
                Log.d("DbHelper", "case (DB_VERSION - 3), i.e. 3");
                Log.w("DbHelper", "Upgrading database, which will replace old data");
                db.execSQL("ALTER TABLE tableUpdatesName ADD COLUMN UPDATE_EVENT_LINK TEXT");
                version++;
            case 4:
                Log.d("DbHelper", "case (DB_VERSION - 2), i.e. 4");
                db.execSQL("ALTER TABLE tableUpdatesName ADD COLUMN UPDATE_STRIP_VALUE INTEGER");
                version++;
            case 5:
                Log.d("DbHelper", "case (DB_VERSION - 1), i.e. 5");
                // DEFAULT 2 fills existing rows with 2 for the new type column; the other columns
                // added here start as NULL in existing rows.
                db.execSQL("ALTER TABLE tableUpdatesName ADD COLUMN UPDATE_QORH_TYPE INTEGER DEFAULT 2");
                db.execSQL("ALTER TABLE tableUpdatesName ADD COLUMN UPDATE_ANSWERED_FLAG INTEGER");
                db.execSQL("ALTER TABLE tableUpdatesName ADD COLUMN UPDATE_QUESTION_CODE TEXT");
                db.execSQL("ALTER TABLE tableUpdatesName ADD COLUMN UPDATE_QUESTION_EXPIRY_TIME TEXT");
                db.execSQL("ALTER TABLE tableUpdatesName ADD COLUMN UPDATE_YOUTUBE_VIDEO_ID TEXT");

                version++;
                break;
        }

        // Reached when oldVersion is not 3, 4 or 5, so version stays unchanged, or when the steps
        // end at a number other than DB_VERSION; for example, oldVersion 2 matches no case and
        // leads to a full rebuild.
        if (version != DB_VERSION) {
            Log.d("DbHelper", "version != DB_VERSION...");

            // the old version can't be upgraded column by column: drop everything and recreate
            Log.w("DbHelper", "Upgrading database, which will destroy all\told data");
            // The drops must run before onCreate, because its CREATE TABLE statements have no IF
            // NOT EXISTS and would fail on an existing table.
            db.execSQL("DROP TABLE IF EXISTS tableStringsName");
            db.execSQL("DROP TABLE IF EXISTS tableLocationsName");
            db.execSQL("DROP TABLE IF EXISTS tableUpdatesName");
            db.execSQL("DROP TABLE IF EXISTS tableEventLocationsName");
            // Recreates the tables and reinserts the seed locations; every row held before the
            // upgrade is gone.
            onCreate(db);
        }
    }

    /**
     * Builds one locations row from string values and inserts it. snippet and zoomLevel are
     * optional and, when null, are left out so their columns stay NULL. The other four values are
     * put even if null, so a null name breaks the NOT NULL rule; insert then returns -1 instead of
     * throwing, and that id is only logged.
     */
    void insertLocation(String name, String latitude, String longitude, String trivial, String snippet, String zoomLevel, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(colNameTableLocations, name);
        values.put(colLatTableLocations, latitude);
        values.put(colLongTableLocations, longitude);
        values.put(colTrivialtableLocations, trivial);
        if (snippet != null)
            values.put(colSnippetTableLocations, snippet);
        if (zoomLevel != null)
            values.put(colZoomLeveltableLocations, zoomLevel);
        long id = db.insert(tableLocationsName, null, values);
        Log.d("DbHelper", "location inserted with id:" + id);
    }
}
