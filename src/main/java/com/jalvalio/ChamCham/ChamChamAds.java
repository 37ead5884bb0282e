/*
 * Connects native game code to several ad, attribution and analytics SDKs through jni_-prefixed
 * methods. Each of these logs its call, and most post their SDK work onto the UI thread of the
 * singleton ChamChamActivity. The activity's lifecycle events go through onStart, onPause,
 * onResume, onStop, onDestroy and onBackPressed, which pass them on to Chartboost, StartApp and
 * the NativeX MonetizationManager once those exist. A single AdMob banner is created by
 * jni_initializeAdProviders, loaded by jni_showAdMobBanner and hidden by jni_hideBannerAd. Those
 * calls share the adBannerIsVisible flag with the banner's load listener, and banner events go
 * back to native code as strings through nativeAdCallback.
 */
package com.jalvalio.ChamCham;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEvent;
import com.startapp.android.publish.StartAppAd;

import java.util.HashMap;

/**
 * Used as a process-wide singleton obtained from getInstance, so all jni_ calls share one set of
 * SDK fields.
 */
public class ChamChamAds {
    static final String TAG = "ChamChamAds";
    private static ChamChamAds instance = null;

    /**
     * Banner visibility as last requested by native code. The load listener applies it, so a
     * banner hidden before its load finishes stays invisible once it loads.
     */
    private boolean adBannerIsVisible = false;

    private Tracker tracker;
    private AppLovinSdk appLovinSdk;
    /**
     * Created by the first StartApp interstitial request and reused after that; onResume forwards
     * to it only once it exists.
     */
    private StartAppAd startAppAd;
    /**
     * Set on the UI thread by jni_initializeChartboost. Each lifecycle method skips Chartboost
     * while this is still null.
     */
    private Chartboost chartboost;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static ChamChamAds getInstance() {
        if (instance == null) instance = new ChamChamAds();
        return instance;
    }

    public void onCreate() {
    }

    /**
     * Restarts Chartboost and its session each time the activity starts, once initialization has
     * stored the shared instance.
     */
    public void onStart() {
        if (chartboost != null) {
            ChamLog.e(TAG, "chartboost onStart");
            chartboost.onStart(ChamChamActivity.getInstance());
            chartboost.startSession();
        }
    }

    /**
     * Ends the NativeX session while the activity is paused; onResume opens a fresh one to pair
     * with it.
     */
    public void onPause() {
        MonetizationManager.endSession();
    }

    /**
     * Resumes the StartApp ad only if an interstitial was requested earlier.
     */
    public void onResume() {
        if (startAppAd != null) startAppAd.onResume();

        MonetizationManager.createSession();
    }

    public void onStop() {
        if (chartboost != null) {
            chartboost.onStop(ChamChamActivity.getInstance());
        }
    }

    public void onDestroy() {
        if (chartboost != null) {
            chartboost.onDestroy(ChamChamActivity.getInstance());
        }
    }

    public boolean onBackPressed() {
        // True when Chartboost consumed the back press, such as by closing an interstitial.
        return chartboost != null && chartboost.onBackPressed();
    }

    /**
     * Fetches a tracker for the given id and sets locally queued hits to dispatch every 20
     * seconds. It then sends one hit right away.
     */
    public void jni_initializeGoogleAnalytics(String gaTrackerId) {
        ChamLog.e(TAG, "jni_initializeGoogleAnalytics: " + gaTrackerId);

        tracker = GoogleAnalytics.getInstance(ChamChamActivity.getInstance()).getTracker(gaTrackerId);
        GAServiceManager.getInstance().setLocalDispatchPeriod(20);

        // Start a new app session.
        HashMap<String, String> params = new HashMap<String, String>();
        // In Measurement Protocol parameters, &t is the hit type and &cd the screen name, so this
        // records an appview of screen "/".
        params.put("&t", "appview");
        params.put("&cd", "/");
        tracker.send(params);
    }

    /**
     * Initializes MobileCore with debug logging and all of its ad units enabled.
     */
    public void jni_initializeMobileCore(final String mobileCoreApplicationKey) {
        ChamLog.e(TAG, "jni_initializeMobileCore: " + mobileCoreApplicationKey);

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                com.ironsource.mobilcore.MobileCore.init(ChamChamActivity.getInstance(), mobileCoreApplicationKey, com.ironsource.mobilcore.MobileCore.LOG_TYPE.DEBUG, com.ironsource.mobilcore.MobileCore.AD_UNITS.ALL_UNITS);
            }
        });
    }

    /**
     * Shows the MobileCore offer wall, with a null listener, so no result comes back to native
     * code.
     */
    public void jni_showMobileCoreInterstitial() {
        ChamLog.e(TAG, "jni_showMobileCoreInterstitial");

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                com.ironsource.mobilcore.MobileCore.showOfferWall(ChamChamActivity.getInstance(), null);
            }
        });
    }

    /**
     * The key argument appears only in the log line. The SDK is initialized from the activity
     * alone, then verbose logging is switched on.
     */
    public void jni_initializeAppLovin(final String applovinSdkKey) {
        ChamLog.e(TAG, "jni_initializeAppLovin: " + applovinSdkKey);

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                AppLovinSdk.initializeSdk(ChamChamActivity.getInstance());
                AppLovinSdk.getInstance(ChamChamActivity.getInstance()).getSettings().setVerboseLogging(true);
            }
        });
    }

    public void jni_showAppLovinInterstitial() {
        ChamLog.e(TAG, "jni_showAppLovinInterstitial");

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                AppLovinInterstitialAd.show(ChamChamActivity.getInstance());
            }
        });
    }

    public void jni_initializeStartApp(final String startAppDevId, final String startAppAppId) {
        ChamLog.e(TAG, "jni_initializeStartApp: " + startAppDevId + " " + startAppAppId);

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                StartAppAd.init(ChamChamActivity.getInstance(), startAppDevId, startAppAppId);
            }
        });
    }

    public void jni_showStartAppInterstitial() {
        ChamLog.e(TAG, "jni_showStartAppInterstitial");

        // Created on the calling thread before the post, so the runnable always finds a non-null
        // ad.
        if (startAppAd == null) startAppAd = new StartAppAd(ChamChamActivity.getInstance());

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // Shows the current ad, then starts loading the next one for a later call.
                startAppAd.showAd();
                startAppAd.loadAd();
            }
        });
    }

    /**
     * Fetches the shared Chartboost object and creates it for the activity with the app id and
     * signature and no delegate. It then starts it and its session at once, because onStart
     * skipped Chartboost while the field was still null.
     */
    public void jni_initializeChartboost(final String chartboostAppId, final String chartboostAppSignature) {
        ChamLog.e(TAG, "jni_initializeChartboost: " + chartboostAppId + " " + chartboostAppSignature);
        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                chartboost = Chartboost.sharedChartboost();

                chartboost.onCreate(ChamChamActivity.getInstance(), chartboostAppId, chartboostAppSignature, null);
                chartboost.setImpressionsUseActivities(true);
                chartboost.onStart(ChamChamActivity.getInstance());
                chartboost.startSession();
            }
        });
    }

    /**
     * Requires jni_initializeChartboost to have run first, since the runnable dereferences
     * chartboost.
     */
    public void jni_showChartboostInterstitial() {
        ChamLog.e(TAG, "jni_showChartboostInterstitial");

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                chartboost.showInterstitial();
            }
        });
    }

    public void jni_initializeNativeX(final String nativeXPlacementId) {
        ChamLog.e(TAG, "jni_initializeNativeX: " + nativeXPlacementId);

        // Setup MonetizationManager for use on our activity
        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // The placement id arrives as a string and is parsed here; a non-numeric value
                // throws NumberFormatException on the UI thread.
                MonetizationManager.initialize(ChamChamActivity.getInstance(), "ChamCham", Integer.parseInt(nativeXPlacementId), "optional", "com.jalvalio.ChamCham");
                MonetizationManager.createSession();
            }
        });
    }

    public void jni_showNativeXInterstitial() {
        ChamLog.e(TAG, "jni_showNativeXInterstitial");

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // Fetches the pause-menu placement with a listener that only logs each event, then
                // asks to show that same placement straight away.
                MonetizationManager.fetchAd(ChamChamActivity.getInstance(), NativeXAdPlacement.Pause_Menu_Screen, new OnAdEvent() {
                    @Override
                    public void onEvent(AdEvent adEvent, String message) {
                        ChamLog.e(TAG, "NativeX OnAdEvent " + adEvent + " - " + message);
                    }
                });

                MonetizationManager.showAd(ChamChamActivity.getInstance(), NativeXAdPlacement.Pause_Menu_Screen);
            }
        });
    }

    public void jni_initializeAppsFlyer(final String appsFlyerId, final String appsFlyerKey) {
        ChamLog.e(TAG, "jni_initializeAppsFlyer");

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // Sets the key before sending the tracking event, which goes through the
                // application context.
                AppsFlyerLib.setAppsFlyerKey(appsFlyerKey);
                AppsFlyerLib.sendTracking(ChamChamActivity.getInstance().getApplicationContext());
            }
        });
    }

    public void jni_setAppsFlyerCurrencyCode(final String currencyCode) {
        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                ChamLog.e(TAG, "AppsFlyerLib.setCurrencyCode - " + currencyCode);
                AppsFlyerLib.setCurrencyCode(currencyCode);
            }
        });
    }

    /**
     * Sends a purchase event whose value is the price string exactly as native code passed it.
     */
    public void jni_trackAppsFlyerPurchase(final String priceInUSD) {
        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                ChamLog.e(TAG, "AppsFlyerLib.sendTrackingWithEvent - " + priceInUSD);
                AppsFlyerLib.sendTrackingWithEvent(ChamChamActivity.getInstance().getApplicationContext(), "purchase", priceInUSD);
            }
        });
    }

    /**
     * The single banner view. initializeAdProviders creates it, and it is touched only from
     * UI-thread runnables and its own listener callbacks.
     */
    private AdView adView;

    /**
     * Must run on the UI thread because it builds a view and adds it to the activity;
     * jni_initializeAdProviders posts it there.
     */
    private void initializeAdProviders(String adUnitId) {
        ChamLog.e(TAG, "initializeAdProviders - \"" + adUnitId + "\"");

        adView = new AdView(ChamChamActivity.getInstance());
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        // Add the AdView to the view hierarchy. The view will have no size
        // until the ad is loaded.
        ChamChamActivity.getInstance().addView(adView);

        // Maps banner events to native messages: a load sends ad_shown, an open sends ad_clicked
        // and leaving the app sends ad_completed. Failures and closes send nothing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Applies the latest requested visibility, which may have changed while the load
                // was in flight.
                adView.setVisibility(adBannerIsVisible ? View.VISIBLE : View.INVISIBLE);

                ChamLog.e(TAG, "adView - " + adView.getWidth() + " - " + adView.getHeight());
                ChamLog.e(TAG, "Root   - " + adView.getRootView().getWidth() + " - " + adView.getRootView().getHeight());

                int sizeW = adView.getWidth();
                int sizeH = adView.getHeight();
                // Centers the banner horizontally and puts it 10 pixels above the bottom edge. For
                // example, a 720x1280 root and a 320x50 banner give posX (720-320)/2 = 200 and
                // posY 1280-50-10 = 1220.
                int posX = (adView.getRootView().getWidth() - sizeW) / 2;
                int posY = adView.getRootView().getHeight() - sizeH - 10;

                // Places the banner at those absolute coordinates, and the layout request makes
                // the new position take effect.
                adView.setLayoutParams(new AbsoluteLayout.LayoutParams(sizeW, sizeH, posX, posY));
                adView.requestLayout();

                ChamChamAds.nativeAdCallback("ad_shown");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
                ChamChamAds.nativeAdCallback("ad_clicked");
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
                ChamChamAds.nativeAdCallback("ad_completed");
            }
        });
    }

    /**
     * Sets the flag before posting so the load listener shows the banner, and starts a new load on
     * every call. It needs adView from jni_initializeAdProviders first.
     */
    public void jni_showAdMobBanner() {
        ChamLog.e(TAG, "jni_showAdMobBanner");

        adBannerIsVisible = true;

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                // A request from the listed test device gets test ads instead of live ones.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("979CB95EE10DF0E94738C0E6302B2CFA")
                        .build();

                adView.loadAd(adRequest);
            }
        });
    }

    /**
     * Clears the flag so a load that completes later still keeps the banner hidden.
     */
    public void jni_hideBannerAd() {
        ChamLog.e(TAG, "jni_hideBannerAd");

        adBannerIsVisible = false;

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                adView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void jni_initializeAdProviders(final String adUnitId) {
        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                initializeAdProviders(adUnitId);
            }
        });
    }

    /**
     * Sends the user to the market through MobileCore's directToMarket.
     */
    public void jni_openAdLink() {
        ChamLog.e(TAG, "jni_openAdLink");

        ChamChamActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                com.ironsource.mobilcore.MobileCore.directToMarket(ChamChamActivity.getInstance());
            }
        });
    }

    /**
     * Implemented in native code. It receives ad_shown, ad_clicked or ad_completed from the banner
     * listener, on whatever thread that listener runs.
     */
    public static native void nativeAdCallback(String msg);
}
