/*
 * Captures System.out while JSONhelper.main runs, then requires the output to parse as one JSON
 * object with exactly five fields and these values.
 */
package com.velrarex.technex.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;

public class JSONhelperTest {

    @Test
    public void mainPrintsSampleUpdate() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The stream writes UTF-8 and flushes itself, and the bytes are decoded with the same
        // charset.
        System.setOut(new PrintStream(b, true, "UTF-8"));
        try {
            JSONhelper.main(new String[0]);
        } finally {
            // The original stream is restored even if main throws.
            System.setOut(out);
        }
        JSONObject o = new JSONObject(b.toString("UTF-8"));
        assertEquals(5, o.length());
        assertEquals("This is a test title1", o.getString("UPDATE_TITLE"));
        assertEquals("This is a test body1", o.getString("UPDATE_BODY"));
        assertEquals(0, o.getInt("UPDATE_TYPE"));
        assertEquals(1, o.getInt("MIN_APP_VERSION"));
        assertEquals(1, o.getInt("UPDATE_ID"));
    }
}
