package com.dalvaria.iboxtv;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.iboxtv.Utils.WebViewScraper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.openjdk.nashorn.api.tree.Parser;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Plays the WebView's part for the screens under test, and waits for their worker threads. */
public final class Pages {

    private Pages() {
    }

    /** The WebView that WebViewScraper loads every page in. */
    public static WebView scraperWebView() {
        try {
            Field field = WebViewScraper.class.getDeclaredField("webView");
            field.setAccessible(true);
            return (WebView) field.get(WebViewScraper.getInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static String lastUrl() {
        return shadowOf(scraperWebView()).getLastLoadedUrl();
    }

    /** Finishes the scraper's page as one whose HTML is html. */
    public static void serve(String html) {
        finishPage(scraperWebView(), JSONObject.quote(html));
    }

    /** Finishes view's page and answers the script that its client then runs with result. */
    public static void finishPage(WebView view, String result) {
        ShadowWebView shadow = shadowOf(view);
        shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue(result);
    }

    /** Finishes player's page and parses the script that it injects then and the one 3 s later. */
    public static void assertAdScriptsParse(WebView player) {
        shadowOf(player).getWebViewClient().onPageFinished(player, "https://player.test/e/1");
        String script = shadowOf(player).getLastEvaluatedJavascript();
        Parser.create().parse("ad-block.js", script, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(script, shadowOf(player).getLastEvaluatedJavascript());
        Parser.create().parse("delayed.js", shadowOf(player).getLastEvaluatedJavascript(), null);
    }

    /** Runs the main looper until condition holds, while worker threads get on with their part. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** A results page whose poster grid holds one card per title. */
    public static String posterPage(String... titles) {
        StringBuilder cards = new StringBuilder();
        for (String title : titles) {
            cards.append("<div class='col-6 col-md-4 col-lg-20ps mb-3'><a href='https://site.test/")
                    .append(title.hashCode()).append("'><div class='show-card' style=\"background-image: url('http://127.0.0.1:1/img/")
                    .append(title.hashCode()).append(".jpg');\"><p class='title'>").append(title).append("</p></div></a></div>");
        }
        return "<html><body><div class='shows-container'>" + cards + "</div></body></html>";
    }

    /** The two list blocks of a show or season page, the second holding links in page order. */
    public static String listPage(String... links) {
        StringBuilder anchors = new StringBuilder();
        for (String link : links) {
            anchors.append("<a href='").append(link).append("'>").append(link).append("</a>");
        }
        return "<div class='w-100 bg-main rounded my-4'></div><div class='w-100 bg-main rounded my-4'>" + anchors + "</div>";
    }

    /** The row view at position, once the grid has been laid out. */
    public static View row(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first child of parent that is a type. */
    public static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (type.isInstance(parent.getChildAt(i))) {
                return type.cast(parent.getChildAt(i));
            }
        }
        return null;
    }

    /** A main-frame GET request for url, as a WebView hands it to its client. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.singletonMap("Referer", "https://player.test/");
            }
        };
    }
}
