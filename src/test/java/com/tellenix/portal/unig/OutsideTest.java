/*
 * Covers the ways the portal is opened from outside. A cnrcd extra picks the page to show, and
 * auth launches a named app once the user logs in, but only if that app shares the portal's
 * signature. A tapped push opens the portal with pushRun set and reports the open.
 * NotificationIntentActivity forwards every extra to WebViewActivity as a string, adds pushRun=1
 * and finishes.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class OutsideTest extends PhoneTest {
    @Test
    public void openedWithCnrcdShowsMatchingPage() throws Exception {
        enter();
        // Each pair is a cnrcd value and the path it must open. vp and start_appli take app_id as
        // aid, siteview opens the view extra, and an unknown value opens top.
        String[][] pages = {{"site", "top"}, {"my_page", "mypage"}, {"vp", "vp?aid=a3&s=2"}, {"start_appli", "start?aid=a3"},
                {"end_appli", "end"}, {"event_appli", "event"}, {"shop", "shop"}, {"other", "top"},
                {"siteview", "news/1"}};
        for (String[] page : pages) {
            phone.open(Map.of("cnrcd", page[0], "app_id", "a3", "view", "news/1"));
            assertEquals(page[0], domain(page[1]), phone.url());
        }
    }

    @Test
    public void authLaunchesNamedAppAfterLoginAndFinishes() throws Exception {
        phone.install("com.example.game", "1.0");
        enter();
        // auth first shows the login page and waits; the app launches only after a page load that
        // finds the user cookie.
        phone.open(Map.of("cnrcd", "auth", "pack_name", "com.example.game"));
        assertEquals(domain("auth"), phone.url());
        phone.cookie("UNISITEUSR=m5");
        phone.loaded();
        Intent game = lastStarted();
        assertEquals("com.example.game", game.getComponent().getPackageName());
        assertEquals("m5", game.getStringExtra("unisiteusr"));
        assertEquals(domain("api/"), game.getStringExtra("host"));
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void authGivesNoCookieToAppSignedByAnotherKey() throws Exception {
        phone.install("com.example.other", "1.0");
        // The installed package gets a signature that differs from the portal's, so auth must not
        // pass it the user.
        shadowOf(phone.app.getPackageManager()).getInternalMutablePackageInfo("com.example.other").signatures =
                new Signature[] {new Signature("4f54484552")};
        enter();
        phone.open(Map.of("cnrcd", "auth", "pack_name", "com.example.other"));
        phone.cookie("UNISITEUSR=m5");
        phone.loaded();
        assertNull(lastStarted());
        assertEquals(domain("auth"), phone.url());
        assertFalse(phone.activity.isFinishing());
    }

    @Test
    public void tappedPushOpensPortalWhichReportsIt() throws Exception {
        phone.push(Map.of("com.nifcloud.mbaas.PushId", "p42"));
        assertTrue(phone.activity instanceof WebViewActivity);
        assertEquals("1", phone.activity.getIntent().getStringExtra("pushRun"));
        // The push id is reported together with pushRun=1.
        assertTrue(logs("NCMB").contains("trackAppOpened {com.nifcloud.mbaas.PushId=p42, pushRun=1}"));
    }

    @Test
    public void notificationForwardsEveryExtraAsString() throws Exception {
        // An int and a boolean extra must reach WebViewActivity as the strings "5" and "true".
        Intent push = new Intent(phone.app, NotificationIntentActivity.class).putExtra("count", 5).putExtra("flag", true);
        NotificationIntentActivity notification = Robolectric.buildActivity(NotificationIntentActivity.class, push).setup().get();
        Intent forwarded = shadowOf(notification).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("5", forwarded.getStringExtra("count"));
        assertEquals("true", forwarded.getStringExtra("flag"));
        assertEquals("1", forwarded.getStringExtra("pushRun"));
        assertTrue(notification.isFinishing());
    }

    @Test
    public void notificationWithoutExtrasOrWithNullValueStillOpensPortal() throws Exception {
        NotificationIntentActivity bare = Robolectric.buildActivity(NotificationIntentActivity.class,
                new Intent(phone.app, NotificationIntentActivity.class)).setup().get();
        assertEquals("1", shadowOf(bare).getNextStartedActivity().getStringExtra("pushRun"));
        // An extra with a null value is forwarded as a key that holds null, not dropped.
        Intent push = new Intent(phone.app, NotificationIntentActivity.class).putExtra("none", (String) null);
        Intent forwarded = shadowOf(Robolectric.buildActivity(NotificationIntentActivity.class, push).setup().get()).getNextStartedActivity();
        assertTrue(forwarded.hasExtra("none"));
        assertNull(forwarded.getStringExtra("none"));
    }
}
