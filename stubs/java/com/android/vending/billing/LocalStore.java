// Stand-in for the Google Play store's billing service (billing service, not rebuilt). It answers
// unpaid: it knows no product and owns no purchase until a test's call adds one. getBuyIntent gives a
// PendingIntent for a purchase screen, whose result is whatever the test delivers.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalStore extends IInAppBillingService.Stub {
    static final String TAG = "LocalStore";
    static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    public LocalStore(Context context) {
        mContext = context;
    }

    public void addProduct(String sku, String price) {
        mPrices.put(sku, price);
    }

    /** A purchase the store reports as owned: its JSON (productId, purchaseToken) and signature. */
    public void addPurchase(String purchaseJson, String signature) throws JSONException {
        mOwned.put(new JSONObject(purchaseJson).getString("purchaseToken"), new String[] {purchaseJson, signature});
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mPrices.containsKey(sku)) {
                try {
                    // Each entry holds only productId, type and price. Google Play's getSkuDetails
                    // also gives title, description and price_amount_micros.
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mPrices.get(sku)).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle response = response(OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "getBuyIntent " + sku);
        if (!mPrices.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload);
        Bundle response = response(OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
        // type and continuationToken are ignored, and no INAPP_PURCHASE_ITEM_LIST is added,
        // although Google Play's getPurchases returns one.
        for (String[] purchase : mOwned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle response = response(OK);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }

    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase " + purchaseToken);
        return mOwned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
