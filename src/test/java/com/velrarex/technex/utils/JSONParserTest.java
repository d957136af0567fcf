/*
 * Runs the JSONParser activity twice. Left as it is, it reports "updated". With SHDPFEventUpdate
 * at 1, it fetches the events feed from an in-process HttpServer, stores the rows in tbl_events,
 * and sets the preference to 2. The feed address is switched through the technex.server property
 * and restored in finally.
 */
package com.velrarex.technex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.velrarex.technex.TestSupport;
import com.velrarex.technex.db.DatabaseHelper;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The events feed screen: "updated" while the table is current, else the feed's rows go into tbl_events. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Test
    public void currentTableSaysUpdatedAndEachFeedRowKeepsOnlyItsOwnValues() throws Exception {
        JSONParser current = Robolectric.buildActivity(JSONParser.class).setup().get();
        assertEquals("updated", current.tvevent.getText().toString());

        // The test server's base is kept so it can be restored afterwards.
        String live = TestSupport.server().base();
        // Port 0 lets the system pick a free port on loopback.
        HttpServer feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feed.createContext("/android/event_json/", ex -> {
            // One main event with two sub-events. Line Follower has Rules but no Prizes.
            byte[] body = ("{\"main_event\":[{\"event\":\"Robotics\",\"sub_event\":["
                    + "{\"name\":\"Robowars\",\"data\":{\"Rules\":\"No flames\",\"Prizes\":\"Cup\"}},"
                    + "{\"name\":\"Line Follower\",\"data\":{\"Rules\":\"Stay on the line\"}}]}]}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        feed.start();
        System.setProperty("technex.server", "http://127.0.0.1:" + feed.getAddress().getPort());
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        try {
            prefs.edit().putInt("SHDPFEventUpdate", 1).commit();
            JSONParser loading = Robolectric.buildActivity(JSONParser.class).setup().get();
            // The value 2 marks the finished load, so the screen text is checked only after it.
            TestSupport.waitFor(() -> prefs.getInt("SHDPFEventUpdate", 0) == 2);
            // Each name and value in feed order, each followed by one space.
            assertEquals("Robotics Robowars No flames Cup Line Follower Stay on the line ", loading.tvevent.getText().toString());
        } finally {
            System.setProperty("technex.server", live);
            feed.stop(0);
        }
        Cursor c = new DatabaseHelper(ctx).getReadableDatabase().rawQuery(
                "SELECT Rules, Prizes FROM tbl_events WHERE cole_event_name = ?", new String[]{"Line Follower"});
        c.moveToFirst();
        assertEquals("Stay on the line", c.getString(0));
        // NULL shows that Robowars' Prizes value was not carried over into the next row.
        assertNull(c.getString(1));
    }
}
