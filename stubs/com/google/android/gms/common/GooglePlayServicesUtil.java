/* Stand-in for Google Play services (not served on Maven Central): this device has them, unless a
 * test's own call sets another status; the error dialog is a plain dialog. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    private static int status = ConnectionResult.SUCCESS;

    /** A test's own call: the status of Play services on this device. */
    public static void setStatus(int newStatus) {
        status = newStatus;
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    /** Missing, outdated and disabled services can be mended by the user; an invalid one cannot. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                message = "Google Play開発者サービスをインストールしてください。";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                message = "Google Play開発者サービスを更新してください。";
                break;
            default:
                message = "Google Play開発者サービスを有効にしてください。";
                break;
        }
        // The dialog has only a title and message and requestCode goes unused, whereas the
        // library's dialog offers a button that opens the store with that code.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play開発者サービス")
                .setMessage(message)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
