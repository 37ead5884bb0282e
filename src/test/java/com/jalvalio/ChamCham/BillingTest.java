/*
 * Robolectric tests of in-app billing through ChamChamInApps, backed by LocalStore, a billing
 * service run inside the test process. Before each test, the service is registered under the
 * store's bind intent and package, so IabHelper.startSetup finds and binds it. The activity is
 * then launched and the test waits for the native ready callback, so setup is done first. The
 * tests check how owned purchases are filtered by signature, price lookup, failed purchases and
 * the retry dialog.
 */
package com.jalvalio.ChamCham;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.LocalStore;
import com.jalvalio.ChamCham.nativegame.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The fields that Purchase reads: productId "gems" and purchaseToken "t1".
     */
    static final String OWNED = "{\"productId\":\"gems\",\"purchaseToken\":\"t1\"}";

    LocalStore store;
    ChamChamActivity activity;

    /** The store's billing service, installed on the device, with an owned purchase and two products. */
    @Before
    public void launchWithStore() throws Exception {
        store = new LocalStore(RuntimeEnvironment.getApplication());
        store.addProduct("gems", "$0.99");
        store.addProduct("coins", "$1.99");
        // The test expects this signature to fail verification against the app's key.
        store.addPurchase(OWNED, "bWFkZS11cA==");
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        // Without this entry, queryIntentServices finds nothing and setup reports
        // BILLING_UNAVAILABLE.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        // A bind to this component hands back the LocalStore instance as the service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        activity = Game.launch().get();
        Game.awaitNative("nativeStoreIsReadyCallback()");
    }

    @Test
    public void setupReportsReadyAndKeepsAnOwnedPurchaseThatFailsTheSignatureCheck() throws Exception {
        // The inventory query counts as successful even though its only purchase was dropped.
        Game.await(() -> Game.logs("ChamChamInApps").contains("Query inventory finished. Result: IabResult: Inventory refresh successful. (response 0)"));
        assertTrue(Game.logs("IabHelper").contains("Purchase signature verification failed, not added: " + OWNED));
        // The test expects nothing in LocalStore's log from setup and the query.
        assertTrue(Game.logs("LocalStore").isEmpty());
    }

    @Test
    public void pricesOfKnownProductsInOrder() throws Exception {
        // "unknown" has no listed details, so the test expects no callback for it, with the rest
        // reported in the order asked.
        ChamChamInApps.getInstance().jni_queryProductPrices(new String[] {"coins", "unknown", "gems"});
        // Waiting for the last expected callback makes sure every earlier one has arrived.
        Game.awaitNative("nativeItemPriceCallback(gems, $0.99)");
        List<String> prices = new ArrayList<String>();
        for (String call : NativeGame.calls) if (call.startsWith("nativeItemPrice")) prices.add(call);
        assertEquals(Arrays.asList("nativeItemPriceCallback(coins, $1.99)", "nativeItemPriceCallback(gems, $0.99)"), prices);
    }

    @Test
    public void purchaseWithAMadeUpSignatureFails() throws Exception {
        ChamChamInApps.getInstance().jni_purchaseProduct("gems");
        assertTrue(NativeGame.calls.contains("nativeDownerTrack(iap_purchasing, gems, )"));
        // The store's screen was started with ChamChamInApps.RC_REQUEST, the code the result below
        // must carry.
        assertEquals(ChamChamInApps.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // The test plays the screen's part and delivers an OK result with the same made-up
        // signature, which fails the check and gives VERIFICATION_FAILED (-1003).
        activity.onActivityResult(ChamChamInApps.RC_REQUEST, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\",\"purchaseToken\":\"t2\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "bWFkZS11cA=="));
        assertTrue(NativeGame.calls.contains(
                "nativeDownerTrack(iap_failed, gems, IabResult: Signature verification failed. (response -1003))"));
        // Only the buy intent reached the store, so a purchase that fails verification is never
        // consumed.
        assertTrue(Game.logs("LocalStore").equals(Arrays.asList("getBuyIntent gems")));
    }

    @Test
    public void cancelledAndUnknownPurchasesFail() throws Exception {
        ChamChamInApps.getInstance().jni_purchaseProduct("coins");
        // A cancelled result with no data is reported as USER_CANCELLED (-1005).
        activity.onActivityResult(ChamChamInApps.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertTrue(NativeGame.calls.contains("nativeDownerTrack(iap_failed, coins, IabResult: Purchase cancelled. (response -1005))"));

        ChamChamInApps.getInstance().jni_purchaseProduct("unknown");
        // The store answers 4 for an unknown product, and the failure is reported at once without
        // any screen.
        assertTrue(NativeGame.calls.contains("nativeDownerTrack(iap_failed, unknown, IabResult: Unable to buy unknown (response 4))"));
    }

    @Test
    public void retryDialogAnswersRetryOrCancel() throws Exception {
        // The negative button, labelled Retry, answers true; the positive one, labelled Cancel,
        // answers false. Both pass back 5 and 6 unchanged.
        ChamChamInApps.getInstance().jni_retryVerification(5, 6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Retry", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle();
        ChamChamInApps.getInstance().jni_retryVerification(5, 6);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        // The last two native calls must be the two answers in the order the buttons were pressed.
        assertEquals(Arrays.asList("nativeRetryVerification(true, 5, 6)", "nativeRetryVerification(false, 5, 6)"),
                NativeGame.calls.subList(NativeGame.calls.size() - 2, NativeGame.calls.size()));
    }
}
