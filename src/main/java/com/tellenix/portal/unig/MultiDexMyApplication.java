/*
 * Starts the AppsFlyer attribution SDK each time the application process is created, using the app
 * key from the af_app_key string resource.
 */
package com.tellenix.portal.unig;

import android.app.Application;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.tellenix.portal.R;

import java.util.Map;

public class MultiDexMyApplication extends Application {

    private boolean cuser;

    @Override
    public void onCreate() {
        super.onCreate();

        cuser = false;

        // Every callback is empty, so conversion and attribution results are received but not
        // acted on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };
        //Initialize the AppsFlyer
        AppsFlyerLib.getInstance().init(getString(R.string.af_app_key), conversionListener, getApplicationContext());
        // start has to follow init, which supplies the key and the listener it runs with.
        AppsFlyerLib.getInstance().start(this);

    }

}
