/*
 * Checks the app's DatabaseHelper on a fresh install and on upgrades from versions 2 to 5, and
 * checks DbMethods' encoding of JSON keys into column names and its event queries. upgradeFrom
 * deletes the database file, builds an older updates table with one row, and stamps its version.
 * It then lets DatabaseHelper open and upgrade that file and requires the fresh column set plus a
 * reset SHDPFEventUpdate preference.
 */
package com.velrarex.technex.db;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * The updates columns that the test drops to imitate older schemas, in the order their index
     * is computed from the version.
     */
    static final List<String> ADDED = Arrays.asList("UPDATE_EVENT_LINK", "UPDATE_STRIP_VALUE", "UPDATE_QORH_TYPE",
            "UPDATE_ANSWERED_FLAG", "UPDATE_QUESTION_CODE", "UPDATE_QUESTION_EXPIRY_TIME", "UPDATE_YOUTUBE_VIDEO_ID");
    Application app = RuntimeEnvironment.getApplication();

    /**
     * The query must return a row. On an empty result moveToFirst fails and getString throws.
     */
    static String one(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        return s;
    }

    static Set<String> columns(SQLiteDatabase db) {
        Set<String> s = new TreeSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(tableUpdatesName)", null);
        while (c.moveToNext()) s.add(c.getString(1));
        c.close();
        return s;
    }

    /** Opens the app's database the way the app does, after leaving one of an old version. */
    SQLiteDatabase upgradeFrom(int version, Set<String> fresh) {
        app.deleteDatabase("technexDB");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("technexDB"), null);
        List<String> cols = new ArrayList<>(fresh);
        // Version v drops ADDED from index v-3 on. Version 4 keeps only UPDATE_EVENT_LINK, and
        // version 5 keeps the first two. For version 2, Math.max gives 0, so it drops all seven,
        // the same as version 3.
        cols.removeAll(ADDED.subList(Math.max(0, version - 3), 7));
        old.execSQL("CREATE TABLE tableUpdatesName (" + String.join(",", cols) + ")");
        // One row with only a title, so the checks can tell whether old rows survive the upgrade.
        old.execSQL("INSERT INTO tableUpdatesName (UPDATE_TITLE) VALUES (?)", new Object[]{"old"});
        old.setVersion(version);
        old.close();
        // The preference is set to 1 first, so reading 0 afterwards proves the helper reset it
        // while opening.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("SHDPFEventUpdate", 1).commit();
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("SHDPFEventUpdate", 1));
        assertEquals(fresh, columns(db));
        return db;
    }

    @Test
    public void createAndUpgrade() {
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // The names are sorted in the subquery before group_concat joins them with commas.
        assertEquals("tableEventLocationsName,tableLocationsName,tableStringsName,tableUpdatesName", one(db,
                "SELECT group_concat(name) FROM (SELECT name FROM sqlite_master WHERE name LIKE 'table%' ORDER BY name)"));
        assertEquals("14", one(db, "SELECT count(*) FROM tableLocationsName"));
        Set<String> fresh = columns(db);
        assertTrue(fresh.containsAll(ADDED));
        db.close();

        for (int v = 3; v <= 5; v++) {
            db = upgradeFrom(v, fresh);
            // Versions 3 to 5 keep the old row. Its UPDATE_QORH_TYPE reads 2 after the upgrade, so
            // the concatenation gives "old 2".
            assertEquals("old 2", one(db, "SELECT UPDATE_TITLE || ' ' || UPDATE_QORH_TYPE FROM tableUpdatesName"));
            db.close();
        }
        // From version 2 the updates table comes back empty, while the location table again holds
        // its 14 rows.
        db = upgradeFrom(2, fresh);
        assertEquals("0", one(db, "SELECT count(*) FROM tableUpdatesName"));
        assertEquals("14", one(db, "SELECT count(*) FROM tableLocationsName"));
        db.close();
    }

    @Test
    public void eventsTableFromJsonKeys() {
        String key = "Max team-size/Reg.fee";
        String col = DbMethods.encode(key);
        // The example shows the mapping: a space becomes one underscore, a hyphen two, a slash
        // three and a dot four. decode reverses it.
        assertEquals("Max_team__size___Reg____fee", col);
        assertEquals(key, DbMethods.decode(col));

        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        DbMethods.createNewTable(db, new ArrayList<>(Arrays.asList(
                "cole_event_name", "col_event_main", "col_event_num", "col_event_mem", col)));
        // Three events under two main events. Both Hackathon and Bug Hunt fall under Codes.
        String[][] rows = {{"Robowars", "Robowars"}, {"Hackathon", "Codes"}, {"Bug Hunt", "Codes"}};
        for (String[] r : rows) {
            LinkedHashMap<String, String> m = new LinkedHashMap<>();
            m.put("cole_event_name", r[0]);
            m.put("col_event_main", r[1]);
            m.put(col, "3/Rs 200");
            DbMethods.InsertEvents(db, m);
        }
        // Two rows, one for Robowars and one for Codes.
        assertEquals(2, DbMethods.queryAllMainEvents(db).getCount());
        Cursor c = DbMethods.querySubEventByMainId(db, 3);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Hackathon", c.getString(c.getColumnIndex("cole_event_name")));
        // Index 5 of this cursor holds the encoded column, which decodes back to the JSON key.
        assertEquals(key, DbMethods.decode(c.getColumnName(5)));
        assertEquals("3/Rs 200", c.getString(5));
        c.close();
        db.close();
    }
}
