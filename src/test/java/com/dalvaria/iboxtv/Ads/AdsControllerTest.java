/*
 * Checks under Robolectric that real screens put the banner of the network named in
 * MyApp.adNetwork into their banner slot. Each case sets the static field, builds an activity
 * through its full setup and reads the single TextView that the helper added.
 */
package com.dalvaria.iboxtv.Ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaria.iboxtv.MyApp;
import com.dalvaria.iboxtv.R;
import com.dalvaria.iboxtv.WeCima.CimaSearchActivity;
import com.dalvaria.iboxtv.WeCima.CimaWatchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsControllerTest {

    /**
     * adNetwork is static, so it is reset after each test to leave other tests on the StartApp
     * default.
     */
    @After
    public void restoreNetwork() {
        MyApp.adNetwork = "startapp";
    }

    private static String banner(Activity activity, int slot) {
        LinearLayout layout = activity.findViewById(slot);
        // Exactly one child shows that the slot received one banner and nothing else.
        assertEquals(1, layout.getChildCount());
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    @Test
    public void theBannerSlotsHoldTheNetworkThatMyAppNames() {
        assertEquals("StartApp", banner(Robolectric.buildActivity(CimaSearchActivity.class).setup().get(), R.id.bannerLayout));

        // The mixed-case value still selects Unity because the match ignores case.
        MyApp.adNetwork = "Unity";
        assertEquals("Unity", banner(Robolectric.buildActivity(CimaSearchActivity.class).setup().get(), R.id.bannerLayout));

        MyApp.adNetwork = "cas";
        // The watch screen takes its banner in adContainer rather than bannerLayout.
        Intent details = new Intent(RuntimeEnvironment.getApplication(), CimaWatchActivity.class)
                .putExtra("link", "https://site.test/x").putExtra("name", "X").putExtra("poster", "").putExtra("type", "movie");
        assertEquals("CAS", banner(Robolectric.buildActivity(CimaWatchActivity.class, details).setup().get(), R.id.adContainer));
    }
}
