// Stand-in for the Facebook SDK 3 session (sign-in service, not rebuilt). A login starts a login screen
// for result; the result's "access_token" extra opens the session and is cached in SharedPreferences,
// so the cache opens it next time; a result without one ends in CLOSED_LOGIN_FAILED. New permissions
// are asked on the same screen: RESULT_OK grants them, any other result fails the request.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Session {
    static final String TAG = "FacebookSession";
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final String ACCESS_TOKEN = "access_token";
    static final String CACHE = "com.facebook.Session";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class NewPermissionsRequest {
        private final Activity mActivity;
        private final List<String> mPermissions;
        private StatusCallback mCallback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mActivity = activity;
            mPermissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    private static Session sActiveSession;

    private final SharedPreferences mCache;
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private StatusCallback mCallback;
    private NewPermissionsRequest mPendingRequest;

    private Session(Context context) {
        mCache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        sActiveSession = this;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static Session openActiveSessionFromCache(Context context) {
        if (!context.getSharedPreferences(CACHE, Context.MODE_PRIVATE).contains(ACCESS_TOKEN)) {
            return null;
        }
        Session session = new Session(context);
        session.change(SessionState.OPENED, session.mCache.getString(ACCESS_TOKEN, null), null);
        return session;
    }

    /**
     * With no cached token and allowLoginUI false, this returns a session left in CREATED that the
     * constructor already made active, whereas the real SDK returns null then.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        session.mCallback = callback;
        if (session.mCache.contains(ACCESS_TOKEN)) {
            session.change(SessionState.OPENED, session.mCache.getString(ACCESS_TOKEN, null), null);
        } else if (allowLoginUI) {
            session.change(SessionState.OPENING, null, null);
            // Starts whatever activity answers the com.facebook.LOGIN action, which a test must
            // supply; the real SDK opens its own login activity or the Facebook app.
            activity.startActivityForResult(new Intent(LOGIN_ACTION), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        }
        return session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == DEFAULT_AUTHORIZE_ACTIVITY_CODE && mPendingRequest != null) {
            List<String> permissions = mPendingRequest.mPermissions;
            mPendingRequest = null;
            if (resultCode == Activity.RESULT_OK) {
                mPermissions.addAll(permissions);
                change(SessionState.OPENED_TOKEN_UPDATED, mAccessToken, null);
            } else {
                change(mState, mAccessToken, new FacebookOperationCanceledException("User canceled operation."));
            }
            return true;
        }
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || mState != SessionState.OPENING) {
            return false;
        }
        String token = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(ACCESS_TOKEN) : null;
        if (token != null) {
            mCache.edit().putString(ACCESS_TOKEN, token).commit();
            change(SessionState.OPENED, token, null);
        } else {
            change(SessionState.CLOSED_LOGIN_FAILED, null, new FacebookOperationCanceledException("Log in attempt failed."));
        }
        return true;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        mCallback = request.mCallback;
        mPendingRequest = request;
        request.mActivity.startActivityForResult(new Intent(LOGIN_ACTION), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    public List<String> getPermissions() {
        return mPermissions;
    }

    public void closeAndClearTokenInformation() {
        mCache.edit().clear().commit();
        change(SessionState.CLOSED, null, null);
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    private void change(SessionState state, String accessToken, Exception exception) {
        Log.i(TAG, state + " " + accessToken);
        mState = state;
        mAccessToken = accessToken;
        if (mCallback != null) {
            mCallback.call(this, state, exception);
        }
    }
}
