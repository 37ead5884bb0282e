// Stand-in for the StartApp SDK (ad service, not rebuilt): each call is logged.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StartAppAd {
    static final String TAG = "StartApp";

    public StartAppAd(Context context) {
    }

    public static void init(Activity activity, String devId, String appId) {
        Log.i(TAG, "init " + devId + " " + appId);
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    /**
     * Logs only: no ad is loaded or shown, unlike StartApp.
     */
    public void showAd() {
        Log.i(TAG, "showAd");
    }

    public void loadAd() {
        Log.i(TAG, "loadAd");
    }
}
