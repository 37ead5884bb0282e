/*
 * Bridges native code to in-app billing through one shared IabHelper. init builds the helper and
 * starts asynchronous setup. On success it tells native the store is ready, then queries the
 * inventory and consumes every owned SKU. Each consumption result goes to native, either as a
 * purchased item or as an "iap_failed" event. jni_purchaseProduct launches a purchase flow whose
 * successful result is consumed the same way, so native only hears of a purchase once consumption
 * succeeds. All listeners read mHelper and currentProductId, and init must run before the jni_
 * methods because they all dereference mHelper.
 */
package com.jalvalio.ChamCham;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalvalio.ChamCham.util.IabHelper;
import com.jalvalio.ChamCham.util.IabResult;
import com.jalvalio.ChamCham.util.Inventory;
import com.jalvalio.ChamCham.util.Purchase;
import com.jalvalio.ChamCham.util.SkuDetails;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ChamChamInApps
{
    static final String TAG = "ChamChamInApps";

    /**
     * Created on the first getInstance call and then reused, so the helper and the product in
     * flight are shared by every caller.
     */
    private static ChamChamInApps instance = null;
    
    // The helper object
    private IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * Written by jni_purchaseProduct and read by the purchase and consume listeners when they
     * report failures. Consumptions started from the inventory query are also reported against it,
     * so it is null if no purchase was requested yet.
     */
    private String currentProductId;
    
    public static ChamChamInApps getInstance() {
        if (instance == null) {
            instance = new ChamChamInApps();
        }
        return instance;
    }

    /**
     * Returns null until init has assigned the helper.
     */
    public IabHelper getIabHelper() {
        return this.mHelper;
    }

    public void init()
    {
    	// Public key the helper uses to verify purchase signatures.
    	String staticKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlGC/ffyGg/QxAPjbdJ+pdshVynL57axZDHReVvmRjeRyeXRmkW4WfZXtkzc/I6BAK7zkikz/3Q9i++M3slTrE3daCXwENpNdXfGgDyZGg7SNsnHlZ2BzchvvQFDgR+xdb+ESPssUDjxOimZKgZedzjckgo8aniQAamfhbLWbCCb5dYNIh/SoOJLsQHMQOlIeZPpsEqYCc0ZxctjNbBO0BAsdIP/xs5lcmBbLoXdZBNQNWzadiqjihSMe+8qq5Ppq8WT0e9WMscK0zsWJw1zYmEXDw6KtzdVMEzz4Fo1GNBSyJgb/Wd23J3bLiX8PtjTBX4cUp8iVuU5X1LJoGbUIVwIDAQAB";

    	// Refuse to run with the sample's placeholder key or package name
    	if (staticKey.contains("CONSTRUCT_YOUR")) {
    		throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
    	}
    	if (ChamChamActivity.getInstance().getPackageName().startsWith("com.example")) {
    		throw new RuntimeException("Please change the sample's package name! See README.");
    	}

    	// Create the helper, passing it our context and the public key to verify signatures with
		ChamLog.i(TAG, "Creating IAB helper.");
		// The activity serves as the helper's context, so ChamChamActivity.getInstance must
		// already return a live activity when init runs.
		mHelper = new IabHelper(ChamChamActivity.getInstance(), staticKey);
        
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // The key should be YOUR APPLICATION'S PUBLIC KEY
        // (that you got from the Google Play developer console). This is not your
        // developer public key, it's the "app-specific public key".
        ChamLog.i(TAG, "Starting setup.");
        // Setup is asynchronous: init returns at once and the listener runs later.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public void onIabSetupFinished(IabResult result)
            {
                ChamLog.i(TAG, "Setup finished.");
            	
                // On failure native gets the response code and message, and neither the ready
                // callback nor the inventory query happens.
                if (!result.isSuccess()) {
            		// Store is not usable
                    nativeStoreIsUnavailable(result.getResponse(), result.getMessage());
            		ChamLog.e(TAG, "Problem setting up in-app billing: " + result);
            		return;
            	}
                
                // Have we been disposed of in the meantime? If so, quit.
                if(mHelper == null) { return; }
                
                // Native is told the store is ready before leftover purchases are consumed, so a
                // new purchase can start while those consumptions are still pending.
                nativeStoreIsReadyCallback();

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                ChamLog.i(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            ChamLog.i(TAG, "Query inventory finished. Result: " + result);

            // Have we been disposed of in the meantime? If so, quit.
            if(mHelper == null) { return; }
            
            if (!result.isSuccess())
            {
                ChamLog.e(TAG, "Problem setting up in-app billing " + result);
                return;
            }
            
            // Consume all un-consumed purchases
            List<String> ownedSkus = inventory.getAllOwnedSkus();
            // Each owned SKU gets one consume request with its Purchase. For example, if "a" and
            // "b" are owned, two requests go out, and on success mConsumeFinishedListener sends
            // native two nativeItemPurchasedCallback calls, delivering purchases left over from an
            // earlier run.
            Iterator<String> it = ownedSkus.iterator();
            while (it.hasNext())
            {
                String s = it.next();
                ChamLog.i(TAG, "Unconsumed sku \"" + s + "\"");

                mHelper.consumeAsync(inventory.getPurchase(s), mConsumeFinishedListener);
            }
        }
    };

    /**
     * Handles the result of the flow started by jni_purchaseProduct. A failure is reported against
     * currentProductId, while a success is not reported here but handed on to consumption.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            ChamLog.i(TAG, "Purchase finished. Purchase: " + purchase + ", result: " + result);

            // Have we been disposed of in the meantime? If so, quit.
            if(mHelper == null) { return; }
            
            if (result.isFailure()) {
                //Purchase failed
                nativeDownerTrack("iap_failed", currentProductId, result.toString());
                return;
            }
            else
            {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            return;
        }
    };

    /**
     * Final step for both new and leftover purchases. On success native receives the SKU, the
     * original JSON as receipt and the signature as proof. On failure the event names
     * currentProductId rather than the purchase's own SKU.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            ChamLog.i(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Have we been disposed of in the meantime? If so, quit.
            if(mHelper == null) { return; }
            	
            if (result.isFailure()) {
                //Failed to consume the purchase
                nativeDownerTrack("iap_failed", currentProductId, result.toString());
                
            }
            else {
                nativeItemPurchasedCallback(purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
            }
        }
    };

    //JNI Calls
    public void jni_purchaseProduct(final String productId)
    {
        // The "iap_purchasing" event is sent with an empty custom field before the flow starts.
        // The product id is then stored so the listeners can name it if the purchase fails.
        ChamLog.e(TAG, "purchaseProduct:" + productId);

        nativeDownerTrack("iap_purchasing", productId, "");
        
        //We will track the fail result event
        currentProductId = productId;
        
        // The flow is started from the UI thread, so this method returns before the purchase
        // begins.
        ChamChamActivity.getInstance().runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    // No developer payload is used
                    final String payload = "";

                    mHelper.launchPurchaseFlow(ChamChamActivity.getInstance(), productId, RC_REQUEST, 
                            mPurchaseFinishedListener, payload);
                }
                catch(Exception e) {

                    // Any exception while launching is reported as "iap_failed" with the exception
                    // text instead of propagating, including the one thrown while mHelper is still
                    // null.
                    nativeDownerTrack("iap_failed", productId, "Reason: " + e);
                }
            }
        });
    }

    /**
     * Asks for SKU details and reports prices one SKU at a time. For ids {"x","y"} where only "x"
     * has details, native gets one price callback for "x" and "y" is only logged. A failed query,
     * or an exception while starting it, produces no callback at all.
     */
    public void jni_queryProductPrices(final String[] product_ids)
    {
        ChamLog.e(TAG, "jni_queryProductPrices");

        // Arrays.asList gives a fixed-size list backed by the caller's array.
        final List<String> moreSkus = Arrays.asList(product_ids);

        ChamChamActivity.getInstance().runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The true argument requests SKU details along with the inventory, and prices
                    // come from those details.
                    mHelper.queryInventoryAsync(true, moreSkus, new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
                        {
                            if (result.isSuccess()) {
                                for (String sku : moreSkus)
                                {
                                	SkuDetails skuDetails = inventory.getSkuDetails(sku);
                            		if(skuDetails != null) {
                            			nativeItemPriceCallback(sku, skuDetails.getPrice());
                            		}
                            		else {
                            			ChamLog.e(TAG, "Failed to get details for sku: \"" + sku + "\"");
                            		}
                                }
                            }
                        }
                    });
                }
                catch(Exception e)
                {
                }
            }
        });
    }

    /**
     * Both callback ints are opaque to this class and are passed back to native unchanged,
     * whichever button is pressed.
     */
    public void jni_retryVerification(final int successCallback, final int failureCallback)
    {
    	ChamChamActivity.getInstance().runOnUiThread(new Runnable()
		{
			public void run()
			{
				AlertDialog alertDialog = new AlertDialog.Builder(ChamChamActivity.getInstance()).create();
		       	alertDialog.setTitle("Unable to verify the purchase");
		       	alertDialog.setMessage("We are were unable to verify you purchase. Please press \"Retry\" to repeat the verification (you will NOT be charged twice).");
		       	alertDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
	      			public void onClick(DialogInterface dialog, int which) {
	      				// Cancel reports retry=false and Retry reports retry=true. The dialog is
	      				// built and shown on the UI thread.
	      				nativeRetryVerification(false, successCallback, failureCallback);
	   				}
		    	});
		       	alertDialog.setButton2("Retry", new DialogInterface.OnClickListener() {
		      			public void onClick(DialogInterface dialog, int which) {
		      				nativeRetryVerification(true, successCallback, failureCallback);
		   				}
			    	});
		       	alertDialog.show();
			}
		});
    }

    //Native Callbacks
    public static native void nativeStoreIsUnavailable(int response, String message);
    public static native void nativeStoreIsReadyCallback();
    public static native void nativeItemPriceCallback(String product_id, String price);
    public static native void nativeItemPurchasedCallback(String product_id, String receipt, String proof);
    /**
     * The event names sent from this file are "iap_purchasing" and "iap_failed". The custom field
     * carries the result text or exception reason, or is empty.
     */
    public static native void nativeDownerTrack(String event_name, String productId, String customField);
    public static native void nativeRetryVerification(boolean retry, int successCallback, int failureCallback);
}
