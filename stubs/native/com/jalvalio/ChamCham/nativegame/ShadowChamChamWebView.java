// The native game's side of ChamChamWebView (see NativeGame): it lets every url load.
package com.jalvalio.ChamCham.nativegame;

import com.jalvalio.ChamCham.ChamChamWebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(ChamChamWebView.class)
public class ShadowChamChamWebView extends ShadowWebView {
    @Implementation
    protected static boolean nativeInterceptUrl(String url, int id) {
        NativeGame.received("nativeInterceptUrl", url, id);
        return false;
    }
}
