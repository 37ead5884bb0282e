// Stand-in for Google Mobile Ads' banner (ad service, not rebuilt): a plain coloured box. loadAd lays it
// out at its AdSize and answers onAdLoaded on the main thread; a click opens the ad and leaves the app.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    static final String TAG = "AdView";

    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 200, 0));
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG, "click");
                mAdListener.onAdOpened();
                mAdListener.onAdLeftApplication();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd " + mAdUnitId + " test devices " + request.mTestDevices);
        final int width = mAdSize.getWidthInPixels(getContext());
        final int height = mAdSize.getHeightInPixels(getContext());
        // Always answers onAdLoaded, never onAdFailedToLoad, and makes no network request; the
        // real AdView can fail and report an error code.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                layout(getLeft(), getTop(), getLeft() + width, getTop() + height);
                mAdListener.onAdLoaded();
            }
        });
    }
}
