/*
 * Hooks that AsyncGet and AsyncPost forward from their task lifecycle.
 */
package com.tellenix.portal.unig;

public interface AsyncCallback {
    public void onPreExecute();
    public void onProgressUpdate(int progress);
    public void onPostExecute(String response);
    public void onCancelled();
}
