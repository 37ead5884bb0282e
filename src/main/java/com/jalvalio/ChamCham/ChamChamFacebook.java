/*
 * Connects native code to the Facebook SDK for login, auto-login, logout, publish permission and
 * friend invites. It uses the activity given to init for session calls, toasts and the requests
 * dialog, so init must run before any of those. Native code passes a success and a failure
 * callback id with each request, and both go back unchanged to the matching native method along
 * with the outcome. The active session also needs activity results forwarded through
 * onActivityResult to finish its flows.
 */
package com.jalvalio.ChamCham;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChamChamFacebook {

    static final String TAG = "ChamChamFacebook";

    private static ChamChamFacebook instance = null;

    public static ChamChamFacebook getInstance() {
        if (instance == null) {
            instance = new ChamChamFacebook();
        }

        return instance;
    }

    /**
     * Set by init; it stays null until then.
     */
    private Activity activity = null;

    public void init(Activity activity) {
        this.activity = activity;
    }

    void jni_facebookLogin(final int successCallback, final int failureCallback) {
        loginWithFacebook(successCallback, failureCallback);
    }

    /**
     * Reopens a session only when a cached one exists, then runs the normal login with 0 for both
     * callback ids.
     */
    void jni_facebookAutoLogin() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Session s = Session.openActiveSessionFromCache(activity);

                if (s != null) {
                    loginWithFacebook(0, 0);
                }
            }
        });
    }

    /**
     * Opens or reuses the active session and allows the login UI. The status callback sends false
     * when login failed and true whenever the session is open, both with the current access token;
     * any other state sends nothing.
     */
    void loginWithFacebook(final int successCallback, final int failureCallback) {
        Session.openActiveSession(activity, true, new Session.StatusCallback() {
            public void call(Session session, SessionState state, Exception exception) {
                if (state == SessionState.CLOSED_LOGIN_FAILED) {
                    nativeFacebookSessionOpened(session.getAccessToken(), false, successCallback, failureCallback);
                }

                if (session.isOpened()) {
                    nativeFacebookSessionOpened(session.getAccessToken(), true, successCallback, failureCallback);
                }
            }
        });
    }

    void jni_facebookLogout() {
        logoutWithFacebook();
    }

    /**
     * The one publish permission requested. The request callback reports success only if the
     * session holds all of this list.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_stream");

    /**
     * Runs on the caller's thread, unlike invites and auto-login, which post their work to the UI
     * thread.
     */
    void jni_facebookAuthorizePublishPermissions(final int successCallback, final int failureCallback) {
        ChamLog.e(TAG, "jni_facebookAuthorizePublishPermissions");

        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, PERMISSIONS);
        newPermissionsRequest.setCallback(new Session.StatusCallback() {
            public void call(Session session, SessionState state, Exception exception) {
                ChamLog.e(TAG, "Session.NewPermissionsRequest - " + exception);
                // Reports true only when the request ended without an exception and the session
                // now holds the permission.
                nativeFacebookAuthorizePublishPermissionsCallback(exception == null && session.getPermissions().containsAll(PERMISSIONS), successCallback, failureCallback);
            }
        });

        // Needs an active session, such as one opened by a login; without one, native hears false.
        if (Session.getActiveSession() != null) Session.getActiveSession().requestNewPublishPermissions(newPermissionsRequest);
        else nativeFacebookAuthorizePublishPermissionsCallback(false, successCallback, failureCallback);
    }

    /**
     * Posts to the UI thread because the requests dialog and its toasts must be built and shown
     * there.
     */
    void jni_facebookInviteFriends(final int successCallback, final int failureCallback) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                facebookInviteFriends(successCallback, failureCallback);
            }
        });
    }

    void facebookInviteFriends(final int successCallback, final int failureCallback) {
        ChamLog.e(TAG, "jni_facebookInviteFriends");

        Bundle params = new Bundle();
        // The dialog uses the active session with a fixed invite message.
        params.putString("message", "Learn how to make your Android apps social");

        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

            public void onComplete(Bundle values, FacebookException error) {
                // A cancel and any other error both send false with no ids; they differ only in
                // the toast shown.
                if (error != null) {
                    if (error instanceof FacebookOperationCanceledException) {
                        Toast.makeText(activity, "Request cancelled", Toast.LENGTH_SHORT).show();
                        nativeFacebookInviteFriendsCallback(false, null, successCallback, failureCallback);
                    } else {
                        Toast.makeText(activity, "Network Error", Toast.LENGTH_SHORT).show();
                        nativeFacebookInviteFriendsCallback(false, null, successCallback, failureCallback);
                    }
                } else {
                    // A result without a request id also counts as a cancel.
                    final String requestId = values.getString("request");

                    if (requestId != null) {
                        Toast.makeText(activity, "Request sent", Toast.LENGTH_SHORT).show();

                        // Collects every other result value as a recipient id. For example, keys
                        // request, a and b give an array holding the values of a and b, in the
                        // Bundle's unsorted key order.
                        List<String> rids = new ArrayList<String>();
                        for (String k : values.keySet()) {
                            if (!k.equals("request")) {
                                rids.add(values.getString(k));
                            }
                        }

                        nativeFacebookInviteFriendsCallback(true, rids.toArray(new String[rids.size()]), successCallback, failureCallback);
                    } else {
                        Toast.makeText(activity, "Request cancelled", Toast.LENGTH_SHORT).show();
                        nativeFacebookInviteFriendsCallback(false, null, successCallback, failureCallback);
                    }
                }
            }

        }).build();

        requestsDialog.show();
    }

    /**
     * Closes the active session and clears its stored token, so a later auto-login finds no cached
     * session.
     */
    void logoutWithFacebook() {
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
    }

    /**
     * Without an active session the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public native static void nativeFacebookSessionOpened(String accessToken, boolean opened, int successCallback, int failureCallback);
    public native static void nativeFacebookAuthorizePublishPermissionsCallback(boolean authorized, int successCallback, int failureCallback);
    /**
     * friends is null whenever sent is false.
     */
    public native static void nativeFacebookInviteFriendsCallback(boolean sent, final String[] friends, int successCallback, int failureCallback);
}
