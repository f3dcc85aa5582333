/*
 * Stand-in for the Google Play billing service, which these machines can't reach. Not the real
 * Play Billing Library.
 */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    /** The product to buy; a flow buys one product. */
    SkuDetails mSkuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            // Only the first entry of the list is kept, and an empty list throws here; the library
            // keeps the whole list.
            mParams.mSkuDetails = productDetailsParamsList.get(0).mProductDetails.mSkuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }

    public static class ProductDetailsParams {
        ProductDetails mProductDetails;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final ProductDetailsParams mParams = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                mParams.mProductDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return mParams;
            }
        }
    }
}
