/*
 * Launched through the static startActivityForResult, which passes the permission names as a
 * string-array extra. onCreate either finishes at once with PERMISSIONS_GRANTED, when the extra is
 * missing or PermissionsChecker reports nothing lacking, or asks the system for the permissions.
 * The system's answer arrives in onRequestPermissionsResult, which finishes with the combined
 * result.
 */
package com.priratix.zhclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.priratix.zhclient.utils.PermissionsChecker;

/**
 * 权限申请页：申请调用方给出的运行时权限
 * 全部授予时返回 PERMISSIONS_GRANTED（0，不用 RESULT_OK，调用方把 requestCode 0 + RESULT_OK 当作自己的结果），
 * 任一被拒绝时返回 PERMISSIONS_DENIED（1），BaseActivity 据此关闭调用页
 */
public class PermissionsActivity extends AppCompatActivity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "permissions";

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || !new PermissionsChecker(this).lacksPermissions(permissions)) {
            finishWith(PERMISSIONS_GRANTED);
        } else if (savedInstanceState == null) {
            // Asked only on a fresh start; after a recreation, such as a rotation while the system
            // dialog is shown, the earlier request still delivers its result, so it is not issued
            // twice.
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked because only one request is ever made. An empty result
        // array, which the system returns when the request is interrupted, counts as denied;
        // otherwise every entry must be granted, so GRANTED then DENIED gives PERMISSIONS_DENIED.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        finishWith(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }
}
