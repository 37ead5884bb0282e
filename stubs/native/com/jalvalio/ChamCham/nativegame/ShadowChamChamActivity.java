// The native game's side of ChamChamActivity (see NativeGame).
package com.jalvalio.ChamCham.nativegame;

import com.jalvalio.ChamCham.ChamChamActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each method only records its name and arguments, and the callback ids are never acted on.
 */
@Implements(ChamChamActivity.class)
public class ShadowChamChamActivity extends ShadowActivity {
    @Implementation
    protected static void nativeGooglePlusLoginCallback(boolean isSucc, String token, int successCallback, int errorCallback) {
        NativeGame.received("nativeGooglePlusLoginCallback", isSucc, token, successCallback, errorCallback);
    }

    @Implementation
    protected static void nativeGooglePlusShareCallback(boolean isSucc, int successCallback, int errorCallback) {
        NativeGame.received("nativeGooglePlusShareCallback", isSucc, successCallback, errorCallback);
    }

    @Implementation
    protected static void nativefireEventHubEvent(String event) {
        NativeGame.received("nativefireEventHubEvent", event);
    }
}
