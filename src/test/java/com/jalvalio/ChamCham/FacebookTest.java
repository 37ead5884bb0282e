/*
 * Runs ChamChamFacebook's JNI entry points and then plays the part of the screens they start: it
 * feeds the login result back through onActivityResult, or completes and cancels the invite web
 * dialog. It checks the strings recorded in NativeGame.calls. Each test starts from Game.launch,
 * which clears the singletons, the active Session and the recorded calls. A second launch partway
 * through a test acts as a process restart, so only cached session data survives it. Index 0 of
 * NativeGame.calls is always the call made during launch, so the assertions skip it.
 */
package com.jalvalio.ChamCham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.jalvalio.ChamCham.nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    ChamChamActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Game.launch().get();
    }

    /** jni_facebookLogin, then the login screen's result as the activity receives it. */
    void login(int resultCode, String token) {
        // The two ints come back as the last two arguments of the session callback, as in "(tok,
        // true, 1, 2)".
        ChamChamFacebook.getInstance().jni_facebookLogin(1, 2);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The activity must have started Session's authorize request. Its code is passed back
        // unchanged so the activity routes the result to the session.
        assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, screen.requestCode);
        activity.onActivityResult(screen.requestCode, resultCode, new Intent().putExtra(Session.ACCESS_TOKEN, token));
    }

    @Test
    public void loginOpensTheSessionAndAutoLoginReusesIt() throws Exception {
        login(Activity.RESULT_OK, "tok");
        assertTrue(NativeGame.calls.contains("nativeFacebookSessionOpened(tok, true, 1, 2)"));

        // The relaunch nulls the active Session and the calls. The auto-login that follows can
        // find "tok" only in the cache the first login left.
        activity = Game.launch().get();
        ChamChamFacebook.getInstance().jni_facebookAutoLogin();
        // Auto-login has no JNI arguments to echo, so it reports 0, 0.
        assertEquals(Arrays.asList("nativeFacebookSessionOpened(tok, true, 0, 0)"), NativeGame.calls.subList(1, NativeGame.calls.size()));
    }

    @Test
    public void failedLoginAndAutoLoginWithoutCache() throws Exception {
        ChamChamFacebook.getInstance().jni_facebookAutoLogin();
        // Only the launch call is present, so auto-login with nothing cached reports nothing.
        assertEquals(1, NativeGame.calls.size());
        login(Activity.RESULT_CANCELED, null);
        // A cancelled login still reports the 1, 2 it was given, with a null token and false.
        assertEquals("nativeFacebookSessionOpened(null, false, 1, 2)", NativeGame.calls.get(1));
    }

    @Test
    public void logoutClosesTheSessionAndClearsTheCache() throws Exception {
        // This logout runs with no session open. The test only needs it not to throw.
        ChamChamFacebook.getInstance().jni_facebookLogout();
        login(Activity.RESULT_OK, "tok");
        ChamChamFacebook.getInstance().jni_facebookLogout();
        assertTrue(!Session.getActiveSession().isOpened());
        activity = Game.launch().get();
        ChamChamFacebook.getInstance().jni_facebookAutoLogin();
        assertEquals(1, NativeGame.calls.size());
        // After logout and relaunch, auto-login neither reports a session nor starts a login
        // screen.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() == null);
    }

    @Test
    public void publishPermissionIsAuthorizedOnlyWhenGranted() throws Exception {
        // Before login, the request is answered false at once with its own 3, 4, ahead of the
        // login's callback.
        ChamChamFacebook.getInstance().jni_facebookAuthorizePublishPermissions(3, 4);
        login(Activity.RESULT_OK, "tok");
        for (int resultCode : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            ChamChamFacebook.getInstance().jni_facebookAuthorizePublishPermissions(5, 6);
            // The first round cancels and the second grants, giving false and then true for 5, 6.
            // The request code is read from whatever screen the request started.
            activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, resultCode, null);
        }
        assertEquals(Arrays.asList("nativeFacebookAuthorizePublishPermissionsCallback(false, 3, 4)", "nativeFacebookSessionOpened(tok, true, 1, 2)",
                "nativeFacebookAuthorizePublishPermissionsCallback(false, 5, 6)", "nativeFacebookAuthorizePublishPermissionsCallback(true, 5, 6)"),
                NativeGame.calls.subList(1, NativeGame.calls.size()));
        assertEquals(Arrays.asList("publish_stream"), Session.getActiveSession().getPermissions());
    }

    WebDialog invite() {
        ChamChamFacebook.getInstance().jni_facebookInviteFriends(7, 8);
        // The dialog is taken from Robolectric's latest dialog so the test can call complete or
        // cancel itself, as the web dialog's listener path would.
        return (WebDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void inviteSendsTheRecipients() throws Exception {
        login(Activity.RESULT_OK, "tok");
        Bundle values = new Bundle();
        values.putString("request", "r1");
        values.putString("to[0]", "100");
        values.putString("to[1]", "200");
        invite().complete(values, null);
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        String last = NativeGame.calls.get(NativeGame.calls.size() - 1);
        // The ids from to[0] and to[1] may be reported in either order, so the pattern accepts
        // both.
        assertTrue(last, last.matches("nativeFacebookInviteFriendsCallback\\(true, \\[(100, 200|200, 100)\\], 7, 8\\)"));
    }

    @Test
    public void cancelledOrFailedInvite() throws Exception {
        invite().cancel();
        // Dialog.cancel delivers its cancel listener through a posted message, so the looper must
        // idle before the toast exists.
        Game.idle();
        assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
        invite().complete(null, new FacebookException("offline"));
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        // An empty Bundle, with no "request" key, is treated like a cancel.
        invite().complete(new Bundle(), null);
        assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("nativeFacebookInviteFriendsCallback(false, null, 7, 8)", "nativeFacebookInviteFriendsCallback(false, null, 7, 8)",
                "nativeFacebookInviteFriendsCallback(false, null, 7, 8)"), NativeGame.calls.subList(1, 4));
    }
}
