// Stand-in for the NativeX SDK (ad service, not rebuilt): each call is logged. A fetch answers FETCHED.
package com.nativex.monetization;

import android.app.Activity;
import android.util.Log;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEvent;

public class MonetizationManager {
    static final String TAG = "NativeX";
    public static void initialize(Activity activity, String appName, int appId, String publisherUserId, String packageName) {
        Log.i(TAG, "initialize " + appName + " " + appId + " " + packageName);
    }

    public static void createSession() {
        Log.i(TAG, "createSession");
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }

    public static void fetchAd(Activity activity, NativeXAdPlacement placement, OnAdEvent listener) {
        Log.i(TAG, "fetchAd " + placement);
        // The listener runs before fetchAd returns and always hears FETCHED, never a failure,
        // unlike the real networked fetch.
        listener.onEvent(AdEvent.FETCHED, placement.name());
    }

    public static void showAd(Activity activity, NativeXAdPlacement placement) {
        Log.i(TAG, "showAd " + placement);
    }
}
