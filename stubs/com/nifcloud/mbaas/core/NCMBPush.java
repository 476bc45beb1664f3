/* Stand-in for the NIFCLOUD mobile backend push SDK (not served on Maven Central): the opened push
 * is logged under the tag NCMB with its extras. */
package com.nifcloud.mbaas.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public final class NCMBPush {
    public static void trackAppOpened(Intent intent) {
        TreeMap<String, Object> extras = new TreeMap<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.get(key));
            }
        }
        Log.i("NCMB", "trackAppOpened " + extras);
    }
}
