/*
 * Drives the search screen through one session: the test reads the URL the activity requested with
 * lastUrl, answers it with serve, and waits for the grid to reflect the answer. It covers the
 * first page, loading the next page, a new query with no results, and repeating a query from the
 * submit button and from the keyboard search action.
 */
package com.dalvaria.iboxtv.WeCima;

import static com.dalvaria.iboxtv.Pages.lastUrl;
import static com.dalvaria.iboxtv.Pages.posterPage;
import static com.dalvaria.iboxtv.Pages.serve;
import static com.dalvaria.iboxtv.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.iboxtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CimaSearchActivityTest {

    @Test
    public void searchListsPostersLoadsMoreAndSaysWhenNothingIsFound() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CimaSearchActivity.class).putExtra("query", "dark knight");
        CimaSearchActivity activity = Robolectric.buildActivity(CimaSearchActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);

        // The space in the query is percent-encoded, and the first request asks for page 1.
        assertEquals("https://shahiid4u.net/search?s=dark%20knight&page=1", lastUrl());
        serve(posterPage("The Dark Knight", "The Dark Knight Rises"));
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);

        // Load more asks for the next page and appends to the list: two posters plus one gives
        // three.
        activity.findViewById(R.id.load_more_button).performClick();
        assertTrue(lastUrl().endsWith("&page=2"));
        serve(posterPage("Batman Begins"));
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);

        ((EditText) activity.findViewById(R.id.editTextSearch)).setText("zzz");
        assertEquals("https://shahiid4u.net/search?s=zzz&page=1", lastUrl());
        serve("<html><body><p>nothing</p></body></html>");
        waitUntil(() -> "لم يتم العثور على نتائج".equals(ShadowToast.getTextOfLatestToast()));
        // An empty result clears both the adapter and the laid-out rows.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getChildCount());

        activity.findViewById(R.id.searchSubmit).performClick();
        // Running the search again replaces the list rather than appending, so one poster gives a
        // count of one.
        serve(posterPage("Zorro"));
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        ((EditText) activity.findViewById(R.id.editTextSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        serve(posterPage("Zorro", "Zelda"));
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
    }
}
