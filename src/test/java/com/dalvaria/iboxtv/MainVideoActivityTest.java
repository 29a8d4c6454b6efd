/*
 * Drives MainVideoActivity's lookup through Pages helpers that play the part of the shared scraper
 * WebView. Each test opens the screen with a title, show flag and season and episode extras,
 * checks the search url, and then serves HTML for each page the screen loads next. The play paths
 * expect an ExternalCimaPlayerActivity to start with the intercepted stream url, and a season
 * beyond the list expects the not-found dialog.
 */
package com.dalvaria.iboxtv;

import static com.dalvaria.iboxtv.Pages.assertAdScriptsParse;
import static com.dalvaria.iboxtv.Pages.child;
import static com.dalvaria.iboxtv.Pages.finishPage;
import static com.dalvaria.iboxtv.Pages.lastUrl;
import static com.dalvaria.iboxtv.Pages.listPage;
import static com.dalvaria.iboxtv.Pages.request;
import static com.dalvaria.iboxtv.Pages.serve;
import static com.dalvaria.iboxtv.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalvaria.iboxtv.Utils.IframeScraper;
import com.dalvaria.iboxtv.WeCima.ExternalCimaPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainVideoActivityTest {

    private static final String SEARCH = "<html><body><div class='shows-container'><div><a href='https://site.test/found'>found</a></div></div></body></html>";

    /**
     * The activity is built through setup, so the search has already been requested by the time
     * this returns.
     */
    private static MainVideoActivity open(String title, boolean istv, int season, int episode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainVideoActivity.class)
                .putExtra("title", title).putExtra("istv", istv).putExtra("season", season).putExtra("episode", episode)
                .putExtra("link", "https://site.test/found").putExtra("poster", "").putExtra("id", 5);
        return Robolectric.buildActivity(MainVideoActivity.class, intent).setup().get();
    }

    /**
     * A details page whose actions block links to the page that holds the player iframe.
     */
    private static final String ACTIONS = "<html><body><div class='actions col-12 col-lg-3'><a href='https://site.test/play'>play</a></div></body></html>";

    /** Plays the iframe page and the player's stream request; returns the started intent. */
    private static Intent playFromIframePage(MainVideoActivity activity) throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The scraper shows up in the content view only after the actions page is handled, so the
        // test polls for it.
        waitUntil(() -> child(content, IframeScraper.class) != null);
        IframeScraper scraper = child(content, IframeScraper.class);
        assertEquals("https://site.test/play", shadowOf(scraper).getLastLoadedUrl());
        // The JSON-quoted address is what evaluateJavascript would return for the iframe's src.
        finishPage(scraper, "\"https://player.test/e/1\"");
        WebView player = activity.findViewById(R.id.mywebview);
        // The screen is expected to catch this media request from the player page and pass its url
        // on as stream_url.
        shadowOf(player).getWebViewClient().shouldInterceptRequest(player, request("https://player.test/v/1.mp4"));
        // Playing ends with the screen finishing, and after that the intent it started can be
        // read.
        waitUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aShowsSeasonAndEpisodeArePlayed() throws Exception {
        MainVideoActivity activity = open("مسلسل Breaking Bad الموسم 2", true, 2, 1);
        // The search keeps the leading category word and the Latin name joined by plus signs,
        // leaving out the season words.
        assertEquals("https://shahiid4u.net/search?s=مسلسل+Breaking+Bad", lastUrl());
        serve(SEARCH);
        waitUntil(() -> lastUrl().equals("https://site.test/found"));
        // Seasons and episodes are listed last first: season 2 and episode 1 count from the end.
        serve(listPage("https://site.test/s3", "https://site.test/s2", "https://site.test/s1"));
        // With three links, season 2 is the second from the end, s2, and below, episode 1 is the
        // last link, s2e1.
        waitUntil(() -> lastUrl().equals("https://site.test/s2"));
        serve(listPage("https://site.test/s2e3", "https://site.test/s2e2", "https://site.test/s2e1"));
        waitUntil(() -> lastUrl().equals("https://site.test/s2e1"));
        serve(ACTIONS);

        Intent started = playFromIframePage(activity);
        assertEquals(ExternalCimaPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://player.test/v/1.mp4", started.getStringExtra("stream_url"));
    }

    @Test
    public void aMovieIsPlayed() throws Exception {
        MainVideoActivity activity = open("فيلم Inception 2010 مترجم", false, 0, 0);
        // Only the category word and the name before the year are searched.
        assertEquals("https://shahiid4u.net/search?s=فيلم+Inception", lastUrl());
        serve(SEARCH);
        waitUntil(() -> lastUrl().equals("https://site.test/found"));
        serve(ACTIONS);
        assertEquals("https://player.test/v/1.mp4", playFromIframePage(activity).getStringExtra("stream_url"));
    }

    @Test
    public void aSeasonPastTheListShowsNotFound() throws Exception {
        // Season 4 has no entry in a one-link list when counting from the end, so the screen shows
        // the not-found dialog instead of loading a season page.
        open("انمي Naruto", true, 4, 1);
        assertEquals("https://shahiid4u.net/search?s=انمي+Naruto", lastUrl());
        serve(SEARCH);
        waitUntil(() -> lastUrl().equals("https://site.test/found"));
        serve(listPage("https://site.test/s1"));
        // Waiting for a dialog that holds dismiss_fail separates the not-found dialog from any
        // other dialog the screen may have shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dismiss_fail) != null);
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertTrue(notFound.isShowing());
    }

    @Test
    public void thePlayerPagesAdScriptsAreValidJavaScript() {
        MainVideoActivity activity = open("فيلم Inception", false, 0, 0);
        // The injected scripts go through a JavaScript parser at page finish and again three
        // seconds later, so a syntax error in either one fails this test.
        assertAdScriptsParse(activity.findViewById(R.id.mywebview));
    }

    @Test
    public void theSearchNameIsTheFirstRunOfLatinWords() {
        // The run ends at a digit or a non-Latin word. A leading dash and Arabic words are
        // skipped, and a title with no Latin words gives an empty string.
        assertEquals("Spider-Man", MainVideoActivity.extractMovieName("Spider-Man 2 - No Way Home"));
        assertEquals("Game of Thrones", MainVideoActivity.extractMovieName("- مسلسل Game of Thrones الموسم 8"));
        assertEquals("", MainVideoActivity.extractMovieName("مسلسل الهيبة 2020"));
    }
}
