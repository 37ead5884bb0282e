// Stand-in for the AppLovin SDK (ad service, not rebuilt): showing is logged.
package com.applovin.adview;

import android.app.Activity;
import android.util.Log;

public class AppLovinInterstitialAd {
    public static void show(Activity activity) {
        // Only logs, and nothing is shown; the real SDK displays an interstitial ad here.
        Log.i("AppLovin", "show interstitial");
    }
}
