// Stand-in for the AppLovin SDK (ad service, not rebuilt).
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    public void setVerboseLogging(boolean verbose) {
        // Only logs; the SDK's logging level is not changed.
        Log.i("AppLovin", "setVerboseLogging " + verbose);
    }
}
