/*
 * Stand-in for the Google Play billing service, which these machines can't reach. Not the real
 * Play Billing Library.
 */
package com.android.billingclient.api;

/**
 * The same catalog product as {@link SkuDetails}, through the newer API.
 */
public class ProductDetails {
    final SkuDetails mSkuDetails;

    ProductDetails(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    public String getProductId() {
        return mSkuDetails.getSku();
    }

    public String getName() {
        return mSkuDetails.getTitle();
    }

    public String getDescription() {
        return mSkuDetails.getDescription();
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return mSkuDetails.getPrice();
        }

        public String getPriceCurrencyCode() {
            return mSkuDetails.getPriceCurrencyCode();
        }

        public long getPriceAmountMicros() {
            return mSkuDetails.getPriceAmountMicros();
        }
    }
}
