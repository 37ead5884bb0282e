/*
 * Wraps the store's billing service behind listener callbacks. startSetup binds the service, and
 * every other call uses the bound mService, so they work only after the setup listener has
 * reported success. Queries and consumes run on a new thread and post their result to the main
 * looper. A purchase is the exception: it starts the store's screen from the caller's thread, and
 * handleActivityResult finishes it with the request code and listener that launchPurchaseFlow
 * saved. Purchase data, whether from a query or a purchase, passes verifyPurchase before any
 * Purchase is built from it.
 */
package com.jalvalio.ChamCham.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.jalvalio.ChamCham.ChamLog;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3, "inapp" products). The async calls run off
 * the main thread and answer their listeners on it. Every purchase the store reports must carry a
 * valid signature (SHA1withRSA over its JSON, checked with the app's public key); one that does not
 * is never delivered.
 */
public class IabHelper {
    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    public static final int RESPONSE_OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes are this helper's own; the store's codes are zero or above, so the two
     * never collide.
     */
    public static final int REMOTE_ERROR = -1001;
    public static final int VERIFICATION_FAILED = -1003;
    public static final int USER_CANCELLED = -1005;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Bound to the main looper, so listeners of the async calls run on the main thread whatever
     * thread did the work.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * Null until the service connects and set to null again on disconnect. The async calls catch
     * the exception a null service throws and report it as REMOTE_ERROR; launchPurchaseFlow lets
     * it through to its caller.
     */
    private IInAppBillingService mService;
    /**
     * One pending purchase at a time: a second launch before a result overwrites both fields.
     */
    private int mPurchaseRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Only the application context is kept, so the helper does not hold on to an activity.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    void debugLog(String msg) {
        if (mDebugLog) ChamLog.i(TAG, msg);
    }

    /**
     * Binds the store's billing service and checks that it sells "inapp" products with version 3.
     * Where no service is found, the listener hears BILLING_UNAVAILABLE at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package restricts the bind to the store app's own service.
        intent.setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                debugLog("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // This runs in the connection callback on the main thread, so the setup
                    // listener hears the answer there.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == RESPONSE_OK ? "Setup successful." : "Billing v3 is not supported."));
                } catch (Exception e) {
                    listener.onIabSetupFinished(new IabResult(REMOTE_ERROR, "Error checking billing support: " + e));
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // The checks are ordered: with no matching service, bindService is never called. If either
        // check fails, the listener hears the answer at once; otherwise it hears it later from
        // onServiceConnected.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /**
     * Lists the verified purchases owned and, with querySkuDetails, the details of the given products.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // When querySkuDetails is false, null is passed, which skips the details query
                    // even if skus were given.
                    result = queryInventory(inventory, querySkuDetails ? moreSkus : null);
                } catch (Exception e) {
                    result = new IabResult(REMOTE_ERROR, "Error refreshing inventory: " + e);
                }
                // A final copy is needed because the Runnable below can capture only final locals.
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    IabResult queryInventory(Inventory inventory, List<String> skus) throws Exception {
        // The null continuation token asks for the first bundle of purchases; only that one bundle
        // is read.
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != RESPONSE_OK) {
            return new IabResult(response, "Error refreshing inventory.");
        }
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // The data and signature lists are parallel: entry i of one is signed by entry i of the
        // other.
        for (int i = 0; i < data.size(); i++) {
            if (verifyPurchase(data.get(i), signatures.get(i))) {
                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            } else {
                ChamLog.e(TAG, "Purchase signature verification failed, not added: " + data.get(i));
            }
        }
        // A null or empty list skips the details query, so the inventory then holds only
        // purchases.
        if (skus != null && !skus.isEmpty()) {
            Bundle query = new Bundle();
            // The Bundle needs an ArrayList, so any List the caller passed is copied into one.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            response = details.getInt(RESPONSE_CODE);
            // Purchases added above stay in the inventory, so on this error the listener gets the
            // error code with a partial inventory.
            if (response != RESPONSE_OK) {
                return new IabResult(response, "Error querying product details.");
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(RESPONSE_OK, "Inventory refresh successful.");
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // The token comes from the purchase JSON; a purchase whose JSON had no
                    // purchaseToken sends an empty string.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == RESPONSE_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
                } catch (Exception e) {
                    result = new IabResult(REMOTE_ERROR, "Error consuming " + purchase.getSku() + ": " + e);
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the store's purchase screen for result; handleActivityResult ends the flow.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws Exception {
        Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buy.getInt(RESPONSE_CODE);
        // For example, buying the product "unknown" in the tests gives response 4. The listener is
        // called at once with a null purchase, and no flow state is saved.
        if (response != RESPONSE_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
            return;
        }
        PendingIntent screen = buy.getParcelable("BUY_INTENT");
        // Saved so handleActivityResult can match the screen's result to this flow.
        mPurchaseRequestCode = requestCode;
        mPurchaseListener = listener;
        // The empty Intent and zero flags and masks pass nothing extra to the store's screen.
        act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    /**
     * Ends a purchase flow started with this request code; returns false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle results that belong to something else.
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any listener call, so each flow ends at most once even if the same result
        // arrives twice.
        mPurchaseListener = null;
        // A non-OK result or missing data is reported as a cancel, whatever the reason.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(USER_CANCELLED, "Purchase cancelled."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as success, so the outcome then rests on the data
        // and signature.
        int response = data.getIntExtra(RESPONSE_CODE, RESPONSE_OK);
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != RESPONSE_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (json == null || !verifyPurchase(json, signature)) {
            listener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), new Purchase(json, signature));
            } catch (Exception e) {
                // Signed JSON with no productId cannot be parsed into a Purchase and is reported
                // as a verification failure.
                listener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Bad purchase data: " + e), null);
            }
        }
        return true;
    }

    /**
     * Returns true only when the signature verifies. A bad key, malformed Base64 or any other
     * exception is logged and returns false, so callers treat it as unverified.
     */
    boolean verifyPurchase(String json, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            // The check covers the UTF-8 bytes of the JSON exactly as received, so the JSON must
            // not be changed before this.
            sig.update(json.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            ChamLog.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
