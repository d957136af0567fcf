/*
 * Opens single screens under Robolectric and checks their views, the intents they start and the
 * pages they load. The static helpers do the shared work. text() reads a TextView under a view,
 * next() pops the next started intent and asserts its target class, and page() reads a WebView's
 * last loaded URL. The workshop test also uses the local server through TestSupport, and it waits
 * on the list adapter because the list is filled only after a download finishes.
 */
package com.velrarex.technex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velrarex.technex.activities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Casts without checking, so an id that isn't a TextView throws ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Pops the intent so that later calls see the next one; it throws NullPointerException if
     * nothing was started. The intent is returned so its extras can be checked.
     */
    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static String page(Activity a, int id) {
        // getLastLoadedUrl reflects loadUrl calls, not data loaded into the WebView directly.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void workshopsMenuInHouseListAndOutreachPage() {
        TestSupport.server();
        WorkshopsActivity w = Robolectric.buildActivity(WorkshopsActivity.class).setup().get();
        // Each image starts its screen, and next() consumes the intents in click order.
        w.findViewById(R.id.imageViewInHouse).performClick();
        next(w, InHouseWorkshopActivity.class);
        w.findViewById(R.id.imageViewOutreach).performClick();
        next(w, OutreachWorkshopActivity.class);

        InHouseWorkshopActivity a = Robolectric.buildActivity(InHouseWorkshopActivity.class).setup().get();
        ListView l = (ListView) a.findViewById(R.id.workshop_list);
        // The adapter stays null until the download finishes, which happens on another thread.
        TestSupport.waitFor(() -> l.getAdapter() != null);
        assertEquals(2, l.getAdapter().getCount());
        assertEquals("Quadcopter", text(l.getAdapter().getView(1, null, l), R.id.textViewEvent));
        // Loading the list sets the SHDPFWORKSHOPS counter to 1, the same counter a version push
        // resets to 0.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("SHDPFWORKSHOPS", 0));
        // The real item id is passed so that it can be matched against EXTRA_EVENT_ID below.
        l.performItemClick(null, 1, l.getItemIdAtPosition(1));
        Intent d = next(a, EventDetailsActivity.class);
        // EXTRA_FROM 2 is the value EventDetailsTest also uses to open a workshop.
        assertEquals(2, d.getIntExtra("EXTRA_FROM", 0));
        assertEquals(l.getItemIdAtPosition(1), d.getLongExtra("EXTRA_EVENT_ID", 0));

        // Clearing the adapter means the wait below can pass only once the refresh sets a new one.
        l.setAdapter(null);
        // clickMenuItem returns true only if the activity handled the refresh item.
        assertTrue(shadowOf(a).clickMenuItem(R.id.refresh));
        TestSupport.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 2);

        OutreachWorkshopActivity o = Robolectric.buildActivity(OutreachWorkshopActivity.class).setup().get();
        assertEquals("file:///android_asset/outreach_workshops.html", page(o, R.id.outreach_page));
    }

    @Test
    public void kaagazVideoLinkStartsPlayer() {
        KaagazActivity a = Robolectric.buildActivity(KaagazActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        assertEquals(a.getString(R.string.kaagaz_title), text(root, R.id.kaagaz_title));
        assertEquals(a.getString(R.string.kaagaz_description), text(root, R.id.kaagaz_description));
        TextView video = (TextView) a.findViewById(R.id.kaagaz_video);
        Spanned s = (Spanned) video.getText();
        // Takes the first UnderlineSpan and throws if the text has none.
        UnderlineSpan u = s.getSpans(0, s.length(), UnderlineSpan.class)[0];
        // The span must cover the whole link text, not just part of it.
        assertEquals(s.length(), s.getSpanEnd(u) - s.getSpanStart(u));
        video.performClick();
        assertEquals("4mqEbvJntuw", next(a, YoutubePlayerActivity.class).getStringExtra("SELECTED_VIDEO_ID"));
    }

    @Test
    public void playerLoadsSelectedVideoAndSuggestions() {
        String img = TestSupport.server().base() + "/images/guest1.png";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), YoutubePlayerActivity.class)
                .putExtra("SELECTED_VIDEO_ID", "v0");
        // Built with only SELECTED_VIDEO_ID, so there is no list and the suggestions label says
        // so.
        YoutubePlayerActivity bare = Robolectric.buildActivity(YoutubePlayerActivity.class, i).setup().get();
        assertEquals("No suggestions", text(bare.getWindow().getDecorView(), R.id.tvSuggestions));
        // The four arrays are parallel by index, so entry 1 is Finale, v2, a thumbnail and 600.
        i.putExtra("VIDEO_LIST", new String[]{"Arena", "Finale"}).putExtra("VIDEO_ID", new String[]{"v1", "v2"})
                .putExtra("THUMBNAIL_URL", new String[]{img, img}).putExtra("VIDEO_TIME", new int[]{65, 600});
        YoutubePlayerActivity a = Robolectric.buildActivity(YoutubePlayerActivity.class, i).setup().get();
        // The player inside the view records which video id it was last asked to load.
        YouTubePlayerView.Player p = ((YouTubePlayerView) a.findViewById(R.id.ytpView)).getPlayer();
        assertEquals("v0", p.getVideoId());
        ListView l = (ListView) a.findViewById(R.id.channelVidList);
        assertEquals(2, l.getAdapter().getCount());
        View row = l.getAdapter().getView(1, null, l);
        assertEquals("Finale", text(row, R.id.video_title));
        // VIDEO_TIME is in seconds and is shown as minutes and seconds: 600 gives 10:00 and 65
        // gives 1:05, with no zero padding on the minutes.
        assertEquals("10:00", text(row, R.id.video_time));
        assertEquals("1:05", text(l.getAdapter().getView(0, null, l), R.id.video_time));
        // Picking a suggestion switches the same player to that row's video id.
        l.performItemClick(null, 1, 1);
        assertEquals("v2", p.getVideoId());
    }

    @Test
    public void aboutShowsVersionAndPlusOne() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Technex v1.9\nWebsite: http://www.festival.example/",
                text(a.getWindow().getDecorView(), R.id.textView_app_version));
        // The legal text view is present but hidden.
        assertEquals(View.GONE, a.findViewById(R.id.textView_legal).getVisibility());
        assertEquals("https://play.google.com/store/apps/details?id=com.velrarex.technex&hl=en",
                ((PlusOneButton) a.findViewById(R.id.plus_one_button)).getUrl());
    }

    @Test
    public void contactsPage() {
        ContactsActivity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // The contacts screen loads a bundled asset page into the view with this id.
        assertEquals("file:///android_asset/contacts.html", page(a, R.id.textView_contact));
    }
}
