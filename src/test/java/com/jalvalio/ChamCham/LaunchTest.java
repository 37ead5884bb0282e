/*
 * Launches the app once and checks the side effects of setup and teardown through
 * NativeGame.calls, the active notifications and the messages logged under each tag. The second
 * test shows how a purchase fails when no billing store is bound.
 */
package com.jalvalio.ChamCham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.jalvalio.ChamCham.nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchClearsNotificationsSetsUpAndRunsTheLifecycle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // This notification is posted before launch, and setup must have cleared it.
        notifications.notify(1, new Notification.Builder(context, "push").build());

        ActivityController<ChamChamActivity> controller = Game.launch();
        ChamChamActivity activity = controller.get();

        assertEquals(activity, ChamChamActivity.getInstance());
        assertEquals(0, notifications.getActiveNotifications().length);
        // With no billing service bound, the only call made during launch is store-unavailable
        // with code 3. The other tests skip index 0 of the call list for this reason.
        assertEquals(Arrays.asList("nativeStoreIsUnavailable(3, Billing service unavailable on device.)"), NativeGame.calls);
        assertEquals(Arrays.asList("xiaozemaliya ChamChamActivity", "showWindow ChamChamActivity"), Game.logs("PopUtils"));
        assertTrue(Game.logs("GameHelper").contains("onStart, connect on start: false"));
        // Connect on start is off, so the client never logs "connect" during launch.
        assertTrue(!Game.logs("GoogleApiClient").contains("connect"));
        assertEquals(Arrays.asList("createSession"), Game.logs("NativeX"));

        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(Game.logs("PopUtils").contains("hideWindow ChamChamActivity"));
        assertEquals(Arrays.asList("createSession", "endSession"), Game.logs("NativeX"));
        assertTrue(Game.logs("GameHelper").contains("onStop"));
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void purchaseWithoutAStoreFails() throws Exception {
        Game.launch();
        ChamChamInApps.getInstance().jni_purchaseProduct("gems");
        // With no store bound, the purchase fails with a NullPointerException, and that failure
        // reaches the game as an iap_failed tracking call whose reason starts with the exception.
        assertTrue(NativeGame.calls.get(2).startsWith("nativeDownerTrack(iap_failed, gems, Reason: java.lang.NullPointerException"));
    }
}
