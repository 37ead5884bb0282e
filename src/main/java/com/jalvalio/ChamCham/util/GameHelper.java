/*
 * Owns one GoogleApiClient for the clients in the bit mask and reports the outcome of each sign-in
 * to a GameHelperListener. setup must run before onStart, sign-in or signOut, because those
 * methods use mClient, which setup builds. A connect runs on start, or on the user's request. Its
 * result comes back through onConnected or onConnectionFailed. A failure with a resolution during
 * a user-started sign-in opens the resolution screen, and the host activity must pass that
 * screen's result to onActivityResult to finish the flow.
 */
package com.jalvalio.ChamCham.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.jalvalio.ChamCham.ChamLog;

/**
 * Signs the player in to Google Play games and Google+ through one GoogleApiClient. A sign-in the
 * user starts resolves a failure (such as SIGN_IN_REQUIRED) with the resolution's screen; any other
 * failure only tells the listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The client constants are bit flags that can be ORed together: 3 asks for both games and
     * Plus.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;

    // Request code of the resolution screen; the activity's own codes are 0, 9000, 10001-10003 and 12345.
    static final int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    /**
     * Replaced in onStart, so a resolution screen is always started from the activity that is
     * current at that point.
     */
    private Activity mActivity;
    private final int mRequestedClients;
    private Plus.PlusOptions mPlusOptions;
    private GoogleApiClient.Builder mBuilder;
    private GoogleApiClient mClient;
    private GameHelperListener mListener;
    private boolean mConnectOnStart = true;
    /**
     * True only from beginUserInitiatedSignIn until that sign-in succeeds or fails; a resolution
     * screen is opened only while it is set.
     */
    private boolean mUserInitiatedSignIn = false;
    private boolean mDebugLog = false;
    private String mDebugTag = "GameHelper";

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void setPlusApiOptions(Plus.PlusOptions options) {
        mPlusOptions = options;
    }

    /**
     * The builder that setup() builds the client from, holding the APIs and scopes of the clients.
     */
    public GoogleApiClient.Builder createApiClientBuilder() {
        // This helper is passed as both the connection callbacks and the failure listener, so
        // every connect outcome reaches the methods below.
        mBuilder = new GoogleApiClient.Builder(mActivity, this, this);
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            mBuilder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
        }
        if ((mRequestedClients & CLIENT_PLUS) != 0) {
            // mPlusOptions is read here, so setPlusApiOptions has to be called before this builder
            // is created (setup creates it if needed).
            mBuilder.addApi(Plus.API, mPlusOptions).addScope(Plus.SCOPE_PLUS_LOGIN);
        }
        return mBuilder;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mDebugTag = tag;
    }

    void debugLog(String msg) {
        if (mDebugLog) ChamLog.i(mDebugTag, msg);
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        // A builder the caller already got from createApiClientBuilder and changed is reused, not
        // replaced.
        if (mBuilder == null) createApiClientBuilder();
        mClient = mBuilder.build();
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void onStart(Activity activity) {
        debugLog("onStart, connect on start: " + mConnectOnStart);
        mActivity = activity;
        if (mConnectOnStart) mClient.connect();
    }

    public void onStop() {
        debugLog("onStop");
        mClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn");
        // When the client is already connected, success is reported at once and no new connect
        // starts.
        if (mClient.isConnected()) {
            mListener.onSignInSucceeded();
            return;
        }
        mUserInitiatedSignIn = true;
        mClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        mUserInitiatedSignIn = false;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        debugLog("onConnectionSuspended " + cause);
        // A suspended connection reconnects without a report to the listener; the reconnect's
        // result arrives through onConnected or onConnectionFailed.
        mClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        debugLog("onConnectionFailed " + result);
        // A failure on an automatic connect, or one with no resolution, only reports failure. It
        // never shows UI.
        if (mUserInitiatedSignIn && result.hasResolution()) {
            try {
                // The screen's result returns to the activity under RC_RESOLVE, and the activity
                // must forward it to onActivityResult.
                result.startResolutionForResult(mActivity, RC_RESOLVE);
                // The flag stays set, so a connect after the screen still counts as started by the
                // user.
                return;
            } catch (IntentSender.SendIntentException e) {
                debugLog("Resolution could not be sent: " + e);
            }
        }
        mUserInitiatedSignIn = false;
        mListener.onSignInFailed();
    }

    /**
     * The resolution's result: RESULT_OK connects again, anything else fails the sign-in.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_RESOLVE) return;
        debugLog("Resolution result " + responseCode);
        if (responseCode == Activity.RESULT_OK) {
            // A new failure on this connect reaches onConnectionFailed with the flag still set, so
            // it can open a resolution screen again.
            mClient.connect();
        } else {
            mUserInitiatedSignIn = false;
            mListener.onSignInFailed();
        }
    }

    public void signOut() {
        debugLog("signOut");
        // The sign-out calls below need a connected client, so they run only when it is connected
        // and come before the disconnect.
        if (!mClient.isConnected()) return;
        if ((mRequestedClients & CLIENT_PLUS) != 0) Plus.AccountApi.clearDefaultAccount(mClient);
        if ((mRequestedClients & CLIENT_GAMES) != 0) Games.signOut(mClient);
        mClient.disconnect();
    }
}
