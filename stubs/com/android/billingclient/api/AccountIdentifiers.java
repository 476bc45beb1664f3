/* Stand-in for Google Play Billing (not served on Maven Central): a plain store on this device. */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String accountId;

    AccountIdentifiers(String accountId) {
        this.accountId = accountId;
    }

    public String getObfuscatedAccountId() {
        return accountId;
    }

    /** The flows of this app set no profile id. */
    public String getObfuscatedProfileId() {
        // Always null here, while Play Billing returns the profile id set on the flow's params.
        return null;
    }
}
