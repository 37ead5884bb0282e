// Stand-in for Google Play games services (sign-in service, not rebuilt): unlocks are kept here.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class Games {
    static final String TAG = "Games";
    public static final Api<Void> API = new Api<Void>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);
    public static final AchievementsApi Achievements = new AchievementsApi();

    public static void signOut(GoogleApiClient client) {
        // Only logs; the account and the connection stay as they were, while the real signOut
        // signs the player out of games.
        Log.i(TAG, "signOut");
    }

    public static final class AchievementsApi {
        public final List<String> unlocked = new ArrayList<String>();

        /** Throws like the real API when the client is not connected. */
        public void unlock(GoogleApiClient client, String id) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            Log.i(TAG, "unlock " + id);
            unlocked.add(id);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
