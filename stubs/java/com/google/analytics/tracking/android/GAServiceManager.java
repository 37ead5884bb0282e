// Stand-in for Google Analytics v3 (analytics service, not rebuilt): the dispatch period is logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
    private static final GAServiceManager sInstance = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return sInstance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        // Only logs; no dispatch period is set.
        Log.i("GoogleAnalytics", "setLocalDispatchPeriod " + seconds);
    }
}
