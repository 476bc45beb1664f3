/*
 * Checks the version check that runs at launch against the portal server. A minimum version the
 * app meets shows no dialog, and a higher one shows an update dialog whose positive button opens
 * the store page and finishes the activity. A notice is shown with its lines, and an unreadable
 * answer or no server gives a check error dialog.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionCheckTest extends PhoneTest {
    @Test
    public void currentVersionGoesOn() throws Exception {
        phone.server.setMinVersion("2.0.9");
        phone.launch();
        assertNull(dialog());
    }

    @Test
    public void olderVersionShowsUpdateDialogThatOpensStore() throws Exception {
        // Since 2.0.9 passes and 2.0.10 does not, the versions must be compared part by part as
        // numbers; as strings, "2.0.10" sorts before "2.0.9" and would pass too.
        phone.server.setMinVersion("2.0.10");
        phone.launch();
        assertTrue(dialog().startsWith("[バージョンアップ]"));
        phone.press("positive");
        Intent store = lastStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.tellenix.portal", store.getDataString());
        // The update dialog also ends the app, so the old version cannot go on after the store
        // opens.
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void noticeShowsItsLines() throws Exception {
        phone.server.setNotice("メンテナンス中です\n12時まで");
        phone.launch();
        // The notice's newline is expected written as a backslash and n, the one-line form of the
        // dialog text.
        assertTrue(dialog().startsWith("[お知らせ] メンテナンス中です\\n12時まで"));
    }

    @Test
    public void unknownAnswerShowsCheckFailureDialog() throws Exception {
        phone.server.stop();
        // This server stands in on localhost:18089 once the portal server has stopped, answering
        // every path with status 200 and the body 9, which the app must reject.
        HttpServer odd = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
        odd.createContext("/", exchange -> {
            byte[] body = "9".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        odd.start();
        try {
            phone.launch();
            assertTrue(dialog().startsWith("[バージョンチェックエラー] バージョンを確認できませんでした"));
        } finally {
            // It is stopped in finally, so the port is free for the next test even when the
            // assertion fails.
            odd.stop(0);
        }
    }

    @Test
    public void noServerShowsCheckErrorThenFinishes() throws Exception {
        // With no server, the request cannot complete, which gives a different message than an
        // unreadable answer.
        phone.server.stop();
        phone.launch();
        assertTrue(dialog().startsWith("[バージョンチェックエラー] バージョンチェックが正しく完了しませんでした"));
        phone.press("positive");
        assertTrue(phone.activity.isFinishing());
    }
}
