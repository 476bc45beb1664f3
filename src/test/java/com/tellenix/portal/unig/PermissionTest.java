/*
 * Checks the permission request at launch and what each answer leads to. On current Android
 * versions media images and notifications are requested together; granting them shows a restart
 * dialog, and denying them sends the user to the app's settings. Both paths finish the activity.
 * Older versions request only external storage.
 */
package com.tellenix.portal.unig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class PermissionTest extends PhoneTest {
    @Test
    public void mediaAndNotificationGrantedAsksForRestart() throws Exception {
        phone.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(phone.activity).getLastRequestedPermission();
        // Both permissions are requested in a single request, in this order.
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS},
                request.requestedPermissions);
        // A full grant leads to a dialog asking for a restart, and confirming it finishes the
        // activity.
        phone.answerPermissions(true);
        assertTrue(dialog().startsWith("[パーミッションチェック]"));
        phone.press("positive");
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void deniedOpensAppSettings() throws Exception {
        phone.launch();
        phone.answerPermissions(false);
        assertTrue(dialog().startsWith("[パーミッションエラー]"));
        phone.press("positive");
        Intent settings = lastStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens for this app's own package.
        assertEquals("package:com.tellenix.portal", settings.getDataString());
        assertTrue(phone.activity.isFinishing());
    }

    @Test
    public void olderAndroidAsksForStorageAndStops() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 32 to take the older path, and the finally block restores it so
        // that later tests run on the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            phone.launch();
            ShadowActivity.PermissionsRequest request = shadowOf(phone.activity).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            // The storage request is made with request code 0.
            assertEquals(0, request.requestCode);
            phone.answerPermissions(true);
            assertTrue(dialog().startsWith("[パーミッションチェック] 外部ストレージへのアクセスが許可されました"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
