/* Stand-in for the NIFCLOUD mobile backend push SDK (not served on Maven Central): each call is
 * logged under the tag NCMB; no push server is reached. */
package com.nifcloud.mbaas.core;

import android.content.Context;
import android.util.Log;

public final class NCMB {
    public static void initialize(Context context, String applicationKey, String clientKey) {
        Log.i("NCMB", "initialize " + applicationKey + " " + clientKey);
    }
}
