package com.baidu.mapapi;

import android.content.Context;

/**
 * A plain stand-in for Baidu's map SDK start-up (the SDK is not served): it only keeps the
 * application context; there is no key check and no engine to load.
 */
public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
