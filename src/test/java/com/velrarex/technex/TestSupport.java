package com.velrarex.technex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import festival.server.FestivalServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The festival server stand-in for the tests, and a wait for the app's background tasks.
 */
public final class TestSupport {

    /**
     * Shared by every test in the JVM and never stopped.
     */
    private static FestivalServer server;

    private TestSupport() {
    }

    /** Starts the server once and points the app at it through technex.server. */
    public static synchronized FestivalServer server() {
        // synchronized with this check, so the server starts only once.
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = FestivalServer.start(0);
            System.setProperty("technex.server", server.base());
        }
        return server;
    }

    /**
     * Runs the main looper until the condition holds; tasks and downloads run on real threads. The
     * clock moves too, as Picasso holds its results for 200 ms of it.
     */
    public static void waitFor(BooleanSupplier condition) {
        // At most 400 rounds: about 10 s of looper time and at least 10 s of real sleep.
        for (int i = 0; i < 400; i++) {
            // Idling first delivers posted results before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives the background threads real time to run.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }
}
