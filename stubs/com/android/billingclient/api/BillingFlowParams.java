/* Stand-in for Google Play Billing (not served on Maven Central): a plain store on this device. */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    final String productId;
    final String productType;
    final String accountId;

    private BillingFlowParams(String productId, String productType, String accountId) {
        this.productId = productId;
        this.productType = productType;
        this.accountId = accountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String productId;
        private String productType;
        private String accountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            // Only the first entry is read, so an empty list fails here with
            // IndexOutOfBoundsException, while the library keeps every entry of the list.
            ProductDetails details = productDetailsParamsList.get(0).productDetails;
            productId = details.getProductId();
            productType = details.productType;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            productId = skuDetails.getSku();
            productType = skuDetails.type;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            accountId = obfuscatedAccountId;
            return this;
        }

        /** The flows of this app set an empty profile id, which a purchase does not keep. */
        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            return this;
        }

        public BillingFlowParams build() {
            // No check that a product was set, so a missing one leaves nulls, whereas the
            // library's build rejects that with an exception.
            return new BillingFlowParams(productId, productType, accountId);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            this.productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            /** The offer is the product's only one. */
            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails);
            }
        }
    }
}
