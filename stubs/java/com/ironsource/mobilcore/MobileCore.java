// Stand-in for the MobileCore SDK (ad service, not rebuilt): each call is logged.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {
    static final String TAG = "MobileCore";

    public enum LOG_TYPE { DEBUG }

    public enum AD_UNITS { ALL_UNITS }

    /**
     * No SDK starts here and no ads load; the real init does both.
     */
    public static void init(Activity activity, String appKey, LOG_TYPE logType, AD_UNITS... adUnits) {
        Log.i(TAG, "init " + appKey + " " + logType);
    }

    /**
     * Logs only: no offer wall is shown, and the callback is never called.
     */
    public static void showOfferWall(Activity activity, Object callback) {
        Log.i(TAG, "showOfferWall");
    }

    public static void directToMarket(Activity activity) {
        Log.i(TAG, "directToMarket");
    }
}
