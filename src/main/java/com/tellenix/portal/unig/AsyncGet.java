/*
 * Runs one HTTP GET off the UI thread and hands the first line of the response to a callback. The
 * arguments are positional: urls[0] is the address, and an optional urls[1] is sent as the Cookie
 * header. Each AsyncTask lifecycle hook forwards to the same callback, so the callback must not be
 * null.
 */
package com.tellenix.portal.unig;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncGet extends AsyncTask<String, Integer, String> {

    private AsyncCallback _asyncCallback = null;

    public AsyncGet(AsyncCallback asyncCallback){
        this._asyncCallback = asyncCallback;
    }

    @Override
    protected String doInBackground(String... urls) {
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        // Stays empty when the request fails, when the status makes getInputStream throw, or when
        // the body is empty, so the callback receives "" in each of these cases.
        String ret = "";
        try {
            URL url = new URL(urls[0]);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            if(urls.length >= 2) {
                urlConnection.setRequestProperty("Cookie", urls[1]);
            }

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // only the first line of the response is used
            String s = reader.readLine();
            if (s != null)
                ret = s;
        } catch(Exception e) {
            // Exceptions are only logged, and the result falls back to the empty string.
            e.printStackTrace();
        } finally {
            try {
                if(null != reader) {
                    reader.close();
                }
                if(null != urlConnection) {
                    urlConnection.disconnect();
                }
            } catch(Exception e2) {
                e2.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        _asyncCallback.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Only the first value of each publishProgress batch is forwarded.
        _asyncCallback.onProgressUpdate(progress[0]);
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        _asyncCallback.onPostExecute(response);
    }

    /**
     * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the callback
     * gets one of the two.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        _asyncCallback.onCancelled();
    }

}
