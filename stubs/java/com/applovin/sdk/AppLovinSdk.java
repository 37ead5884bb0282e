// Stand-in for the AppLovin SDK (ad service, not rebuilt): one SDK with its settings, logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;
    private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();

    public static void initializeSdk(Context context) {
        // Only logs and makes the shared instance; the real SDK starts its ad service here.
        Log.i("AppLovin", "initializeSdk");
        getInstance(context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }
}
