/* Stand-in for Google Play Billing (not served on Maven Central): a plain store on this device. */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private static int orders;

    private final String packageName;
    private final String productId;
    final String productType;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String accountId;
    private boolean acknowledged;

    Purchase(String packageName, String productId, String productType, String accountId) {
        synchronized (Purchase.class) {
            orders++;
            this.orderId = "GPA." + System.currentTimeMillis() + "-" + orders;
        }
        this.productId = productId;
        this.productType = productType;
        this.accountId = accountId;
        this.purchaseToken = UUID.randomUUID().toString();
        this.purchaseTime = System.currentTimeMillis();
        this.packageName = packageName;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public List<String> getSkus() {
        return getProducts();
    }

    public String getOriginalJson() {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0)
                    .put("purchaseToken", purchaseToken)
                    .put("acknowledged", acknowledged);
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** No store key signs here: the signature is the JSON's SHA-256 digest, in Base64. */
    public String getSignature() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(getOriginalJson().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        // Always PURCHASED, so pending purchases never occur here, while the library answers
        // PENDING when the JSON's purchaseState is 4.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Flips the flag on this same object, so its JSON and signature change afterwards, whereas a
     * library Purchase never changes once made.
     */
    void acknowledge() {
        acknowledged = true;
    }

    /** Null when the flow gave no account id. */
    public AccountIdentifiers getAccountIdentifiers() {
        return accountId == null ? null : new AccountIdentifiers(accountId);
    }

    public String getDeveloperPayload() {
        return "";
    }
}
