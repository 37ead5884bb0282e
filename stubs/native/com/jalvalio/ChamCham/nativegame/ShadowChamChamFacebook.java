// The native game's side of ChamChamFacebook (see NativeGame).
package com.jalvalio.ChamCham.nativegame;

import com.jalvalio.ChamCham.ChamChamFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only records each call, and the friends array shows element by element because received formats
 * its arguments with Arrays.deepToString.
 */
@Implements(ChamChamFacebook.class)
public class ShadowChamChamFacebook {
    @Implementation
    protected static void nativeFacebookSessionOpened(String accessToken, boolean opened, int successCallback, int failureCallback) {
        NativeGame.received("nativeFacebookSessionOpened", accessToken, opened, successCallback, failureCallback);
    }

    @Implementation
    protected static void nativeFacebookAuthorizePublishPermissionsCallback(boolean authorized, int successCallback, int failureCallback) {
        NativeGame.received("nativeFacebookAuthorizePublishPermissionsCallback", authorized, successCallback, failureCallback);
    }

    @Implementation
    protected static void nativeFacebookInviteFriendsCallback(boolean sent, String[] friends, int successCallback, int failureCallback) {
        NativeGame.received("nativeFacebookInviteFriendsCallback", sent, friends, successCallback, failureCallback);
    }
}
