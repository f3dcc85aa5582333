/*
 * Stand-in for the Google Play billing service, which these machines can't reach. Not the real
 * Play Billing Library.
 */
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> mProducts;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryProductDetailsParams mParams = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> products) {
            mParams.mProducts = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return mParams;
        }
    }

    public static class Product {
        String mProductId;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private final Product mProduct = new Product();

            public Builder setProductType(String productType) {
                // The catalog holds in-app products only.
                return this;
            }

            public Builder setProductId(String productId) {
                mProduct.mProductId = productId;
                return this;
            }

            /**
             * Builds with no checks, whereas the library's build throws when the product ID or
             * type was not set.
             */
            public Product build() {
                return mProduct;
            }
        }
    }
}
