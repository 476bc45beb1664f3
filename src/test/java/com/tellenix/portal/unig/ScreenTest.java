/*
 * Checks the portal's main screen through PhoneTest's phone. Tabs and header buttons load their
 * pages, and an image button is darkened only while pressed. The back key walks the WebView
 * history instead of closing the app. The progress bar shows only once the splash is gone, and a
 * failed load shows the error asset.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class ScreenTest extends PhoneTest {
    @Test
    public void tabsAndHeaderButtonsLoadTheirPages() throws Exception {
        enter();
        // Each pair is a tapped view's id and the page name that domain turns into the expected
        // URL; sc3 and goMypage both expect mypage.
        String[][] pages = {{"sc1", "top"}, {"sc2", "app"}, {"sc3", "mypage"}, {"sc4", "myteam"}, {"sc5", "shop"},
                {"sc6", "bbs"}, {"goMenu", "menu"}, {"goleague", "league"}, {"goMypage", "mypage"}};
        for (String[] page : pages) {
            // Moving to another page first means each check proves that the tap loaded its page,
            // not that the page was already there.
            phone.link(domain("other"));
            phone.tap(page[0]);
            // The id is the message, so a failure names the button whose page was wrong.
            assertEquals(page[0], domain(page[1]), phone.url());
        }
    }

    @Test
    public void touchDarkensImageButtonWhileDown() throws Exception {
        enter();
        phone.touch("sc3", true);
        // A color filter present while down is the darkening; releasing must clear it again.
        assertNotNull(((ImageView) phone.view("sc3")).getColorFilter());
        phone.touch("sc3", false);
        assertNull(((ImageView) phone.view("sc3")).getColorFilter());
    }

    @Test
    public void backKeyGoesBackInHistory() throws Exception {
        enter();
        phone.tap("sc1");
        phone.tap("sc5");
        phone.back();
        // One goBack call and an activity that is not finishing show that the back key walked the
        // history instead of closing the app.
        assertEquals(1, shadowOf(phone.webView()).getGoBackInvocations());
        assertFalse(phone.activity.isFinishing());
    }

    @Test
    public void progressBarShowsWhileLoadingAfterSplash() throws Exception {
        phone.launch();
        phone.progress(30);
        assertEquals(View.GONE, phone.view("progress_bar_wrapper").getVisibility());
        phone.tap("splash_view");
        // The splash goes away in its own time, so the test waits for it instead of asserting at
        // once.
        assertTrue(phone.waitFor(() -> !phone.view("splash_view").isShown()));
        phone.progress(30);
        assertEquals(View.VISIBLE, phone.view("progress_bar_wrapper").getVisibility());
        // A finished load hides the bar again.
        phone.loaded();
        assertEquals(View.GONE, phone.view("progress_bar_wrapper").getVisibility());
    }

    @Test
    public void failedPageShowsErrorAsset() throws Exception {
        enter();
        phone.tap("sc2");
        phone.fail();
        assertEquals("file:///android_asset/error.html", phone.url());
    }
}
