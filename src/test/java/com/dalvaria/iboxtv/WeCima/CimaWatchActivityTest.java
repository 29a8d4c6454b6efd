/*
 * Exercises the title details screen: each test opens CimaWatchActivity for a movie or series
 * link, answers the page request with serve and waits for the views to fill, since the page is
 * fetched off the main thread. It covers the details, related titles, the season spinner and its
 * episode list, the server sheet that launches CimaVideoServerActivity, saving to the user's list
 * in TinyDB, sharing, and the type labels. One test presses watch before the series page arrives,
 * to show the details still fill in while the season popup is open.
 */
package com.dalvaria.iboxtv.WeCima;

import static com.dalvaria.iboxtv.Pages.lastUrl;
import static com.dalvaria.iboxtv.Pages.row;
import static com.dalvaria.iboxtv.Pages.serve;
import static com.dalvaria.iboxtv.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.iboxtv.Models.ContentModel;
import com.dalvaria.iboxtv.R;
import com.dalvaria.iboxtv.Utils.TinyDB;
import com.google.android.material.button.MaterialButton;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CimaWatchActivityTest {

    /**
     * Two related cards; each card's image URL sits in an inline background style and its title in
     * p.title.
     */
    private static final String RELATED = "<div class='glide__slides'>"
            + "<div class='glide__slide'><a href='https://site.test/r1'><div class='show-card' style=\"background: url('http://127.0.0.1:1/img/r1.jpg')\"><p class='title'>Related One</p></div></a></div>"
            + "<div class='glide__slide'><a href='https://site.test/r2'><div class='show-card' style=\"background: url('http://127.0.0.1:1/img/r2.jpg')\"><p class='title'>Related Two</p></div></a></div>"
            + "</div>";

    /**
     * The first matching items container is empty and the second holds the two season links, so
     * the two seasons the tests expect come from the one with links; each link carries a label
     * span and a number span.
     */
    private static final String SEASONS = "<p>جميع المواسم</p><div class='items d-flex flex-wrap px-3 py-2 gap-2'></div>"
            + "<div class='items d-flex flex-wrap px-3 py-2 gap-2'>"
            + "<a href='https://site.test/s1'><span>الموسم</span><span>1</span></a>"
            + "<a href='https://site.test/s2'><span>الموسم</span><span>2</span></a></div>";

    /**
     * The title has extra inner and outer spaces, which the screen collapses to The Matrix; the
     * year comes from the col-md-5 block and the genres from the col-md-7 block; extra goes before
     * the related cards.
     */
    private static String detailsPage(String extra) {
        return "<html><body><h1 class='title'>  The   Matrix </h1>"
                + "<div class='poster' style=\"background-image: url('http://127.0.0.1:1/img/matrix.jpg')\"></div>"
                + "<div class='col-12 col-md-5'><div class='ch'><a>1999</a></div></div>"
                + "<div class='col-12 col-md-7'><div class='ch'><a>Action</a><a>Sci-Fi</a><a>Drama</a></div></div>"
                + "<p class='description'>A hacker learns the truth.</p>" + extra + RELATED + "</body></html>";
    }

    /**
     * Returns the controller rather than the activity, so a test can drive later lifecycle steps
     * such as pause and resume.
     */
    static ActivityController<CimaWatchActivity> open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CimaWatchActivity.class)
                .putExtra("link", "https://site.test/matrix").putExtra("name", "The Matrix")
                .putExtra("poster", "http://127.0.0.1:1/img/matrix.jpg").putExtra("type", type).putExtra("id", 0);
        return Robolectric.buildActivity(CimaWatchActivity.class, intent).setup();
    }

    private static String text(CimaWatchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowNameYearGenresStoryAndRelatedTitles() throws Exception {
        CimaWatchActivity activity = open("movie").get();
        assertEquals("https://site.test/matrix", lastUrl());
        serve(detailsPage(""));
        RecyclerView related = activity.findViewById(R.id.related_rv);
        // Waits for both the name and the related list, since both fill from the same page.
        waitUntil(() -> text(activity, R.id.movieName).equals("The Matrix") && related.getAdapter().getItemCount() == 2);

        assertEquals("1999", text(activity, R.id.releaseYear));
        // The type movie maps to the movie label.
        assertEquals("فيلم", text(activity, R.id.initialCate));
        assertEquals("A hacker learns the truth.", text(activity, R.id.movieStory));
        LinearLayout genres = activity.findViewById(R.id.genreContainer);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < genres.getChildCount(); i++) {
            shown.append(((TextView) genres.getChildAt(i)).getText());
        }
        // The genre children's texts joined in order give the three genres with a bullet between
        // each pair.
        assertEquals("Action \u2022 Sci-Fi \u2022 Drama", shown.toString());
    }

    @Test
    public void aPageWithoutItsDetailsSaysSo() throws Exception {
        CimaWatchActivity activity = open("movie").get();
        // A page with only related cards lacks the details, so the loading message changes to the
        // failure text.
        serve("<html><body>" + RELATED + "</body></html>");
        waitUntil(() -> text(activity, R.id.contentLoadingMessage).equals("فشل في تحميل التفاصيل"));
    }

    @Test
    public void aSeasonListsItsEpisodesAndAnEpisodeOpensTheServerScreen() throws Exception {
        CimaWatchActivity activity = open("serie").get();
        serve(detailsPage(SEASONS));
        PowerSpinnerView spinner = activity.findViewById(R.id.seasonsSpinner);
        // The two season entries come from the second container in SEASONS.
        waitUntil(() -> spinner.getSpinnerAdapter().getItemCount() == 2);
        // The type serie maps to the series label.
        assertEquals("مسلسل", text(activity, R.id.initialCate));

        // Choosing the second entry fetches that season's page.
        spinner.selectItemByIndex(1);
        assertEquals("https://site.test/s2", lastUrl());
        // As with the seasons, the first container is empty and the episodes come from the second.
        serve("<html><body><div class='w-100 bg-main rounded my-4'></div><div class='w-100 bg-main rounded my-4'>"
                + "<a href='https://site.test/s2e1'><span>الحلقة</span><span>1</span></a>"
                + "<a href='https://site.test/s2e2'><span>الحلقة</span><span>2</span></a></div></body></html>");
        RecyclerView episodes = activity.findViewById(R.id.episodesRV);
        waitUntil(() -> episodes.getAdapter() != null && episodes.getAdapter().getItemCount() == 2);

        TextView second = (TextView) row(episodes, 1);
        // The row text joins the label span and the number span with a space.
        assertEquals("الحلقة 2", second.getText().toString());
        second.performClick();
        // Clicking an episode opens a sheet; its watch button swaps in the server choices, hence
        // the wait.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.watch_ep_btn).performClick();
        waitUntil(() -> sheet.isShowing() && sheet.findViewById(R.id.server1) != null);
        sheet.findViewById(R.id.server1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CimaVideoServerActivity.class.getName(), started.getComponent().getClassName());
        // The server screen gets the episode's link but keeps the series title.
        assertEquals("https://site.test/s2e2", started.getStringExtra("link"));
        assertEquals("The Matrix", started.getStringExtra("title"));
    }

    @Test
    public void aSeriesPageArrivingWhileTheSeasonPopupIsOpenStillShowsItsDetails() throws Exception {
        CimaWatchActivity activity = open("serie").get();
        PowerSpinnerView spinner = activity.findViewById(R.id.seasonsSpinner);
        // Pressing watch on a series before its page has arrived opens the season spinner.
        activity.findViewById(R.id.watchBtn).performClick();
        // Runs pending main-thread work so the popup is actually showing before the page is
        // served.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spinner.isShowing());
        serve(detailsPage(SEASONS));
        // The details and the seasons still fill in while the popup is open.
        waitUntil(() -> text(activity, R.id.movieName).equals("The Matrix") && spinner.getSpinnerAdapter().getItemCount() == 2);
    }

    @Test
    public void myListAddsAndRemovesTheTitleAndTheIconFollowsOnResume() {
        ActivityController<CimaWatchActivity> controller = open("movie");
        CimaWatchActivity activity = controller.get();
        MaterialButton add = activity.findViewById(R.id.addToListBtn);
        TinyDB store = new TinyDB(activity);
        ContentModel matrix = new ContentModel("The Matrix", "https://site.test/matrix", "http://127.0.0.1:1/img/matrix.jpg", 0);
        // The icon starts as add because the title is not yet in mySavedContent.
        assertEquals(R.drawable.add, shadowOf(add.getIcon()).getCreatedFromResId());

        // Each press toggles the model's membership in mySavedContent and swaps the icon to match.
        add.performClick();
        assertTrue(store.getListObject("mySavedContent", ContentModel.class).contains(matrix));
        assertEquals(R.drawable.remove, shadowOf(add.getIcon()).getCreatedFromResId());

        add.performClick();
        assertTrue(store.getListObject("mySavedContent", ContentModel.class).isEmpty());
        assertEquals(R.drawable.add, shadowOf(add.getIcon()).getCreatedFromResId());

        ArrayList<ContentModel> savedElsewhere = new ArrayList<>();
        savedElsewhere.add(matrix);
        // Saving the list directly, outside the screen, acts as a change made elsewhere; the icon
        // catches up on resume.
        store.putListObject("mySavedContent", savedElsewhere);
        controller.pause().resume();
        assertEquals(R.drawable.remove, shadowOf(add.getIcon()).getCreatedFromResId());
    }

    @Test
    public void shareOffersTheTitleWithTheAppLink() {
        CimaWatchActivity activity = open("movie").get();
        activity.findViewById(R.id.shareBtn).performClick();
        // The share button starts a chooser that wraps a send intent whose text holds the title
        // and the app link string.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("The Matrix"));
        assertTrue(text.contains(activity.getString(R.string.apk_url)));
    }

    @Test
    public void aMovieWatchOpensTheServerSheetAndTheServerScreen() {
        CimaWatchActivity activity = open("movie").get();
        activity.findViewById(R.id.watchBtn).performClick();
        // For a movie the watch button opens the server sheet directly, and its first server opens
        // the server screen with the movie's link.
        ShadowDialog.getLatestDialog().findViewById(R.id.server1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CimaVideoServerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://site.test/matrix", started.getStringExtra("link"));
    }

    @Test
    public void theTypeLabelFollowsTheTypeIgnoringCase() {
        CimaWatchActivity activity = open("movie").get();
        // Matching ignores case, as MOVIE shows.
        assertEquals("فيلم", activity.getStreamType("MOVIE"));
        assertEquals("مسلسل", activity.getStreamType("serie"));
        assertEquals("أنمي", activity.getStreamType("anime"));
        assertEquals("برنامج", activity.getStreamType("program"));
    }
}
