// Stand-in for Google Play services' client (sign-in service, not rebuilt). connect() answers on the
// main thread: onConnected when an account is signed in on the device, else onConnectionFailed with
// SIGN_IN_REQUIRED and a sign-in screen as resolution. Only a test's call signs an account in.
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    static final String TAG = "GoogleApiClient";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static String sAccount;

    /** The user signing in (or out, with null) on the device. */
    public static void setSignedInAccount(String account) {
        sAccount = account;
    }

    public static String getSignedInAccount() {
        return sAccount;
    }

    public static final class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mCallbacks;
        private final OnConnectionFailedListener mFailedListener;
        private final List<String> mApisAndScopes = new ArrayList<String>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mContext = context;
            mCallbacks = callbacks;
            mFailedListener = failedListener;
        }

        public Builder addApi(Api<?> api) {
            mApisAndScopes.add(api.toString());
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return addApi(api);
        }

        public Builder addScope(Scope scope) {
            mApisAndScopes.add(scope.toString());
            return this;
        }

        public GoogleApiClient build() {
            Log.i(TAG, "build " + mApisAndScopes);
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public void connect() {
        Log.i(TAG, "connect");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mConnected = sAccount != null;
                if (mConnected) {
                    mBuilder.mCallbacks.onConnected(null);
                } else {
                    // The resolution targets this app's own package, so a test must handle it; the
                    // real client's resolution opens the Play services sign-in screens.
                    Intent signIn = new Intent("com.google.android.gms.SIGN_IN").setPackage(mBuilder.mContext.getPackageName());
                    mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(mBuilder.mContext, 0, signIn, PendingIntent.FLAG_IMMUTABLE)));
                }
            }
        });
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
