/*
 * Checks the server screen that turns a title page into a playable stream. The activity fetches
 * its link, follows the watch anchor into an IframeScraper attached to its content view, and hands
 * the embed URL it finds to its own WebView. The player's WebViewClient then records the title
 * under continue watching, blocks ad requests and navigation away from the player host, and passes
 * a media URL to ExternalCimaPlayerActivity. A page without a watch anchor ends in the not-found
 * dialog instead.
 */
package com.dalvaria.iboxtv.WeCima;

import static com.dalvaria.iboxtv.Pages.assertAdScriptsParse;
import static com.dalvaria.iboxtv.Pages.child;
import static com.dalvaria.iboxtv.Pages.finishPage;
import static com.dalvaria.iboxtv.Pages.lastUrl;
import static com.dalvaria.iboxtv.Pages.request;
import static com.dalvaria.iboxtv.Pages.serve;
import static com.dalvaria.iboxtv.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvaria.iboxtv.Models.ContentModel;
import com.dalvaria.iboxtv.R;
import com.dalvaria.iboxtv.Utils.IframeScraper;
import com.dalvaria.iboxtv.Utils.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CimaVideoServerActivityTest {

    /**
     * streamLink is empty, so the activity has to find the stream from the link page.
     */
    private static CimaVideoServerActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CimaVideoServerActivity.class)
                .putExtra("streamLink", "").putExtra("title", "The Matrix").putExtra("link", "https://site.test/matrix")
                .putExtra("poster", "http://127.0.0.1:1/img/matrix.jpg").putExtra("type", "cima").putExtra("id", 0);
        return Robolectric.buildActivity(CimaVideoServerActivity.class, intent).setup().get();
    }

    @Test
    public void theWatchLinksIframeHandsItsStreamToThePlayer() throws Exception {
        CimaVideoServerActivity activity = open();
        assertEquals("https://site.test/matrix", lastUrl());
        serve("<html><body><a class='btn watch' href='https://site.test/watch/matrix'>شاهد</a></body></html>");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The scraper is added only after the served page is parsed, hence the wait.
        waitUntil(() -> child(content, IframeScraper.class) != null);
        IframeScraper scraper = child(content, IframeScraper.class);
        assertEquals("https://site.test/watch/matrix", shadowOf(scraper).getLastLoadedUrl());
        // The scraper takes the quoted embed URL from the finished page and is then removed from
        // the view tree.
        finishPage(scraper, "\"https://player.test/embed/7\"");
        assertNull(child(content, IframeScraper.class));

        WebView player = activity.findViewById(R.id.mywebview);
        assertEquals("https://player.test/embed/7", shadowOf(player).getLastLoadedUrl());
        WebViewClient client = shadowOf(player).getWebViewClient();
        client.onPageFinished(player, "https://player.test/embed/7");
        // Finishing the player page adds the title, with its link, poster and id, to the
        // continue_watching list.
        assertTrue(new TinyDB(activity).getListObject("continue_watching", ContentModel.class)
                .contains(new ContentModel("The Matrix", "https://site.test/matrix", "http://127.0.0.1:1/img/matrix.jpg", 0)));

        // A request to an ad-serving host gets a substitute response instead of loading.
        assertNotNull(client.shouldInterceptRequest(player, request("https://pagead2.googlesyndication.com/x.mp4")));
        // Navigation to another host, or to an intent: URL, is blocked, while a subdomain of the
        // player host loads normally.
        assertTrue(client.shouldOverrideUrlLoading(player, request("https://elsewhere.test/page")));
        assertTrue(client.shouldOverrideUrlLoading(player, request("intent://player.test#Intent;end")));
        assertFalse(client.shouldOverrideUrlLoading(player, request("https://cdn.player.test/next")));
        // Running pending main-thread work shows that none of these requests started an activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A media URL is not intercepted, but it starts the external player with the full URL,
        // query included, and finishes this screen, which happens later on the main thread.
        assertNull(client.shouldInterceptRequest(player, request("https://cdn.player.test/v/7.mp4?t=1")));
        waitUntil(() -> activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalCimaPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://cdn.player.test/v/7.mp4?t=1", started.getStringExtra("stream_url"));
    }

    @Test
    public void thePlayerPagesAdScriptsAreValidJavaScript() {
        // The check runs on the player WebView of a freshly opened activity.
        assertAdScriptsParse(open().findViewById(R.id.mywebview));
    }

    @Test
    public void aPageWithoutAWatchLinkShowsNotFoundAndItsExitCloses() throws Exception {
        CimaVideoServerActivity activity = open();
        serve("<html><body><p>soon</p></body></html>");
        // The dialog is shown only after the fetch, so the test polls for its dismiss button.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dismiss_fail) != null);
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.fail_main_message),
                ((TextView) notFound.findViewById(R.id.not_found_message)).getText().toString());
        // The dialog's exit button finishes the activity.
        notFound.findViewById(R.id.dismiss_fail).performClick();
        assertTrue(activity.isFinishing());
    }
}
