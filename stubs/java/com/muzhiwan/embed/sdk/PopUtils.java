// Stand-in for the muzhiwan store's embedded SDK pop-up window (not served): each call is logged.
package com.muzhiwan.embed.sdk;

import android.app.Activity;
import android.util.Log;

public class PopUtils {
    static final String TAG = "PopUtils";

    public static void xiaozemaliya(Activity activity) {
        Log.i(TAG, "xiaozemaliya " + activity.getLocalClassName());
    }

    public static void showWindow(Activity activity) {
        Log.i(TAG, "showWindow " + activity.getLocalClassName());
    }

    public static void hideWindow(Activity activity) {
        Log.i(TAG, "hideWindow " + activity.getLocalClassName());
    }
}
