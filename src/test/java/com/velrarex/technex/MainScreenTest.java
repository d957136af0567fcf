/*
 * Drives TechnexActivity and the screens it opens against the festival server: the drawer, the
 * events grid with its sub-event and details screens, guest lectures, sponsors and the air show
 * page. Static helpers start the main screen at a drawer position, find the fragment in
 * content_frame, run SQL through a fresh DatabaseHelper connection, and wait for a grid's adapter
 * to reach a count. Several tests point technex.server at a socket that never answers, a stopped
 * server or a server with broken feeds. Each one restores the live value afterwards, so later
 * steps reach the working server.
 */
package com.velrarex.technex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.squareup.picasso.Picasso;
import com.velrarex.technex.activities.ContactsActivity;
import com.velrarex.technex.activities.EventDetailsActivity;
import com.velrarex.technex.activities.EventsListActivity;
import com.velrarex.technex.activities.TechnexActivity;
import com.velrarex.technex.activities.WorkshopsActivity;
import com.velrarex.technex.adapters.EventAdapter;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.db.DatabaseHelper;
import com.velrarex.technex.fragments.AirShowFragment;
import com.velrarex.technex.fragments.EventsFragment;
import com.velrarex.technex.fragments.GuestLecFragment;
import com.velrarex.technex.fragments.SponsorsFragment;

import festival.server.FestivalServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and drawer, events, guest lectures, sponsors and the air show. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void server() {
        TestSupport.server();
    }

    /**
     * The position goes in EXTRA_DRAWER_POSITION. In these tests 0 opens events, 1 guest lectures,
     * 3 sponsors and 5 the air show.
     */
    static TechnexActivity start(int item) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TechnexActivity.class);
        return Robolectric.buildActivity(TechnexActivity.class, i.putExtra("EXTRA_DRAWER_POSITION", item)).setup().get();
    }

    static Fragment shown(android.support.v4.app.FragmentActivity a) {
        // Null until a fragment has been committed to content_frame, which is why callers wait on
        // it rather than asserting straight away.
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static SQLiteDatabase db() {
        // Opens a new helper and connection on every call. The callers here close the database
        // when they are done.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static int rows(String sql, String... args) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, args);
        // Only the row count is used. The args bind the "?" placeholders in order.
        int n = c.getCount();
        db.close();
        return n;
    }

    static void sql(String sql) {
        SQLiteDatabase db = db();
        db.execSQL(sql);
        db.close();
    }

    static GridView grid(TechnexActivity a, int count) {
        GridView grid = (GridView) a.findViewById(R.id.gridView);
        // The adapter is set after the data loads in the background, so this waits until it exists
        // and reports exactly the expected count.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    static View item(GridView grid, int pos, int id) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so it
        // works whether or not the grid has laid that position out.
        return grid.getAdapter().getView(pos, null, grid).findViewById(id);
    }

    /** A festival server whose events, lectures and sponsors feeds are not JSON. */
    static FestivalServer broken() throws Exception {
        // Every feed is written as "{oops", so parsing any of them fails.
        File bad = Files.createTempDirectory("bad").toFile();
        for (String feed : new String[]{"events.json", "guest.json", "sponsor.json"})
            Files.write(new File(bad, feed).toPath(), "{oops".getBytes());
        System.setProperty("technex.data", bad.getPath());
        FestivalServer broken = FestivalServer.start(0);
        // Cleared once start returns, so the broken directory is not left in the property for
        // anything started later.
        System.clearProperty("technex.data");
        return broken;
    }

    static Intent click(GridView grid, TechnexActivity a, int pos) {
        // Passing a null view still runs the grid's item listener. The started intent is then
        // taken, or null if the click started nothing.
        grid.performItemClick(null, pos, grid.getAdapter().getItemId(pos));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Events first; a drawer tap swaps the fragment; another screen's drawer brings the main screen forward. */
    @Test
    public void drawerSwapsFragmentsAndBringsMainScreenForward() {
        ActivityController<TechnexActivity> main = Robolectric.buildActivity(TechnexActivity.class).setup();
        TechnexActivity a = main.get();
        // With no drawer extra, the main screen opens on events.
        assertTrue(shown(a) instanceof EventsFragment);
        ListView drawer = (ListView) a.findViewById(R.id.list_slidermenu);
        assertEquals(8, drawer.getAdapter().getCount());
        // Position 3 swaps the sponsors fragment in place and retitles the screen. Position 2
        // instead starts WorkshopsActivity.
        drawer.performItemClick(null, 3, 3);
        TestSupport.waitFor(() -> shown(a) instanceof SponsorsFragment);
        assertEquals("Sponsors", a.getTitle().toString());
        drawer.performItemClick(null, 2, 2);
        assertEquals(WorkshopsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Another screen carries the same 8-item drawer. Choosing position 1 there starts
        // TechnexActivity with FLAG_ACTIVITY_CLEAR_TOP. newIntent delivers that intent to the main
        // activity that already exists, which then switches to guest lectures.
        ContactsActivity c = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView other = (ListView) c.findViewById(R.id.list_slidermenu);
        assertEquals(8, other.getAdapter().getCount());
        other.performItemClick(null, 1, 1);
        Intent forward = shadowOf(c).getNextStartedActivity();
        assertEquals(TechnexActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue((forward.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main.newIntent(forward);
        TestSupport.waitFor(() -> shown(a) instanceof GuestLecFragment);
        assertEquals("Guest Lectures", a.getTitle().toString());
    }

    /** Table from the JSON keys, grid, sub-event list, single sub-event details, refresh. */
    @Test
    public void eventsGridOpensSubEventListOrSingleEventDetails() {
        TechnexActivity a = start(0);
        GridView grid = grid(a, 3);
        SQLiteDatabase db = db();
        Cursor t = db.rawQuery("SELECT * FROM tbl_events", null);
        // Six stored rows show as three grid tiles, one per main event. The table's columns
        // include the JSON keys checked on the next line.
        assertEquals(6, t.getCount());
        assertTrue(Arrays.asList(t.getColumnNames()).containsAll(Arrays.asList("Introduction", "Rules", "Prizes")));
        db.close();
        assertEquals("Codes", ((TextView) item(grid, 1, R.id.textViewEvent)).getText().toString());

        EventsListActivity list = Robolectric.buildActivity(EventsListActivity.class, click(grid, a, 1)).setup().get();
        TestSupport.waitFor(() -> shown(list) != null);
        ListFragment subs = (ListFragment) shown(list);
        assertEquals("Codes", list.getTitle().toString());
        assertEquals(3, subs.getListAdapter().getCount());
        TextView first = (TextView) subs.getListAdapter().getView(0, null, subs.getListView()).findViewById(R.id.textViewEvent);
        assertEquals("Hackathon", first.getText().toString());
        // recreate acts like a configuration change. content_frame must still hold exactly one
        // child, so the recreated screen must not add a second fragment on top of the restored
        // one.
        ActivityController<EventsListActivity> turned = Robolectric.buildActivity(EventsListActivity.class, click(grid, a, 1)).setup();
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.content_frame)).getChildCount());

        // A 2000-row cursor is built directly, to check that the adapter can render a far
        // position. That row's image view is expected to be left without a drawable.
        MatrixCursor many = new MatrixCursor(new String[]{"_id", "col_event_main"});
        for (int i = 0; i < 2000; i++) many.addRow(new Object[]{i, "Main " + i});
        View last = new EventAdapter(a, many, Constants.FROM_EVENT).getView(1999, null, grid);
        assertEquals(null, ((ImageView) last.findViewById(R.id.imageViewEvent)).getDrawable());

        // Tile 0 opens details directly, with EXTRA_FROM 1 marking an event. A guest lecture gives
        // 0, as the next test checks.
        Intent details = click(grid, a, 0);
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("EXTRA_FROM", -1));
        EventDetailsActivity d = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get();
        assertEquals("Robowars", d.getTitle().toString());
        assertEquals(3, d.getSupportActionBar().getNavigationItemCount());

        // Emptying the table before refreshing proves the refresh downloads again rather than
        // reusing stored rows.
        sql("DELETE FROM tbl_events");
        shadowOf(a).clickMenuItem(R.id.refresh);
        TestSupport.waitFor(() -> rows("SELECT * FROM tbl_events") == 6);
    }

    /** Lectures grid with pictures, refresh, details cache the picture under live_path and store its path. */
    @Test
    public void guestLecturePictureShownAndCachedByDetails() {
        TechnexActivity a = start(1);
        GridView grid = grid(a, 2);
        assertEquals("Dr. Asha Rao", ((TextView) item(grid, 0, R.id.textViewEvent)).getText().toString());
        ImageView pic = (ImageView) item(grid, 0, R.id.imageViewEvent);
        // Waits until Picasso has set its own drawable type on the tile's image view.
        TestSupport.waitFor(() -> pic.getDrawable() != null
                && pic.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        sql("DELETE FROM tblGuestLectures");
        shadowOf(a).clickMenuItem(R.id.refresh);
        TestSupport.waitFor(() -> rows("SELECT * FROM tblGuestLectures") == 2);

        Intent details = click(grid, a, 0);
        assertEquals(0, details.getIntExtra("EXTRA_FROM", -1));
        // Dropping the picture from Picasso's memory cache makes the details screen load it again,
        // so the file it writes comes from that load.
        Picasso.with(a).invalidate(TestSupport.server().base() + "/images/guest1.png");
        EventDetailsActivity d = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get();
        assertEquals("Dr. Asha Rao", d.getTitle().toString());
        // The expected file is external storage + live_path + the lecturer's name + ".png". The
        // row's UPDATE_IMAGE_LINK must hold exactly that path.
        String path = Environment.getExternalStorageDirectory() + a.getString(R.string.live_path) + "Dr. Asha Rao.png";
        TestSupport.waitFor(() -> new File(path).length() > 0);
        assertEquals(1, rows("SELECT * FROM tblGuestLectures WHERE colName = ? AND UPDATE_IMAGE_LINK = ?",
                "Dr. Asha Rao", path));
    }

    /**
     * Leaving before the pictures come; then from the stored table headings and images, images
     * cached under sponsor_path, tap opens the link, leaving works, a refresh keeps its dialog
     * while it downloads again and caches again.
     */
    @Test
    public void sponsorsShowHeadingsImagesAndLinks() throws Exception {
        String live = System.getProperty("technex.server");
        // A listening socket that never accepts lets connections complete in its backlog but never
        // answers, so the early screen's download stays pending while drawer position 4 leaves it.
        ServerSocket held = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("technex.server", "http://127.0.0.1:" + held.getLocalPort());
        TechnexActivity early = start(3);
        ((ListView) early.findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty("technex.server", live);
        held.close();
        // Once the live server is back and the socket is closed, the pending load's dialog must
        // end up dismissed, not left showing.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        TechnexActivity first = start(3);
        // Five children means two headings and three sponsor images.
        TestSupport.waitFor(() -> ((LinearLayout) first.findViewById(R.id.llsponsors)).getChildCount() == 5);
        ((ListView) first.findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);
        int[] ticks = {0};
        // Fails for the first 39 calls and passes on the 40th, just to give background work from
        // the screen that was left some time to run.
        TestSupport.waitFor(() -> ++ticks[0] == 40);

        TechnexActivity a = start(3);
        LinearLayout ll = (LinearLayout) a.findViewById(R.id.llsponsors);
        // A third start reads the stored table, so the layout is already filled with no wait.
        assertEquals(5, ll.getChildCount());
        assertEquals("Title Sponsor", ((TextView) ll.getChildAt(0)).getText().toString());
        assertEquals("Associate Sponsors", ((TextView) ll.getChildAt(2)).getText().toString());
        assertTrue(ll.getChildAt(1) instanceof ImageView && ll.getChildAt(4) instanceof ImageView);
        // Child 3 is an associate sponsor's image. Tapping it opens that sponsor's link with
        // ACTION_VIEW.
        ll.getChildAt(3).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://associate-one.example/", link.getDataString());

        String dir = Environment.getExternalStorageDirectory() + a.getString(R.string.sponsor_path);
        // In LIKE, "_" matches exactly one character, so dir + "_.png" matches names such as
        // "2.png". Three such rows means every sponsor image has a cached file path.
        TestSupport.waitFor(() -> rows("SELECT * FROM tblSponsors WHERE colImage LIKE ?", dir + "_.png") == 3);
        assertTrue(new File(dir + "2.png").length() > 0);
        TechnexActivity stored = start(3);
        ((ListView) stored.findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        // A second silent socket keeps the refresh hanging. The test can then see that its dialog
        // is still showing, and leave through the drawer while the download is outstanding.
        try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("technex.server", "http://127.0.0.1:" + slow.getLocalPort());
            TechnexActivity refreshing = start(3);
            shadowOf(refreshing).clickMenuItem(R.id.refresh);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ((ListView) refreshing.findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);
            System.setProperty("technex.server", live);
        }

        shadowOf(a).clickMenuItem(R.id.refresh);
        // A refresh empties the layout at once, before the download refills it.
        assertEquals(0, ll.getChildCount());
        TestSupport.waitFor(() -> ll.getChildCount() == 5
                && rows("SELECT * FROM tblSponsors WHERE colImage LIKE ?", dir + "_.png") == 3);

        FestivalServer bad = broken();
        System.setProperty("technex.server", bad.base());
        try {
            shadowOf(a).clickMenuItem(R.id.refresh);
            TestSupport.waitFor(() -> a.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
            // A feed that is not JSON gives the error toast and writes SHDPFSPONSORS as 0. The
            // default of 1 makes the check fail if the key were never written.
            assertEquals(0, PreferenceManager.getDefaultSharedPreferences(a).getInt("SHDPFSPONSORS", 1));
        } finally {
            System.setProperty("technex.server", live);
            bad.stop();
        }
    }

    /**
     * Stored tables are shown without a download; a failed download toasts and leaves the flag unset;
     * a feed that is not JSON clears the flag.
     */
    @Test
    public void storedEventsShownOfflineAndFailedDownloadsToast() throws Exception {
        grid(start(0), 3);
        String live = System.getProperty("technex.server");
        // Starting and then stopping a server gives a base URL with nothing listening, so
        // downloads against it fail.
        FestivalServer dead = FestivalServer.start(0);
        System.setProperty("technex.server", dead.base());
        dead.stop();
        FestivalServer bad = broken();
        try {
            TechnexActivity a = start(0);
            // The stored events fill the grid with no wait and no download.
            assertEquals(3, ((GridView) a.findViewById(R.id.gridView)).getAdapter().getCount());
            shadowOf(a).clickMenuItem(R.id.refresh);
            // A refresh against the stopped server toasts "No data!". Lectures have no stored rows
            // yet, so switching to them fails with the error toast and leaves the flag at 0.
            TestSupport.waitFor(() -> "No data!".equals(ShadowToast.getTextOfLatestToast()));
            ((ListView) a.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1);
            TestSupport.waitFor(() -> a.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, PreferenceManager.getDefaultSharedPreferences(a).getInt("SHDPFGUESTLECTURES", 0));
            System.setProperty("technex.server", live);
            shadowOf(a).clickMenuItem(R.id.refresh);
            grid(a, 2);

            System.setProperty("technex.server", bad.base());
            shadowOf(a).clickMenuItem(R.id.refresh);
            // The successful refresh has set the flag. The broken feed must write it back to 0,
            // and the default of 1 means the wait only passes once the key holds 0.
            TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(a).getInt("SHDPFGUESTLECTURES", 1) == 0);
            ((ListView) a.findViewById(R.id.list_slidermenu)).performItemClick(null, 0, 0);
            TestSupport.waitFor(() -> shown(a) instanceof EventsFragment && a.findViewById(R.id.gridView) != null);
            shadowOf(a).clickMenuItem(R.id.refresh);
            // The same check for events. A default of 2 tells a missing key apart from one written
            // as 0.
            TestSupport.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(a).getInt("SHDPFEventUpdate", 2) == 0);
        } finally {
            System.setProperty("technex.server", live);
            bad.stop();
        }
    }

    /** The page's share button calls Android.shareOnFb(): log-in toast, then the thoughts dialog posts. */
    @Test
    public void airShowShareNeedsLoginThenPosts() throws Exception {
        TechnexActivity a = start(5);
        assertTrue(shown(a) instanceof AirShowFragment);
        WebView page = (WebView) a.findViewById(R.id.text_tech14);
        assertEquals("file:///android_asset/AirShowDescription.html", shadowOf(page).getLastLoadedUrl());
        String html = new Scanner(a.getAssets().open("AirShowDescription.html")).useDelimiter("\\A").next();
        assertTrue(html.contains("Android.shareOnFb()"));
        // Takes the object registered under "Android", the same bridge the page's script calls.
        AirShowFragment.MyJavaScriptInterface android =
                (AirShowFragment.MyJavaScriptInterface) shadowOf(page).getJavascriptInterface("Android");

        // The WebView calls the bridge on a thread of its own.
        Executors.newSingleThreadExecutor().submit(android::shareOnFb).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.facebook_do_login), ShadowToast.getTextOfLatestToast());

        // Logs in with a proxy listener whose methods all return null, so the callbacks do
        // nothing. The next share call then gets past the log-in check and shows the thoughts
        // dialog.
        SimpleFacebook.getInstance(a).login((OnLoginListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {OnLoginListener.class}, (p, m, args) -> null));
        Executors.newSingleThreadExecutor().submit(android::shareOnFb).get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("What a show");
        // The positive button posts the typed text, and the success toast follows once the looper
        // runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Posted successfully.", ShadowToast.getTextOfLatestToast());

        Intent again = new Intent(a, TechnexActivity.class).putExtra("EXTRA_DRAWER_POSITION", 5);
        // The activity is only created and started, not resumed. The result forwarded to the
        // fragment then has to be handled without throwing.
        TechnexActivity recreated = Robolectric.buildActivity(TechnexActivity.class, again).create().start().get();
        shown(recreated).onActivityResult(1, TechnexActivity.RESULT_OK, null);
    }
}
