/*
 * Tests ChamChamActivity's Google sign-in, Play Games achievements and share paths. The test picks
 * the account the client signs in as with GoogleApiClient.setSignedInAccount and decides consent
 * with GoogleAuthUtil.grantConsent. A login starts the resolution screen with code 9001. RESULT_OK
 * connects the client, and the token is then fetched away from the main thread and reported
 * through nativeGooglePlusLoginCallback. Without consent, an auth screen with
 * AUTH_CODE_REQUEST_CODE comes first, and its result starts the fetch again.
 */
package com.jalvalio.ChamCham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusShare;
import com.jalvalio.ChamCham.nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    /**
     * The expected callback strings compute their token with this same scope string.
     */
    static final String SCOPE = "oauth2:" + Scopes.PLUS_LOGIN + " " + Scopes.PLUS_ME;

    ChamChamActivity activity;

    @Before
    public void launchSignedOut() throws Exception {
        // The account is cleared before the launch, so every test starts signed out.
        GoogleApiClient.setSignedInAccount(null);
        activity = Game.launch().get();
    }

    /** jni_googlePlusLogin with the user signing in on the resolution screen, which returns RESULT_OK. */
    void signInThroughResolution(String account, boolean consent) throws Exception {
        activity.jni_googlePlusLogin(1, 2);
        // Idling runs the work the login posted. After that, the resolution screen must have been
        // started with 9001.
        Game.idle();
        assertEquals(9001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        GoogleApiClient.setSignedInAccount(account);
        if (consent) GoogleAuthUtil.grantConsent(account);
        activity.onActivityResult(9001, Activity.RESULT_OK, null);
        Game.idle();
        // The token is reported from another thread, so the helper waits for the callback instead
        // of checking once. Without consent the caller deals with the consent screen itself.
        if (consent) Game.awaitNative("nativeGooglePlusLoginCallback(true, " + GoogleAuthUtil.getToken(activity, account, SCOPE) + ", 1, 2)");
    }

    @Test
    public void loginSignsInThroughTheResolutionAndSendsTheToken() throws Exception {
        signInThroughResolution("player@example.com", true);
        assertTrue(activity.mHelper.getApiClient().isConnected());
    }

    @Test
    public void cancelledResolutionFailsTheLogin() throws Exception {
        activity.jni_googlePlusLogin(1, 2);
        Game.idle();
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        // A failed login sends an empty token, seen as nothing between the commas, and keeps the
        // login's 1, 2.
        assertTrue(NativeGame.calls.contains("nativeGooglePlusLoginCallback(false, , 1, 2)"));
    }

    @Test
    public void consentScreenIsShownAndItsResultFetchesTheToken() throws Exception {
        signInThroughResolution("new@example.com", false);
        // The consent screen is started from the fetching thread, so the test waits for it. peek
        // leaves it queued for the get on the next line.
        Game.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(ChamChamActivity.AUTH_CODE_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        GoogleAuthUtil.grantConsent("new@example.com");
        activity.onActivityResult(ChamChamActivity.AUTH_CODE_REQUEST_CODE, Activity.RESULT_OK, null);
        Game.awaitNative("nativeGooglePlusLoginCallback(true, " + GoogleAuthUtil.getToken(activity, "new@example.com", SCOPE) + ", 1, 2)");
    }

    @Test
    public void cancelledConsentOrAFailedTokenFetchFailsTheLogin() throws Exception {
        signInThroughResolution("new@example.com", false);
        Game.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("nativeGooglePlusLoginCallback(false, , 1, 2)", NativeGame.calls.get(NativeGame.calls.size() - 1));
        activity.jni_googlePlusLogout();
        // calls.get(2) follows the launch call and the cancelled-consent failure. This third
        // failure, from a fetch after logout, still carries the earlier login's 1, 2.
        activity.getAndUseAuthTokenBlocking();
        assertEquals("nativeGooglePlusLoginCallback(false, , 1, 2)", NativeGame.calls.get(2));
    }

    @Test
    public void logoutSignsOutSoTheNextLoginNeedsTheResolution() throws Exception {
        signInThroughResolution("player@example.com", true);
        activity.jni_googlePlusLogout();
        assertFalse(activity.mHelper.getApiClient().isConnected());
        activity.jni_googlePlusLogin(3, 4);
        Game.idle();
        // Logout cleared the signed-in account, so the second login has to go through the 9001
        // resolution again.
        assertEquals(null, GoogleApiClient.getSignedInAccount());
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void shareStartsTheShareIntentAndReportsItsResult() throws Exception {
        activity.jni_googlePlusShare("http://img", "http://go", "Play", "Hello", 3, 4);
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChamChamActivity.GOOGLE_PLUS_SHARE_CODE, share.requestCode);
        assertEquals("Hello", share.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://img"), share.intent.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
        Bundle action = share.intent.getBundleExtra(PlusShare.EXTRA_CALL_TO_ACTION);
        assertEquals("Play", action.getString("label"));
        assertEquals(Uri.parse("http://go"), action.getParcelable("url"));

        activity.onActivityResult(ChamChamActivity.GOOGLE_PLUS_SHARE_CODE, Activity.RESULT_OK, null);
        activity.onActivityResult(ChamChamActivity.GOOGLE_PLUS_SHARE_CODE, Activity.RESULT_CANCELED, null);
        // RESULT_OK maps to true and RESULT_CANCELED to false, each with 3, 4.
        assertTrue(NativeGame.calls.contains("nativeGooglePlusShareCallback(true, 3, 4)"));
        assertTrue(NativeGame.calls.contains("nativeGooglePlusShareCallback(false, 3, 4)"));
    }

    @Test
    public void achievementsUnlockWhenSignedInAndShowTheirScreen() throws Exception {
        // Neither report path unlocks anything while signed out, and "early" is not kept to unlock
        // later.
        activity.jni_platformSpecificReportAchievement("early");
        activity.jni_reportAchievement("early");
        signInThroughResolution("player@example.com", true);
        activity.jni_reportAchievement("first");
        activity.jni_platformSpecificReportAchievement("second");
        // After sign-in, both paths unlock in call order, so the last two entries are "first" and
        // "second".
        assertEquals(Games.Achievements.unlocked.subList(Games.Achievements.unlocked.size() - 2, Games.Achievements.unlocked.size()),
                java.util.Arrays.asList("first", "second"));
        assertFalse(Games.Achievements.unlocked.contains("early"));

        activity.jni_showAchievementsView();
        assertEquals(ChamChamActivity.REQUEST_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void connectionFailureStartsItsResolutionAndOkReconnects() throws Exception {
        // A failure that carries a PendingIntent has it started with code 9000. RESULT_OK on that
        // code connects again, which succeeds now that an account is set.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(activity, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE)));
        assertEquals(9000, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        GoogleApiClient.setSignedInAccount("player@example.com");
        activity.onActivityResult(9000, Activity.RESULT_OK, null);
        Game.idle();
        assertTrue(activity.mHelper.getApiClient().isConnected());
    }
}
