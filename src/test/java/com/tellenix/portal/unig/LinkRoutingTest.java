/*
 * Checks where a link tapped in the WebView goes. Links on the content domain or a whitelisted
 * host stay in the WebView. Links to other hosts open the browser and keep the activity.
 * Blacklisted, mailto and store links go to another app and finish the activity. nativeif links
 * are run as commands and never loaded.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class LinkRoutingTest extends PhoneTest {
    @Test
    public void contentDomainAndWhiteListStayInWebView() throws Exception {
        enter();
        phone.link(domain("news"));
        assertEquals(domain("news"), phone.url());
        // This host is not the content domain, yet it stays in the WebView, so it must be on the
        // whitelist.
        phone.link("https://help.example.com/faq");
        assertEquals("https://help.example.com/faq", phone.url());
        assertNull(lastStarted());
    }

    @Test
    public void otherHostOpensBrowserAndStays() throws Exception {
        enter();
        phone.link("https://elsewhere.example.org/x");
        Intent browser = lastStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.example.org/x", browser.getDataString());
        assertFalse(phone.activity.isFinishing());
    }

    @Test
    public void blackListMailAndStoreLinksGoToAnotherAppAndFinish() throws Exception {
        // Each pair is a link and the intent action it must produce.
        String[][] links = {{domain("external"), Intent.ACTION_VIEW}, {"mailto:help@example.com", Intent.ACTION_SENDTO},
                {"https://play.google.com/store/apps/details?id=x.y", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            enter();
            phone.link(link[0]);
            Intent intent = lastStarted();
            assertEquals(link[1], intent.getAction());
            assertEquals(link[0], intent.getDataString());
            assertTrue(phone.activity.isFinishing());
            // The finished activity is dropped so that the next round's enter() works with a new
            // one.
            phone.activity = null;
        }
    }

    @Test
    public void nativeCommandIsHandledNotLoaded() throws Exception {
        WebViewActivity activity = enter();
        phone.tap("sc1");
        // checkURL returns true only for a native command it handles; unknown commands and
        // ordinary URLs return false and are left to the WebView.
        assertTrue(activity.checkURL("nativeif://clearcash"));
        assertFalse(activity.checkURL("nativeif://unknown?x"));
        assertFalse(activity.checkURL(domain("top")));
        phone.link("nativeif://clearcash");
        // Running clearcash leaves the WebView on the top page.
        assertEquals(domain("top"), phone.url());
    }
}
