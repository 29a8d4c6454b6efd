/*
 * Shows a grid of search results scraped from a web search page, loaded one page at a time. The
 * query comes from the launching intent and then from the text field. Each edit starts a quiet
 * page-1 search, while the submit card, the keyboard search key and the first call show the
 * loading dialog. fetchContent loads the page HTML through WebViewScraper, parses it with Jsoup on
 * a worker thread, and hands the items back to the main thread, where they are added to the list
 * shared with PosterAdapter. The pageNumber field records the last page that loaded, and the
 * load-more button asks for the page after it; the button appears when the grid is scrolled to its
 * last item and is hidden after each load.
 */
package com.dalvaria.iboxtv.WeCima;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.iboxtv.Ads.CasAdsHelper;
import com.dalvaria.iboxtv.Ads.StartAppAdsHelper;
import com.dalvaria.iboxtv.Ads.UnityAdsHelper;
import com.dalvaria.iboxtv.Ads.YodoAdsHelper;
import com.dalvaria.iboxtv.MyApp;
import com.dalvaria.iboxtv.R;
import com.dalvaria.iboxtv.Utils.CustomDialog;
import com.dalvaria.iboxtv.Utils.Helpers;
import com.dalvaria.iboxtv.Utils.WebViewScraper;
import com.dalvaria.iboxtv.WeCima.Adapters.PosterAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CimaSearchActivity extends AppCompatActivity {

    /**
     * Backing list handed to PosterAdapter when it is built. It is only cleared and appended to,
     * on the main thread, and never replaced, so the adapter always reads the current results.
     */
    private List<CarouselItem> fetchedContent = new ArrayList<>();
    private PosterAdapter adapter;
    /**
     * Last page that loaded successfully, starting at 1. fetchContent takes the page as a
     * parameter and writes it back here only after parsing succeeds.
     */
    private int pageNumber = 1;
    /**
     * Set from the "query" extra, then on each edit to the trimmed text of the field; it is null
     * when the intent has no such extra.
     */
    private String searchQuery;
    private RecyclerView recyclerView;
    private Button loadMoreButton;
    ImageView backbtn;
    EditText editTextSearch;
    CustomDialog loadingDialog;
    StartAppAdsHelper startAppAdsHelper;
    CasAdsHelper casAdsHelper;
    UnityAdsHelper unityAdsHelper;
    YodoAdsHelper yodoAdsHelper;
    LinearLayout bannerLayout;
    CardView searchSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cima_search);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        searchQuery = getIntent().getStringExtra("query");
        //ads
        casAdsHelper = new CasAdsHelper(CimaSearchActivity.this);
        bannerLayout = findViewById(R.id.bannerLayout);
        unityAdsHelper = new UnityAdsHelper(CimaSearchActivity.this);
        startAppAdsHelper = new StartAppAdsHelper(CimaSearchActivity.this);
        yodoAdsHelper = new YodoAdsHelper(CimaSearchActivity.this);

        // Exactly one banner helper is used, picked by a case-insensitive match on
        // MyApp.adNetwork; any value other than these three names falls through to
        // StartAppAdsHelper.
        if (MyApp.adNetwork.equalsIgnoreCase("unity")){
            unityAdsHelper.showBanner(bannerLayout);
        }else if (MyApp.adNetwork.equalsIgnoreCase("yodo")){
            yodoAdsHelper.showBanner(bannerLayout);
        }else if (MyApp.adNetwork.equalsIgnoreCase("cas")){
            casAdsHelper.showBanner(bannerLayout);
        }else {
            startAppAdsHelper.showBanner(bannerLayout);
        }

        loadingDialog = new CustomDialog(this);
        recyclerView = findViewById(R.id.recycler_view);
        loadMoreButton = findViewById(R.id.load_more_button);
        backbtn = findViewById(R.id.backbtn);
        editTextSearch = findViewById(R.id.editTextSearch);
        searchSubmit = findViewById(R.id.searchSubmit);

        // The text is set before the TextWatcher below is added, so filling in the intent query
        // does not also start a silent search on top of the first fetch at the end of onCreate.
        editTextSearch.setText(searchQuery);

        searchSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the value kept by the TextWatcher rather than reading the EditText, and
                // does nothing for an empty query; passing page 1 makes fetchContent clear the old
                // results first.
                if (searchQuery != null && !searchQuery.isEmpty()) {
                    pageNumber = 1; // Reset the page number
                    fetchContent(pageNumber, false); // Perform search
                }
            }
        });
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard search action is handled and consumed; returning false for any
                // other action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchQuery != null && !searchQuery.isEmpty()) {
                        pageNumber = 1; // Reset the page number
                        fetchContent(pageNumber, false); // Perform search
                    }
                    return true; // Consume the event
                }
                return false;
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the text starts a page-1 search with isSilentSearch true, so
                // typing empties the grid and refills it without the loading dialog. An emptied
                // field only updates searchQuery and keeps the current results.
                searchQuery = s.toString().trim();
                if (searchQuery != null && !searchQuery.isEmpty()) {
                    pageNumber = 1; // Reset the page number
                    fetchContent(pageNumber, true); // Perform search
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The column count follows the screen width at 130dp per column and is worked out once,
        // here.
        recyclerView.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns(this, 130))); // 130dp width per column

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // getItemCount is the total number of items in the adapter, not the visible count,
                // so the check below passes when the very last result is on screen. With an empty
                // list findLastVisibleItemPosition gives RecyclerView.NO_POSITION (-1), which
                // equals 0 - 1, so the check passes as well.
                int visibleItemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                if (lastVisibleItemPosition == visibleItemCount - 1) {
                    // Scrolled to the last item, show load more button
                    loadMoreButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // The adapter is built over fetchedContent itself, so later changes to that list only need
        // a notifyDataSetChanged.
        adapter = new PosterAdapter(fetchedContent);
        recyclerView.setAdapter(adapter);

        // Listen for "Load More" button clicks
        loadMoreButton.setOnClickListener(v -> {
            // The next page is asked for; the field moves on only once that page has loaded, so
            // a page that failed is asked for again on the next press.
            fetchContent(pageNumber + 1, false);
        });
        // Initial content fetch
        fetchContent(pageNumber, false);
    }

    /**
     * The parameter is the page to load and shadows the pageNumber field. Page 1 empties the grid
     * at once, before the request, so a new search never shows old and new results together; later
     * pages append. isSilentSearch only decides whether the loading dialog is shown.
     */
    private void fetchContent(int pageNumber, boolean isSilentSearch) {
        if (pageNumber == 1) {
            fetchedContent.clear();
            adapter.notifyDataSetChanged();
        }
        if (!isSilentSearch){
            loadingDialog.show("جاري البحث ...",false,false);
        }
        // runOnUiThread runs the load immediately when already on the main thread and posts it
        // otherwise. Uri.encode percent-encodes the query so spaces and non-ASCII characters stay
        // valid in the URL, e.g. query "a b" and page 2 end the URL with "s=a%20b&page=2".
        runOnUiThread(() -> WebViewScraper.getInstance(this).loadPageHtml("https://shahiid4u.net/search?s=" + Uri.encode(searchQuery) + "&page=" + pageNumber, new WebViewScraper.WebViewScraperCallback() {
            @Override
            public void onHtmlLoaded(String html) {
                // Run parsing on background thread
                new Thread(() -> {
                    // Parsing runs on a new worker thread so it does not block the main thread;
                    // every UI change from here on is posted back with runOnUiThread.
                    try {
                        // Parse HTML
                        Document doc = Jsoup.parse(html);

                        // --- Remove Ad Blocks ---
                        // Remove elements commonly used for ad-blocking messages before parsing
                        // Use specific selectors to avoid removing content shelves
                        doc.select(".ignielAdBlock, .adblock-outer, .adblock-inner").remove();
                        // --- End Ad Block Removal ---

                        // --- Select the main container for all content shelves ---
                        Element mainContentContainer = doc.selectFirst(".shows-container");

                        // A page without the results container ends the load. The dialog goes
                        // away, but only page 1 reports that nothing was found, and because the
                        // pageNumber field is left as it was, the next load-more asks for the same
                        // page again.
                        if (mainContentContainer == null) {
                            runOnUiThread(() -> {
                                loadingDialog.dismiss(); // Hide loading indicator
                                if (pageNumber == 1) {
                                    Toast.makeText(CimaSearchActivity.this, "لم يتم العثور على نتائج", Toast.LENGTH_SHORT).show();
                                }
                            });
                            return; // Stop processing
                        } else {

                            // --- Select and Parse Movie Posters within the container ---
                            // Select the outer divs holding each item (poster links)
                            Elements posters = mainContentContainer.select(".col-6.col-md-4.col-lg-20ps.mb-3");

                            // Items are gathered in a local list on the worker thread and added to
                            // fetchedContent only on the main thread, because that list backs the
                            // adapter.
                            List<CarouselItem> tempList = new ArrayList<>();
                            for (Element postElement : posters) {
                                // A failure on one item skips just that item; the rest of the page
                                // is still parsed.
                                try {
                                    // Find the title inside the link or the card
                                    Element titleElement = postElement.selectFirst(".title");
                                    Element linkElement = postElement.selectFirst("a");
                                    Element styleElement = postElement.selectFirst(".show-card"); // Contains style attribute

                                    // Fallback logic if the item itself is the card
                                    if (titleElement == null && postElement.hasClass("show-card")) {
                                        // When the item has no .title inside it but is itself a
                                        // show-card, the item is used as both link and style
                                        // source.
                                        titleElement = postElement.selectFirst(".title");
                                        styleElement = postElement;
                                        linkElement = postElement;
                                    }

                                    // Only items with both a title and a link are kept; a missing
                                    // style element just leaves posterUrl empty.
                                    if (titleElement != null && linkElement != null) {
                                        // ownText takes only the text directly inside the title
                                        // element, leaving out any text of its children.
                                        String title = titleElement.ownText(); // Get text without child elements if any
                                        String movieUrl = linkElement.attr("href");

                                        String posterUrl = "";
                                        if (styleElement != null) {
                                            String styleAttr = styleElement.attr("style");
                                            // The poster URL is taken from the card's inline style
                                            // attribute.
                                            posterUrl = Helpers.extractImageUrlFromStyle(styleAttr);
                                        }

                                        // Each CarouselItem carries a map with the item's href
                                        // under "link" and a fixed "id" of "0".
                                        Map<String, String> movieDataMap = new HashMap<>();
                                        movieDataMap.put("link", movieUrl);
                                        movieDataMap.put("id", String.valueOf(0));
                                        // Use CarouselItem
                                        CarouselItem post = new CarouselItem(posterUrl, title, movieDataMap);
                                        tempList.add(post);
                                    }
                                } catch (Exception e) {
                                    // Skip malformed items
                                }
                            }

                            // --- Update UI on the main thread ---
                            runOnUiThread(() -> {
                                // On the main thread: append the new items, record the page just
                                // loaded as current, then refresh the adapter. Hiding the
                                // load-more button here means it returns only when the user
                                // scrolls to the new last item.
                                fetchedContent.addAll(tempList);
                                CimaSearchActivity.this.pageNumber = pageNumber;
                                adapter.notifyDataSetChanged();
                                loadMoreButton.setVisibility(View.GONE); // Hide load more button
                                loadingDialog.dismiss(); // Hide loading indicator
                            });

                        }
                    } catch (Exception e) {
                        // Handle parsing errors
                        runOnUiThread(() -> {
                            // Any exception while parsing drops the whole page and leaves the
                            // pageNumber field unchanged.
                            loadingDialog.dismiss();
                            Toast.makeText(CimaSearchActivity.this, "حدث خطأ أثناء البحث", Toast.LENGTH_SHORT).show();
                        });
                    }
                }).start(); // Start background parsing thread
            }

            @Override
            public void onError(String error) {
                // Load errors and timeouts only dismiss the dialog and show a message; no items
                // are added and the page is not recorded, so load-more retries the same page.
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(CimaSearchActivity.this, "حدث خطأ أثناء تحميل الصفحة", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onTimeout() {
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(CimaSearchActivity.this, "انتهت مهلة تحميل الصفحة", Toast.LENGTH_SHORT).show();
                });
            }
        }));
    }

    /**
     * Converts the screen width from pixels to dp and rounds the number of columns that fit, since
     * the int cast truncates after adding 0.5. Example: 1080 px at density 2.625 is about 411.4dp;
     * 411.4 / 130 = 3.16, plus 0.5 is 3.66, giving 3. A screen under 65dp wide gives 0.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int) ((screenWidthDp / columnWidthDp) + 0.5);
    }
}
