/*
 * Robolectric tests of the ads bridge, driven through its jni_ entry points as native code would
 * call them. Each test launches ChamChamActivity through Game.launch and calls ChamChamAds. It
 * then checks the views, the NativeGame.calls record of callbacks into native code, and the log
 * that Game.logs returns for each SDK. The tests cover the banner's placement and visibility, each
 * interstitial SDK's start-up and lifecycle forwarding, and analytics and AppsFlyer tracking.
 */
package com.jalvalio.ChamCham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.android.gms.ads.AdView;
import com.jalvalio.ChamCham.nativegame.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    AdView banner(ChamChamActivity activity) {
        // The banner is created by initializing the ad providers with this unit id.
        ChamChamAds.getInstance().jni_initializeAdProviders("unit-1");
        // The banner is expected as the first child of the first view inside the content frame.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (AdView) layout.getChildAt(0);
    }

    @Test
    @Config(qualifiers = "land")
    public void bannerShowsCentredAboveTheBottomHidesAndClicks() throws Exception {
        ChamChamActivity activity = Game.launch().get();
        AdView adView = banner(activity);
        assertEquals("unit-1", adView.getAdUnitId());

        ChamChamAds.getInstance().jni_showAdMobBanner();
        // Idling runs the posted work before the visibility check.
        Game.idle();
        assertEquals(View.VISIBLE, adView.getVisibility());
        // The banner is 320dp wide in pixels: at density 1.0 that is 320 px, at 2.0 it is 640 px.
        int width = Math.round(320 * activity.getResources().getDisplayMetrics().density);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) adView.getLayoutParams();
        assertEquals(width, params.width);
        // Centred across the window: a root 800 px wide and a banner 320 px wide give x = (800 -
        // 320) / 2 = 240.
        assertEquals((adView.getRootView().getWidth() - width) / 2, params.x);
        // The banner's bottom edge sits 10 px above the window's bottom: y = rootHeight - height -
        // 10.
        assertEquals(adView.getRootView().getHeight() - params.height - 10, params.y);
        assertTrue(adView.getRootView().getWidth() > width);

        ChamChamAds.getInstance().jni_hideBannerAd();
        assertEquals(View.INVISIBLE, adView.getVisibility());
        // A click on the hidden banner is still reported as clicked, then completed.
        adView.performClick();
        // The sublist skips the first recorded native call and checks the next three in order.
        assertEquals(Arrays.asList("nativeAdCallback(ad_shown)", "nativeAdCallback(ad_clicked)", "nativeAdCallback(ad_completed)"),
                NativeGame.calls.subList(1, 4));
    }

    @Test
    public void hideBeforeTheLoadLandsKeepsTheBannerHidden() throws Exception {
        AdView adView = banner(Game.launch().get());
        ChamChamAds.getInstance().jni_showAdMobBanner();
        // The hide comes before idling, so the test checks that work posted by the show does not
        // make the banner visible again, while ad_shown is still reported.
        ChamChamAds.getInstance().jni_hideBannerAd();
        Game.idle();
        assertEquals(View.INVISIBLE, adView.getVisibility());
        assertTrue(NativeGame.calls.contains("nativeAdCallback(ad_shown)"));
    }

    @Test
    public void interstitialsStartWithTheirKeysAndFollowTheLifecycle() throws Exception {
        ActivityController<ChamChamActivity> controller = Game.launch();
        ChamChamAds ads = ChamChamAds.getInstance();
        ads.jni_initializeMobileCore("mc-key");
        ads.jni_showMobileCoreInterstitial();
        ads.jni_openAdLink();
        ads.jni_initializeAppLovin("al-key");
        ads.jni_showAppLovinInterstitial();
        ads.jni_initializeStartApp("dev", "app");
        ads.jni_showStartAppInterstitial();
        ads.jni_initializeChartboost("cb-id", "cb-sig");
        ads.jni_showChartboostInterstitial();
        ads.jni_initializeNativeX("42");
        ads.jni_showNativeXInterstitial();
        // Each SDK's log must show its init with the key given, then the show call, in this order.
        assertEquals(Arrays.asList("init mc-key DEBUG", "showOfferWall", "directToMarket"), Game.logs("MobileCore"));
        assertEquals(Arrays.asList("initializeSdk", "setVerboseLogging true", "show interstitial"), Game.logs("AppLovin"));
        assertEquals(Arrays.asList("init dev app", "showAd", "loadAd"), Game.logs("StartApp"));
        assertEquals(Arrays.asList("onCreate cb-id cb-sig", "setImpressionsUseActivities true", "onStart", "startSession", "showInterstitial"),
                Game.logs("Chartboost"));
        assertTrue(Game.logs("NativeX").containsAll(Arrays.asList("initialize ChamCham 42 com.jalvalio.ChamCham", "fetchAd Pause_Menu_Screen", "showAd Pause_Menu_Screen")));

        controller.pause();
        // Pausing ends the NativeX session and resuming starts a new one; StartApp's fourth log
        // entry must be onResume.
        assertTrue(Game.logs("NativeX").get(Game.logs("NativeX").size() - 1).equals("endSession"));
        controller.resume();
        assertTrue(Game.logs("NativeX").get(Game.logs("NativeX").size() - 1).equals("createSession"));
        assertEquals("onResume", Game.logs("StartApp").get(3));
        // The ads layer reports the back press as handled.
        assertTrue(ChamChamAds.getInstance().onBackPressed());
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Entries 5 to 8 follow the five from init and show. The two onBackPressed entries come
        // from the direct call and from the activity's own back press.
        assertEquals(Arrays.asList("onBackPressed", "onBackPressed", "onStop", "onDestroy"), Game.logs("Chartboost").subList(5, 9));
    }

    @Test
    public void lifecycleBeforeChartboostIsInitializedSkipsIt() throws Exception {
        ActivityController<ChamChamActivity> controller = Game.launch();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // With Chartboost never initialized, none of the lifecycle calls reach it.
        assertEquals(Collections.emptyList(), Game.logs("Chartboost"));
    }

    @Test
    public void analyticsSendsOneAppviewAndAppsFlyerTracksThePurchase() throws Exception {
        ChamChamActivity activity = Game.launch().get();
        ChamChamAds.getInstance().jni_initializeGoogleAnalytics("UA-1");
        HashMap<String, String> appview = new HashMap<String, String>();
        // The expected hit has type appview ("&t") and screen name "/" ("&cd").
        appview.put("&t", "appview");
        appview.put("&cd", "/");
        assertEquals(Arrays.asList(appview), GoogleAnalytics.getInstance(activity).getTracker("UA-1").getHits());
        // Init sets a dispatch period of 20, then sends exactly one hit for this tracker.
        assertEquals(Arrays.asList("setLocalDispatchPeriod 20", "send UA-1 " + appview), Game.logs("GoogleAnalytics"));

        ChamChamAds.getInstance().jni_initializeAppsFlyer("af-id", "af-key");
        ChamChamAds.getInstance().jni_setAppsFlyerCurrencyCode("EUR");
        // The currency code set first is added to the purchase event: 0.99 EUR.
        ChamChamAds.getInstance().jni_trackAppsFlyerPurchase("0.99");
        assertEquals(Arrays.asList("sendTracking key=af-key", "sendTrackingWithEvent key=af-key purchase=0.99 EUR"), Game.logs("AppsFlyer"));
    }
}
