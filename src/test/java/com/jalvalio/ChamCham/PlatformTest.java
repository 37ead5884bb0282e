/*
 * Covers ChamChamActivity and its platform helpers. It runs code on the UI thread from another
 * thread, attaches views, starts the video and URL screens, reads device settings, registers for
 * push once, and drives the web view from the game thread. Each test launches a fresh process with
 * Game.launch. Game.fromGameThread plays the native game's thread, and NativeGame.calls records
 * the callbacks.
 */
package com.jalvalio.ChamCham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalvalio.ChamCham.nativegame.NativeGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void callOnUiThreadAddViewAndCreateDirs() throws Exception {
        ChamChamActivity activity = Game.launch().get();
        // The callable runs off the main thread. A true result shows that the lambda ran on the
        // main looper and that callOnUiThread handed its value back to the calling thread.
        assertTrue(Game.fromGameThread(() -> activity.callOnUiThread(() -> Looper.myLooper() == Looper.getMainLooper())));
        View view = new TextView(activity);
        activity.addView(view);
        // The added view is wrapped in a parent, and that parent sits directly in the content
        // view.
        assertEquals(activity.findViewById(android.R.id.content), view.getParent().getParent());

        File dir = new File(folder.getRoot(), "saves");
        // The path points inside the rule's temporary folder, which is removed after the test.
        activity.jni_createDirs(dir.getPath());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void videoActivityPlaysTheFileAndFinishesAtTheEnd() throws Exception {
        ChamChamActivity activity = Game.launch().get();
        activity.jni_pushVideoActivity("/sdcard/intro.mp4");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent that jni_pushVideoActivity started builds VideoActivity, as the system would
        // build it.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView view = (VideoView) ((android.view.ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/intro.mp4", shadowOf(view).getVideoPath());
        assertTrue(view.isPlaying());
        // Firing completion by hand stands in for the end of the video and must finish the
        // activity.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(video.isFinishing());
    }

    @Test
    public void openUrlAndCloseApplication() throws Exception {
        ChamChamActivity activity = Game.launch().get();
        // jni_openUrl is called from a non-main thread and must still end with a VIEW intent for
        // the URL.
        Game.fromGameThread(() -> {
            ChamChamPlatform.getInstance().jni_openUrl("http://example.com/");
            return null;
        });
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/"), view.getData());
        ChamChamPlatform.getInstance().jni_closeApplication();
        // Closing moves the task to the back instead of finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void settingsComeFromTheDevice() throws Exception {
        ChamChamActivity activity = Game.launch().get();
        ChamChamPlatformSettings settings = ChamChamPlatformSettings.getInstance();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(settings.jni_isInternetAvailable());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(settings.jni_isInternetAvailable());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", settings.jni_deviceID());
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("Maker X1");
        assertEquals("Maker X1", settings.jni_deviceModel());
        ShadowBuild.setModel("X1");
        // The model is prefixed with the manufacturer when it lacks it: "X1" becomes "Maker X1",
        // while "Maker X1" is kept as it is.
        assertEquals("Maker X1", settings.jni_deviceModel());
        ShadowBuild.setVersionRelease("15");
        assertEquals("15", settings.jni_deviceSystemVersion());
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CANADA_FRENCH);
        // fr_CA gives only the language, "fr". The default locale is JVM-wide, so it is restored
        // afterwards.
        assertEquals("fr", settings.jni_languageCode());
        Locale.setDefault(locale);
    }

    @Test
    public void pushRegistersOnceAndKeepsTheId() throws Exception {
        ChamChamActivity activity = Game.launch().get();
        // Registration runs in the background, so the test waits until the id is stored and then
        // expects it in the log.
        Game.await(() -> activity.getSharedPreferences("ChamChamGCM", 0).contains("registration_id"));
        assertTrue(Game.logs("ChamChamGCM").contains("Registered as " + activity.getSharedPreferences("ChamChamGCM", 0).getString("registration_id", "")));

        activity.getSharedPreferences("ChamChamGCM", 0).edit().putString("registration_id", "kept").commit();
        Game.launch();
        // After a relaunch with an id stored, the sleep gives any background registration time to
        // overwrite "kept". One GoogleCloudMessaging log entry across both launches shows that a
        // single registration took place.
        Thread.sleep(100);
        assertEquals("kept", activity.getSharedPreferences("ChamChamGCM", 0).getString("registration_id", ""));
        assertEquals(1, Game.logs("GoogleCloudMessaging").size());
    }

    @Test
    public void webViewIsBuiltOnTheGameThreadAndDrivenByIt() throws Exception {
        ChamChamActivity activity = Game.launch().get();
        // The instance is created on a non-main thread. Idling lets the work it posted attach it
        // under the content view.
        ChamChamWebView webView = Game.fromGameThread(ChamChamWebView::createInstance);
        Game.idle();
        assertEquals(activity.findViewById(android.R.id.content), webView.getClippingView().getParent().getParent());
        // The web view starts invisible until jni_setVisible(true).
        assertEquals(View.INVISIBLE, webView.getVisibility());
        ShadowWebView shadow = shadowOf(webView);

        webView.jni_setId(7);
        webView.jni_setHtml("/x.html");
        // A path starting with "/" is loaded from the app's assets.
        assertEquals("file:///android_asset/x.html", shadow.getLastLoadedUrl());
        webView.jni_executeJs("start()");
        assertEquals("javascript:start()", shadow.getLastLoadedUrl());
        webView.jni_setBaseUrl("http://base/");
        // The base URL is set through JavaScript as window.base_url, not on the WebView.
        assertEquals("javascript:window.base_url = 'http://base/'", shadow.getLastLoadedUrl());
        webView.jni_setVisible(true);
        webView.jni_forceRedraw();
        assertEquals(View.VISIBLE, webView.getVisibility());
        webView.jni_setRect(1, 2, 30, 40);
        webView.jni_setClippingRect(5, 6, 70, 80);
        AbsoluteLayout.LayoutParams rect = (AbsoluteLayout.LayoutParams) webView.getLayoutParams();
        AbsoluteLayout.LayoutParams clip = (AbsoluteLayout.LayoutParams) webView.getClippingView().getLayoutParams();
        // jni_setRect sets the web view's own AbsoluteLayout params and jni_setClippingRect sets
        // those of its clipping parent, each as x, y, width and height.
        assertEquals("1 2 30 40 5 6 70 80", rect.x + " " + rect.y + " " + rect.width + " " + rect.height + " "
                + clip.x + " " + clip.y + " " + clip.width + " " + clip.height);

        // Links are not overridden, so the WebView loads them, but each one is reported with the
        // id 7 set earlier.
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://link/"));
        assertTrue(NativeGame.calls.contains("nativeInterceptUrl(http://link/, 7)"));
    }
}
