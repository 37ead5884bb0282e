// Stand-in for Google Play services' token service (sign-in service, not rebuilt). It refuses an
// account that is not signed in, asks for consent until the user gives it (a test's call), and else
// returns a token made from account and scope.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class GoogleAuthUtil {
    private static final Set<String> sConsented = new HashSet<String>();

    /** The user accepting the consent screen for this account. */
    public static void grantConsent(String accountName) {
        sConsented.add(accountName);
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // There is no main-thread check here, unlike the real getToken, which throws
        // IllegalStateException when called on the main thread.
        Log.i("GoogleAuthUtil", "getToken " + accountName + " " + scope);
        if (accountName == null || !accountName.equals(GoogleApiClient.getSignedInAccount())) {
            throw new GoogleAuthException("BadUsername");
        }
        if (!sConsented.contains(accountName)) {
            throw new UserRecoverableAuthException("NeedPermission",
                    new Intent("com.google.android.gms.auth.CONSENT").putExtra("authAccount", accountName));
        }
        return Base64.encodeToString((accountName + " " + scope).getBytes(), Base64.NO_WRAP);
    }
}
