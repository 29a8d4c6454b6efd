/*
 * Shows a paged grid of posters scraped from one of two category listings, chosen by the "type"
 * extra of the launching intent, which also sets the page title. The chosen listing URL ends with
 * a page parameter, so fetchContent appends the page number, loads the HTML through
 * WebViewScraper, parses it with Jsoup on a worker thread and adds the items, on the main thread,
 * to the list shared with PosterAdapter. pageNumber holds the last page that loaded; the load-more
 * button, shown once the grid is scrolled to its last item and hidden after each load, asks for
 * the page after it. Load and parse failures only dismiss the loading dialog and show a short
 * message.
 */
package com.dalvaria.iboxtv.WeCima;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class MoreCimaActivity extends AppCompatActivity {

    /**
     * List handed to PosterAdapter; it is cleared for page 1 and appended to on the main thread,
     * never replaced.
     */
    private List<CarouselItem> fetchedContent = new ArrayList<>();
    private PosterAdapter adapter;
    /**
     * Last page that loaded successfully, starting at 1; it changes only when a page has been
     * parsed.
     */
    private int pageNumber = 1;
    private RecyclerView recyclerView;
    private Button loadMoreButton;
    ImageView backbtn;
    TextView pageTitle;
    CustomDialog loadingDialog;
    /**
     * Listing key read from the "type" extra.
     */
    private String type;
    /**
     * Listing URL picked by type; it ends in "page=" so the page number can be appended directly.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_cima);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));

        loadingDialog = new CustomDialog(this);
        recyclerView = findViewById(R.id.recycler_view);
        loadMoreButton = findViewById(R.id.load_more_button);
        backbtn = findViewById(R.id.backbtn);
        pageTitle = findViewById(R.id.pageTitle);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        type = getIntent().getExtras().getString("type");

        // Only "netflix" and "disney" are matched, each setting both the listing URL and the shown
        // title.
        if (type.equals("netflix")){
            url = "https://shahiid4u.net/category/%D9%85%D8%B3%D9%84%D8%B3%D9%84%D8%A7%D8%AA-%D8%A7%D8%AC%D9%86%D8%A8%D9%8A?page=";
            pageTitle.setText("نتفليكس");
        }else if (type.equals("disney")){
            url = "https://shahiid4u.net/category/%D8%A7%D9%81%D9%84%D8%A7%D9%85-%D8%A7%D8%AC%D9%86%D8%A8%D9%8A?genre=%D9%83%D8%B1%D8%AA%D9%88%D9%86&page=";
            pageTitle.setText("ديزني");
        }
        // The column count follows the screen width at 130dp per column and is worked out once,
        // here.
        recyclerView.setLayoutManager(new GridLayoutManager(this, calculateNoOfColumns(this, 130))); // 130dp width per column

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // getItemCount is the total item count, so the check below passes when the very
                // last poster is on screen.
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
        // Initial content fetch
        fetchContent(pageNumber);

        // Listen for "Load More" button clicks
        loadMoreButton.setOnClickListener(v -> {
            // The next page is asked for; the field moves on only once that page has loaded, so
            // a page that failed is asked for again on the next press.
            fetchContent(pageNumber + 1);
        });
    }

    /**
     * The parameter is the page to load and shadows the pageNumber field. The loading dialog is
     * shown for every page. Page 1 empties the list before the request so a reload starts fresh;
     * later pages append.
     */
    private void fetchContent(int pageNumber) {
        loadingDialog.show("جاري البحث ...",false,false);
        // Fetch HTML from shahiid4u.net using WebViewScraper
        if (pageNumber == 1) {
            fetchedContent.clear();
        }
        // runOnUiThread runs the load at once when already on the main thread. The page number is
        // appended to the chosen URL, e.g. page 3 gives url followed by "3".
        runOnUiThread(() -> WebViewScraper.getInstance(this).loadPageHtml(url + pageNumber, new WebViewScraper.WebViewScraperCallback() {
            @Override
            public void onHtmlLoaded(String html) {
                // Run parsing on background thread
                new Thread(() -> {
                    // Parsing runs on a new worker thread; every UI change from here on is posted
                    // back with runOnUiThread.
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

                        // A page without the results container ends the load. Only page 1 reports
                        // that nothing was found, and the pageNumber field is left as it was, so
                        // the next load-more asks for the same page again.
                        if (mainContentContainer == null) {
                            runOnUiThread(() -> {
                                loadingDialog.dismiss(); // Hide loading indicator
                                if (pageNumber == 1){
                                    Toast.makeText(MoreCimaActivity.this, "لم يتم العثور على محتوى", Toast.LENGTH_SHORT).show();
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
                                    // style element just leaves posterUrl empty, and ownText
                                    // leaves out any text of the title's children.
                                    if (titleElement != null && linkElement != null) {
                                        String title = titleElement.ownText(); // Get text without child elements if any
                                        String movieUrl = linkElement.attr("href");

                                        String posterUrl = "";
                                        if (styleElement != null) {
                                            String styleAttr = styleElement.attr("style");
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
                                // On the main thread: append, record the page just loaded as
                                // current, then refresh. Hiding the load-more button here means it
                                // returns only when the user scrolls to the new last item.
                                fetchedContent.addAll(tempList);
                                MoreCimaActivity.this.pageNumber = pageNumber;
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
                            Toast.makeText(MoreCimaActivity.this, "حدث خطأ أثناء تحليل المحتوى", Toast.LENGTH_SHORT).show();
                        });
                    }
                }).start(); // Start background parsing thread
            }

            @Override
            public void onError(String error) {
                // Load errors and timeouts only dismiss the dialog and show a message; nothing is
                // added and the page is not recorded, so load-more retries it.
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(MoreCimaActivity.this, "حدث خطأ أثناء تحميل الصفحة", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onTimeout() {
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Toast.makeText(MoreCimaActivity.this, "انتهت مهلة تحميل الصفحة", Toast.LENGTH_SHORT).show();
                });
            }
        }));
    }

    /**
     * Width in dp divided by the column width, rounded by adding 0.5 before the int cast. Example:
     * 1920 px at density 2.0 is 960dp; 960 / 130 = 7.38, plus 0.5 is 7.88, giving 7 columns.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int) ((screenWidthDp / columnWidthDp) + 0.5);
    }
}
