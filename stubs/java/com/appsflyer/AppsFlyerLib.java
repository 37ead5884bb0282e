// Stand-in for the AppsFlyer SDK (analytics service, not rebuilt): key and currency are kept, each
// tracking call is logged with them.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    static final String TAG = "AppsFlyer";
    private static String sKey;
    private static String sCurrency;

    public static void setAppsFlyerKey(String key) {
        sKey = key;
    }

    public static void setCurrencyCode(String currencyCode) {
        sCurrency = currencyCode;
    }

    public static void sendTracking(Context context) {
        // Only logs; the real library reports the launch to AppsFlyer's servers.
        Log.i(TAG, "sendTracking key=" + sKey);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "sendTrackingWithEvent key=" + sKey + " " + eventName + "=" + eventValue + " " + sCurrency);
    }
}
