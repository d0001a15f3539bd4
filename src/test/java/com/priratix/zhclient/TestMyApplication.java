package com.priratix.zhclient;

import java.io.File;

/**
 * Robolectric picks this class instead of MyApplication for every test ("Test" + the manifest's name).
 * It does what a device does before the app starts: the native library folder that Fresco's SoLoader reads.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "zhclient-native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
