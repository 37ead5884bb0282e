// The native game's side of ChamChamInApps (see NativeGame).
package com.jalvalio.ChamCham.nativegame;

import com.jalvalio.ChamCham.ChamChamInApps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only records each call, so nativeStoreIsReadyCallback, which has no arguments, is recorded as
 * nativeStoreIsReadyCallback(), since "[]" becomes "()".
 */
@Implements(ChamChamInApps.class)
public class ShadowChamChamInApps {
    @Implementation
    protected static void nativeStoreIsUnavailable(int response, String message) {
        NativeGame.received("nativeStoreIsUnavailable", response, message);
    }

    @Implementation
    protected static void nativeStoreIsReadyCallback() {
        NativeGame.received("nativeStoreIsReadyCallback");
    }

    @Implementation
    protected static void nativeItemPriceCallback(String productId, String price) {
        NativeGame.received("nativeItemPriceCallback", productId, price);
    }

    @Implementation
    protected static void nativeItemPurchasedCallback(String productId, String receipt, String proof) {
        NativeGame.received("nativeItemPurchasedCallback", productId, receipt, proof);
    }

    @Implementation
    protected static void nativeDownerTrack(String eventName, String productId, String customField) {
        NativeGame.received("nativeDownerTrack", eventName, productId, customField);
    }

    @Implementation
    protected static void nativeRetryVerification(boolean retry, int successCallback, int failureCallback) {
        NativeGame.received("nativeRetryVerification", retry, successCallback, failureCallback);
    }
}
