/*
 * Checks whether any of a set of runtime permissions has not been granted, using ContextCompat
 * against the application context.
 */
package com.priratix.zhclient.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查权限
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Keeps the application context, so the checker holds no reference to the activity passed
        // in.
        mContext = context.getApplicationContext();
    }

    /**
     * 缺少任一权限时返回true
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first permission that is not granted; an empty argument list returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
