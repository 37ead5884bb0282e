// Stand-in for the muzhiwan store's embedded SDK utilities (not served): the handler is logged.
package com.muzhiwan.embed.utils;

import android.content.Context;
import android.util.Log;

public class SDKUtils {
    public static void setUnCaughtHandler(Context context) {
        Log.i("SDKUtils", "setUnCaughtHandler " + context.getPackageName());
    }
}
