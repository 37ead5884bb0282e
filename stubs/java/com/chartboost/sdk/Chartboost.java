// Stand-in for the Chartboost SDK (ad service, not rebuilt): each call is logged; it keeps whether a
// session is on and whether an interstitial shows, which back closes.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
    static final String TAG = "Chartboost";
    private static Chartboost sShared;
    private boolean mSessionOn;
    private boolean mShowing;

    public static synchronized Chartboost sharedChartboost() {
        if (sShared == null) {
            sShared = new Chartboost();
        }
        return sShared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        Log.i(TAG, "onCreate " + appId + " " + appSignature);
    }

    public void setImpressionsUseActivities(boolean useActivities) {
        Log.i(TAG, "setImpressionsUseActivities " + useActivities);
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void startSession() {
        Log.i(TAG, "startSession");
        mSessionOn = true;
    }

    public boolean isSessionOn() {
        return mSessionOn;
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
        mSessionOn = false;
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        boolean closed = mShowing;
        mShowing = false;
        return closed;
    }

    public void showInterstitial() {
        Log.i(TAG, "showInterstitial");
        // Only the flag is set and nothing appears on screen, while the real SDK fetches and
        // displays an ad; the next back press clears the flag and reports it closed.
        mShowing = true;
    }
}
