// The native game's side of ChamChamAds (see NativeGame).
package com.jalvalio.ChamCham.nativegame;

import com.jalvalio.ChamCham.ChamChamAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only records the message, and nothing else happens.
 */
@Implements(ChamChamAds.class)
public class ShadowChamChamAds {
    @Implementation
    protected static void nativeAdCallback(String msg) {
        NativeGame.received("nativeAdCallback", msg);
    }
}
