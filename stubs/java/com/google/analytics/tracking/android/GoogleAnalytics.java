// Stand-in for Google Analytics v3 (analytics service, not rebuilt): one tracker per id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * getInstance ignores its context in this stub, while the real library uses it.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private final Map<String, Tracker> mTrackers = new HashMap<String, Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        if (!mTrackers.containsKey(trackingId)) {
            mTrackers.put(trackingId, new Tracker(trackingId));
        }
        return mTrackers.get(trackingId);
    }
}
