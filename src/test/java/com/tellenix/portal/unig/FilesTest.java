/*
 * Checks file downloads, storage errors and the page's image picker. A test serves a file from a
 * temporary folder through the local server, calls phone.download as the WebView would, and
 * confirms the download dialog. It then reads the saved file in the public Downloads directory and
 * the VIEW intent that opens it. Error cases must show a download error dialog, exactly once, and
 * open nothing.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.tellenix.portal.start.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FilesTest extends PhoneTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Downloads are saved here and checked here, so both sides use the same public directory.
     */
    private File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Writes the file into the temporary folder and points the server at it; the file is then
     * reachable as files/<name>.
     */
    private void serve(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        phone.server.setFiles(folder.getRoot());
    }

    /**
     * No download starts until this confirmation dialog is accepted, so every test that expects a
     * file calls this first.
     */
    private void confirm() throws Exception {
        assertTrue(dialog().startsWith("[コンテンツダウンロード]"));
        phone.press("positive");
    }

    @Test
    public void downloadNamedByContentDispositionIsSavedAndOpened() throws Exception {
        serve("guide.pdf", "guide text");
        enter();
        // The Content-Disposition filename takes precedence over the URL: guide.pdf is served, but
        // the file is saved as manual.pdf.
        phone.download(domain("files/guide.pdf"), "application/pdf", "attachment; filename=\"manual.pdf\"");
        confirm();
        assertTrue(phone.waitFor(() -> lastStarted() != null));
        assertEquals("guide text", new String(Files.readAllBytes(new File(downloads(), "manual.pdf").toPath()), StandardCharsets.UTF_8));
        Intent open = lastStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is opened through the app's content provider URI under download/, not through a
        // file path.
        assertEquals("content://com.tellenix.portal.provider/download/manual.pdf", open.getDataString());
        assertEquals("application/pdf", open.getType());
    }

    @Test
    public void downloadWithoutContentDispositionTakesNameFromUrl() throws Exception {
        serve("notes.txt", "notes");
        enter();
        // With a null Content-Disposition the name comes from the last URL segment, here
        // notes.txt.
        phone.download(domain("files/notes.txt"), "text/plain", null);
        confirm();
        assertTrue(phone.waitFor(() -> lastStarted() != null));
        assertTrue(new File(downloads(), "notes.txt").isFile());
    }

    @Test
    public void nameEscapingDownloadsIsRefused() throws Exception {
        serve("notes.txt", "notes");
        enter();
        // "../escaped.txt" would resolve to the parent of Downloads; the download must be refused
        // there and nothing written.
        phone.download(domain("files/notes.txt"), "text/plain", "attachment; filename=\"../escaped.txt\"");
        confirm();
        assertTrue(phone.waitFor(() -> dialog() != null && dialog().startsWith("[ダウンロードエラー]")));
        assertFalse(new File(downloads().getParentFile(), "escaped.txt").exists());
    }

    @Test
    public void failedDownloadShowsErrorDialog() throws Exception {
        enter();
        // The server has no such file, and an empty Content-Disposition is passed to check that it
        // is handled like a missing one.
        phone.download(domain("files/missing.bin"), "application/octet-stream", "");
        confirm();
        assertTrue(phone.waitFor(() -> dialog() != null && dialog().startsWith("[ダウンロードエラー] ダウンロードに失敗しました")));
    }

    @Test
    public void downloadCutOffPartwayShowsOneErrorAndOpensNothing() throws Exception {
        // Port 0 lets the system choose a free port; the thread below plays a server that stops
        // partway through the body.
        try (ServerSocket cutting = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = cutting.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads request lines until the blank line that ends the headers, before
                    // answering.
                    while (!request.readLine().isEmpty()) {
                    }
                    // The first chunk of a body of unknown length, then the connection drops.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                }
            }).start();
            enter();
            phone.download("http://localhost:" + cutting.getLocalPort() + "/cut.txt", "text/plain", null);
            confirm();
            assertTrue(phone.waitFor(() -> dialog() != null && dialog().startsWith("[ダウンロードエラー]")));
            // Waits a little longer so that a second error dialog, if one were shown, would be
            // counted below.
            phone.waitMs(300);
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> Phone.dialogText(d).startsWith("[ダウンロードエラー]")).count());
            assertNull(lastStarted());
        }
    }

    @Test
    public void unmountedStorageShowsSdCardDialog() throws Exception {
        enter();
        // Storage is marked removed only after enter(), so launch is unaffected and the error
        // appears before any confirmation dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        phone.download(domain("files/notes.txt"), "text/plain", null);
        assertTrue(dialog().startsWith("[ダウンロードエラー] SDカードが存在しない"));
    }

    @Test
    public void fileInputGetsPickedImageOrNothing() throws Exception {
        enter();
        phone.choose();
        Intent gallery = lastStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        phone.picked("content://media/external/images/media/7");
        // A picked image reaches the page as a bracketed list of URIs, and a cancelled pick as the
        // text "null".
        assertEquals("[content://media/external/images/media/7]", phone.pickedForPage);
        phone.choose();
        phone.picked(null);
        assertEquals("null", phone.pickedForPage);
    }
}
