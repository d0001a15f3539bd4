/*
 * Application subclass that initialises Fresco and the Baidu map SDK at process start, keeps the
 * application Context in a static field, and tracks the most recently created or resumed Activity
 * through lifecycle callbacks. The static helpers login, logout and getAppName use that stored
 * Context, so they depend on onCreate having run first. The version helpers take their own Context
 * and fall back to an empty name or code 0 when the package lookup fails.
 */
package com.priratix.zhclient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.priratix.zhclient.service.PushService;

/**
 * 应用入口：保存全局 Context 与当前 Activity
 */
public class MyApplication extends Application {

    private static Context context;
    /**
     * Points at the last Activity created or resumed; it is null before any Activity exists and
     * after that Activity is destroyed.
     */
    public static Activity mActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // 图片加载与百度地图须在任何布局加载前初始化
        Fresco.initialize(this);
        SDKInitializer.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set again on resume, so returning to an earlier screen makes it the current one
                // again.
                mActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed Activity is the current one, so finishing a
                // background screen leaves the foreground reference intact.
                if (mActivity == activity) {
                    mActivity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    /** 登录后开启推送连接 */
    public static void login() {
        // Starting a service that is already running does not create a second instance; it
        // delivers another start request to the running one.
        context.startService(new Intent(context, PushService.class));
    }

    /** 退出登录，关闭推送连接 */
    public static void logout() {
        context.stopService(new Intent(context, PushService.class));
    }

    public static String getVersionName(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        return info == null ? 0 : info.versionCode;
    }

    public static String getOSName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getAppName() {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    private static PackageInfo getPackageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
