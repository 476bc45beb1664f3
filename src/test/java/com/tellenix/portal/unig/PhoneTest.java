/*
 * Base for every test here: it creates a new Phone before each test and closes it after. The
 * helpers read what the app produced: the WebView's posts, log lines by tag, the open dialog's
 * text, and the last activity started. enter() brings the app to the portal page with the splash
 * gone, so most tests call it before acting.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tellenix.portal.start.Phone;
import com.tellenix.portal.start.RecordingWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Each test gets a phone with the portal server stand-in running; helpers read what it shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
    protected Phone phone;

    @Before
    public void startPhone() throws Exception {
        phone = new Phone();
    }

    @After
    public void stopPhone() throws Exception {
        phone.close();
    }

    /** Launches the app and taps the splash away, as a user does. */
    protected WebViewActivity enter() throws Exception {
        phone.launch();
        phone.tap("splash_view");
        // Returns only after the splash has hidden, so the caller acts on the portal page.
        assertTrue(phone.waitFor(() -> !phone.view("splash_view").isShown()));
        return (WebViewActivity) phone.activity;
    }

    protected List<String> posts() {
        // The list comes from the static field on RecordingWebView.
        return RecordingWebView.posts;
    }

    protected String lastPost() {
        // null when nothing has been posted, which lets tests wait for the first post.
        return posts().isEmpty() ? null : posts().get(posts().size() - 1);
    }

    protected List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected String dialog() {
        // null when no dialog is showing; otherwise its text as Phone.dialogText renders it.
        return phone.dialog() == null ? null : Phone.dialogText(phone.dialog());
    }

    /** The last activity that the app started, the permission request aside. */
    protected Intent lastStarted() {
        // Idles first so that activities started by pending work are recorded.
        phone.idle();
        // Scans from the newest entry back and skips permission request intents, so a launch that
        // asks for permissions does not hide a real start.
        for (int i = phone.started.size() - 1; i >= 0; i--) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(phone.started.get(i).getAction())) {
                return phone.started.get(i);
            }
        }
        return null;
    }

    protected String domain(String path) {
        // Every page and post URL the tests compare is built on this fixed port.
        return "http://localhost:18089/" + path;
    }
}
