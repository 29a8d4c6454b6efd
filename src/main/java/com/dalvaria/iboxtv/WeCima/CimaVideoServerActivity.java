/*
 * Plays a title's video by scraping. It loads the page named by the "link" extra through the
 * shared WebViewScraper and takes the href of the first ".btn.watch" element. An off-screen
 * IframeScraper then finds the embedded player's src, which is loaded into the full-screen
 * WebView. CustomWebViewClient limits navigation to the player's host, strips ad elements with
 * injected scripts, and answers ad-pattern requests with empty responses. It also adds the title
 * to the "continue_watching" list on each finished page. The first intercepted request containing
 * ".mp4" is passed to ExternalCimaPlayerActivity, and this activity finishes; each reported
 * scraping failure shows the not-found dialog, which also finishes it.
 */
package com.dalvaria.iboxtv.WeCima;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvaria.iboxtv.Ads.StartAppAdsHelper;
import com.dalvaria.iboxtv.Ads.UnityAdsHelper;
import com.dalvaria.iboxtv.Ads.YodoAdsHelper;
import com.dalvaria.iboxtv.Models.ContentModel;
import com.dalvaria.iboxtv.R;
import com.dalvaria.iboxtv.Utils.CustomDialog;
import com.dalvaria.iboxtv.Utils.IframeScraper;
import com.dalvaria.iboxtv.Utils.LoadingDialog;
import com.dalvaria.iboxtv.Utils.NotFoundDialog;
import com.dalvaria.iboxtv.Utils.TinyDB;
import com.dalvaria.iboxtv.Utils.WebViewScraper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class CimaVideoServerActivity extends AppCompatActivity {

    WebView mywebview;
    CustomDialog customDialog;
    NotFoundDialog notFoundDialog;
    LoadingDialog loadingDialog;

    FrameLayout loadingOverlay;

    UnityAdsHelper unityAdsHelper;
    StartAppAdsHelper startAppAdsHelper;
    YodoAdsHelper yodoAdsHelper;

    TinyDB tinyDB;

    private int seasonNumber, episodeNumber, contentId;
    private String link, searchLink, webLink, title, serieTitle, poster;

    private boolean istv;

    /**
     * Host the WebView may navigate to; it is set in onIframeFound from the player's src. While it
     * is null, isAllowedUrl accepts every URL, so navigation before that point is unrestricted.
     */
    private String allowedDomain = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cima_video_server);
        // Setting the same value as both flags and mask turns full-screen on and leaves the other
        // window flags as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initialize helpers
        customDialog = new CustomDialog(this);
        notFoundDialog = new NotFoundDialog(this);
        loadingDialog = new LoadingDialog(this);
        yodoAdsHelper = new YodoAdsHelper(this);

        // WebView setup
        mywebview = findViewById(R.id.mywebview);
        setupWebViewSettings();
        mywebview.setWebViewClient(new CustomWebViewClient());

        // Initialize ads helpers
        unityAdsHelper = new UnityAdsHelper(this);
        startAppAdsHelper = new StartAppAdsHelper(this);

        // Get intent extras
        getIntent().getExtras().getString("streamLink");
        link = getIntent().getExtras().getString("link");
        title = getIntent().getExtras().getString("title");
        poster = getIntent().getExtras().getString("poster");
        // Bundle.getInt and getBoolean return 0 and false when a key is absent, so a missing id,
        // season or episode reads as 0 and a missing "istv" reads as false.
        contentId = getIntent().getExtras().getInt("id");
        istv = getIntent().getExtras().getBoolean("istv");

        seasonNumber = getIntent().getExtras().getInt("season");
        episodeNumber = getIntent().getExtras().getInt("episode");

        tinyDB = new TinyDB(this);

        // Show loading immediately
        loadingDialog.show("جاري البحث عن الفيديو...", "يرجى الانتظار أثناء البحث عن مصدر الفيديو");

        // Start content loading
        loadContent();
    }

    /**
     * Configures the player WebView before any page loads. JavaScript and DOM storage let
     * script-driven players run, LOAD_NO_CACHE fetches each resource from the network, and zoom is
     * turned off so touches go to the player rather than to pinch handling.
     */
    private void setupWebViewSettings() {
        WebSettings webSettings = mywebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Lets the video start without a tap, so the player can begin loading media by itself once
        // the page loads.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Compatibility mode lets an https page load some http subresources, such as media, that
        // the strict mode would refuse.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        // A fixed mobile Chrome user agent, so sites serve the same mobile markup whatever the
        // device's own WebView reports.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        mywebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Decides whether a navigation stays on the player's host. With allowedDomain
     * "player.example.com", the host "player.example.com" passes by equality and
     * "cdn.player.example.com" passes by suffix. "example.com" passes because allowedDomain ends
     * with ".example.com", while "other.com" fails. A malformed URL throws inside new URL and is
     * refused.
     */
    private boolean isAllowedUrl(String url) {
        if (allowedDomain == null) {
            return true;
        }

        try {
            URL urlObj = new URL(url);
            String host = urlObj.getHost();
            boolean isAllowed = host != null && (
                    host.equals(allowedDomain) ||
                            host.endsWith("." + allowedDomain) ||
                            (allowedDomain.endsWith("." + host))
            );
            Log.d("DomainControl", "URL: " + url + " | Domain: " + host + " | Allowed: " + isAllowed);
            return isAllowed;
        } catch (Exception e) {
            Log.e("DomainControl", "Error checking URL: " + url, e);
            return false;
        }
    }

    /**
     * Returns the host part of a URL, or null when the URL cannot be parsed. Null then becomes
     * allowedDomain and lifts the navigation limit.
     */
    private String extractDomain(String url) {
        try {
            URL urlObj = new URL(url);
            return urlObj.getHost();
        } catch (Exception e) {
            Log.e("DomainExtraction", "Error extracting domain from: " + url, e);
            return null;
        }
    }

    /**
     * Entry point of the scraping chain started from onCreate. Parsing success leads to
     * performIframeScraping; a missing button, a parse error, a scraper error or a timeout ends in
     * the not-found dialog.
     */
    private void loadContent() {
        // Load the main page to extract iframe src
        runOnUiThread(() -> {
            WebViewScraper.getInstance(this).loadPageHtml(link, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    // Process HTML in background thread to avoid blocking UI
                    new Thread(() -> {
                        // Jsoup parsing runs off the UI thread, and any exception it throws is
                        // routed to the same not-found path as a missing button.
                        try {
                            Document pageDocument = Jsoup.parse(html);
                            // Removes these containers before the search, so the watch button is
                            // looked for only in the rest of the page.
                            pageDocument.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();

                            // Matches only an element carrying both the "btn" and "watch" classes
                            // and takes the first in document order; it is null when there is
                            // none.
                            Element watchButton = pageDocument.selectFirst(".btn.watch");

                            if (watchButton != null) {
                                String iframeHref = watchButton.attr("href");

                                // Dialog updates and adding views must happen on the main thread,
                                // so the result is posted back before scraping continues.
                                runOnUiThread(() -> {
                                    loadingDialog.updateMessage("جاري تجهيز مصدر الفيديو...");
                                    performIframeScraping(iframeHref);
                                });
                            } else {
                                runOnUiThread(() -> {
                                    loadingDialog.dismiss();
                                    notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                        @Override
                                        public void onDismiss() {
                                            finish();
                                        }
                                    }, false);
                                });
                            }
                        } catch (Exception e) {
                            runOnUiThread(() -> {
                                loadingDialog.dismiss();
                                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                }, false);
                            });
                        }
                    }).start();
                }

                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        notFoundDialog.show(false, new NotFoundDialog.onExit() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        }, false);
                    });
                }

                @Override
                public void onTimeout() {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                        notFoundDialog.show(false, new NotFoundDialog.onExit() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        }, false);
                    });
                }
            });
        });
    }

    /**
     * Creates an IframeScraper view and attaches it to the activity's content root at 1×1 pixel.
     * It is then part of the window but practically invisible while it resolves the watch link to
     * an iframe src. Each callback finishes the visible flow: success loads the player, and every
     * other outcome shows the not-found dialog.
     */
    private void performIframeScraping(String iframeHref) {
        IframeScraper scraper = new IframeScraper(this);
        ViewGroup rootView = findViewById(android.R.id.content);
        rootView.addView(scraper, new FrameLayout.LayoutParams(1, 1));

        scraper.scrapeIframe(iframeHref, new IframeScraper.IframeScraperCallback() {
            @Override
            public void onIframeFound(String iframeSrc) {
                Log.d("IframeScraper", "Success! Found iframe src: " + iframeSrc);

                loadingDialog.updateMessage("جاري تحميل مشغل الفيديو...");

                // Locks later navigation to the player's host. If the src cannot be parsed, this
                // is null and no limit applies.
                allowedDomain = extractDomain(iframeSrc);
                Log.d("DomainControl", "Allowed domain set to: " + allowedDomain);

                // Switches to landscape and reveals the WebView before loading, so the player page
                // lays out at its final size.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mywebview.setVisibility(View.VISIBLE);
                mywebview.loadUrl(iframeSrc);

                // The 2000 ms delay keeps the loading dialog over the WebView while the player
                // page starts to render.
                mywebview.postDelayed(() -> loadingDialog.dismiss(), 2000);
            }

            @Override
            public void onNoIframeFound() {
                Log.w("IframeScraper", "No iframe found in the page");
                loadingDialog.dismiss();
                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                }, false);
            }

            @Override
            public void onError(String error) {
                Log.e("IframeScraper", "Error occurred: " + error);
                loadingDialog.dismiss();
                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                }, false);
            }

            @Override
            public void onTimeout() {
                Log.w("IframeScraper", "Scraping operation timed out");
                loadingDialog.dismiss();
                notFoundDialog.show(false, new NotFoundDialog.onExit() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }
                }, false);
            }
        });
    }

    /**
     * Handles the player WebView's page events. It hides ads with injected scripts, blocks
     * navigation away from allowedDomain and intent links, and empties requests matching ad
     * patterns. It hands the first .mp4 request to the native player.
     */
    class CustomWebViewClient extends WebViewClient {
        /**
         * Synchronized because WebView calls shouldInterceptRequest on a background thread. The
         * check-then-add below also locks on this set so that only one .mp4 URL is ever handed
         * off.
         */
        private final Set<String> processedUrls = Collections.synchronizedSet(new HashSet<>());

        /**
         * Runs each time the WebView reports a page as finished. It injects the ad scripts into
         * the new document and re-saves the "continue_watching" list. The current title is
         * appended only when no equal ContentModel is present, so reloads do not duplicate it.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            injectAdBlockingScript(view);

            ArrayList<ContentModel> contentModels = tinyDB.getListObject("continue_watching", ContentModel.class);
            ContentModel contentModel = new ContentModel(title, link, poster, contentId);

            if (!contentModels.contains(contentModel)) {
                contentModels.add(contentModel);
            }

            tinyDB.putListObject("continue_watching", contentModels);
        }

        /**
         * Injects two scripts, one at once and one after 3000 ms, so overlays added by the page's
         * own scripts after load are also caught. The selectors match substrings: '[class*="ad"]'
         * matches any class containing "ad", such as "header", and removes that element. The
         * script also clears document-level click and touch handlers. After 1000 ms it hides fixed
         * divs with z-index above 1000 or a half-black background. Every 2000 ms it re-hides
         * selector matches whose tag name does not contain "video" or "iframe".
         */
        private void injectAdBlockingScript(WebView view) {
            String adBlockScript =
                    "(function() {" +
                            "    try {" +
                            "        /* Remove ad overlays and popups */" +
                            "        var adSelectors = [" +
                            "            '[id*=\"ad\"]'," +
                            "            '[class*=\"ad\"]'," +
                            "            '[id*=\"popup\"]'," +
                            "            '[class*=\"popup\"]'," +
                            "            '[id*=\"overlay\"]'," +
                            "            '[class*=\"overlay\"]'," +
                            "            '[id*=\"banner\"]'," +
                            "            '[class*=\"banner\"]'," +
                            "            'iframe[src*=\"ads\"]'," +
                            "            'iframe[src*=\"doubleclick\"]'," +
                            "            'iframe[src*=\"googlesyndication\"]'," +
                            "            '.advertisement'," +
                            "            '.ads'," +
                            "            '.popup'," +
                            "            '.modal'," +
                            "            '[style*=\"position: fixed\"]'," +
                            "            '[style*=\"position:fixed\"]'," +
                            "            'div[style*=\"z-index: 999\"]'," +
                            "            'div[style*=\"z-index:999\"]'," +
                            "            'div[style*=\"z-index: 9999\"]'," +
                            "            'div[style*=\"z-index:9999\"]'" +
                            "        ];" +
                            "        " +
                            "        adSelectors.forEach(function(selector) {" +
                            "            var elements = document.querySelectorAll(selector);" +
                            "            elements.forEach(function(el) {" +
                            "                if (el && el.parentNode) {" +
                            "                    el.parentNode.removeChild(el);" +
                            "                }" +
                            "            });" +
                            "        });" +
                            "        " +
                            "        /* Remove click interceptors */" +
                            "        document.onclick = null;" +
                            "        document.onmousedown = null;" +
                            "        document.onmouseup = null;" +
                            "        document.ontouchstart = null;" +
                            "        document.ontouchend = null;" +
                            "        " +
                            "        /* Enable right click */" +
                            "        document.oncontextmenu = null;" +
                            "        " +
                            "        /* Remove event listeners that might block video interaction */" +
                            "        var video = document.querySelector('video');" +
                            "        if (video) {" +
                            "            video.onclick = null;" +
                            "            video.onmousedown = null;" +
                            "            video.ontouchstart = null;" +
                            "        }" +
                            "        " +
                            "        /* Try to remove specific ad containers */" +
                            "        setTimeout(function() {" +
                            "            var suspiciousDivs = document.querySelectorAll('div');" +
                            "            suspiciousDivs.forEach(function(div) {" +
                            "                var style = window.getComputedStyle(div);" +
                            "                if (style.position === 'fixed' && " +
                            "                     (parseInt(style.zIndex) > 1000 || " +
                            "                      style.background === 'rgba(0, 0, 0, 0.5)' ||" +
                            "                      style.backgroundColor === 'rgba(0, 0, 0, 0.5)')) {" +
                            "                    div.style.display = 'none';" +
                            "                }" +
                            "            });" +
                            "        }, 1000);" +
                            "        " +
                            "        /* Continuously remove ads that might load later */" +
                            "        setInterval(function() {" +
                            "            adSelectors.forEach(function(selector) {" +
                            "                var elements = document.querySelectorAll(selector);" +
                            "                elements.forEach(function(el) {" +
                            "                    if (el && el.parentNode && " +
                            "                         !el.tagName.toLowerCase().includes('video') &&" +
                            "                         !el.tagName.toLowerCase().includes('iframe')) {" +
                            "                        el.style.display = 'none';" +
                            "                    }" +
                            "                });" +
                            "            });" +
                            "        }, 2000);" +
                            "        " +
                            "    } catch(e) {" +
                            "        console.log('Ad blocking script error:', e);" +
                            "    }" +
                            "})();";

            // The null callback discards the script's result; errors inside it are caught and
            // logged to the page console.
            view.evaluateJavascript(adBlockScript, null);

            // The delayed pass hides fixed elements with z-index above 999 only when they cover
            // over 80% of the viewport both ways. On an 800×400 viewport, a 700×350 element
            // exceeds 640×320 and is hidden. Every element has addEventListener, so each div whose
            // inline style contains "opacity: 0" is hidden. Finally, every video gets its native
            // controls turned on.
            view.postDelayed(() -> {
                String aggressiveAdBlock =
                        "(function() {" +
                                "    try {" +
                                "        /* Remove all elements with suspicious styling */" +
                                "        var allElements = document.querySelectorAll('*');" +
                                "        for (var i = 0; i < allElements.length; i++) {" +
                                "            var el = allElements[i];" +
                                "            var style = window.getComputedStyle(el);" +
                                "            if (style.position === 'fixed' && parseInt(style.zIndex) > 999) {" +
                                "                var rect = el.getBoundingClientRect();" +
                                "                if (rect.width > window.innerWidth * 0.8 && rect.height > window.innerHeight * 0.8) {" +
                                "                    el.style.display = 'none';" +
                                "                }" +
                                "            }" +
                                "        }" +
                                "        " +
                                "        /* Remove transparent overlays */" +
                                "        var transparentOverlays = document.querySelectorAll('div[style*=\"opacity: 0\"]');" +
                                "        transparentOverlays.forEach(function(el) {" +
                                "            if (el.onclick || el.addEventListener) {" +
                                "                el.style.display = 'none';" +
                                "            }" +
                                "        });" +
                                "        " +
                                "        /* Force enable video controls */" +
                                "        var videos = document.querySelectorAll('video');" +
                                "        videos.forEach(function(video) {" +
                                "            video.controls = true;" +
                                "            video.style.pointerEvents = 'auto';" +
                                "        });" +
                                "        " +
                                "    } catch(e) {" +
                                "        console.log('Aggressive ad blocking error:', e);" +
                                "    }" +
                                "})();";

                view.evaluateJavascript(aggressiveAdBlock, null);
            }, 3000);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.d("URLOverride", "Attempting to navigate to: " + url);

            if (url.startsWith("intent://")) {
                Log.d("URLOverride", "Blocked intent URL: " + url);
                return true;
            }

            if (!isAllowedUrl(url)) {
                Log.d("URLOverride", "Blocked unauthorized URL: " + url);
                return true;
            }

            Log.d("URLOverride", "Allowing navigation to: " + url);
            return false;
        }

        /**
         * Each resource request is checked against the ad patterns in lowercase before the .mp4
         * test. An .mp4 URL that also matches an ad pattern is emptied and never reaches the
         * player.
         */
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString().toLowerCase();

            if (isAdUrl(url)) {
                Log.d("AdBlocking", "Blocked ad URL: " + url);
                // A response with null data gives the page an empty body instead of the ad
                // resource.
                return new WebResourceResponse("text/plain", "utf-8", null);
            }

            String streamUrl = request.getUrl().toString();
            // Any URL containing ".mp4", including one with a query after it, counts as a stream.
            if (streamUrl.endsWith(".mp4") || streamUrl.contains(".mp4")) {
                synchronized (processedUrls) {
                    // Only the first stream URL passes; later .mp4 requests from the same page
                    // still load normally in the WebView.
                    if (processedUrls.isEmpty()) {
                        processedUrls.add(streamUrl);
                        // Starting an activity and finishing must happen on the main thread, so
                        // the hand-off is posted. The request's Referer header goes along as an
                        // extra, or null if the request had none.
                        view.post(() -> {
                            Intent intent = new Intent(CimaVideoServerActivity.this, ExternalCimaPlayerActivity.class);
                            intent.putExtra("stream_url", streamUrl);
                            intent.putExtra("Referer", request.getRequestHeaders().get("Referer"));
                            startActivity(intent);
                            finish();
                        });
                    }
                }
            }

            // The default implementation returns null, which lets the WebView fetch the resource
            // itself.
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Receives an already lowercased URL and tests it against lowercase patterns. It returns
         * true at the first match.
         */
        private boolean isAdUrl(String url) {
            String[] adDomains = {
                    "googleadservices.com",
                    "googlesyndication.com",
                    "googletagmanager.com",
                    "doubleclick.net",
                    "facebook.com/tr",
                    "google-analytics.com",
                    "googletagservices.com",
                    "adsystem.com",
                    "amazon-adsystem.com",
                    "advertising.com",
                    "adsystem",
                    "popads",
                    "popcash",
                    "propellerads",
                    "exdynsrv",
                    "syndication",
                    "adskeeper",
                    "mgid.com",
                    "outbrain.com",
                    "taboola.com",
                    "smartadserver.com",
                    "adsummos.com",
                    "adnxs.com",
                    "adsrvr.org",
                    "/ads/",
                    "/ad/",
                    "/advertisement/",
                    "/tracking/",
                    "/analytics/",
                    "ads.yahoo.com",
                    "adsystem",
                    "/popunder",
                    "/popup",
                    "clickadu.com",
                    "adcash.com",
                    "hilltopads.net",
                    "juicyads.com",
                    "trafficjunky.com",
                    "exoclick.com",
                    "plugrush.com",
                    "ero-advertising.com",
                    "adxpansion.com",
                    "advertisingcash.com",
                    "popmyads.com",
                    "adsterra.com",
                    "propellerads.com",
                    "revcontent.com",
                    "content.ad",
                    "bidvertiser.com",
                    "chitika.com",
                    "/banner",
                    "/banners/",
                    "banner.",
                    "ads.",
                    "advert."
            };

            // A pattern that ends in "." names a host label and must start one, as in "ads.example.com".
            for (String adDomain : adDomains) {
                if (adDomain.endsWith(".") ? url.contains("." + adDomain) || url.contains("/" + adDomain) : url.contains(adDomain)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Overload that older Android versions call instead of the WebResourceRequest one. It
         * applies the same checks, but loads allowed URLs itself and returns true, so allowed URLs
         * still open in this WebView.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("URLOverride", "Legacy method - Attempting to navigate to: " + url);

            if (url.startsWith("intent://")) {
                Log.d("URLOverride", "Blocked intent URL: " + url);
                return true;
            }

            if (!isAllowedUrl(url)) {
                Log.d("URLOverride", "Blocked unauthorized URL: " + url);
                return true;
            }

            Log.d("URLOverride", "Allowing navigation to: " + url);
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog's window from outliving the activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
