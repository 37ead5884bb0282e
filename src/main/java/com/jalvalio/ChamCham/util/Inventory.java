/*
 * Filled only by IabHelper.queryInventory through the package-private add methods, then read by
 * callers by product id. It holds only purchases that passed signature verification, plus details
 * for the products asked for.
 */
package com.jalvalio.ChamCham.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a query found: the verified purchases owned and the details of the products asked for.
 */
public class Inventory {
    /**
     * Both maps are keyed by productId. LinkedHashMap keeps the order entries were added, so
     * getAllOwnedSkus lists them in the store's order. A second entry for the same product
     * replaces the first but keeps its place.
     */
    private final Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();
    private final Map<String, SkuDetails> mSkuDetails = new LinkedHashMap<String, SkuDetails>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuDetails.put(details.getSku(), details);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchases.keySet());
    }

    /**
     * Returns null for a product that is not owned or whose purchase failed verification.
     */
    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }
}
