/* Stand-in for Google Play Billing (not served on Maven Central): a plain store on this device. */
package com.android.billingclient.api;

/**
 * Lacks the library's debug message and builder.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
