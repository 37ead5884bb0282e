/*
 * Helpers shared by the tests. launch resets the app's static state and then builds the manifest's
 * launcher activity. idle, await and fromGameThread pump Robolectric's paused main looper, which
 * is the only way work posted from other threads gets to run.
 */
package com.jalvalio.ChamCham;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.jalvalio.ChamCham.nativegame.NativeGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** Test helpers: the host starting the app, and the native game's own thread. */
final class Game {
    /** Starts the manifest's launcher as a new process: the singletons begin empty. */
    static ActivityController<ChamChamActivity> launch() throws Exception {
        // Nulling each instance field makes getInstance build a fresh object. Together with the
        // static active Session and the cleared call list, this gives every launch the state of a
        // new process.
        for (Class<?> c : new Class<?>[] {ChamChamAds.class, ChamChamInApps.class, ChamChamFacebook.class}) {
            java.lang.reflect.Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        java.lang.reflect.Field session = Session.class.getDeclaredField("sActiveSession");
        session.setAccessible(true);
        session.set(null, null);
        NativeGame.calls.clear();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalvalio.ChamCham");
        // setup drives the activity through create, start, resume and visible, so the launch's
        // side effects are done on return.
        return Robolectric.buildActivity(ChamChamActivity.class, launch).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls from another thread, as the native game does, idling the main looper meanwhile. */
    static <T> T fromGameThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        // The task may post work to the main thread and wait on it, as callOnUiThread does. A
        // plain task.get() would block without that work ever running, so await keeps idling until
        // the task is done.
        await(task::isDone);
        return task.get();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 1000 rounds of 5 ms, about five seconds. It then idles once more
        // and fails the test if the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(5);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    static void awaitNative(String call) throws InterruptedException {
        await(() -> NativeGame.calls.contains(call));
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
