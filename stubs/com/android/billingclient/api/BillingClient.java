/* Stand-in for Google Play Billing (not served on Maven Central): a plain store on this device.
 * Setup answers OK; subscriptions and product details are supported; product and SKU
 * queries answer one detail for each product asked for, of the type asked for; purchase queries
 * answer the purchases that the store holds, none at first. A billing flow pays nothing (the user
 * cancels) unless a test's own call to payNextFlow has set one purchase to be made. Every answer
 * comes at once, on the calling thread. A test may also make this store an older one, without the
 * product details feature, so that the app takes its SkuDetails calls. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "Billing";

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = ProductType.INAPP;
        public static final String SUBS = ProductType.SUBS;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
        public static final String PRODUCT_DETAILS = "fff";
    }

    private static final List<Purchase> held = new ArrayList<>();
    private static boolean payNext;
    private static boolean productDetails = true;

    private final String packageName;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    /** A test's own call: the next billing flow pays for what it shows. */
    public static synchronized void payNextFlow() {
        payNext = true;
    }

    /** A test's own call: the store holds a bought purchase, as if paid in an earlier run. */
    public static synchronized Purchase pay(String packageName, String productId, String productType) {
        Purchase purchase = new Purchase(packageName, productId, productType, null);
        held.add(purchase);
        return purchase;
    }

    /** A test's own call: whether this store has the product details feature. */
    public static synchronized void setProductDetailsSupported(boolean supported) {
        productDetails = supported;
    }

    /** The store is emptied between tests. */
    public static synchronized void reset() {
        held.clear();
        payNext = false;
        productDetails = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks; Play Billing's build throws IllegalArgumentException when no
         * listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /**
     * Does nothing here, so calls still answer afterwards; in Play Billing the client is
     * disconnected and later calls report SERVICE_DISCONNECTED.
     */
    public void endConnection() {
    }

    public BillingResult isFeatureSupported(String feature) {
        boolean supported;
        synchronized (BillingClient.class) {
            supported = FeatureType.SUBSCRIPTIONS.equals(feature) || (productDetails && FeatureType.PRODUCT_DETAILS.equals(feature));
        }
        return new BillingResult(supported ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.productType, responseListener);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : held) {
                if (purchase.productType.equals(productType)) {
                    purchases.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (payNext) {
                payNext = false;
                purchase = new Purchase(packageName, params.productId, params.productType, params.accountId);
                held.add(purchase);
            }
        }
        if (purchase == null) {
            Log.i(TAG, "flow " + params.productId + ": canceled");
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        } else {
            Log.i(TAG, "flow " + params.productId + ": paid, order " + purchase.getOrderId());
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken, false);
        if (purchase != null) {
            purchase.acknowledge();
        }
        Log.i(TAG, "acknowledge " + params.purchaseToken + ": " + (purchase != null ? "OK" : "not owned"));
        responseListener.onAcknowledgePurchaseResponse(result(purchase));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken, true);
        Log.i(TAG, "consume " + params.purchaseToken + ": " + (purchase != null ? "OK" : "not owned"));
        responseListener.onConsumeResponse(result(purchase), params.purchaseToken);
    }

    private static BillingResult result(Purchase purchase) {
        return new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    private static synchronized Purchase find(String purchaseToken, boolean remove) {
        for (Purchase purchase : held) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                if (remove) {
                    held.remove(purchase);
                }
                return purchase;
            }
        }
        return null;
    }
}
