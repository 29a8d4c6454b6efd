/*
 * Shows the detail page for one title whose link, name, poster, type and id come in as intent
 * extras. parseStreamData loads that link's HTML through WebViewScraper, parses it with Jsoup on a
 * background thread, and posts the title, year, story, poster, genres and a related-content grid
 * back to the UI thread. For serie, anime and program types, an episodes tab and a season spinner
 * are added, and picking a season calls fetchEpisodes to fill a three-column episode grid. The
 * add-to-list button and onResume both read the saved list stored in TinyDB under
 * "mySavedContent", so the button icon matches what is stored.
 */
package com.dalvaria.iboxtv.WeCima;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.dalvaria.iboxtv.Ads.AdsController;
import com.dalvaria.iboxtv.Models.ContentModel;
import com.dalvaria.iboxtv.Models.EpisodeModel;
import com.dalvaria.iboxtv.R;
import com.dalvaria.iboxtv.Utils.CimaDownloadHelper;
import com.dalvaria.iboxtv.Utils.Config;
import com.dalvaria.iboxtv.Utils.CustomDialog;
import com.dalvaria.iboxtv.Utils.Helpers;
import com.dalvaria.iboxtv.Utils.TinyDB;
import com.dalvaria.iboxtv.Utils.WebViewScraper;
import com.dalvaria.iboxtv.WeCima.Adapters.CimaEpisodeAdapter;
import com.dalvaria.iboxtv.WeCima.Adapters.PosterAdapter;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CimaWatchActivity extends AppCompatActivity {

    private TextView movieName,initialCate, releaseYear, movieQuality, movieStory;
    private LinearLayout genreContainer,episodes_container,watchNative;
    private RecyclerView related_rv;
    /**
     * Filled from the intent extras in onCreate before anything reads them. link is the page that
     * parseStreamData scrapes, and it is also handed to the server screen and the download dialog.
     * name, link, poster and contentId together build the ContentModel used for the saved list and
     * the episode adapter.
     */
    private String link, name, type, poster;
    private int contentId;
    private ImageView moviePoster, scaledBackground;
    private MaterialButton watchBtn, downloadBtn, shareBtn, addToListBtn;
    PowerSpinnerView seasonsSpinner;
    NestedScrollView nestedScrollView;
    RecyclerView episodesRV;
    PosterAdapter adapter;
    /**
     * Backing list for the related grid's PosterAdapter. Items are appended only on the UI thread,
     * followed by notifyDataSetChanged, because the adapter reads this list there.
     */
    private List<CarouselItem> relatedContent = new ArrayList<>();
    CustomDialog loadingDialog;
    public JSONArray modifiedSeasons;
    LinearLayout adContainer;
    ProgressBar contentLoadingProgress;
    TextView contentLoadingMessage;
    AdsController adsController;
    View divider;
    TinyDB tinyDB;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cima_watch);

        // Set status bar color to black
        Window window = getWindow();
        // Android applies setStatusBarColor only when the window draws the system bar backgrounds
        // itself, so this flag has to be set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        tabLayout = findViewById(R.id.in_watch_tab_lauout);
        divider = findViewById(R.id.divider);
        adsController = new AdsController(this);
        watchNative = findViewById(R.id.watchNative);
        modifiedSeasons = new JSONArray();
        adContainer = findViewById(R.id.adContainer);
        adsController.showNative(findViewById(R.id.watchNative));
        adsController.showBanner(adContainer);
        tinyDB = new TinyDB(this);
        loadingDialog = new CustomDialog(this);

        // Get data from intent
        link = getIntent().getExtras().getString("link");
        name = getIntent().getExtras().getString("name");
        poster = getIntent().getExtras().getString("poster");
        type = getIntent().getExtras().getString("type");
        contentId = getIntent().getExtras().getInt("id");

        episodes_container = findViewById(R.id.episodes_container);
        related_rv = findViewById(R.id.related_rv);
        // Initialize views
        moviePoster = findViewById(R.id.moviePoster);
        scaledBackground = findViewById(R.id.scaledBackground);
        movieName = findViewById(R.id.movieName);
        initialCate = findViewById(R.id.initialCate);
        releaseYear = findViewById(R.id.releaseYear);
        movieQuality = findViewById(R.id.movieQuality);
        genreContainer = findViewById(R.id.genreContainer);
        movieStory = findViewById(R.id.movieStory);
        downloadBtn = findViewById(R.id.downloadBtn);
        watchBtn = findViewById(R.id.watchBtn);
        shareBtn = findViewById(R.id.shareBtn);
        addToListBtn = findViewById(R.id.addToListBtn);
        seasonsSpinner = findViewById(R.id.seasonsSpinner);
        seasonsSpinner.setSpinnerPopupHeight(1000);
        nestedScrollView = findViewById(R.id.nestedScrollView);

        episodesRV = findViewById(R.id.episodesRV);
        // Episodes appear three per row whatever the screen width, unlike the related grid, whose
        // column count is computed below.
        episodesRV.setLayoutManager(new GridLayoutManager(this, 3));

        episodesRV.setNestedScrollingEnabled(true);

        contentLoadingProgress = findViewById(R.id.contentLoadingProgress);
        contentLoadingMessage = findViewById(R.id.contentLoadingMessage);

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.shareMovie(CimaWatchActivity.this,name,getResources().getString(R.string.apk_url));
            }
        });

        addToListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the title in the stored list. contains and remove match by
                // ContentModel.equals, and the whole list is written back afterwards. After an add
                // the icon becomes the remove icon, and after a removal it becomes the add icon,
                // so the icon always offers the opposite of the current state.
                ArrayList<ContentModel> myContent = tinyDB.getListObject("mySavedContent", ContentModel.class);

                ContentModel res = new ContentModel(name,link,poster,contentId);
                if (!myContent.contains(res)) {
                    myContent.add(res);
                    addToListBtn.setIconResource(R.drawable.remove);
                    Toast.makeText(CimaWatchActivity.this, "تمت الإضافة الى قائمتي بنجاح", Toast.LENGTH_SHORT).show();
                } else {
                    myContent.remove(res);
                    addToListBtn.setIconResource(R.drawable.add);
                    Toast.makeText(CimaWatchActivity.this, "تمت الإزالة من قائمتي بنجاح", Toast.LENGTH_SHORT).show();
                }
                tinyDB.putListObject("mySavedContent", myContent);
            }
        });

        // Set up season spinner
        seasonsSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<Object>() {
            @Override
            public void onItemSelected(int oldIndex, @Nullable Object oldItem, int newIndex, Object newItem) {
                SeasonData seasonData = (SeasonData) newItem;
                try {
                    fetchEpisodes(seasonData);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // Set up related content RecyclerView
        related_rv.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns(this,140)));
        adapter = new PosterAdapter(relatedContent);
        related_rv.setNestedScrollingEnabled(true);

        related_rv.setAdapter(adapter);

        //hide and show tabs layout
        initialCate.setText(getStreamType(type));
        // Series-like types get the episodes tab at position 0, and the related tab is appended at
        // the end of onCreate, so it sits at position 1. The tab listener's cases 0 and 1 rely on
        // that order. For other types no listener is attached, and the single related tab switches
        // nothing.
        if (type.equalsIgnoreCase("serie") || type.equalsIgnoreCase("anime") || type.equalsIgnoreCase("program")) {
            tabLayout.addTab(tabLayout.newTab().setText("الحلقات"));
            movieQuality.setText("1080p WEB-DL");
            parseStreamData();
            // Playback and download here are per episode, so both buttons only switch to the
            // episodes tab and open the season list.
            watchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabLayout.selectTab(tabLayout.getTabAt(0));
                    seasonsSpinner.show();
                }
            });
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabLayout.selectTab(tabLayout.getTabAt(0));
                    seasonsSpinner.show();
                }
            });

            // The listener is added after this selection, so it is not called for it. Later taps
            // go through onTabSelected.
            tabLayout.selectTab(tabLayout.getTabAt(0));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    switch (tab.getPosition()) {
                        case 0:
                            episodes_container.setVisibility(View.VISIBLE);
                            related_rv.setVisibility(View.GONE);
                            watchNative.setVisibility(View.GONE);
                            break;
                        case 1:
                            episodes_container.setVisibility(View.GONE);
                            related_rv.setVisibility(View.VISIBLE);
                            watchNative.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    // Reselecting a tab reapplies the same visibility as selecting it, so the
                    // shown section always matches the tab the user tapped.
                    switch (tab.getPosition()) {
                        case 0:
                            episodes_container.setVisibility(View.VISIBLE);
                            related_rv.setVisibility(View.GONE);
                            watchNative.setVisibility(View.GONE);
                            break;
                        case 1:
                            episodes_container.setVisibility(View.GONE);
                            related_rv.setVisibility(View.VISIBLE);
                            watchNative.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        }
        else {
            // Without episodes, the related grid and native ad are shown right away and the
            // buttons act on the title itself.
            movieQuality.setText("Blueray");
            episodes_container.setVisibility(View.GONE);
            related_rv.setVisibility(View.VISIBLE);
            watchNative.setVisibility(View.VISIBLE);
            parseStreamData();
            watchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bottom sheet is built only once the interstitial reports it has
                    // finished. The download button waits on the same callback before opening its
                    // dialog.
                    adsController.showInterstitialAd(new AdsController.AdFinished() {
                        @Override
                        public void onAdFinished() {
                            // Create the bottom sheet dialog
                            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(CimaWatchActivity.this);
                            // Set the custom sheet layout to the BottomSheetDialog
                            bottomSheetDialog.setContentView(R.layout.cima_bottom_sheet);

                            // Initialize the server button from the custom sheet layout
                            MaterialButton server1 = bottomSheetDialog.findViewById(R.id.server1);

                            // Set click listener for the server button
                            server1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The server screen receives an empty streamLink plus the page
                                    // link, title, poster, id and the type string "cima".
                                    Intent intent = new Intent(CimaWatchActivity.this, CimaVideoServerActivity.class);
                                    intent.putExtra("streamLink", "");
                                    intent.putExtra("title", name);
                                    intent.putExtra("link", link);
                                    intent.putExtra("poster", poster);
                                    intent.putExtra("type","cima");
                                    intent.putExtra("id", contentId);
                                    CimaWatchActivity.this.startActivity(intent);
                                }
                            });

                            // Show the BottomSheetDialog
                            bottomSheetDialog.show();
                        }
                    });
                }
            });
            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adsController.showInterstitialAd(new AdsController.AdFinished() {
                        @Override
                        public void onAdFinished() {
                            // The dialog is given the page link. Whatever URL the user chooses in
                            // it is passed straight to Helpers.performDownload.
                            CimaDownloadHelper.showDownloadDialog(CimaWatchActivity.this, link, null, new CimaDownloadHelper.OnDownloadClickListener() {
                                @Override
                                public void onDownloadClick(String url) {
                                    Helpers.performDownload(CimaWatchActivity.this, url);
                                }

                            });
                        }
                    });
                }
            });
        }
        // Added last in both branches. When the page has no related slides, parseStreamData
        // removes the tab at getTabCount() - 1, which is this one.
        tabLayout.addTab(tabLayout.newTab().setText("قد يعجبك أيضا"));
    }

    /**
     * Shows the loading indicator, then requests the page HTML on the UI thread and parses it on a
     * new Thread. Every view change is posted back with runOnUiThread. Parsing runs in a fixed
     * order (related slides, seasons, then details), and any exception on the way, such as a
     * required element being absent and selectFirst returning null, lands in the catch block,
     * which shows the failure message instead of partial details.
     */
    private void parseStreamData() {

        contentLoadingProgress.setVisibility(View.VISIBLE);
        contentLoadingMessage.setVisibility(View.VISIBLE);
        contentLoadingMessage.setText("جاري تحميل تفاصيل المحتوى...");

        // onCreate already runs on the UI thread, so runOnUiThread executes this block immediately
        // rather than queuing it.
        runOnUiThread(() -> {
            WebViewScraper.getInstance(this).loadPageHtml(link, new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    new Thread(() -> {
                        try {
                            Document doc = Jsoup.parse(html);

                            // remove ads
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();

                            // Get related content
                            Element relatedSlider = doc.selectFirst(".glide__slides");
                            // The page must contain a .glide__slides element. If it does not, the
                            // null result raises an exception here, and the whole details load
                            // ends in the catch block.
                            Elements relatedSlides = relatedSlider.select(".glide__slide");

                            if (!relatedSlides.isEmpty()) {
                                List<CarouselItem> modifiedCarousel = new ArrayList<>();
                                for (Element relatedSlide : relatedSlides) {
                                    String relatedName = relatedSlide.selectFirst(".title").ownText();
                                    String relatedUrl = relatedSlide.selectFirst("a").attr("href");
                                    Element poster = relatedSlide.selectFirst(".show-card");
                                    String style = poster.attr("style");
                                    String imageUrl = Helpers.extractImageUrlFromStyle(style);
                                    // Each related item carries its page link and an id of "0",
                                    // since the page gives no numeric id.
                                    Map<String, String> extrasMap = new HashMap<>();
                                    extrasMap.put("link", relatedUrl);
                                    extrasMap.put("id", String.valueOf(0));
                                    modifiedCarousel.add(new CarouselItem(imageUrl, relatedName, extrasMap));
                                }

                                runOnUiThread(() -> {
                                    relatedContent.addAll(modifiedCarousel);
                                    adapter.notifyDataSetChanged();
                                });

                            } else {
                                runOnUiThread(() -> {
                                    // With no related slides, the last tab (the related one
                                    // appended in onCreate) is removed and the divider is hidden.
                                    tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
                                    divider.setVisibility(View.GONE);
                                });
                            }

                            // Get seasons if it's a TV series
                            if (doc.text().contains("جميع المواسم")) {
                                // The season links sit in the second element matching these
                                // classes. A page with fewer than two matches throws here and goes
                                // to the catch block.
                                Element seasonsDropList = doc.select(".items.d-flex.flex-wrap.px-3.py-2.gap-2").get(1);

                                List<SeasonData> seasonsData = new ArrayList<>();
                                if (seasonsDropList != null) {
                                  Elements seasonLinks = seasonsDropList.select("a");
                                  for(Element seasonLink : seasonLinks){
                                         // Each season link must contain at least two spans. Their
                                         // own texts are joined with a space: spans "A" and "B"
                                         // give the title "A B".
                                         Elements spans = seasonLink.select("span");

                                         String firstPart = spans.get(0).ownText();
                                         String secondPart = spans.get(1).ownText();

                                         String title = firstPart+" "+secondPart;
                                         String url = seasonLink.attr("href");

                                        seasonsData.add(new SeasonData(title,url));
                                  }
                                }

                                // SeasonData implements CharSequence through its title, which lets
                                // the spinner display these items directly.
                                runOnUiThread(() -> seasonsSpinner.setItems(seasonsData));
                            }

                            // The story element may be missing and is null-checked on the UI
                            // thread. The details section, its .ch div and its link must exist, or
                            // an exception is thrown.
                            Element movieStoryInfo = doc.selectFirst(".description");
                            // Get top row details (release year)
                            Element detailsSection = doc.selectFirst(".col-12.col-md-5");
                            Element releaseYearDiv = detailsSection.selectFirst(".ch");
                            Element releaseYearLink = releaseYearDiv.selectFirst("a");
                            String releaseYearText = releaseYearLink.ownText();

                            String title = doc.selectFirst(".title").ownText();
                            title = Helpers.cleanTitle(title);

                            Element moviePosterInfo = doc.selectFirst(".poster");

                            // Get genres
                            Element genresSections =  doc.selectFirst(".col-12.col-md-7");
                            Element genresDiv = genresSections.selectFirst(".ch");
                            Elements genres = genresDiv.select("a");


                            // title is reassigned above, so the lambda needs this final copy.
                            final String finalTitle = title;

                            runOnUiThread(() -> {
                                contentLoadingProgress.setVisibility(View.GONE);
                                contentLoadingMessage.setVisibility(View.GONE);

                                movieName.setText(finalTitle);
                                releaseYear.setText(releaseYearText);

                                // This label replaces the one set from the intent type in
                                // onCreate, using the same seasons test as above.
                                if(doc.text().contains("جميع المواسم"))
                                {
                                    initialCate.setText("مسلسل");
                                }else {
                                    initialCate.setText("فيلم");
                                }


                                if (movieStoryInfo != null) {
                                    movieStory.setText(movieStoryInfo.ownText());
                                }

                                // The poster URL is read from the .poster element's inline style,
                                // and the same image is loaded into both the poster view and the
                                // background view.
                                if(Helpers.extractImageUrlFromStyle(moviePosterInfo.attr("style")) == null){

                                    String imageUrl = Helpers.extractImageUrlFromStyle(moviePosterInfo.attr("style"));
                                    Glide.with(CimaWatchActivity.this).load(imageUrl).into(moviePoster);
                                    Glide.with(CimaWatchActivity.this).load(imageUrl).into(scaledBackground);

                                }else {
                                    String imageUrl = Helpers.extractImageUrlFromStyle(moviePosterInfo.attr("style"));
                                    Glide.with(CimaWatchActivity.this).load(imageUrl).into(moviePoster);
                                    Glide.with(CimaWatchActivity.this).load(imageUrl).into(scaledBackground);

                                }


                                // A bullet view goes between neighbouring genres, but not after
                                // the last. Three genres A, B, C add five views: A • B • C. The
                                // container is appended to and never cleared.
                                for (int i = 0; i < genres.size(); i++) {
                                    Element genre = genres.get(i);
                                    // Add genre TextView
                                    genreContainer.addView(createGenreTextView(CimaWatchActivity.this,genre.ownText()));

                                    // Add bullet separator if not the last item
                                    if (i != genres.size() - 1) {
                                        genreContainer.addView(createBulletTextView(CimaWatchActivity.this));
                                    }
                                }

                            });

                        } catch (Exception e) {
                            // The progress bar is hidden but the message stays visible, so the
                            // failure text replaces the loading text.
                            runOnUiThread(() -> {
                                contentLoadingProgress.setVisibility(View.GONE);
                                contentLoadingMessage.setText("فشل في تحميل التفاصيل");
                            });
                        }
                    }).start();
                }

                @Override
                public void onError(String error) {
                    // A scrape error or timeout likewise hides the progress bar and leaves a
                    // message in place of the loading text.
                    runOnUiThread(() -> {
                        contentLoadingProgress.setVisibility(View.GONE);
                        contentLoadingMessage.setText("خطأ في تحميل المحتوى");
                    });
                }

                @Override
                public void onTimeout() {
                    runOnUiThread(() -> {
                        contentLoadingProgress.setVisibility(View.GONE);
                        contentLoadingMessage.setText("انتهت مهلة التحميل");
                    });
                }
            });
        });
    }

    /**
     * Builds a wrap-content genre label in grey with the plain font. The font is loaded from this
     * activity rather than from the passed context.
     */
    public TextView createGenreTextView(Context context, String genreText) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        textView.setText(genreText);
        textView.setTextColor(context.getResources().getColor(R.color.greyText));
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.plain));
        return textView;
    }
    public TextView createBulletTextView(Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        textView.setText(" \u2022 "); // Bullet point character
        textView.setTextColor(context.getResources().getColor(R.color.greyText));
        textView.setTypeface(ResourcesCompat.getFont(this, R.font.plain));
        return textView;
    }

    /**
     * Opens the loading dialog, scrapes the season page, and parses each anchor in the second
     * episodes block into an EpisodeModel. Each selection builds a fresh CimaEpisodeAdapter, which
     * replaces the previous season's adapter in the grid. The dialog is dismissed on every path:
     * success, parse failure, scraper error and timeout.
     */
    private void fetchEpisodes(SeasonData data) throws JSONException {

        loadingDialog.show("جاري البحث ...", false, false);

        runOnUiThread(() -> {
            WebViewScraper.getInstance(this).loadPageHtml(data.getUrl(), new WebViewScraper.WebViewScraperCallback() {
                @Override
                public void onHtmlLoaded(String html) {
                    new Thread(() -> {
                        try {
                            Document doc = Jsoup.parse(html);
                            // remove ads
                            doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();

                            // The episode anchors live in the second element matching these
                            // classes. A page with fewer than two matches goes to the catch block.
                            Element episodesBlock = doc.select(".w-100.bg-main.rounded.my-4").get(1);

                            Elements episodesElements = episodesBlock.select("a");
                            ArrayList<EpisodeModel> episodes = new ArrayList<>();

                            for(Element episodeElement : episodesElements)
                            {
                                Elements spans = episodeElement.select("span");

                                // Each episode anchor needs at least two spans. The episode title
                                // joins their texts with a space, as the season titles do.
                                String firstPart = spans.get(0).ownText();
                                String secondPart = spans.get(1).ownText();

                                String episodeTitle = firstPart+" "+secondPart;
                                String episodeUrl = episodeElement.attr("href");

                                // The last two constructor values are passed as the fixed literals
                                // "null" and -1 for every episode.
                                episodes.add(new EpisodeModel(episodeTitle,
                                        episodeUrl,
                                        "null",-1));
                            }

                            runOnUiThread(() -> {
                                loadingDialog.dismiss();
                                // The adapter also receives the parent title as a ContentModel
                                // built from the same four fields the saved list uses.
                                CimaEpisodeAdapter episodesAdapter = new CimaEpisodeAdapter(CimaWatchActivity.this, episodes, "null",new ContentModel(name,link,poster,contentId));
                                episodesRV.setAdapter(episodesAdapter);
                            });

                        } catch (Exception e) {
                            runOnUiThread(() -> {
                                loadingDialog.dismiss();
                                // The earlier season's episodes go, so they are not shown as this one's.
                                episodesRV.setAdapter(null);
                                Toast.makeText(CimaWatchActivity.this, "لم يتم العثور على محتوى", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }).start();
                }
                @Override
                public void onError(String error) {
                    // On a scraper error or timeout only the dialog is dismissed. The episode grid
                    // keeps its current adapter and no message is shown.
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                    });
                }
                @Override
                public void onTimeout() {
                    runOnUiThread(() -> {
                        loadingDialog.dismiss();
                    });
                }
            });
        });
    }

    /**
     * Converts the screen width from pixels to dp, divides by the column width and rounds half up.
     * For example, 1080px at density 2.625 is about 411.4dp; 411.4/140 ≈ 2.94, plus 0.5 gives
     * 3.44, which truncates to 3.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int) ((screenWidthDp / columnWidthDp) + 0.5); // +0.5 for correct rounding to int.
    }

    /**
     * Re-reads the stored list each time the screen returns to the foreground, so the icon
     * reflects changes made while away, for instance on another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<ContentModel> myContent = tinyDB.getListObject("mySavedContent", ContentModel.class);
        ContentModel toSave = new ContentModel(name, link, poster, contentId);
        if (myContent.contains(toSave)) {
            addToListBtn.setIconResource(R.drawable.remove);
        } else {
            addToListBtn.setIconResource(R.drawable.add);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open season list, and only leaves the screen when the list is
        // already closed.
        if (seasonsSpinner.isShowing()) {
            seasonsSpinner.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Spinner item for one season: the title is shown and the URL is passed to fetchEpisodes. The
     * CharSequence methods and toString all delegate to title, which is what the spinner renders.
     * As a non-static inner class, each instance holds a reference to the activity.
     */
    public class SeasonData implements CharSequence {
        private String title;
        private String url;

        public SeasonData(String title, String url) {
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int length() {
            return title.length();
        }
        @Override
        public char charAt(int index) {
            return title.charAt(index);
        }
        @Override
        public CharSequence subSequence(int start, int end) {
            return title.subSequence(start, end);
        }
        @Override
        public String toString() {
            return title;
        }
    }
    /**
     * Maps the intent type to a display label, matching case-insensitively. Any type other than
     * movie, serie or anime, including program, gets the last label. type must not be null.
     */
    public String getStreamType(String type){
        String contentType;
        if(type.equalsIgnoreCase("movie")){
            contentType = "فيلم";
        }
        else if(type.equalsIgnoreCase("serie")){
            contentType = "مسلسل";
        }
        else if(type.equalsIgnoreCase("Anime")){
            contentType = "أنمي";
        }
        else {
            contentType = "برنامج";
        }

        return contentType;
    }
}
