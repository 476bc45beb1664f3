/*
 * Runs AsyncGet and AsyncPost against the local server and checks what each one passes to its
 * callback. Each test starts a task, polls the adapter's field through phone.waitFor until a value
 * arrives, and then compares it. When the server is stopped, the callback must still fire, with an
 * empty string rather than null.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AsyncTest extends PhoneTest {
    @Test
    public void getHandsOnFirstLine() throws Exception {
        phone.server.setNotice("line two");
        AsyncCallbackAdapter callback = new AsyncCallbackAdapter();
        new AsyncGet(callback).execute(domain("home/vp?ver=2.0.9"));
        // waitFor returns false when its time runs out, so a callback that never fires fails the
        // assertion here instead of causing a null dereference below.
        assertTrue(phone.waitFor(() -> callback.response != null));
        assertEquals("3", callback.response);
    }

    @Test
    public void postSendsBodyAndHandsOnAnswer() throws Exception {
        AsyncCallbackAdapter callback = new AsyncCallbackAdapter();
        // The arguments are the URL, a cookie string and a form body, in that order; the answer
        // must begin as a JSON object whose st is "1".
        new AsyncPost(callback).execute(domain("google/check"), "UNISITEUSR=m1", "md=uid&uid=&mid=m1");
        assertTrue(phone.waitFor(() -> callback.response != null));
        assertTrue(callback.response.startsWith("{\"st\":\"1\",\"data\":\""));
    }

    @Test
    public void bothAnswerEmptyWhenServerIsDown() throws Exception {
        // Stopping the server before either task starts means both requests fail; the waitFor
        // below relies on the failure still reaching onPostExecute as "".
        phone.server.stop();
        AsyncCallbackAdapter get = new AsyncCallbackAdapter();
        AsyncCallbackAdapter post = new AsyncCallbackAdapter();
        new AsyncGet(get).execute(domain("home/vp?ver=1"));
        new AsyncPost(post).execute(domain("google/check"), "", "md=fsin&uid=u");
        assertTrue(phone.waitFor(() -> get.response != null && post.response != null));
        assertEquals("", get.response);
        assertEquals("", post.response);
    }
}
