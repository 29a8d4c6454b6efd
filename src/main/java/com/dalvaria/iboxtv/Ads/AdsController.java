package com.dalvaria.iboxtv.Ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalvaria.iboxtv.MyApp;

/**
 * Stand-in for the ads part, whose services are not rebuilt here: the banner goes to the helper of
 * the network that MyApp.adNetwork names, the native slot stays empty and no interstitial is
 * served, so whatever waits for one goes on at once.
 */
public class AdsController {

    private final Context context;

    public interface AdFinished {
        void onAdFinished();
    }

    public AdsController(Context context) {
        this.context = context;
    }

    public void showBanner(LinearLayout bannerLayout) {
        if (MyApp.adNetwork.equalsIgnoreCase("unity")) {
            new UnityAdsHelper(context).showBanner(bannerLayout);
        } else if (MyApp.adNetwork.equalsIgnoreCase("yodo")) {
            new YodoAdsHelper(context).showBanner(bannerLayout);
        } else if (MyApp.adNetwork.equalsIgnoreCase("cas")) {
            new CasAdsHelper(context).showBanner(bannerLayout);
        } else {
            new StartAppAdsHelper(context).showBanner(bannerLayout);
        }
    }

    public void showNative(LinearLayout nativeLayout) {
    }

    public void showInterstitialAd(AdFinished adFinished) {
        adFinished.onAdFinished();
    }
}
