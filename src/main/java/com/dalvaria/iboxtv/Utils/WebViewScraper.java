/*
 * One shared instance owns a WebView built on the application context, which lets the view outlive
 * any single screen. loadPageHtml ends any pending request, records the new callback with a timer
 * bound to it, and loads the url. Page finish reads the whole DOM as HTML, a main-frame error
 * reports its description, and the timer reports a timeout. Each path checks that its callback is
 * still the pending one and calls finishRequest before telling it, so each request is answered at
 * most once.
 */
package com.dalvaria.iboxtv.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Loads a page in the app's one WebView, so that its scripts run, and hands back the HTML that
 * they leave. Called on the main thread. A newer request replaces a pending one, whose callback
 * is then not called.
 */
public class WebViewScraper {

    private static final long TIMEOUT_MS = 30000;
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static WebViewScraper instance;

    private final WebView webView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The callback of the request in flight, or null when there is none. Comparing against this
     * field by identity is how stale page and script results are recognised.
     */
    private WebViewScraperCallback pending;
    private Runnable timeout;

    public interface WebViewScraperCallback {
        void onHtmlLoaded(String html);

        void onError(String error);

        void onTimeout();
    }

    private WebViewScraper(Context context) {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                WebViewScraperCallback callback = pending;
                if (callback == null) {
                    return;
                }
                // callback was captured when the page finished; if a newer request has taken
                // pending since then, this result belongs to the old page and is dropped.
                view.evaluateJavascript("document.documentElement.outerHTML", value -> {
                    if (callback != pending) {
                        return;
                    }
                    // The request is finished before parsing, so a callback that starts a new
                    // request finds no pending state or timer left over.
                    finishRequest();
                    try {
                        // evaluateJavascript hands the string back JSON-quoted.
                        Object html = new JSONTokener(value).nextValue();
                        if (html instanceof String) {
                            callback.onHtmlLoaded((String) html);
                        } else {
                            // A non-string result, such as JSONObject.NULL, becomes an error that
                            // names the page url.
                            callback.onError("No HTML in " + url);
                        }
                    } catch (JSONException e) {
                        callback.onError(e.getMessage());
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                WebViewScraperCallback callback = pending;
                // Subresource failures are ignored, and only a failing main frame ends the
                // request.
                if (callback != null && request.isForMainFrame()) {
                    finishRequest();
                    callback.onError(String.valueOf(error.getDescription()));
                }
            }
        });
    }

    public static synchronized WebViewScraper getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewScraper(context.getApplicationContext());
        }
        return instance;
    }

    public void loadPageHtml(String url, WebViewScraperCallback callback) {
        finishRequest();
        pending = callback;
        // Each timer compares against its own callback, so a timer belonging to a replaced request
        // does nothing.
        timeout = () -> {
            if (pending == callback) {
                finishRequest();
                callback.onTimeout();
            }
        };
        handler.postDelayed(timeout, TIMEOUT_MS);
        webView.loadUrl(url);
    }

    /**
     * With nothing pending, this only clears a field that is already null.
     */
    private void finishRequest() {
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
        pending = null;
    }
}
