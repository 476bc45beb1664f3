package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;

import java.net.URLEncoder;

public class BillingTest extends PhoneTest {
    private static final String ITEM = "com.tellenix.portal.inapp_001";
    private static final String SUBSCRIPTION = "com.tellenix.portal.subscription";

    /**
     * Reads the result straight after the query, so it depends on the listener running before
     * queryPurchasesAsync returns; a one-element array lets the lambda write the answer out.
     */
    private boolean storeHolds(String type) throws InterruptedException {
        boolean[] holds = new boolean[1];
        BillingClient.newBuilder(phone.app).build().queryPurchasesAsync(type, (result, purchases) -> holds[0] = !purchases.isEmpty());
        return holds[0];
    }

    @Test
    public void paidItemIsCreditedConsumedAndLogged() throws Exception {
        phone.cookie("UNISITEUSR=m1");
        enter();
        BillingClient.payNextFlow();
        phone.link("nativeif://inappbilling?" + ITEM);
        assertTrue(phone.waitFor(() -> phone.toast() != null));
        assertEquals("ユニ購入処理が正しく完了しました", phone.toast());
        assertTrue(logs("AppsFlyer").contains("logEvent af_purchase {af_content_type=inapp_001, af_currency=JPY, af_revenue=100}"));
        // A consumed item leaves nothing of type INAPP in the store.
        assertTrue(!storeHolds(BillingClient.ProductType.INAPP));
    }

    @Test
    public void itemWithoutLoginAsksToLogIn() throws Exception {
        enter();
        BillingClient.payNextFlow();
        phone.link("nativeif://inappbilling?" + ITEM);
        // Without the UNISITEUSR cookie the purchase stops at a member check, and confirming that
        // dialog loads the top page.
        assertTrue(dialog().startsWith("[会員認証エラー]"));
        phone.press("positive");
        assertEquals(domain("top"), phone.url());
        assertTrue(!storeHolds(BillingClient.ProductType.INAPP));
    }

    @Test
    public void cancelledFlowBuysNothing() throws Exception {
        phone.cookie("UNISITEUSR=m1");
        enter();
        phone.link("nativeif://inappbilling?" + ITEM);
        // payNextFlow is not called, so the flow ends unpaid; the pause gives a toast time to
        // appear, and its absence is what this test checks.
        phone.waitMs(200);
        assertEquals(null, phone.toast());
        assertTrue(!storeHolds(BillingClient.ProductType.INAPP));
    }

    @Test
    public void paidSubscriptionIsPostedAcknowledgedAndLoggedAfterPageLoads() throws Exception {
        phone.cookie("UNISITEUSR=m1");
        enter();
        BillingClient.payNextFlow();
        phone.link("nativeif://inappbilling?" + SUBSCRIPTION);
        assertTrue(phone.waitFor(() -> lastPost() != null && lastPost().contains("md=sin")));
        // pd carries the purchase JSON URL-encoded, so it starts with %7B, the encoded "{".
        assertTrue(lastPost().startsWith(domain("google/check") + " md=sin&pd=%7B"));
        String uid = phone.app.getSharedPreferences("unigdata", Context.MODE_PRIVATE).getString("uid", "");
        // The purchase's account id must equal the uid that the app keeps in the "unigdata"
        // preferences.
        assertTrue(lastPost().contains(URLEncoder.encode("\"obfuscatedAccountId\":\"" + uid + "\"", "UTF-8")));
        // A subscription is acknowledged, not consumed, so the store still holds it.
        assertTrue(storeHolds(BillingClient.ProductType.SUBS));
        // The trial event is logged only after a page load, which is why the event is awaited
        // after loaded() and not after the post.
        phone.loaded();
        assertTrue(phone.waitFor(() -> logs("AppsFlyer").contains(
                "logEvent af_start_trial {af_content_type=subscription, af_currency=JPY, af_price=1000}")));
        BillingClient.payNextFlow();
        phone.link("nativeif://inappbilling?" + SUBSCRIPTION);
        // Three posts in all: the md=cclr post sent at launch, the first md=sin and this second
        // md=sin.
        assertTrue(phone.waitFor(() -> posts().size() == 3));
        phone.loaded();
        assertTrue(phone.waitFor(() -> logs("AppsFlyer").toString().contains("logEvent af_complete_registration")));
    }

    @Test
    public void subscriptionWithoutMemberShowsServerError() throws Exception {
        enter();
        phone.link("nativeif://inappbilling?" + SUBSCRIPTION);
        assertTrue(phone.waitFor(() -> phone.dialog() != null));
        assertTrue(dialog().startsWith("[アプリ内課金エラー] エラーコード:E101"));
    }

    @Test
    public void resumeConsumesPendingItemOnOlderStore() throws Exception {
        // Turning off product details support sends billing down the older store path.
        BillingClient.setProductDetailsSupported(false);
        enter();
        BillingClient.pay("com.tellenix.portal", "com.tellenix.portal.inapp_002", BillingClient.ProductType.INAPP);
        // The purchase was placed outside any flow, so only the resume check can find it and
        // consume it.
        phone.controller.pause().resume();
        assertTrue(phone.waitFor(() -> phone.toast() != null));
        assertTrue(logs("AppsFlyer").contains("logEvent af_purchase {af_content_type=inapp_002, af_currency=JPY, af_revenue=300}"));
        assertTrue(!storeHolds(BillingClient.ProductType.INAPP));
    }

    @Test
    public void refusedCreditShowsServerErrorAndKeepsPurchase() throws Exception {
        BillingClient.setProductDetailsSupported(false);
        enter();
        Purchase purchase = BillingClient.pay("com.tellenix.portal", "com.tellenix.portal.inapp_003", BillingClient.ProductType.INAPP);
        // Posts md=ppay for this purchase directly on the test thread, so that the server refuses
        // to credit it a second time when the resume check posts it.
        new AsyncPost(new AsyncCallbackAdapter()).doInBackground(domain("google/check"), "",
                "md=ppay&pd=" + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8") + "&sig=s&rid=" + purchase.getOrderId());
        phone.controller.pause().resume();
        assertTrue(phone.waitFor(() -> phone.dialog() != null));
        assertTrue(dialog().contains("エラーコード:E203"));
        // After a refusal the item is not consumed and remains in the store.
        assertTrue(storeHolds(BillingClient.ProductType.INAPP));
    }
}
