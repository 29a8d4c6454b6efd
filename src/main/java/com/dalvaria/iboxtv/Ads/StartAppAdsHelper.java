package com.dalvaria.iboxtv.Ads;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the StartApp ad network, which is not rebuilt here: its banner is a plain placeholder
 * that names the network.
 */
public class StartAppAdsHelper {

    private final Context context;

    public StartAppAdsHelper(Context context) {
        this.context = context;
    }

    public void showBanner(LinearLayout bannerLayout) {
        TextView banner = new TextView(context);
        banner.setText("StartApp");
        bannerLayout.addView(banner);
    }
}
