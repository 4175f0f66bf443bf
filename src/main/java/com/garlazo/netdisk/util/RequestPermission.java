/*
 * Asks at runtime for external storage read and write permissions through two static helpers that
 * take the current Activity. Each checks first and requests only when a permission is missing. The
 * Activity's permission-result callback receives request code 100 or 9999, depending on the
 * helper, so callers must match the code they handle.
 */
package com.garlazo.netdisk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RequestPermission {

    public static void requestPermission(Activity activity) {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //todo 列表逐一检查，请求权限
        for (String p : permissions) {
            // The check uses the application context, while the request itself needs the Activity.
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(), p)!= PackageManager.PERMISSION_GRANTED){
                // The whole array is requested once, at the first permission found missing.
                ActivityCompat.requestPermissions(activity, permissions,100);
                break;
            }
        }
    }

    //todo  权限请求
    public static void requestStoragePermissions(Activity activity) {
        // Checks against the Activity itself, so this helper needs no application context.
        int check1 = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int check2 = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A request is made if either permission is missing, and both are asked for together.
        if (check1 != PackageManager.PERMISSION_GRANTED || check2 != PackageManager.PERMISSION_GRANTED) {
            // The toast appears only when a request is about to start.
            Toast.makeText(activity, "正在请求权限", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 9999);
        }
    }
}
