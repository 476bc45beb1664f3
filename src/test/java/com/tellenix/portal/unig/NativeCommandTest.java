/*
 * Runs each nativeif command through a tapped link and checks its effect. runapp takes a package,
 * a minimum version, runmode, event id, an app id and an optional debug flag. If the app is
 * installed and new enough, runapp launches it with the user from the UNISITEUSR cookie; otherwise
 * it opens the vp page. checkApp does the version comparison, and checkAuthCookie reads the user
 * from the cookie. Other commands open decoded URLs, share text, clear the cache, post
 * subscription data, or fill the header from setuserinfo JSON.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class NativeCommandTest extends PhoneTest {
    @Test
    public void runappLaunchesLinkedAppWithUserExtras() throws Exception {
        phone.install("com.example.game", "1.2.0");
        phone.cookie("UNISITEUSR=m77");
        enter();
        // The installed 1.2.0 meets the required 1.1.9, so the app starts, with "real" as its
        // server and the api/ path as its host.
        phone.link("nativeif://runapp?com.example.game&1.1.9&2&ev5&a10&1");
        Intent game = lastStarted();
        assertEquals("com.example.game", game.getComponent().getPackageName());
        assertEquals("m77", game.getStringExtra("unisiteusr"));
        assertEquals("2", game.getStringExtra("runmode"));
        assertEquals("ev5", game.getStringExtra("event_id"));
        assertEquals("1", game.getStringExtra("debug"));
        assertEquals("real", game.getStringExtra("server"));
        assertEquals(domain("api/"), game.getStringExtra("host"));
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void runappWithFiveParametersSendsDebugZero() throws Exception {
        phone.install("com.example.game", "1.2.0");
        phone.cookie("UNISITEUSR=m77");
        enter();
        // With five parts the debug extra is "0"; the empty version part is accepted.
        phone.link("nativeif://runapp?com.example.game&&2&ev5&a10");
        assertEquals("0", lastStarted().getStringExtra("debug"));
    }

    @Test
    public void runappMissingOrOlderAppOpensVpPage() throws Exception {
        phone.install("com.example.game", "1.2.0");
        enter();
        phone.link("nativeif://runapp?com.example.none&1.0&2&ev5&a10");
        // ins=0 means the package is not installed; the runmode and app id go to the vp page as s
        // and aid.
        assertEquals(domain("vp?s=2&aid=a10&ins=0"), phone.url());
        phone.link("nativeif://runapp?com.example.game&1.2.1&2&ev5&a10");
        // Installed 1.2.0 is below the required 1.2.1, so the vp page opens with ins=1 instead of
        // launching the app.
        assertEquals(domain("vp?s=2&aid=a10&ins=1"), phone.url());
    }

    @Test
    public void runappWithoutLoginShowsErrorAndWrongCountFallsThrough() throws Exception {
        phone.install("com.example.game", "1.2.0");
        WebViewActivity activity = enter();
        phone.link("nativeif://runapp?com.example.game&1.0&2&ev5&a10");
        // The app is installed but there is no cookie, so an error dialog appears instead of a
        // launch.
        assertEquals("[起動エラー] 認証が完了していません。 (OK)", dialog());
        // runapp with four parts and installapp with two are not taken as commands; checkURL
        // returns false for both.
        assertFalse(activity.checkURL("nativeif://runapp?com.example.game&1.0&2&ev5"));
        assertFalse(activity.checkURL("nativeif://installapp?a&b"));
    }

    @Test
    public void checkAppComparesVersions() throws Exception {
        phone.install("com.example.game", "1.2.3");
        WebViewActivity activity = enter();
        // checkApp returns 0 when the package is missing, 2 when the installed version is below
        // the required one, and 1 otherwise.
        assertEquals(0, activity.checkApp("com.example.none", "1.0"));
        assertEquals(2, activity.checkApp("com.example.game", "1.2.4"));
        assertEquals(1, activity.checkApp("com.example.game", "1.2.3"));
        assertEquals(1, activity.checkApp("com.example.game", "1.2.2"));
        // An empty required version counts as met.
        assertEquals(1, activity.checkApp("com.example.game", ""));
        // Parts compare one by one from the first, however many digits or parts they have.
        assertEquals(2, activity.checkApp("com.example.game", "1.3"));
        // The second parts are compared as numbers, 2 against 1, so 1.2.3 beats 1.1.30 even though
        // 30 has more digits.
        assertEquals(1, activity.checkApp("com.example.game", "1.1.30"));
        // All shared parts are equal and only the required version has a trailing 0, so the
        // versions count as equal.
        assertEquals(1, activity.checkApp("com.example.game", "1.2.3.0"));
        phone.install("com.example.beta", "1.0-beta");
        // The installed "1.0-beta" counts as below "1.0".
        assertEquals(2, activity.checkApp("com.example.beta", "1.0"));
    }

    @Test
    public void userCookieIsReadAmongOthers() throws Exception {
        WebViewActivity activity = enter();
        phone.cookie("a=1");
        phone.cookie("UNISITEUSR=u9");
        phone.cookie("b=2");
        // The user value is picked out of several cookies by its name.
        assertEquals("u9", activity.checkAuthCookie(domain("")));
        phone.cookie("UNISITEUSR=");
        // A UNISITEUSR cookie that is present but empty gives "".
        assertEquals("", activity.checkAuthCookie(domain("")));
    }

    @Test
    public void installAndUpdateOpenDecodedStoreUrlAndFinish() throws Exception {
        for (String command : new String[] {"installapp", "updateapp"}) {
            enter();
            // The store URL arrives percent-encoded as the first part and is decoded before it is
            // opened; the two trailing parts make up the required count.
            phone.link("nativeif://" + command + "?https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dx.y&a&b");
            assertEquals("https://play.google.com/store/apps/details?id=x.y", lastStarted().getDataString());
            assertTrue(phone.activity.isFinishing());
            phone.activity = null;
        }
    }

    @Test
    public void clearcashClearsCacheAndHistory() throws Exception {
        enter();
        phone.link("nativeif://clearcash");
        assertTrue(shadowOf(phone.webView()).wasClearCacheCalled());
        assertTrue(shadowOf(phone.webView()).wasClearHistoryCalled());
    }

    @Test
    public void jumpurlOpensDecodedUrlInBrowserAndFinishes() throws Exception {
        enter();
        phone.link("nativeif://jumpurl?https%3A%2F%2Fnews.example.org%2Fa%3Fb%3D1");
        Intent browser = lastStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example.org/a?b=1", browser.getDataString());
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void intentsendmsgappSharesDecodedText() throws Exception {
        enter();
        // The text is percent-encoded UTF-8 and must be decoded before it is shared.
        phone.link("nativeif://intentsendmsgapp?%E3%81%93%E3%82%93%E3%81%AB%E3%81%A1%E3%81%AF%20portal");
        Intent share = lastStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("こんにちは portal", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void userInfo(String json) throws Exception {
        // The JSON is URL-encoded so that it fits as the query part of the link.
        phone.link("nativeif://setuserinfo?" + java.net.URLEncoder.encode(json, "UTF-8"));
    }

    private String image(String id) {
        // Gives the resource name of the drawable shown in that view, so tests can compare images
        // by name.
        return phone.drawableName(((android.widget.ImageView) phone.view(id)).getDrawable());
    }

    @Test
    public void setuserinfoShowsUserInHeader() throws Exception {
        enter();
        userInfo("{\"pnm\":\"太郎\",\"tnm\":\"Team A\",\"llv\":9,\"plv\":47,\"mb2\":1,\"mb0\":0}");
        assertEquals("太郎", ((TextView) phone.view("nameText")).getText().toString());
        assertEquals("Team A", ((TextView) phone.view("teamText")).getText().toString());
        // An llv of 9 gives the header_s image; 3 gives header_f and 0 gives header_0.
        assertEquals("header_s", image("header"));
        assertEquals(View.VISIBLE, phone.view("goleague").getVisibility());
        assertEquals(1.0f, phone.view("sc23").getAlpha(), 0);
        assertEquals(0.0f, phone.view("sc21").getAlpha(), 0);
    }

    @Test
    public void pointsShowDigitsAfterTheMark() throws Exception {
        enter();
        // Points are right-aligned in level1..level4 with the "lv" mark just before the digits: 7
        // uses level3 and level4, and level2 is hidden.
        userInfo("{\"plv\":7}");
        assertEquals(0.0f, phone.view("level2").getAlpha(), 0);
        assertEquals("lv", image("level3"));
        assertEquals("seg7", image("level4"));
        userInfo("{\"plv\":47}");
        assertEquals(0.0f, phone.view("level1").getAlpha(), 0);
        assertEquals("lv", image("level2"));
        assertEquals("seg4", image("level3"));
        assertEquals("seg7", image("level4"));
        // Four digits leave no slot for the mark before them, so 5038 is shown as the mark and
        // 999.
        userInfo("{\"plv\":5038}");
        assertEquals("lv", image("level1"));
        assertEquals("seg9", image("level2"));
        assertEquals("seg9", image("level3"));
        assertEquals("seg9", image("level4"));
    }

    @Test
    public void levelZeroHidesUserParts() throws Exception {
        enter();
        userInfo("{\"llv\":3}");
        assertEquals("header_f", image("header"));
        userInfo("{\"llv\":0}");
        assertEquals("header_0", image("header"));
        for (String id : new String[] {"goleague", "goMypage", "nameText", "teamText", "level1", "level2", "level3", "level4"}) {
            assertEquals(id, View.GONE, phone.view(id).getVisibility());
        }
    }

    @Test
    public void recivesubscriptiondataPostsWithMreg() throws Exception {
        enter();
        phone.link("nativeif://recivesubscriptiondata?1");
        // The value after ? becomes mreg; pd, sig and rid are sent empty.
        assertEquals(domain("google/check") + " md=sin&pd=&sig=&rid=&mreg=1&unihappver=2.0.9", lastPost());
    }
}
