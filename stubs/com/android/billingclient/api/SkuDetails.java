/* Stand-in for Google Play Billing (not served on Maven Central): a plain store on this device. */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    /** This store keeps no price list. */
    public String getPrice() {
        return "";
    }
}
