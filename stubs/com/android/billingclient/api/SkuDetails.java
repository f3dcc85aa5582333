/*
 * Stand-in for the Google Play billing service, which these machines can't reach. Not the real
 * Play Billing Library.
 */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * A product of the catalog; its original JSON is the catalog's entry.
 */
public class SkuDetails {
    private final JSONObject mProduct;

    SkuDetails(JSONObject product) {
        mProduct = product;
    }

    public String getOriginalJson() {
        return mProduct.toString();
    }

    public String getSku() {
        return mProduct.optString("productId");
    }

    public String getTitle() {
        return mProduct.optString("name");
    }

    public String getDescription() {
        return mProduct.optString("description");
    }

    public long getPriceAmountMicros() {
        return mProduct.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mProduct.optString("price_currency_code");
    }

    /** The price formatted in its currency, such as $0.99. */
    public String getPrice() {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(getPriceCurrencyCode()));
        return format.format(getPriceAmountMicros() / 1000000.0);
    }
}
