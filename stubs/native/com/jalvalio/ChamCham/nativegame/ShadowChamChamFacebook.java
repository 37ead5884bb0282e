// The native game's side of ChamChamFacebook (see NativeGame).
package com.jalvalio.ChamCham.nativegame;

import com.jalvalio.ChamCham.ChamChamFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChamChamFacebook.class)
public class ShadowChamChamFacebook {
    @Implementation
    protected static void nativeFacebookSessionOpened(String accessToken, boolean value, int successCallback, int failureCallback) {
        NativeGame.received("nativeFacebookSessionOpened", accessToken, value, successCallback, failureCallback);
    }

    @Implementation
    protected static void nativeFacebookAuthorizePublishPermissionsCallback(boolean b, int successCallback, int failureCallback) {
        NativeGame.received("nativeFacebookAuthorizePublishPermissionsCallback", b, successCallback, failureCallback);
    }

    @Implementation
    protected static void nativeFacebookInviteFriendsCallback(boolean b, String[] friends, int successCallback, int failureCallback) {
        NativeGame.received("nativeFacebookInviteFriendsCallback", b, friends, successCallback, failureCallback);
    }
}
