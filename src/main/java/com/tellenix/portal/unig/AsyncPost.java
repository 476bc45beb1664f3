/*
 * Runs one HTTP POST off the UI thread and hands the first line of the response to a callback. The
 * arguments are positional: urls[0] is the address, urls[1] the Cookie header, and urls[2] the
 * request body. Each lifecycle hook forwards to the same callback, so it must not be null.
 */
package com.tellenix.portal.unig;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncPost extends AsyncTask<String, Integer, String> {

    private AsyncCallback _asyncCallback = null;

    public AsyncPost(AsyncCallback asyncCallback){
        this._asyncCallback = asyncCallback;
    }

    @Override
    protected String doInBackground(String... urls) {
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        String ret = "";
        try {
            URL url = new URL(urls[0]);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("POST");
            // setDoOutput has to be set before getOutputStream is requested, or writing the body
            // fails.
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);

            if(urls.length >= 2) {
                urlConnection.setRequestProperty("Cookie", urls[1]);
            }

            // urls[2] is written exactly as given, with no encoding by this code. To send a body
            // without a cookie, urls[1] must still fill its place, because the arguments are
            // positional.
            if(urls.length >= 3){
                PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                out.print(urls[2]);
                out.close();
            }

            // Reading the input stream completes the request; a non-success status makes this
            // throw, and the result stays "".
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
