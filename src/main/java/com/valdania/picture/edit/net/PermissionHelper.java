/*
 * Checks every requested permission and runs the callback at once when all are held. On Android 11
 * (R) and later, MANAGE_EXTERNAL_STORAGE is checked with Environment.isExternalStorageManager.
 * When any permission in a request holding it is missing, the user is sent to this app's
 * all-files-access settings page; otherwise the missing permissions go through the normal runtime
 * request.
 */
package com.valdania.picture.edit.net;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

/** Runs the callback when the permissions are granted, else asks the user for them. */
public final class PermissionHelper {
    public interface PermissionCallback {
        void onGranted();
    }

    public static void requestPermission(Context context, PermissionCallback callback, String... permissions) {
        // All must pass: one missing permission makes granted false.
        boolean granted = true;
        for (String permission : permissions) {
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                granted &= Environment.isExternalStorageManager();
            } else {
                granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            callback.onGranted();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Arrays.asList(permissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())));
        } else {
            // Needs an Activity context; request code 0 is what onRequestPermissionsResult
            // receives.
            ActivityCompat.requestPermissions((Activity) context, permissions, 0);
        }
    }
}
