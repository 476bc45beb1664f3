/*
 * Records every postUrl in the static posts list as the URL, a space and the UTF-8 body, then
 * loads that URL. loadUrl also pushes each URL onto ShadowWebView's history. Phone empties posts
 * when a session starts, and screen prints the new entries.
 */
package com.tellenix.portal.start;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The host's WebView: Robolectric's records loadUrl; this one also records postUrl, whose URL
 * then becomes the page, as a real WebView's form post does, and keeps each page in the history
 * that the back key walks. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /** Each post as "URL body", in order. */
    public static final List<String> posts = new ArrayList<>();

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        pushEntryToHistory(url);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        posts.add(url + " " + new String(postData, StandardCharsets.UTF_8));
        // The post goes through loadUrl, so it also enters the history.
        loadUrl(url);
    }
}
