package com.dalvaria.iboxtv.Utils;

import static com.dalvaria.iboxtv.Pages.listPage;
import static com.dalvaria.iboxtv.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaria.iboxtv.R;
import com.dalvaria.iboxtv.WeCima.CimaWatchActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CimaDownloadHelperTest {

    /**
     * Written by the test thread and read on the servers' threads, hence the concurrent map; a
     * test can add or replace a page while the servers run.
     */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;
    /**
     * Only the metadata test creates this; stopSite stops it so its global proxy and socket
     * factory settings do not carry into later tests.
     */
    private SiteOnThisMachine site;

    /**
     * Builds one download link in the markup the helper reads: the server name sits in a span
     * inside the info div of a btn-down anchor.
     */
    private static String link(String server, String href) {
        return "<a class='btn-down' href='" + href + "'><div class='info'><span>" + server + "</span></div></a>";
    }

    @Before
    public void serveSite() throws Exception {
        // Port 0 lets the system choose a free port, so base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The watch page's download button points back at this server, so pressing it leads to
        // /download/matrix.
        page("/watch/matrix", "<a class='btn btn-main m-3 px-4 py-2 fw-bold' href='" + base + "/download/matrix'>تحميل</a>");
        // Three quality headers and two rows of links: the third header has no row to pair with.
        page("/download/matrix", "<div class='down-container'>"
                + "<div class='qual'><h1>1080p FHD</h1></div><div class='row justify-content-center m-0'>"
                + link("Server A", "https://files.test/a") + link("Server B", "https://files.test/b") + "</div>"
                + "<div class='qual'><h1>720p HD</h1></div><div class='row justify-content-center m-0'>"
                + link("Server C", "https://files.test/c") + "</div>"
                + "<div class='qual'><h1>480p SD</h1></div></div>");
        // A watch page with no download button, used for the not-found case and as a starting
        // screen for the metadata test.
        page("/watch/soon", "<p>soon</p>");
        server.start();
    }

    private void page(String path, String body) {
        pages.put(path, body);
    }

    /** Answers both servers from pages, by path. */
    private void answer(HttpExchange exchange) throws IOException {
        // Lookup uses only the path, so a search such as /search?s=... is answered from the
        // "/search" entry whatever its query.
        String body = pages.get(exchange.getRequestURI().getPath());
        if (body == null) {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // Every page gets the same head with the title The Matrix, and the whole page is encoded
        // as UTF-8 so the Arabic text arrives intact.
        byte[] html = ("<html><head><title>The Matrix</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        // The content length is the byte count, not the character count, since each Arabic letter
        // takes two bytes in UTF-8.
        exchange.sendResponseHeaders(200, html.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(html);
        }
    }

    @After
    public void stopSite() throws IOException {
        server.stop(0);
        if (site != null) {
            site.stop();
        }
    }

    private CimaWatchActivity pressDownload(String path, boolean braveInstalled) {
        // Registering the package in the shadow package manager is what makes the helper see the
        // browser as installed; without it the install prompt comes first.
        if (braveInstalled) {
            PackageInfo brave = new PackageInfo();
            brave.packageName = "com.brave.browser";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(brave);
        }
        // The link points at the local server, so the watch page the activity loads comes from
        // pages.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CimaWatchActivity.class)
                .putExtra("link", base + path).putExtra("name", "The Matrix")
                .putExtra("poster", "").putExtra("type", "movie").putExtra("id", 0);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        CimaWatchActivity activity = Robolectric.buildActivity(CimaWatchActivity.class, intent).setup().get();
        activity.findViewById(R.id.downloadBtn).performClick();
        return activity;
    }

    @Test
    public void theWatchPagesDownloadLinksOpenInBrave() throws Exception {
        CimaWatchActivity activity = pressDownload("/watch/matrix", true);
        // The dialog appears only after both pages have been fetched, so the test polls until the
        // latest dialog holds the quality list.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.qualities_container) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        LinearLayout qualities = popup.findViewById(R.id.qualities_container);
        // Three headers but two rows: the unpaired 480p header yields no entry.
        assertEquals(2, qualities.getChildCount());
        // The label keeps only the first word of the header, so "1080p FHD" becomes the label
        // ending in 1080p.
        assertEquals("جودة 1080p", ((TextView) qualities.getChildAt(0).findViewById(R.id.quality_title)).getText().toString());
        assertEquals("جودة 720p", ((TextView) qualities.getChildAt(1).findViewById(R.id.quality_title)).getText().toString());
        LinearLayout links = qualities.getChildAt(0).findViewById(R.id.links_container);
        assertEquals(2, links.getChildCount());
        assertEquals("Server B", ((TextView) links.getChildAt(1).findViewById(R.id.server_name)).getText().toString());

        // Clicking the second link of the first quality must open its URL in the browser package
        // through a VIEW intent.
        links.getChildAt(1).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.brave.browser", view.getPackage());
        assertEquals("https://files.test/b", view.getDataString());
    }

    @Test
    public void withoutBraveTheInstallPromptComesFirst() throws Exception {
        CimaWatchActivity activity = pressDownload("/watch/matrix", false);
        // With the browser absent, the latest dialog right after the click is the install prompt,
        // shown before any fetch finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_install).performClick();
        // The install button opens the store page for the browser package.
        assertEquals("market://details?id=com.brave.browser", shadowOf(activity).getNextStartedActivity().getDataString());
        // The quality dialog still follows once the prompt has been answered.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.qualities_container) != null);
    }

    @Test
    public void aPageWithoutDownloadLinksSaysSo() throws Exception {
        // /watch/soon has no download button, so the helper ends with a toast instead of a dialog.
        pressDownload("/watch/soon", true);
        waitUntil(() -> "لم يتم العثور على رابط التحميل".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Calls the helper directly with a null link and the metadata, waits for the quality dialog
     * and dismisses it before returning, so the next call does not start with it open; the test
     * still reads its views afterwards.
     */
    private static Dialog popupFor(Activity activity, Bundle metadata) throws Exception {
        CimaDownloadHelper.showDownloadDialog(activity, null, metadata, url -> { });
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.qualities_container) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.dismiss();
        return popup;
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void withoutALinkTheMetadataFindsTheEpisodeOrTheMovie() throws Exception {
        // Requests for the named https host now reach the answer method through the tunnel and are
        // recorded in site.requests.
        site = new SiteOnThisMachine("shahiid4u.net", this::answer);
        // The activity only supplies a context for the helper calls below.
        CimaWatchActivity activity = pressDownload("/watch/soon", true);
        // The search result links to /found on the same https host.
        String found = "<div class='shows-container'><div><a href='https://shahiid4u.net/found'>found</a></div></div>";
        // The watch link points at the plain HTTP server, so that fetch and the download page
        // after it are not recorded in site.requests.
        String actions = "<div class='actions col-12 col-lg-3'><a href='" + base + "/watch/matrix'>watch</a></div>";

        // Seasons are listed last first, episodes first first: season 2 is s2, episode 2 is s2e2.
        page("/search", found);
        // Trace: with three seasons listed as s3, s2, s1, season 2 is the second entry, and with
        // episodes listed as s2e1, s2e2, s2e3, episode 2 is also the second.
        page("/found", listPage("https://shahiid4u.net/s3", "https://shahiid4u.net/s2", "https://shahiid4u.net/s1"));
        page("/s2", listPage("https://shahiid4u.net/s2e1", "https://shahiid4u.net/s2e2", "https://shahiid4u.net/s2e3"));
        // The episode page carries the actions block whose link leads to the download page with
        // two qualities.
        page("/s2e2", actions);
        Bundle episode = new Bundle();
        episode.putString("type", "tv");
        episode.putString("title", "مسلسل Breaking Bad");
        episode.putInt("season", 2);
        episode.putInt("episode", 2);
        assertEquals(2, ((LinearLayout) popupFor(activity, episode).findViewById(R.id.qualities_container)).getChildCount());
        // The search query is the title as given, with its space sent as +.
        assertEquals("/search?s=مسلسل+Breaking+Bad", site.requests.get(0));

        // For the movie, the search result's own page now carries the actions block, so no season
        // or episode step is taken.
        page("/found", actions);
        Bundle movie = new Bundle();
        movie.putString("type", "Movie");
        movie.putString("title", "فيلم Inception 2010");
        assertEquals(2, ((LinearLayout) popupFor(activity, movie).findViewById(R.id.qualities_container)).getChildCount());
        // The trailing year is dropped from the movie title. Index 4 follows the four requests of
        // the episode run: /search, /found, /s2 and /s2e2.
        assertEquals("/search?s=فيلم+Inception", site.requests.get(4));
    }
}
