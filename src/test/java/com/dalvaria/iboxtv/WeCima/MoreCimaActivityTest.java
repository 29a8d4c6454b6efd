/*
 * Tests the screen that pages through a category's posters. Each test builds the activity through
 * its full lifecycle with a "type" extra and reads the address it requested through lastUrl. It
 * answers with serve(posterPage(...)) and waits until the grid adapter holds the expected number
 * of posters. One test checks the title and the page numbering. The other taps posters and
 * inspects the Intent each tap starts.
 */
package com.dalvaria.iboxtv.WeCima;

import static com.dalvaria.iboxtv.Pages.lastUrl;
import static com.dalvaria.iboxtv.Pages.posterPage;
import static com.dalvaria.iboxtv.Pages.row;
import static com.dalvaria.iboxtv.Pages.serve;
import static com.dalvaria.iboxtv.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvaria.iboxtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreCimaActivityTest {

    /**
     * setup() runs create, start and resume, so the first page has already been requested when
     * this returns.
     */
    private static MoreCimaActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreCimaActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(MoreCimaActivity.class, intent).setup().get();
    }

    @Test
    public void netflixShowsItsTitleAndThePostersOfItsPages() throws Exception {
        MoreCimaActivity activity = open("netflix");
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals("نتفليكس", ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
        // Paging starts at 1, not 0.
        assertTrue(lastUrl().endsWith("?page=1"));
        serve(posterPage("Stranger Things", "Dark"));
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);

        // Load more asks for page 2, and its one poster is appended to the two already shown. That
        // is why the count goes from 2 to 3 rather than back to 1.
        activity.findViewById(R.id.load_more_button).performClick();
        assertTrue(lastUrl().endsWith("?page=2"));
        serve(posterPage("Ozark"));
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aPosterTapOpensItsDetails() throws Exception {
        MoreCimaActivity activity = open("disney");
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The order of these titles matches the types array below. A title with no Arabic prefix
        // is expected to open as "movie", and the three prefixes map to serie, program and anime.
        serve(posterPage("Toy Story", "مسلسل Loki", "برنامج Top Gear", "انمي Naruto"));
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);

        String[] types = {"movie", "serie", "program", "anime"};
        for (int i = 0; i < types.length; i++) {
            row(grid, i).performClick();
            // getNextStartedActivity removes the Intent it returns, so each iteration sees only
            // the one started by its own click.
            Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(CimaWatchActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(types[i], details.getStringExtra("type"));
        }
        row(grid, 1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The name is passed on with its prefix still attached.
        assertEquals("مسلسل Loki", details.getStringExtra("name"));
        // The expected link and poster addresses are built from the title's hashCode, so they
        // depend only on the title text.
        assertEquals("https://site.test/" + "مسلسل Loki".hashCode(), details.getStringExtra("link"));
        assertEquals("http://127.0.0.1:1/img/" + "مسلسل Loki".hashCode() + ".jpg", details.getStringExtra("poster"));
        // The default of -1 makes this assertion prove that an id extra of 0 was actually set.
        assertEquals(0, details.getIntExtra("id", -1));
    }
}
