/*
 * Collects product details and owned purchases into two maps keyed by SKU, filled through
 * package-private add methods and read either by SKU or by item type. Each item-type query walks
 * every stored purchase and returns a fresh list.
 */
package com.nornevel.sdk.util.billing.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The product details and owned purchases read from the billing service.
 */
public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    /**
     * A second purchase with the same SKU replaces the first instead of being added beside it.
     */
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** The SKUs owned of an item type, in a new list the caller may change. */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        // Results follow HashMap iteration, so their order is not guaranteed.
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    public List<Purchase> getAllOwnedPurchases(String itemType) {
        List<Purchase> result = new ArrayList<Purchase>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p);
            }
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
