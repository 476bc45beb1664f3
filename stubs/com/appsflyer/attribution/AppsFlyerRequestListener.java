/* Stand-in for the AppsFlyer attribution SDK (not served on Maven Central): each call is logged. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
