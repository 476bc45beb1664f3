/* Stand-in for the AppsFlyer attribution SDK (not served on Maven Central): each call is logged
 * under the tag AppsFlyer with its values; no attribution server is reached. */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private final String uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        Log.i(TAG, "init " + key);
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start " + devKey);
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public String getAppsFlyerUID(Context context) {
        Log.i(TAG, "getAppsFlyerUID " + uid);
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues,
                         AppsFlyerRequestListener listener) {
        Log.i(TAG, "logEvent " + eventName + " " + new TreeMap<>(eventValues));
        if (listener != null) {
            // Success is reported at once on the calling thread because nothing is sent, so
            // onError is never called, unlike the SDK on a failed request.
            listener.onSuccess();
        }
    }
}
