/*
 * Finds and plays a video for the title passed in the launching intent. onCreate reads the extras,
 * shows a loading dialog and starts either the show chain or the movie chain. Each step loads a
 * page through the shared WebViewScraper on the UI thread, parses the HTML with Jsoup on a new
 * background thread, picks one link and passes it to the next step: movies go search, content
 * page, iframe page; shows go search, series page, season page, episode page, iframe page. The
 * iframe source found by IframeScraper is opened in the WebView, and its host becomes
 * allowedDomain, which the custom client uses to filter navigation. The first request containing
 * ".mp4" opens ExternalCimaPlayerActivity and finishes this activity, while any failure along the
 * chain dismisses the loading dialog and shows the not-found dialog, whose dismissal also finishes
 * it.
 */
package com.dalvaria.iboxtv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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

import androidx.appcompat.app.AppCompatActivity;

import com.dalvaria.iboxtv.Ads.StartAppAdsHelper;
import com.dalvaria.iboxtv.Ads.UnityAdsHelper;
import com.dalvaria.iboxtv.Ads.YodoAdsHelper;
import com.dalvaria.iboxtv.Models.ContentModel;
import com.dalvaria.iboxtv.Utils.CustomDialog;
import com.dalvaria.iboxtv.Utils.IframeScraper;
import com.dalvaria.iboxtv.Utils.LoadingDialog;
import com.dalvaria.iboxtv.Utils.NotFoundDialog;
import com.dalvaria.iboxtv.Utils.TinyDB;
import com.dalvaria.iboxtv.Utils.WebViewScraper;
import com.dalvaria.iboxtv.WeCima.ExternalCimaPlayerActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainVideoActivity extends AppCompatActivity {

    /**
     * Plays the iframe source; it is made visible only once IframeScraper reports a source, and
     * its client filters navigation and watches for the stream request.
     */
    WebView mywebview;
    YodoAdsHelper yodoAdsHelper;
    StartAppAdsHelper startAppAdsHelper;
    CustomDialog customDialog;
    LoadingDialog loadingDialog;
    FrameLayout loadingOverlay;
    UnityAdsHelper unityAdsHelper;
    /**
     * link, title and poster come from the intent extras; title drives the search query and the
     * category, and all three are stored in the continue-watching list.
     */
    private String link, title, poster, serieTitle, webLink, searchLink;
    NotFoundDialog notFoundDialog;
    /**
     * seasonNumber and episodeNumber are 1-based positions into link lists reversed from page
     * order, so 0 or a number past the list end throws and ends in the not-found dialog.
     */
    private int id, episodeNumber, seasonNumber;
    TinyDB tinyDB;
    /**
     * Chooses the chain in onCreate: true runs loadShow, false runs loadMovie.
     */
    private boolean istv;
    
    // Variables for domain control
    private String allowedDomain = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can return the WebView below.
        setContentView(R.layout.activity_main_video);

        // Enable fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Initialize dialogs and ads helper
        customDialog = new CustomDialog(this);
        notFoundDialog = new NotFoundDialog(this);
        loadingDialog = new LoadingDialog(this);
        yodoAdsHelper = new YodoAdsHelper(this);
        // Initialize WebView
        mywebview = findViewById(R.id.mywebview);
        // Settings are applied before the client is attached and before anything is loaded, so the
        // first page already runs with them.
        setupWebViewSettings();
        // The client must be in place before performIframeScraping calls loadUrl, or page-finish
        // hooks, request interception and navigation filtering would not apply to the player page.
        mywebview.setWebViewClient(new CustomWebViewClient());

        unityAdsHelper = new UnityAdsHelper(this);
        startAppAdsHelper = new StartAppAdsHelper(this);


        // getExtras() must be non-null here; a missing key yields null for strings, 0 for ints and
        // false for the boolean, and a 0 season or episode later fails as an out-of-range index.
        link = getIntent().getExtras().getString("link");
        title = getIntent().getExtras().getString("title");
        poster = getIntent().getExtras().getString("poster");
        id = getIntent().getExtras().getInt("id");
        istv = getIntent().getExtras().getBoolean("istv");
        seasonNumber = getIntent().getExtras().getInt("season");
        episodeNumber = getIntent().getExtras().getInt("episode");

        // Backs the continue-watching list that CustomWebViewClient rewrites after each finished
        // page.
        tinyDB = new TinyDB(this);



        // Shown before either chain starts; every success or failure path later dismisses it, so
        // each new branch must do the same.
        loadingDialog.show("جاري البحث عن الفيديو...","يرجى الانتظار أثناء البحث عن مصدر الفيديو");



        // Only one chain runs per activity; both end in performIframeScraping or in the not-found
        // dialog.
        if(istv){
            loadShow();
        }
        else{
            loadMovie();

        }


    }
    
    /**
     * Extract domain from URL for domain control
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
     * Check if URL is allowed based on domain control
     */
    private boolean isAllowedUrl(String url) {
        // allowedDomain stays null until an iframe source is found, so search and scraping pages
        // are never filtered here.
        if (allowedDomain == null) {
            return true; // Allow all URLs if no domain is set
        }
        
        // Matching is on host labels in both directions. With allowedDomain "player.example.com",
        // "cdn.player.example.com" passes as a subdomain, "example.com" passes because the allowed
        // domain ends with ".example.com", and "other.com" or "badexample.com" fail.
        try {
            URL urlObj = new URL(url);
            String host = urlObj.getHost();
            
            // Allow if host matches, is a subdomain of, or is a parent domain of the allowed domain
            boolean isAllowed = host != null && 
                (host.equals(allowedDomain) || 
                 host.endsWith("." + allowedDomain) || 
                 allowedDomain.endsWith("." + host));
            
            Log.d("DomainControl", "URL: " + url + " | Domain: " + host + " | Allowed: " + isAllowed);
            return isAllowed;
        } catch (Exception e) {
            Log.e("DomainControl", "Error checking URL: " + url, e);
            // A URL that java.net.URL cannot parse, such as one with a scheme it has no handler
            // for, is rejected rather than allowed.
            return false;
        }
    }

    /**
     * Called once from onCreate before the client is set; the settings apply to every page later
     * loaded in mywebview.
     */
    private void setupWebViewSettings() {
        WebSettings webSettings = mywebview.getSettings();
        
        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        
        // Disable cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Player pages commonly keep state in localStorage or databases; without these their
        // scripts may fail to start.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        
        // Media settings - crucial for video playback
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        
        // Viewport settings for better compatibility
        webSettings.setLoadWithOverviewMode(true);
        // Together with overview mode, lays the page out at its own viewport width and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        
        // Mixed content for video streams that might be from different domains
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        
        // Allow network images
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        
        // Set user agent to ensure compatibility
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; Android 10; Mobile) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");
        
        // Disable zoom
        webSettings.setBuiltInZoomControls(false);
        // With built-in zoom off, the on-screen zoom buttons would not show anyway;
        // setSupportZoom(false) also stops pinch zoom.
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        
        // Use a hardware layer for video playback
        mywebview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Starts the show chain: search page, first result, then loadContentPageWithScraper for the
     * season list.
     */
    private void loadShow(){
        // Only the leading run of Latin-letter words of the title becomes the query; see
        // extractMovieName.
        String searchQuery = extractMovieName(this.title);
        String url;

        // Determine the correct search URL based on title
        if(this.title.contains("برنامج")) {
            url = getTvProgramSearchUrl(searchQuery);
        } else if(this.title.contains("مسلسل")) {
            url = getTvSearchUrl(searchQuery);
        } else {
            url = getAnimeSearchUrl(searchQuery);
        }

        // WebViewScraper is a WebView-based scraper, so it is started on the UI thread; from
        // onCreate this runs at once.
        runOnUiThread(() -> {
            WebViewScraper scraper = WebViewScraper.getInstance(this);
            scraper.loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    // Process HTML in background thread
                    new Thread(() -> {
                        try {
                            Document doc = Jsoup.parse(html);

                            // Remove ads
                            Elements ads = doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner");
                            ads.remove();

                            // No results container means the search found nothing, so the activity
                            // stops here instead of going on.
                            Element showContainer = doc.selectFirst(".shows-container");
                            if(showContainer == null) {
                                runOnUiThread(() -> {
                                    loadingDialog.dismiss();
                                    notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                        @Override
                                        public void onDismiss() {
                                            finish();
                                        }
                                    }, false);
                                });
                                return;
                            }

                            // The first div's first anchor is taken as the best match; if either
                            // is missing, the null dereference is caught below and shows the
                            // not-found dialog.
                            Element showdiv = showContainer.selectFirst("div");
                            Element showContainerA = showdiv.selectFirst("a");
                            String href = showContainerA.attr("href");

                            // Load the content page using WebViewScraper
                            loadContentPageWithScraper(href);

                        } catch(Exception err) {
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
     * Opens the series page and picks the season link at position seasonNumber, counted from the
     * end of the page's list.
     */
    private void loadContentPageWithScraper(String url) {
        runOnUiThread(() -> {
            WebViewScraper scraper = WebViewScraper.getInstance(this);
            scraper.loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    // Process HTML in background thread
                    new Thread(() -> {
                        try {
                            // Clean up HTML
                            String cleanHtml = html.replace("\\u003C", "<")
                                      .replace("\\u003E", ">")
                                      .replace("\\\"", "\"")
                                      .replace("\\/", "/");

                            Document doc = Jsoup.parse(cleanHtml);

                            // Remove ads
                            Elements ads = doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner");
                            ads.remove();

                            // The second element with these classes holds the season links; a page
                            // with fewer than two throws IndexOutOfBoundsException, which the
                            // outer catch turns into the not-found dialog.
                            Element seasonsBlock = doc.select(".w-100.bg-main.rounded.my-4").get(1);
                            if(seasonsBlock != null) {
                                try {
                                    Elements items = seasonsBlock.select("a");
                                    // After reversing, the last link on the page is index 0. Links
                                    // [S3, S2, S1] become [S1, S2, S3], so seasonNumber 2 picks
                                    // index 1, S2.
                                    Collections.reverse(items);
                                    // A season past the list end, or 0, throws here and is handled
                                    // by the inner catch with the same not-found flow.
                                    String href = items.get(seasonNumber - 1).attr("href");
                                    loadSeasonPageWithScraper(href);

                                } catch(Exception err) {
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
                            }

                        } catch(Exception err) {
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
     * Opens the season page and picks the episode link the same way seasons are picked, then
     * continues to the episode page.
     */
    private void loadSeasonPageWithScraper(String url) {
        runOnUiThread(() -> {
            WebViewScraper scraper = WebViewScraper.getInstance(this);
            scraper.loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    // Process HTML in background thread
                    new Thread(() -> {
                        try {
                            // Clean up HTML
                            String cleanHtml = html.replace("\\u003C", "<")
                                      .replace("\\u003E", ">")
                                      .replace("\\\"", "\"")
                                      .replace("\\/", "/");
                            
                            Document doc = Jsoup.parse(cleanHtml);
                            
                            // Remove ads
                            Elements ads = doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner");
                            ads.remove();
                            
                            Elements elements = doc.select(".w-100.bg-main.rounded.my-4");
                            // As on the series page, the second matching block holds the links;
                            // here they are episodes.
                            Element episodesBlock = elements.get(1);
                            Elements items = episodesBlock.select("a");
                            Collections.reverse(items);
                            // With 12 links and episodeNumber 5, index 4 of the reversed list is
                            // the fifth link counted from the end of the page.
                            String episodeUrl = items.get(episodeNumber - 1).attr("href");
                            
                            loadEpisodePageWithScraper(episodeUrl);
                            
                        } catch(Exception err) {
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
     * Opens the episode page and takes the first link in the first actions block as the page that
     * embeds the player iframe.
     */
    private void loadEpisodePageWithScraper(String url) {
        runOnUiThread(() -> {
            WebViewScraper scraper = WebViewScraper.getInstance(this);
            scraper.loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    // Process HTML in background thread
                    new Thread(() -> {
                        try {
                            // Clean up HTML
                            String cleanHtml = html.replace("\\u003C", "<")
                                      .replace("\\u003E", ">")
                                      .replace("\\\"", "\"")
                                      .replace("\\/", "/");
                            
                            Document doc = Jsoup.parse(cleanHtml);
                            
                            // Remove ads
                            Elements ads = doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner");
                            ads.remove();
                            
                            // Find the iframe page URL
                            Elements actionDivs = doc.select(".actions.col-12.col-lg-3");
                            // get(0) throws when no actions block exists, and selectFirst
                            // returning null makes attr throw; both land in the catch below.
                            Element actionDiv = actionDivs.get(0);
                            Element actionLink = actionDiv.selectFirst("a");
                            String iframePageUrl = actionLink.attr("href");
                            
                              // Update loading message and load the iframe page using IframeScraper
                              runOnUiThread(() -> {
                                  loadingDialog.updateMessage("جاري تجهيز مصدر الفيديو...");
                                  performIframeScraping(iframePageUrl);
                              });
                              
                          } catch(Exception err) {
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
     * Starts the movie chain: one search with the movie category, first result, then the movie
     * content page.
     */
    private void loadMovie(){
        String searchQuery = extractMovieName(this.title);
        String url = getMovieSearchUrl(searchQuery);
        
        runOnUiThread(() -> {
            WebViewScraper scraper = WebViewScraper.getInstance(this);
            scraper.loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    // Process HTML in background thread
                    new Thread(() -> {
                        try {
                            Document doc = Jsoup.parse(html);
                            
                            // Remove ads
                            Elements ads = doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner");
                            ads.remove();
                            
                            // Same result check as the show chain: a missing container ends the
                            // flow with the not-found dialog.
                            Element showContainer = doc.selectFirst(".shows-container");
                            if(showContainer == null) {
                                runOnUiThread(() -> {
                                    loadingDialog.dismiss();
                                    notFoundDialog.show(false, new NotFoundDialog.onExit() {
                                        @Override
                                        public void onDismiss() {
                                          finish();
                                        }
                                    }, false);
                                });
                                return;
                            }
                            
                            Element showdiv = showContainer.selectFirst("div");
                            Element showContainerA = showdiv.selectFirst("a");
                            String href = showContainerA.attr("href");
                            
                            // Load the movie content page using WebViewScraper
                            loadMovieContentPageWithScraper(href);
                            
                        } catch(Exception err) {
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
     * Opens the movie page and, as on an episode page, takes the first actions link as the iframe
     * page.
     */
    private void loadMovieContentPageWithScraper(String url) {
        runOnUiThread(() -> {
            WebViewScraper scraper = WebViewScraper.getInstance(this);
            scraper.loadPageHtml(url, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    // Process HTML in background thread
                    new Thread(() -> {
                        try {
                            // Clean up HTML
                            String cleanHtml = html.replace("\\u003C", "<")
                                      .replace("\\u003E", ">")
                                      .replace("\\\"", "\"")
                                      .replace("\\/", "/");
                            
                            Document doc = Jsoup.parse(cleanHtml);
                            
                            // Remove ads
                            Elements ads = doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner");
                            ads.remove();
                            
                            // Find the iframe page URL
                            Elements actionDivs = doc.select(".actions.col-12.col-lg-3");
                            // A page without an actions block throws here and is reported through
                            // the not-found dialog.
                            Element actionDiv = actionDivs.get(0);
                            Element actionLink = actionDiv.selectFirst("a");
                            String iframePageUrl = actionLink.attr("href");
                            
                              // Update loading message and load the iframe page using IframeScraper
                              runOnUiThread(() -> {
                                  // Runs on the UI thread because it touches the dialog and
                                  // attaches a view inside performIframeScraping.
                                  loadingDialog.updateMessage("جاري تجهيز مصدر الفيديو...");
                                  performIframeScraping(iframePageUrl);
                              });
                              
                          } catch(Exception err) {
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
       * Perform iframe scraping using IframeScraper
       */
      private void performIframeScraping(String iframePageUrl) {
          // A new IframeScraper is made for each call, with this activity as its context.
          IframeScraper scraper = new IframeScraper(this);
          
          // Attach the scraper to the root view at 1x1 size
          ViewGroup rootView = findViewById(android.R.id.content);
          // It is attached to the content root as a 1x1 view so it is part of the window while
          // staying almost invisible.
          rootView.addView(scraper, new FrameLayout.LayoutParams(1, 1));
          
          scraper.scrapeIframe(iframePageUrl, new IframeScraper.IframeScraperCallback() {
              @Override
              public void onIframeFound(String iframeSrc) {
                  Log.d("IframeScraper", "Success! Found iframe src: " + iframeSrc);
                  loadingDialog.updateMessage("جاري تحميل مشغل الفيديو...");
                  
                  // Extract and set allowed domain for domain control
                  allowedDomain = extractDomain(iframeSrc);
                  Log.d("DomainControl", "Allowed domain set to: " + allowedDomain);
                  
                  // The player opens in landscape only once a source is found; search screens keep
                  // the current orientation.
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                  
                  // Load the iframe src in WebView
                  mywebview.setVisibility(View.VISIBLE);
                  mywebview.loadUrl(iframeSrc);
                  
                  // Dismiss loading dialog after a short delay to allow content to load
                  mywebview.postDelayed(() -> {
                      loadingDialog.dismiss();
                  }, 2000);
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
       * TV Show search URL
       */
      private String getTvSearchUrl(String query) {
          // Spaces are turned into "+" and the rest of the query is percent-escaped, so "&", "#"
          // and "+" stay inside it. For example, "The Office" gives "...s=<category>+The+Office".
          return "https://shahiid4u.net/search?s=مسلسل+" + Uri.encode(query, " ").replace(" ", "+");
      }
      
      /**
       * Anime search URL
       */
      private String getAnimeSearchUrl(String query) {
          // Same scheme as the series search: Uri.encode leaves spaces alone, which are then
          // turned into "+", so "Spirited Away" gives "...+Spirited+Away" after the category
          // prefix.
          return "https://shahiid4u.net/search?s=انمي+" + Uri.encode(query, " ").replace(" ", "+");
      }
      
      /**
       * Movie search URL
       */
      private String getMovieSearchUrl(String query) {
          // Used only by loadMovie; the query is built the same way as the other search URLs.
          return "https://shahiid4u.net/search?s=فيلم+" + Uri.encode(query, " ").replace(" ", "+");
      }
      
      /**
       * TV Program search URL
       */
      private String getTvProgramSearchUrl(String query) {
          // Chosen in loadShow when the title holds the first category marker.
          return "https://shahiid4u.net/search?s=برنامج+" + Uri.encode(query, " ").replace(" ", "+");
      }


    /**
     * Keeps only the first run of consecutive words that contain a Latin letter, after stripping
     * Arabic-block characters and digits. "X-Men 2 Part" becomes "X-Men  Part", splits to [X-Men,
     * Part] and returns "X-Men Part"; "Up - Down" splits to [Up, -, Down] and returns "Up",
     * because "-" has no letter and ends the run.
     */
    public static String extractMovieName(String title) {
        // The range covers the Arabic Unicode block, including Arabic-Indic digits, and \d removes
        // ASCII digits, so years such as "2021" vanish.
        title = title.replaceAll("[\\u0600-\\u06FF\\d]", "");
        title = title.trim();
        // Splitting on runs of whitespace removes the gaps left by stripped characters; an empty
        // title gives one empty word, which is skipped, so the result is "".
        String[] words = title.split("\\s+");
        StringBuilder movieNameBuilder = new StringBuilder();
        boolean foundEnglishWord = false;
        for (String word : words) {
            if (!word.isEmpty() && word.matches(".*[a-zA-Z].*")) {
                if (foundEnglishWord) {
                    movieNameBuilder.append(" ");
                }
                movieNameBuilder.append(word);
                foundEnglishWord = true;
            } else {
                // Words before the first Latin word are skipped; after it, the first word without
                // Latin letters stops the scan.
                if (foundEnglishWord) {
                    break;
                }
            }
        }
        return movieNameBuilder.toString();
    }

    /**
     * Applied to mywebview only, so it sees the player page and its navigations, not the scraping
     * pages.
     */
    class CustomWebViewClient extends WebViewClient {
        /**
         * shouldInterceptRequest runs on WebView background threads, possibly several at once. The
         * synchronized block makes the empty-then-add check atomic, so only the first stream URL
         * starts the external player, even when several requests arrive at once.
         */
        private final Set<String> processedUrls = Collections.synchronizedSet(new HashSet<>());

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            injectAdBlockingScript(view);
            // Read, change, write: the stored list is loaded, this title is added if it is not
            // already there according to ContentModel.equals, and the list is written back even
            // when unchanged.
            ArrayList<ContentModel> contentModels = tinyDB.getListObject("continue_watching", ContentModel.class);
            // id comes from the intent extras; it is 0 when none was passed.
            ContentModel contentModel = new ContentModel(title, link, poster, id);
            if(!contentModels.contains(contentModel)) {
                contentModels.add(contentModel);
            }
            tinyDB.putListObject("continue_watching", contentModels);
        }

        /**
         * Inject JavaScript to remove common ad overlays and popups
         */
        private void injectAdBlockingScript(WebView view) {
            // The substring selectors match any id or class that merely contains the letters, such
            // as "header", and the 2000 ms interval keeps hiding matches for the life of the page,
            // skipping only tags whose names contain "video" or "iframe".
            String adBlockScript = "(function() {" +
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
                "                    (parseInt(style.zIndex) > 1000 || " +
                "                     style.background === 'rgba(0, 0, 0, 0.5)' || " +
                "                     style.backgroundColor === 'rgba(0, 0, 0, 0.5)')) {" +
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
                "                        !el.tagName.toLowerCase().includes('video') && " +
                "                        !el.tagName.toLowerCase().includes('iframe')) {" +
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

            // The null callback ignores the script's result; errors inside it are caught and
            // logged to the page console.
            view.evaluateJavascript(adBlockScript, null);
            // Also inject the script after a delay to catch dynamically loaded ads
            view.postDelayed(() -> {
                // Hides fixed elements with z-index above 999 only when they cover over 80% of the
                // window in both directions: in a 400x800 window, a 350x700 element is hidden (350
                // > 320, 700 > 640), a 350x600 one is not. Since every element has
                // addEventListener, every div whose inline style contains "opacity: 0" is hidden.
                String delayedScript = "(function() {" +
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
                // Runs on the UI thread through postDelayed, as evaluateJavascript requires.
                view.evaluateJavascript(delayedScript, null);
            }, 3000);
        }

        /**
         * Called on WebView background threads for every resource, not only top-level pages;
         * returning a response replaces the network fetch.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Block common ad domains and tracking URLs
            String url = request.getUrl().toString().toLowerCase();
            
            // Block ad networks
            if (isAdUrl(url)) {
                Log.d("AdBlocking", "Blocked ad URL: " + url);
                // A response with a null data stream serves nothing, so the ad request never
                // reaches the network.
                return new WebResourceResponse("text/plain", "utf-8", null);
            }
            
            // The original case is used for the stream because paths and query tokens can be
            // case-sensitive; the lowercased string is only for ad matching.
            String urlStr = request.getUrl().toString();
            if(urlStr.endsWith(".mp4") || urlStr.contains(".mp4")) {
                synchronized (processedUrls) {
                    // Only the first stream URL starts the player; later ones find the set
                    // non-empty and are ignored.
                    if(processedUrls.isEmpty()) {
                        processedUrls.add(urlStr);
                        // Moves the hand-off to the UI thread; the Referer extra is null when the
                        // request carried no such header.
                        view.post(() -> {
                            Intent intent = new Intent(MainVideoActivity.this, ExternalCimaPlayerActivity.class);
                            intent.putExtra("stream_url", urlStr);
                            intent.putExtra("Referer", request.getRequestHeaders().get("Referer"));
                            MainVideoActivity.this.startActivity(intent);
                            // Finishing here takes this activity off the back stack, so leaving
                            // the player does not return to the scraping screen.
                            MainVideoActivity.this.finish();
                        });
                    }
                }
            }
            // The default result lets the WebView fetch the resource itself, including the stream
            // request that triggered the hand-off.
            return super.shouldInterceptRequest(view, request);
        }
        
        /**
         * Check if URL is an advertisement URL that should be blocked
         */
        private boolean isAdUrl(String url) {
            // List of common ad domains and patterns
            String[] adPatterns = {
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
            
            // Patterns are plain substrings of the whole lowercased URL: host, path and query. One
            // that ends in "." names a host label and must start one, so "ads." blocks
            // "ads.example.com" but not "uploads.example.com". The first match wins, so repeated
            // entries in the list have no extra effect.
            for (String pattern : adPatterns) {
                if (pattern.endsWith(".") ? url.contains("." + pattern) || url.contains("/" + pattern) : url.contains(pattern)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Called for navigations the page starts, not for loadUrl calls; returning true cancels
         * the navigation and false lets the WebView load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.d("URLOverride", "Attempting to navigate to: " + url);
            
            // Block intent URLs
            if (url.startsWith("intent://")) {
                Log.d("URLOverride", "Blocked intent URL: " + url);
                return true; // Block the request
            }
            
            // Check if URL is allowed based on domain control
            if (!isAllowedUrl(url)) {
                Log.d("URLOverride", "Blocked unauthorized URL: " + url);
                return true; // Block the request
            }
            
            // Allow other whitelisted URLs
            Log.d("URLOverride", "Allowing navigation to: " + url);
            // Returning false makes the WebView load the URL itself, keeping the original request
            // and its method.
            return false; // Allow the request
        }
        
        /**
         * Older callback used on API levels without the request-based variant; it filters the same
         * way.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("URLOverride", "Legacy method - Attempting to navigate to: " + url);
            
            // Block intent URLs
            if (url.startsWith("intent://")) {
                Log.d("URLOverride", "Blocked intent URL: " + url);
                return true; // Block the request
            }
            
            // Check if URL is allowed based on domain control
            if (!isAllowedUrl(url)) {
                Log.d("URLOverride", "Blocked unauthorized URL: " + url);
                return true; // Block the request
            }
            
            // Allow other URLs
            Log.d("URLOverride", "Allowing navigation to: " + url);
            // Unlike the request-based variant, this loads the allowed URL itself and returns
            // true, so the load goes through loadUrl.
            view.loadUrl(url);
            return true; // Indicate that we've handled the URL loading
        }
    }
}
