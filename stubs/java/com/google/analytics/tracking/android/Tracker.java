// Stand-in for Google Analytics v3 (analytics service, not rebuilt): a tracker keeps the hits it sent.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", "send " + mTrackingId + " " + params);
        // Kept for getHits, which the real Tracker lacks; nothing is sent.
        mHits.add(new HashMap<String, String>(params));
    }

    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
