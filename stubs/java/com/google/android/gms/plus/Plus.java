// Stand-in for Google Play services' Google+ API (sign-in service, not rebuilt).
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.List;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope(Scopes.PLUS_LOGIN);
    public static final Scope SCOPE_PLUS_PROFILE = new Scope(Scopes.PLUS_ME);
    public static final Account AccountApi = new Account();

    public static final class PlusOptions {
        private final List<String> mActivityTypes;

        private PlusOptions(List<String> activityTypes) {
            mActivityTypes = activityTypes;
        }

        public static final class Builder {
            private List<String> mActivityTypes;

            public Builder addActivityTypes(String... activityTypes) {
                // A second call replaces the earlier types, whereas the real builder adds to them.
                mActivityTypes = Arrays.asList(activityTypes);
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions(mActivityTypes);
            }
        }
    }

    public static final class Account {
        /** The signed-in account of a connected client; throws like the real API when not connected. */
        public String getAccountName(GoogleApiClient client) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            return GoogleApiClient.getSignedInAccount();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            Log.i("Plus", "clearDefaultAccount");
            GoogleApiClient.setSignedInAccount(null);
        }
    }
}
