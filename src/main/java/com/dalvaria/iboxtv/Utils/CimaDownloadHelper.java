/*
 * Scrapes a streaming site's pages with Jsoup to turn either a given watch-page URL or a title
 * from a metadata Bundle into download links grouped by quality, then shows them in a dialog that
 * opens the chosen link in an external browser. showDownloadDialog checks for a specific browser
 * package and may show an install prompt first; proceedWithDownload then shows a loading dialog
 * and either calls postResult directly or first runs parseTv or parseMovie to find a watch URL.
 * Every network step runs on a new background thread, and results return to the UI thread through
 * runOnUiThread or a main-looper Handler, where the loading dialog is dismissed. postResult hands
 * the final page to parseDownloadLinks, which pairs quality headers with link rows by index to
 * build QualitySection and DownloadLink objects.
 */
package com.dalvaria.iboxtv.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaria.iboxtv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Helper class for downloading Cima content with quality selection popup
 */
public class CimaDownloadHelper {

    /**
     * Desktop-browser user agent string sent with every Jsoup request made by this class.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36";
    
    /**
     * Receives a download URL; callers pass one to showDownloadDialog, and it is carried through
     * to showDownloadSelectionDialog.
     */
    public interface OnDownloadClickListener {
        void onDownloadClick(String downloadUrl);
    }
    
    /**
     * Run after the user taps the install button in showBraveInstallDialog; showDownloadDialog
     * uses it to resume the download flow.
     */
    public interface OnBraveHandledListener {
        void onBraveHandled();
    }

    /**
     * Receives the watch-page URL found by parseTv or parseMovie, or null when the search or any
     * scraping step fails; it is invoked on the worker thread, not the UI thread.
     */
    public interface onContentParsed {
        void onContentParsed(String url);
    }
    
    /**
     * Shows download selection dialog for Cima content
     * @param context The context
     * @param watchUrl The watch page URL (if available)
     * @param metadata The content metadata
     * @param listener Click listener for download links
     */
    public static void showDownloadDialog(Context context, String watchUrl, 
                                        Bundle metadata, OnDownloadClickListener listener) {
        // Check if Brave browser is installed
        if (!isBraveInstalled(context)) {
            // The flow continues only if the install button is tapped; the cancel button or back
            // dismisses the prompt without ever reaching proceedWithDownload.
            showBraveInstallDialog(context, () -> {
                proceedWithDownload(context, watchUrl, metadata, listener);
            });
            return;
        }
        
        proceedWithDownload(context, watchUrl, metadata, listener);
    }
    
    /**
     * Shows a cancelable loading dialog, resolves the watch page URL and hands it to postResult,
     * which dismisses that dialog when done. A non-null preferredWatchUrl skips the search;
     * otherwise metadata must hold "type" and "title", and for TV also "season" and "episode".
     */
    private static void proceedWithDownload(Context context, String preferredWatchUrl, 
                                          Bundle metadata, OnDownloadClickListener listener) {
        // This one dialog instance is passed down every path, so whichever background step
        // finishes last is the one that dismisses it.
        Dialog loadingDialog = new Dialog(context);
        loadingDialog.setContentView(R.layout.bottom_loading);
        loadingDialog.setCancelable(true);
        // Clearing the window background leaves only the bottom_loading layout visible.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.show();
        
        Log.d("CimaDownloadHelper", "proceedWithDownload called with link: " + preferredWatchUrl);
        if (metadata != null) {
            Log.d("CimaDownloadHelper", "Bundle type: " + metadata.getString("type"));
            Log.d("CimaDownloadHelper", "Bundle title: " + metadata.getString("title"));
        }
        
        // A direct link needs no search, so metadata is only used for logging on this path.
        if (preferredWatchUrl != null) {
            Log.d("CimaDownloadHelper", "Using direct link: " + preferredWatchUrl);
            postResult(context, preferredWatchUrl, metadata, loadingDialog, listener);
        } else {
            // Search for TV or Movie content
            Log.d("CimaDownloadHelper", "No direct link provided, attempting to search for content");
            // The type is compared case-insensitively; "tv" searches for one episode, "movie" for
            // a film, and any other value starts no search at all.
            if (metadata.getString("type").equalsIgnoreCase("tv")) {
                String tv_title = metadata.getString("title");
                // Bundle.getInt returns 0 for a missing key; parseTv treats season and episode as
                // 1-based indexes.
                int season_number = metadata.getInt("season");
                int episode_number = metadata.getInt("episode");
                Log.d("CimaDownloadHelper", "Searching for TV: " + tv_title + " S" + season_number + "E" + episode_number);
                parseTv(tv_title, season_number, episode_number, new onContentParsed() {
                    @Override
                    public void onContentParsed(String contentParsedUrl) {
                        Log.d("CimaDownloadHelper", "TV search result URL: " + contentParsedUrl);
                        // This callback runs on parseTv's worker thread, so the dismissal and
                        // toast are posted to the UI thread, and the cast requires context to be
                        // an Activity.
                        if (contentParsedUrl == null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(context, "لم يتم العثور على المحتوى في قاعدة البيانات", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // postResult starts its own worker thread and posts its UI work
                            // itself, so it can be called straight from this background callback.
                            postResult(context, contentParsedUrl, metadata, loadingDialog, listener);
                        }
                    }
                });

            } else if (metadata.getString("type").equalsIgnoreCase("movie")) {
                String movie_title = metadata.getString("title");
                Log.d("CimaDownloadHelper", "Searching for Movie: " + movie_title);
                // Same null handling as the TV branch, but the callback runs on parseMovie's
                // worker thread.
                parseMovie(movie_title, new onContentParsed() {
                    @Override
                    public void onContentParsed(String contentParsedUrl) {
                        Log.d("CimaDownloadHelper", "Movie search result URL: " + contentParsedUrl);
                        if (contentParsedUrl == null) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(context, "لم يتم العثور على المحتوى في قاعدة البيانات", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            postResult(context, contentParsedUrl, metadata, loadingDialog, listener);
                        }
                    }
                });
            }
        }
        
    }

    /**
     * Resolves a TV episode to its watch URL through a chain of page fetches: search results, show
     * page, season page, then episode page. The search category depends on which Arabic keyword
     * the title contains, and only the Latin-letter part returned by extractMovieName is searched.
     * Every failure, including an empty result or an index out of range, reaches the callback as
     * null.
     */
    private static void parseTv(String media_title, int season_number, int episode_number, onContentParsed callback) {
        String movie_name = extractMovieName(media_title);
        String show_url;

        // The keyword used by getTvProgramSearchUrl is checked first, so a title holding both
        // keywords goes to the program search; a title with neither falls back to
        // getAnimeSearchUrl.
        if(media_title.contains("برنامج")){
            show_url = getTvProgramSearchUrl(movie_name);
        }
        else if (media_title.contains("مسلسل")) {
            show_url = getTvSearchUrl(movie_name);

        } else {
            show_url = getAnimeSearchUrl(movie_name);
        }

        // All network work happens on this new thread, and the callback is invoked from it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document doc = Jsoup.connect(show_url).userAgent(USER_AGENT).get();

                    // A missing .shows-container is treated as "no results" and reported as null
                    // without further fetches.
                    Element show_container = doc.selectFirst(".shows-container");

                    if (show_container == null) {
                        callback.onContentParsed(null);
                    } else {
                        Elements shows = show_container.selectFirst("div").select("a");

                        // The first search hit is taken as the show; on an empty list get(0)
                        // throws, and the outer catch turns that into null.
                        Element first_show = shows.get(0);
                        String tv_link = first_show.attr("href");

                        Document tv_doc = Jsoup.connect(tv_link).userAgent(USER_AGENT).get();

                        // The show page's second block with these classes is taken as the season
                        // list; get(1) throws when fewer than two exist, which the outer catch
                        // reports as null.
                        Element seasons_container = tv_doc.select(".w-100.bg-main.rounded.my-4").get(1);

                        if (seasons_container != null) {
                            try {
                                Elements seasons = seasons_container.select("a");
                                // Reversing the page order makes index season_number - 1 point at
                                // that season: if the page lists links as [S3, S2, S1], they
                                // become [S1, S2, S3] and season 2 picks index 1.
                                Collections.reverse(seasons);

                                // A season of 0, the getInt default, gives index -1 and throws,
                                // which the inner catch reports as null.
                                String selected_season_link = seasons.get(season_number - 1).attr("href");

                                Document season_doc = Jsoup.connect(selected_season_link).userAgent(USER_AGENT).get();
                                // Episodes come from the same second-block selector on the season
                                // page but are not reversed, so episode n is the n-th link in page
                                // order.
                                Element episodes_container = season_doc.select(".w-100.bg-main.rounded.my-4").get(1);
                                Elements episodes = episodes_container.select("a");

                                String selected_episode_link = episodes.get(episode_number - 1).attr("href");

                                Document episode_page_doc = Jsoup.connect(selected_episode_link).userAgent(USER_AGENT).get();
                                // The watch link is the first anchor inside the first actions
                                // block of the episode page, the same selector parseMovie uses.
                                String watch_link = episode_page_doc.select(".actions.col-12.col-lg-3").get(0).selectFirst("a").attr("href");

                                callback.onContentParsed(watch_link);

                            } catch (Exception e) {
                                // Catches index and selector failures within the season and
                                // episode steps so they also reach the callback as null.
                                callback.onContentParsed(null);
                            }
                        }
                    }
                } catch (Exception e) {
                    callback.onContentParsed(null);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resolves a movie title to its watch URL with two fetches on a worker thread: the movie
     * search page, then the first result's page, whose first actions-block link is the watch URL.
     * No results or any exception reports null through the callback.
     */
    private static void parseMovie(String movie_title, onContentParsed callback){
        String show_url;

        String movie_name = extractMovieName(movie_title);
        show_url = getMovieSearchUrl(movie_name);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document doc = Jsoup.connect(show_url).userAgent(USER_AGENT).get();

                    Element show_container = doc.selectFirst(".shows-container");

                    if (show_container == null) {
                        callback.onContentParsed(null);
                    } else {
                        Elements shows = show_container.selectFirst("div").select("a");

                        // The first search result is assumed to be the wanted movie; an empty
                        // result list throws here and ends in the catch below.
                        Element first_show = shows.get(0);
                        String movie_link = first_show.attr("href");

                        Document movie_doc = Jsoup.connect(movie_link).userAgent(USER_AGENT).get();

                        // Same actions-block selector as parseTv's episode page; a page without it
                        // throws and reports null.
                        String watch_link = movie_doc.select(".actions.col-12.col-lg-3").get(0).selectFirst("a").attr("href");

                        callback.onContentParsed(watch_link);
                    }
                } catch (Exception e) {
                    callback.onContentParsed(null);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * On a worker thread, loads watchUrl and, unless it is already a download page, finds a
     * download link there and loads that page instead. It then reads the title and poster, parses
     * quality sections, and on the main thread dismisses loadingDialog and shows either the
     * selection dialog or a toast. Each exit path, including the early returns and the catch,
     * dismisses loadingDialog through a main-looper post.
     */
    private static void postResult(Context context, String watchUrl, Bundle metadata, 
                                               Dialog loadingDialog, OnDownloadClickListener listener) {
        new Thread(() -> {
            try {
                // Load the given page
                Document document = Jsoup.connect(watchUrl)
                        .userAgent(USER_AGENT)
                        .get();
                
                // Check if we're already on the download page (has .down-container)
                if (document.selectFirst(".down-container") == null) {
                    // We're on a watch page, need to find and click download button
                    Log.d("CimaDownloadHelper", "Looking for download button on watch page: " + watchUrl);
                    // Look for download button by text content or href pattern
                    Elements allButtons = document.select("a.btn.btn-main.m-3.px-4.py-2.fw-bold");
                    // Three lookups follow in order, each only when the previous one found
                    // nothing: styled buttons whose text has the Arabic keyword and whose href
                    // contains "/download/", then any anchor whose href contains "/download/",
                    // then any anchor with the keyword whose href contains "download" anywhere.
                    Log.d("CimaDownloadHelper", "Found " + allButtons.size() + " potential download buttons");
                    
                    Element download_button = null;
                    
                    // First try to find by text content
                    for (Element btn : allButtons) {
                        String btnText = btn.text();
                        String btnHref = btn.attr("href");
                        Log.d("CimaDownloadHelper", "Button text: '" + btnText + "', href: '" + btnHref + "'");
                        if (btnText.contains("تحميل") && btnHref.contains("/download/")) {
                            download_button = btn;
                            Log.d("CimaDownloadHelper", "Selected download button with href: " + btnHref);
                            break;
                        }
                    }
                    
                    // If not found by text, try by href pattern
                    if (download_button == null) {
                        download_button = document.selectFirst("a[href*='/download/']");
                        if (download_button != null) {
                            Log.d("CimaDownloadHelper", "Found download button via href selector: " + download_button.attr("href"));
                        }
                    }
                    
                    // If still not found, try any button with download text
                    if (download_button == null) {
                        // Broadest pass over every anchor on the page; this href check has no
                        // slashes, so hrefs like "/downloads/x" or "?download=1" also match.
                        for (Element btn : document.select("a")) {
                            String btnText = btn.text().toLowerCase();
                            String btnHref = btn.attr("href");
                            if (btnText.contains("تحميل") && btnHref.contains("download") && !btnHref.isEmpty()) {
                                download_button = btn;
                                Log.d("CimaDownloadHelper", "Found download button via text search: " + btnHref);
                                break;
                            }
                        }
                    }
                    
                    if (download_button == null) {
                        Log.e("CimaDownloadHelper", "No download button found. Page title: " + document.title());
                        Log.e("CimaDownloadHelper", "Available buttons: " + document.select(".btn").size());
                        // This code is on the worker thread, so dismissing the dialog and showing
                        // the toast are posted to the main looper before returning.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            loadingDialog.dismiss();
                            Toast.makeText(context, "لم يتم العثور على رابط التحميل", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }
                    
                    Log.d("CimaDownloadHelper", "Found download button: " + download_button.attr("href"));
                    String download_url = download_button.attr("href");
                    
                    // An anchor with an empty href gives no page to load, so the flow stops here
                    // with its own toast.
                    if (download_url.isEmpty()) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            loadingDialog.dismiss();
                            Toast.makeText(context, "رابط التحميل غير صحيح", Toast.LENGTH_SHORT).show();
                        });
                        return;
                    }
                    
                    // Fix relative URLs - make sure they're absolute
                    String fullDownloadUrl = download_url;
                    if (!fullDownloadUrl.startsWith("http")) {
                        if (fullDownloadUrl.startsWith("/")) {
                            // Root-relative links are joined to a fixed origin, not to the host
                            // taken from watchUrl.
                            fullDownloadUrl = "https://shahidd4u.net" + fullDownloadUrl;
                        } else {
                            // Handle relative URLs that don't start with /
                            String baseUrl = watchUrl.substring(0, watchUrl.lastIndexOf("/") + 1);
                            fullDownloadUrl = baseUrl + fullDownloadUrl;
                        }
                    }
                    
                    // document is replaced by the download page, so the title, poster and link
                    // parsing below all read from that page.
                    Log.d("CimaDownloadHelper", "Final download page URL: " + fullDownloadUrl);
                    Log.d("CimaDownloadHelper", "Loading download page: " + fullDownloadUrl);
                    
                    // Load the download page
                    document = Jsoup.connect(fullDownloadUrl)
                            .userAgent(USER_AGENT)
                            .get();
                    Log.d("CimaDownloadHelper", "Download page loaded successfully");
                } else {
                    Log.d("CimaDownloadHelper", "Already on download page, using initial page");
                }
                
                // Get movie title
                Element title_element = document.selectFirst("title");
                // Title stays empty without a title tag; otherwise a fixed site-name suffix is
                // stripped with a plain, non-regex replace.
                String movie_title = "";
                if (title_element != null) {
                    movie_title = title_element.text().replace(" - شاهد فور يو - Shahid4u", "");
                }
                
                // Get poster
                Element poster_element = document.selectFirst(".poster");
                // poster_url stays empty without a .poster element; the null check keeps a null
                // result from extractImageUrlFromStyle away from cleanedImage.
                String poster_url = "";
                if (poster_element != null) {
                    String style = poster_element.attr("style");
                    poster_url = Helpers.extractImageUrlFromStyle(style);
                    if (poster_url != null) {
                        poster_url = Helpers.cleanedImage(poster_url);
                    }
                }
                
                // Parse download links
                Log.d("CimaDownloadHelper", "Starting to parse download links from page");
                // parseDownloadLinks catches its own exceptions and returns a non-null list, so an
                // empty list is the only failure signal here.
                List<QualitySection> qualitySections = parseDownloadLinks(document);
                Log.d("CimaDownloadHelper", "Found " + qualitySections.size() + " quality sections");
                
                // Show selection dialog on UI thread
                final String finalTitle = movie_title;
                final String finalPoster = poster_url;
                new Handler(Looper.getMainLooper()).post(() -> {
                    loadingDialog.dismiss();
                    // An empty section list means no usable links were found, so a toast replaces
                    // the selection dialog.
                    if (!qualitySections.isEmpty()) {
                        Log.d("CimaDownloadHelper", "Showing download selection dialog");
                        showDownloadSelectionDialog(context, finalTitle, finalPoster, qualitySections, listener);
                    } else {
                        Log.e("CimaDownloadHelper", "No quality sections found - showing error message");
                        Toast.makeText(context, "لم يتم العثور على روابط تحميل", Toast.LENGTH_SHORT).show();
                    }
                });
                
            } catch (Exception e) {
                // Any network or parsing exception in this thread, including a non-success HTTP
                // status that Jsoup reports as an exception, ends here with a generic toast.
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(context, "حدث خطا ما. المرجو المحاولة مرة أخرى", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }
    
    /**
     * Builds quality sections by pairing the i-th ".qual h1" header with the i-th download row,
     * stopping at the shorter of the two lists, so extra headers or rows are ignored. The
     * .down-container check and the fallback block only write logs and never change the result.
     * Returns an empty list on no matches or on any exception, never null.
     */
    private static List<QualitySection> parseDownloadLinks(Document document) {
        List<QualitySection> qualitySections = new ArrayList<>();
        
        try {
            Log.d("CimaDownloadHelper", "Looking for download links on page with title: " + document.title());
            
            // Check if we can find the download container
            Element downContainer = document.selectFirst(".down-container");
            if (downContainer == null) {
                Log.w("CimaDownloadHelper", "No .down-container found - this might not be a download page");
                // Check for common page indicators
                Elements indicators = document.select("h1, .title, .main-title");
                for (Element indicator : indicators) {
                    Log.d("CimaDownloadHelper", "Page indicator: " + indicator.text());
                }
            } else {
                Log.d("CimaDownloadHelper", "Found .down-container - this is a download page");
            }
            
            // Find all quality headers (1080p, 720p, etc.)
            Elements qualityHeaders = document.select(".qual h1");
            
            // Find all download rows
            Elements downloadRows = document.select(".row.justify-content-center.m-0");
            
            Log.d("CimaDownloadHelper", "Found " + qualityHeaders.size() + " quality headers");
            Log.d("CimaDownloadHelper", "Found " + downloadRows.size() + " download rows");
            
            // Debug: Try alternative selectors if the main ones fail
            if (qualityHeaders.isEmpty()) {
                Log.d("CimaDownloadHelper", "No .qual h1 found, trying alternative selectors");
                // Try to find any H1 elements that might contain quality info
                Elements allH1s = document.select("h1");
                Log.d("CimaDownloadHelper", "Found " + allH1s.size() + " h1 elements total");
                for (Element h1 : allH1s) {
                    Log.d("CimaDownloadHelper", "H1 content: " + h1.text());
                }
                
                // Try to find download links directly
                Elements allLinks = document.select("a[href*='http']");
                Log.d("CimaDownloadHelper", "Found " + allLinks.size() + " total links");
                
                int downloadLinkCount = 0;
                for (Element link : allLinks) {
                    String href = link.attr("href");
                    if (href.contains("fsdcmo.sbs") || href.contains("megaup.net") || 
                        href.contains("gofile.io") || href.contains("streamtape.com") ||
                        href.contains("filemoon.sx") || href.contains("mxdrop.to")) {
                        downloadLinkCount++;
                        Log.d("CimaDownloadHelper", "Found download link: " + href);
                    }
                }
                Log.d("CimaDownloadHelper", "Found " + downloadLinkCount + " potential download links");
            }
            
            // Process each quality section
            for (int i = 0; i < qualityHeaders.size() && i < downloadRows.size(); i++) {
                Element qualityHeader = qualityHeaders.get(i);
                Element downloadRow = downloadRows.get(i);
                
                String qualityText = qualityHeader.text();
                // The header text is reduced to one label by substring match, checking 1080 first:
                // "1080p WEB-DL" yields "1080p", and a header with none of the three numbers
                // yields "Unknown".
                String quality = "Unknown";
                if (qualityText.contains("1080")) {
                    quality = "1080p";
                } else if (qualityText.contains("720")) {
                    quality = "720p";
                } else if (qualityText.contains("480")) {
                    quality = "480p";
                }
                
                Log.d("CimaDownloadHelper", "Processing quality section " + i + ": " + qualityText + " -> " + quality);
                
                QualitySection section = new QualitySection(quality);
                
                // Find all download links in this quality section
                Elements links = downloadRow.select("a.btn-down");
                Log.d("CimaDownloadHelper", "Found " + links.size() + " download links in " + quality + " section");
                
                for (Element link : links) {
                    String downloadUrl = link.attr("href");
                    if (!downloadUrl.isEmpty()) {
                        // Get server name from info span
                        Element serverSpan = link.selectFirst(".info span");
                        // The label falls back to "Unknown Server" when the link holds no ".info
                        // span".
                        String serverName = "Unknown Server";
                        if (serverSpan != null) {
                            serverName = serverSpan.text();
                        }
                        
                        Log.d("CimaDownloadHelper", "Adding download link: " + serverName + " -> " + downloadUrl);
                        
                        DownloadLink downloadLink = new DownloadLink(serverName, quality, downloadUrl);
                        section.links.add(downloadLink);
                    }
                }
                
                // Sections whose links were all missing or empty are dropped, so the dialog never
                // shows an empty quality group.
                if (!section.links.isEmpty()) {
                    Log.d("CimaDownloadHelper", "Added quality section: " + quality + " with " + section.links.size() + " links");
                    qualitySections.add(section);
                } else {
                    Log.w("CimaDownloadHelper", "Skipping empty quality section: " + quality);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return qualitySections;
    }
    
    /**
     * Reads a background-image URL from the element's style attribute, falling back to
     * data-lazy-style when the first lookup gives null, and passes the result through
     * cleanedImage.
     */
    private static String getPosterUrl(Element poster){
        String posterUrl = Helpers.extractImageUrlFromStyle(poster.attr("style"));

        if(posterUrl == null){
            posterUrl = Helpers.extractImageUrlFromStyle(poster.attr("data-lazy-style"));
        }

        posterUrl = Helpers.cleanedImage(posterUrl);

        return posterUrl;
    }

    /**
     * Must run on the UI thread; postResult calls it from a main-looper post. It inflates one
     * quality_section view per section and fills each with one download_link_item per link, in
     * list order. Tapping a link row dismisses the popup and opens that link's URL through
     * openInBraveBrowser.
     */
    private static void showDownloadSelectionDialog(Context context, String title, String posterUrl,
                                                    List<QualitySection> sections,
                                                    OnDownloadClickListener listener) {
        Dialog popup = new Dialog(context);
        popup.setContentView(R.layout.download_selection_popup);
        popup.setCancelable(true);
        popup.setCanceledOnTouchOutside(true);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set close button
        View btn_close = popup.findViewById(R.id.btn_close);
        // The close button and a touch outside both dismiss without opening any link.
        btn_close.setOnClickListener(v -> popup.dismiss());

        // Set content
        LinearLayout qualities_container = popup.findViewById(R.id.qualities_container);
        
        // Add quality sections
        for (QualitySection section : sections) {
            // Inflated with a null parent, so the layout root's own layout params are not applied;
            // addView below gives it the container's defaults.
            View qualityView = LayoutInflater.from(context).inflate(R.layout.quality_section, null);
            
            TextView qualityTitle = qualityView.findViewById(R.id.quality_title);
            // An Arabic label is prefixed to the section's quality string, for example "1080p" or
            // "Unknown".
            qualityTitle.setText("جودة " + section.quality);
            
            LinearLayout linksContainer = qualityView.findViewById(R.id.links_container);
            
            // Add download links
            for (DownloadLink link : section.links) {
                View linkView = LayoutInflater.from(context).inflate(R.layout.download_link_item, null);
                
                TextView serverName = linkView.findViewById(R.id.server_name);
                TextView serverQuality = linkView.findViewById(R.id.server_quality);
                
                serverName.setText(link.serverName);
                serverQuality.setText(link.quality);
                
                linkView.setOnClickListener(v -> {
                    popup.dismiss();
                    // link is the enhanced-for variable, effectively final on each pass, so every
                    // row's lambda keeps its own URL.
                    openInBraveBrowser(context, link.url);
                });
                
                linksContainer.addView(linkView);
            }
            
            qualities_container.addView(qualityView);
        }

        // Show popup
        popup.show();
    }
    
    /**
     * The category word comes first, then the encoded name: "Tom & Jerry" becomes "Tom+%26+Jerry"
     * after the "+" that follows the word.
     */
    private static String getTvSearchUrl(String text) {
        // Spaces are replaced with "+" and the rest is percent-escaped, so "&", "#" and "+" stay
        // inside the query that Jsoup fetches.
        return "https://shahiid4u.net/search?s=مسلسل+" +Uri.encode(text, " ").replace(" ", "+");
    }

    /**
     * Same encoding as getTvSearchUrl with another category word; parseTv uses it when the title
     * contains neither keyword.
     */
    private static String getAnimeSearchUrl(String text) {
        return "https://shahiid4u.net/search?s=انمي+" +Uri.encode(text, " ").replace(" ", "+");
    }

    /**
     * Same encoding as getTvSearchUrl with the movie category word; parseMovie is its only caller.
     */
    private static String getMovieSearchUrl(String text) {
        return "https://shahiid4u.net/search?s=فيلم+" + Uri.encode(text, " ").replace(" ", "+");
    }

    /**
     * Same encoding as getTvSearchUrl; parseTv uses it when the title contains the same word this
     * URL puts before the name.
     */
    private static String getTvProgramSearchUrl(String text) {
        return "https://shahiid4u.net/search?s=برنامج+" + Uri.encode(text, " ").replace(" ", "+");
    }

    /**
     * Deletes every character in the Arabic Unicode block and every ASCII digit, then keeps the
     * first run of whitespace-separated tokens that contain a Latin letter. Example: "Foo 2 - Bar"
     * becomes "Foo  - Bar", splits to [Foo, -, Bar], and returns "Foo" because "-" ends the run.
     * An input with no Latin letters returns "", and a null input throws.
     */
    private static String extractMovieName(String input) {
        // Remove Arabic text and digits
        String englishOnly = input.replaceAll("[\u0600-\u06FF0-9]", "");

        // Extract first continuous English text
        String[] parts = englishOnly.trim().split("\\s+");

        StringBuilder result = new StringBuilder();
        boolean started = false;

        for (String part : parts) {
            // Tokens with no Latin letter are skipped before the run starts and end it afterwards,
            // so leading punctuation is ignored but a later "-" or ":" stops collection.
            if (!part.isEmpty() && part.matches(".*[a-zA-Z].*")) {
                if (started) result.append(" ");
                result.append(part);
                started = true;
            } else if (started) {
                // Stop collecting at first non-English word
                break;
            }
        }

        return result.toString();
    }
    
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * the only case that returns false.
     */
    private static boolean isBraveInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.brave.browser", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
     * A touch outside does not dismiss the prompt, but back and the cancel button do, and neither
     * calls listener. Install opens the store page and then immediately calls listener, so the
     * download flow continues without waiting for the install to finish.
     */
    private static void showBraveInstallDialog(Context context, OnBraveHandledListener listener) {
        Dialog popup = new Dialog(context);
        popup.setContentView(R.layout.brave_install_popup);
        popup.setCancelable(true);
        popup.setCanceledOnTouchOutside(false);
        popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Set cancel button
        View btn_cancel = popup.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(v -> popup.dismiss());

        // Set install button
        View btn_install = popup.findViewById(R.id.btn_install);
        btn_install.setOnClickListener(v -> {
            popup.dismiss();
            openBraveInstallPage(context);
            listener.onBraveHandled();
        });

        popup.show();
    }
    
    /**
     * Tries the market: URI first; if no activity can handle it, startActivity throws and the web
     * store URL is tried, and if that also fails a long toast is shown.
     */
    private static void openBraveInstallPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, 
                Uri.parse("market://details?id=com.brave.browser"));
            // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Fallback to web version if Play Store is not available
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, 
                    Uri.parse("https://play.google.com/store/apps/details?id=com.brave.browser"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(context, "لا يمكن فتح متجر التطبيقات. يرجى تثبيت متصفح Brave يدوياً", 
                    Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * setPackage limits the intent to one browser package; if it cannot handle the URL,
     * startActivity throws and the same URL goes to any handler, followed by a short toast. If
     * nothing can open it, only a toast is shown.
     */
    private static void openInBraveBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.brave.browser");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Fallback to default browser if Brave is not available
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Toast.makeText(context, "تم فتح الرابط في المتصفح الافتراضي", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(context, "لا يمكن فتح الرابط", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    // Helper data classes
    public static class QualitySection {
        /**
         * Display label set by parseDownloadLinks: "1080p", "720p", "480p" or "Unknown".
         */
        public String quality;
        /**
         * Starts empty and is filled after construction; parseDownloadLinks drops any section that
         * stays empty.
         */
        public List<DownloadLink> links;
        
        public QualitySection(String quality) {
            this.quality = quality;
            this.links = new ArrayList<>();
        }
    }
    
    /**
     * One server's link inside a quality section; quality repeats the section label so each row
     * can display it.
     */
    public static class DownloadLink {
        public String serverName;
        public String quality;
        /**
         * The href exactly as found on the page, opened unchanged; unlike the download-page link
         * in postResult, it is not made absolute.
         */
        public String url;
        
        public DownloadLink(String serverName, String quality, String url) {
            this.serverName = serverName;
            this.quality = quality;
            this.url = url;
        }
    }
}
