/*
 * Parses a product listing's JSON into string fields and keeps the raw text for toString. The
 * caller gives the item type, while mType holds the JSON's own "type" value, so the two can
 * differ.
 */
package com.nornevel.sdk.util.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing as the billing service describes it.
 */
public class SkuDetails {

    private final String mItemType;
    private final String mJson;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        mItemType = itemType;
        mJson = jsonSkuDetails;
        // Absent keys become empty strings through optString; only unparsable JSON throws.
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mType = o.optString("type");
        mPrice = o.optString("price");
        // Stays a string of micro-units, the price times one million: a $0.99 listing carries
        // "990000" and a $4.99 one "4990000".
        mPriceAmountMicros = o.optString("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        // Prints the whole raw JSON rather than the parsed fields.
        return "SkuDetails:" + mJson;
    }
}
