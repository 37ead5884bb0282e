/*
 * Unlike the other tests, this one resets nothing through Game.launch and asserts nothing.
 * Pointing ShadowLog.stream at System.out prints every log line, and the two notification counts
 * show whether setup cleared the one posted before it.
 */
package com.jalvalio.ChamCham;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part. Resolves the launcher activity from the manifest and drives it
 * through its lifecycle, printing the log and every native callback.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        // The class is read from the manifest's launcher entry for the app's own package, so a
        // change of launcher activity is followed without editing this test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("launching " + launch.getComponent().flattenToShortString());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // This is posted before setup, so the second count shows the effect of the launch.
        notifications.notify(1, new Notification.Builder(context, "push").setContentTitle("left from an earlier run").build());
        System.out.println("pending notifications: " + notifications.getActiveNotifications().length);
        controller.setup();
        System.out.println("pending notifications: " + notifications.getActiveNotifications().length);
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
    }
}
