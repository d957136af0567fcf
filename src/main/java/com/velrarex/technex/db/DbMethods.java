/*
 * Static helpers over the app's SQLite database for the events, sponsors, workshops and guest
 * lectures tables, plus image-link updates, a name encoder and directory creation on external
 * storage. Each of these tables has a method that drops and rebuilds it, an insert method that
 * takes one row as a LinkedHashMap, and query methods that return Cursors. Callers fill a table by
 * calling its create method first and then inserting each row, and they must close the Cursors
 * returned to them. The events table has no fixed layout: its TEXT columns come from the key list
 * given to createNewTable.
 */
package com.velrarex.technex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.constants.JSONConstants;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DbMethods implements DbConstants, JSONConstants {

    /**
     * GROUP BY on the main-event column collapses sub-events into one row per main event; SQLite
     * chooses which row supplies the other columns, and results are ordered by id. Returns null
     * when the query throws.
     */
    public static Cursor queryAllMainEvents(SQLiteDatabase db) {
        Cursor mainEvents = null;
        try {
            mainEvents = db.rawQuery("SELECT * FROM "
                    + TBL_Events + " GROUP BY "
                    + COLE_EventMain + " ORDER BY " + COLE_Id,
                    null);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return mainEvents;
    }

    /**
     * Selects the row whose id equals id. The id is written into the SQL as a quoted literal,
     * which the integer affinity of the key column converts back to a number for the comparison.
     */
    public static Cursor querySubEventsById(SQLiteDatabase db, long id) {
        return db.rawQuery("SELECT * FROM "
                        + TBL_Events + " WHERE " + COLE_Id + " = '" + id + "'",
                null);
    }

    /**
     * Two-step lookup: it reads the main-event name of the row with this id, closes that cursor,
     * then returns every row sharing that main event, including the row itself.
     */
    public static Cursor querySubEventByMainId(SQLiteDatabase db, long id) {
        Cursor subEvent = null;
        try {


        String MainEvent = "";
        subEvent = db.rawQuery("SELECT " + COLE_EventMain + " FROM "
                        + TBL_Events + " WHERE " + COLE_Id + " = '" + id + "'",
                null);

        // If no row has that id, MainEvent stays the empty string, and the second query matches
        // only rows whose main-event column is empty.
        if (subEvent.moveToFirst())
            MainEvent = subEvent.getString(subEvent.getColumnIndex("col_event_main"));
        subEvent.close();
        subEvent = db.rawQuery("SELECT * FROM " + TBL_Events + " WHERE " + COLE_EventMain + " = ?", new String[]{String.valueOf(MainEvent)});
        }
        catch (Exception e){
            
        }
            // Exceptions are swallowed; the cursor returned is whichever one was last assigned, or
            // null if the first query failed.
            return subEvent;
    }

    /**
     * Rebuilds the events table from scratch, so all stored events are lost; keylist gives the
     * TEXT columns, in order, after the id column. Keys [a, b] give "CREATE TABLE T (  id INTEGER
     * PRIMARY KEY AUTOINCREMENT, a TEXT ,b TEXT );", where T and id are the constants' values.
     * Returns the built SQL, or null if the drop failed before it was built.
     */
    public static String createNewTable(SQLiteDatabase db, ArrayList<String> keylist) {
        String query1 = null;

        try {
            String query = "DROP TABLE IF EXISTS " + TBL_Events;
            db.execSQL(query);

            query1 = "CREATE TABLE " + TBL_Events + " ( ";
            query1 = query1 + " " + COLE_Id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";

            Iterator<String> itr = keylist.iterator();
            String k;
            while (itr.hasNext()) {
                k = itr.next();
                query1 = query1 + k + " TEXT";
                query1 = query1 + " ,";
            }
            // Cuts from the last comma onward, which removes the trailing " ,". With an empty
            // keylist it removes the comma after AUTOINCREMENT instead, giving a table with only
            // the id column.
            query1 = query1.substring(0, query1.lastIndexOf(","));
            query1 = query1 + ");";
            System.out.print(query1);

            db.execSQL(query1);

        } catch (Exception e) {
        }

        return query1;

    }

    /**
     * Returns how many rows match subeventName in column cole_event_name.
     */
    public static int queryExistence(SQLiteDatabase db, String subeventName) {
        String query = "SELECT * FROM " + TBL_Events + " WHERE "
                + COLE_EventName + " = ?";
        Cursor p = db.rawQuery(query, new String[]{String.valueOf(subeventName)});
        // The whole result is read only to count it, and the cursor is closed before returning.
        int count = p.getCount();
        p.close();
        return count;
    }

    /**
     * Each map entry becomes one column value in a single new row. Spaces in keys become
     * underscores so they match the column names, and columns missing from the map stay NULL.
     * Always returns 1: db.insert reports failure as -1, which reaches only the log.
     */
    public static int InsertEvents(SQLiteDatabase db,
                                   LinkedHashMap<String, String> map) {

        try {
            Iterator<String> itr = map.keySet().iterator();
            String key;
            String value;
            ContentValues values = new ContentValues();
            while (itr.hasNext()) {
                key = itr.next();
                value = map.get(key);
                values.put(key.replace(" ", "_"), value);
            }
            long id = db.insert(TBL_Events, null, values);
            Log.d("DBCONTACTSINSERT", "contact inserted with id:" + id);
        } catch (Exception e) {
        }

        return 1;
    }

    /**
     * Sets the UPDATE_IMAGE_LINK column of the row whose _id equals id in the table named
     * tableName, which must have both columns; returns the number of rows changed, or 0 when no
     * row has that id.
     */
    public static long updateImageLink(SQLiteDatabase db,String tableName, final int id,
                                       final String linkName) {
        ContentValues values = new ContentValues();
        values.put(UPDATE_IMAGE_LINK, linkName);

        return db.update(tableName, values, "_id" + " =" + id, null);
    }

    /**
     * Works like updateImageLink but writes the sponsor image column COLS_Image.
     */
    public static long updateImageLinkSponsor(SQLiteDatabase db,String tableName, final int id,
                                              final String linkName)

    {
        ContentValues values = new ContentValues();
        values.put(COLS_Image, linkName);
        return db.update(tableName, values, "_id" + " =" + id, null);
    }

    /**
     * Creates the folder named by the live_path string resource under the external storage root,
     * along with any missing parents; the result of mkdirs is ignored, and any exception is only
     * printed.
     */
    public static void makeDirectoryLive(Context context) {
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + context.getString(R.string.live_path));
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like makeDirectoryLive, for the sponsor_path resource.
     */
    public static void makeDirectorySponsor(Context context) {
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + context.getString(R.string.sponsor_path));
            if (!myDir.exists()) {
                myDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isURL(String link) {
        try {


            new URL(link);
        } catch (MalformedURLException e) {
            return false;
        }
        return true;
    }

    /**
     * Maps each special character to a run of underscores whose length identifies it: space 1, -
     * 2, / 3, . 4, \ 5, ' 6, " 7, ` 8. Spaces become underscores before trim, so trim strips only
     * other whitespace. "a-b c" becomes "a__b_c".
     */
    public static String encode(String str) {
        str = str.replace(" ", "_");
        str = str.trim();
        str = str.replace("-", "__");
        str = str.replace("/", "___");
        str = str.replace(".", "____");
        str = str.replace("\\", "_____");
        str = str.replace("'", "______");
        str = str.replace("\"", "_______");
        str = str.replace("`", "________");
        return str;
    }

    /**
     * Undoes encode by replacing runs longest first; going shortest first would split a run, so
     * "____" would become "--" instead of ".". Any underscore left at the end becomes a space, so
     * "a__b_c" returns to "a-b c".
     */
    public static String decode(String str) {
        str = str.replace("________", "`");
        str = str.replace("_______", "\"");
        str = str.replace("______", "'");
        str = str.replace("_____", "\\");
        str = str.replace("____", ".");
        str = str.replace("___", "/");
        str = str.replace("__", "-");
        str = str.replace("_", " ");
        return str;
    }

    /**
     * Drops and recreates the sponsors table with heading, image and hyperlink TEXT columns. Only
     * NullPointerException is caught, so SQL errors reach the caller; otherwise it returns 1.
     */
    public static int CreateTableSponsors(SQLiteDatabase db) {
        try {

            String query = "DROP TABLE IF EXISTS " + TBL_Sponsors;
            db.execSQL(query);

            query = "CREATE TABLE " + TBL_Sponsors + " ( ";
            query = query + " " + COLS_Id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
            query = query + COLS_Heading + "  TEXT , ";
            query = query + COLS_Image + " TEXT , ";
            query = query + COLS_Hyperlink + " TEXT );";

            Log.d("DB", query);
            db.execSQL(query);

        } catch (NullPointerException NPE) {
        }
        return 1;
    }

    /**
     * Same drop-and-recreate pattern for workshops, with name, amount, introduction, content and
     * details columns.
     */
    public static int CreateTableWorkshop(SQLiteDatabase db) {

        try {
            String query = "DROP TABLE IF EXISTS " + TBL_Workshops;
            db.execSQL(query);
            query = "CREATE TABLE " + TBL_Workshops
                    + " ( ";
            query = query + " " + COLW_Id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
            query = query + COLW_Name + "  TEXT , ";
            query = query + COLW_Amount + " TEXT , ";
            query = query + COLW_Introduction + " TEXT , ";
            query = query + COLW_Content + "  TEXT , ";
            query = query + COLW_Details + " TEXT ); ";

            Log.d("DB", query);
            db.execSQL(query);

        } catch (NullPointerException NPE) {
        }
        return 1;

    }

    /**
     * Guest lectures store their picture in a column named by UPDATE_IMAGE_LINK, the column that
     * updateImageLink writes.
     */
    public static int CreateTableGuestLectures(SQLiteDatabase db) {
        try {


            String query = "DROP TABLE IF EXISTS " + TBL_GuestLectures;
            db.execSQL(query);
            query = "CREATE TABLE " + TBL_GuestLectures
                    + " ( ";
            query = query + " " + COLGL_Id + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
            query = query + COLGL_Name + "  TEXT , ";
            query = query + UPDATE_IMAGE_LINK + " TEXT , ";
            query = query + COLGL_Content + " TEXT );";

            Log.d("DB", query);
            db.execSQL(query);

        } catch (NullPointerException NPE) {
        }
        return 1;
    }

    /**
     * Reads the fixed keys heading, image and hyperlink; a missing key gives null from the map and
     * a NULL column. Returns 1 whatever insert returns.
     */
    public static int InsertSponsors(SQLiteDatabase db, LinkedHashMap<String, String> map) {

        ContentValues values = new ContentValues();
        values.put(COLS_Heading, map.get("heading"));
        values.put(COLS_Image, map.get("image"));
        values.put(COLS_Hyperlink, map.get("hyperlink"));

        long id = db.insert(TBL_Sponsors, null, values);
        Log.d("DB_SPONSORS", "contact inserted with id:" + id);

        return 1;
    }

    /**
     * Works like InsertSponsors, with the keys name, amount, introduction, content and details.
     */
    public static int InsertWorkshops(SQLiteDatabase db, LinkedHashMap<String, String> map) {

        ContentValues values = new ContentValues();
        values.put(COLW_Name, map.get("name"));
        values.put(COLW_Amount, map.get("amount"));
        values.put(COLW_Introduction, map.get("introduction"));
        values.put(COLW_Content, map.get("content"));
        values.put(COLW_Details, map.get("details"));

        long id = db.insert(TBL_Workshops, null, values);
        Log.d("DB_SPONSORS", "contact inserted with id:" + id);

        return 1;


    }

    /**
     * The map's pic value goes into the UPDATE_IMAGE_LINK column created by
     * CreateTableGuestLectures.
     */
    public static int InsertGuestLectures(SQLiteDatabase db, LinkedHashMap<String, String> map) {

        ContentValues values = new ContentValues();
        values.put(COLGL_Name, map.get("name"));
        values.put(UPDATE_IMAGE_LINK, map.get("pic"));
        values.put(COLGL_Content, map.get("content"));

        long id = db.insert(TBL_GuestLectures, null, values);
        Log.d("DB_SPONSORS", "contact inserted with id:" + id);

        return 1;

    }

    public static Cursor querySponsors(SQLiteDatabase db) {


        String query = "SELECT * FROM " + TBL_Sponsors;
        return db.rawQuery(query, null);
    }

    /**
     * Exact, case-sensitive match on the heading. title is bound as a parameter, so quotes in it
     * need no escaping.
     */
    public static Cursor querySponsorsByTitle(SQLiteDatabase db, String title) {

        String query = "SELECT * FROM " + TBL_Sponsors
                + " WHERE " + COLS_Heading
                + " =? ";

        return db.rawQuery(query, new String[]{title});
    }

    public static Cursor queryWorkshops(SQLiteDatabase db) {

        String query = "SELECT * FROM " + TBL_Workshops;
        Cursor workshops = db.rawQuery(query, null);
        System.out.println(workshops);
        // getCount runs the query at once; the cursor is still returned open and positioned before
        // the first row.
        System.out.println(workshops.getCount());

        return workshops;
    }

    public static Cursor queryGuestLectures(SQLiteDatabase db) {
        String query = "SELECT * FROM " + TBL_GuestLectures;
        return db.rawQuery(query, null);
    }

    /**
     * The id is bound as a string, and the integer affinity of the key column converts it for the
     * comparison, so id 3 matches the row with key 3.
     */
    public static Cursor queryGuestLectureById(SQLiteDatabase db, long id) {

        String query = "SELECT * FROM " + TBL_GuestLectures
                + " WHERE " + COLGL_Id + " =? ";
        return db.rawQuery(query, new String[]{String.valueOf(id)});

    }

    /**
     * Same lookup as queryGuestLectureById, for workshops.
     */
    public static Cursor queryWorkshopById(SQLiteDatabase db, long id) {

        String query = "SELECT * FROM " + TBL_Workshops
                + " WHERE " + COLW_Id + " =? ";
        return db.rawQuery(query, new String[]{String.valueOf(id)});
    }
}
