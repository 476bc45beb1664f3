package com.tellenix.portal.unig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Activityを起動
 */
public class NotificationIntentActivityBase extends Activity {

    private static final String TAG = "IntentActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = this.getApplicationContext();

        //Intentが保持するextraを取得
        Intent intent = getIntent();
        String package_name = context.getPackageName();
        PackageManager packageManager = getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(package_name);
            // Every extra is copied as a string, so non-string values reach the launch activity in
            // their toString form; a null value stays null, and an intent without extras copies none.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for(String key: extras.keySet()){
                    String value = extras.get(key) == null ? null : extras.get(key).toString();
                    launchIntent.putExtra(key, value);
                }
            }
        // Marks this launch as coming through the notification path.
        launchIntent.putExtra("pushRun","1");
        startActivity(launchIntent);
        //Activityの終了
        finish();
    }
}
