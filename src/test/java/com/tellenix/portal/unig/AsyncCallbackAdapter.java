/*
 * Keeps only the string given to onPostExecute and ignores the other callbacks, so a test can poll
 * the volatile field from its own thread until the value turns non-null.
 */
package com.tellenix.portal.unig;

/** Records the answer that AsyncGet or AsyncPost hands on. */
class AsyncCallbackAdapter implements AsyncCallback {
    volatile String response;

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(int progress) {
    }

    @Override
    public void onPostExecute(String response) {
        this.response = response;
    }

    @Override
    public void onCancelled() {
    }
}
