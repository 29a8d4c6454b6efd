/*
 * Serves a one-shot iframe lookup. scrapeIframe stores the callback, arms a 30-second timer and
 * loads the page. The first of page finish, main-frame error or timer to call finishScrape takes
 * the callback and clears it, so any later event finds null and does nothing. On the page-finish
 * path, a script returns the first iframe's src, and the JSON-quoted result is decoded and
 * reported as found or not found.
 */
package com.dalvaria.iboxtv.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * A WebView that loads a page and reports the absolute address of its first iframe. Each call
 * ends in one outcome, after which it stops loading and leaves its parent.
 */
public class IframeScraper extends WebView {

    private static final long TIMEOUT_MS = 30000;
    /**
     * The src property gives the resolved address, or null when there is no iframe, and
     * evaluateJavascript hands either back as JSON text.
     */
    private static final String FIRST_IFRAME_SRC =
            "(function() { var f = document.querySelector('iframe'); return f ? f.src : null; })()";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IframeScraperCallback callback;
    /**
     * The timer is a single Runnable object, so finishScrape can cancel it with removeCallbacks.
     */
    private final Runnable timeout = () -> {
        IframeScraperCallback done = finishScrape();
        if (done != null) {
            done.onTimeout();
        }
    };

    public interface IframeScraperCallback {
        void onIframeFound(String iframeSrc);

        void onNoIframeFound();

        void onError(String error);

        void onTimeout();
    }

    public IframeScraper(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback == null) {
                    return;
                }
                // finishScrape runs inside the result handler and not before it, because the timer
                // or an error may end the call while the script is still running.
                evaluateJavascript(FIRST_IFRAME_SRC, value -> {
                    IframeScraperCallback done = finishScrape();
                    if (done == null) {
                        return;
                    }
                    Object src;
                    try {
                        src = new JSONTokener(value).nextValue();
                    } catch (JSONException e) {
                        src = null;
                    }
                    // An iframe with an empty src is reported as not found.
                    if (src instanceof String && !((String) src).isEmpty()) {
                        done.onIframeFound((String) src);
                    } else {
                        done.onNoIframeFound();
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of subresources are ignored, and only a failing main page ends the
                // call.
                if (request.isForMainFrame()) {
                    IframeScraperCallback done = finishScrape();
                    if (done != null) {
                        done.onError(String.valueOf(error.getDescription()));
                    }
                }
            }
        });
    }

    /**
     * A call made before the previous one ends replaces its callback, and that earlier callback is
     * then told of no outcome.
     */
    public void scrapeIframe(String pageUrl, IframeScraperCallback callback) {
        this.callback = callback;
        handler.postDelayed(timeout, TIMEOUT_MS);
        loadUrl(pageUrl);
    }

    /** Ends the current call: the callback to tell, or null when it has already ended. */
    private IframeScraperCallback finishScrape() {
        IframeScraperCallback done = callback;
        callback = null;
        handler.removeCallbacks(timeout);
        stopLoading();
        // Once done, the scraper leaves its parent layout; when it has no ViewGroup parent, this
        // step is skipped.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        return done;
    }
}
