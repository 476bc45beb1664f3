/*
 * Follows app start-up: attribution start, the splash screen and version text, and the launch
 * post. It also checks how a held subscription and a login change that post. A missing network or
 * a Play services problem must show its dialog, and the unrecoverable cases finish the activity
 * when the dialog is confirmed.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.Test;

public class LaunchTest extends PhoneTest {
    @Test
    public void launchStartsAttributionShowsSplashAndPostsNoSubscriptionWhenItEnds() throws Exception {
        phone.launch();
        assertTrue(logs("AppsFlyer").contains("start af-app-key"));
        assertEquals(View.VISIBLE, phone.view("splash_view").getVisibility());
        // The text shows the version name and, in brackets, the version code.
        assertEquals("Ver:2.0.9(20210705001)", ((TextView) phone.view("verText")).getText().toString());
        // The splash hides once the launch post has been sent, so its visibility is checked only
        // after waiting for that post.
        assertTrue(phone.waitFor(() -> lastPost() != null));
        assertEquals(View.GONE, phone.view("splash_view").getVisibility());
        // With no subscription held, launch posts md=cclr together with the app version.
        assertEquals(domain("google/check") + " md=cclr&unihappver=2.0.9", lastPost());
    }

    @Test
    public void heldSubscriptionIsPostedWithoutLogin() throws Exception {
        BillingClient.pay("com.tellenix.portal", "com.tellenix.portal.subscription", BillingClient.ProductType.SUBS);
        enter();
        assertTrue(lastPost().startsWith(domain("google/check") + " md=sin&pd=%7B"));
        // Without a login the held subscription is posted with mreg=0.
        assertTrue(lastPost().endsWith("&mreg=0&unihappver=2.0.9"));
    }

    @Test
    public void heldSubscriptionAndLoginOpenThePageTheIntentAsksFor() throws Exception {
        BillingClient.pay("com.tellenix.portal", "com.tellenix.portal.subscription", BillingClient.ProductType.SUBS);
        phone.cookie("UNISITEUSR=m1");
        // The cnrcd extra on the launch intent chooses the first page; with a login and a held
        // subscription, no post is sent at all.
        android.content.Intent intent = phone.app.getPackageManager().getLaunchIntentForPackage("com.tellenix.portal");
        intent.putExtra("cnrcd", "shop");
        phone.launch(intent);
        phone.tap("splash_view");
        assertTrue(phone.waitFor(() -> domain("shop").equals(phone.url())));
        assertTrue(posts().isEmpty());
    }

    @Test
    public void noNetworkShowsDialogThenFinishes() throws Exception {
        phone.noNetwork();
        phone.launch();
        assertTrue(dialog().startsWith("[ネットワークエラー]"));
        phone.press("positive");
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void recoverablePlayServicesErrorShowsItsDialog() throws Exception {
        GooglePlayServicesUtil.setStatus(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        phone.launch();
        // A recoverable status shows the Play services dialog asking for an update, not the app's
        // own service error dialog.
        assertTrue(dialog().contains("更新してください"));
    }

    @Test
    public void unrecoverablePlayServicesErrorShowsServiceErrorThenFinishes() throws Exception {
        GooglePlayServicesUtil.setStatus(ConnectionResult.SERVICE_INVALID);
        phone.launch();
        assertTrue(dialog().startsWith("[サービスエラー]"));
        phone.press("positive");
        assertTrue(phone.activity.isFinishing());
    }
}
