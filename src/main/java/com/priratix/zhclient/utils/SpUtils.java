/*
 * Caches one SpDecorator per SharedPreferences file name, and each SpDecorator wraps that file's
 * typed reads and writes. getSp creates a wrapper lazily with double-checked locking over a
 * concurrent map. On first creation it seeds a default server address and TCP port, and it returns
 * the same instance afterwards. Writes go through the wrapper's single Editor and are flushed with
 * apply or commit depending on the API level.
 */
package com.priratix.zhclient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.priratix.zhclient.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单一SharedPreferences封装
 * 支持多实例，不支持多进程
 */
public class SpUtils {

    private static final String TAG = SpUtils.class.getSimpleName();
    private static final String DEFAULT = "zhclient";
    /**
     * The map is keyed by file name and entries are never removed, so each wrapper lives for the
     * whole process.
     */
    private static volatile Map<String, SpDecorator> instanceHolder = new ConcurrentHashMap<>();

    public static SpDecorator getSp() {
        return getSp(null);
    }

    public static SpDecorator getSp(String name) {
        // A null or empty name maps to the default file.
        if (name == null  || name.length() <= 0) {
            name = DEFAULT;
        }
        SpDecorator instance = instanceHolder.get(name);
        if (instance == null) {
            synchronized (SpUtils.class) {
                // The map is checked again under the lock so that two threads racing on a new name
                // create only one wrapper.
                instance = instanceHolder.get(name);
                if(instance == null){
                    SharedPreferences sp = MyApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
                    instance = new SpDecorator(sp, name);
                    // init runs before the wrapper is put into the map, so a wrapper found in the
                    // map has already been seeded.
                    instance.init();
                    instanceHolder.put(name, instance);
                }
            }
        }
        return instance;
    }

    public static class SpKey{
        public static final String MainSeverAddress = "MainSeverAddress";
        public static final String MainServerTCPPort = "MainServerTCPPort";
        public static final String TelNumber = "TelNumber";
        public static final String AuthenticationKey = "AuthenticationKey";
    }

    /**
     * 部分字段有默认值，值为null不缓存
     */
    public static class SpDecorator{
        private boolean useApply;
        private SharedPreferences sp;
        private SharedPreferences.Editor editor;
        private String fileName;

        private SpDecorator(SharedPreferences sp, String fileName) {
            this.sp = sp;
            this.fileName = fileName;
            this.editor = sp.edit();
            // apply exists only from API 9 (Gingerbread) on; older devices fall back to commit.
            this.useApply = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        }

        private void init() {
            // Defaults are written only when the key is absent, so saved values are never
            // overwritten. This seeding runs for every file name, not just the default one.
            if(!isContains(SpKey.MainSeverAddress)) {
                write(SpKey.MainSeverAddress, "203.0.113.5");
            }
            if(!isContains(SpKey.MainServerTCPPort)) {
                write(SpKey.MainServerTCPPort, 8805);
            }
        }

        /**
         * Each read returns the default for a null or empty key. If the stored value has another
         * type, Android's typed getter throws ClassCastException.
         */
        public String read(String key, String defaultValue) {
            if (key == null || key.length() <= 0) {
                return defaultValue;
            } else {
                return sp.getString(key, defaultValue);
            }
        }

        public int read(String key, int defaultValue) {
            if (key == null || key.length() <= 0) {
                return defaultValue;
            } else {
                return sp.getInt(key, defaultValue);
            }
        }

        public long read(String key, long defaultValue) {
            if (key == null || key.length() <= 0) {
                return defaultValue;
            } else {
                return sp.getLong(key, defaultValue);
            }
        }

        public float read(String key, float defaultValue) {
            if (key == null || key.length() <= 0) {
                return defaultValue;
            } else {
                return sp.getFloat(key, defaultValue);
            }
        }

        public boolean read(String key, boolean defaultValue) {
            if (key == null || key.length() <= 0) {
                return defaultValue;
            } else {
                return sp.getBoolean(key, defaultValue);
            }
        }

        /**
         * Only a null key or null data is rejected here. An empty key is still stored, although
         * read and isContains treat it as missing.
         */
        public void write(String key, Object data) {
            if (key == null || data == null) {
                return;
            }
            writeToEditor(key, data);
            commit();
        }

        /**
         * Entries with a null key or value are skipped, and all remaining entries are saved by a
         * single flush at the end.
         */
        public void batchWrite(HashMap<String, Object> data) {
            if(data == null || data.size() <= 0){
                return;
            }
            Iterator<Map.Entry<String,Object>> iterator = data.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String,Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (key == null || value == null) {
                    continue;
                }
                writeToEditor(key, value);
            }
            commit();
        }

        private void writeToEditor(String key, Object value) {
            // Dispatch uses the runtime class of the boxed value, so only exact String, Integer,
            // Long, Float and Boolean values are saved. Other types, such as Double, are logged
            // and dropped without an exception.
            Class<?> _class = value.getClass();
            if (_class == String.class) {
                editor.putString(key, (String) value);
            } else if (_class == Integer.class || _class == int.class) {
                editor.putInt(key, (Integer) value);
            } else if (_class == Long.class || _class == long.class) {
                editor.putLong(key, (Long) value);
            } else if (_class == Float.class || _class == float.class) {
                editor.putFloat(key, (Float) value);
            } else if (_class == Boolean.class || _class == boolean.class) {
                editor.putBoolean(key, (Boolean) value);
            } else {
                LogUtils.w(TAG, "unsupported class type:" + _class + ",key:" + key + ",value:" + value +",fileName:" + fileName);
            }
        }

        private void commit() {
            //API 9 以下没有apply方法
            if (useApply) {
                // apply updates the in-memory values at once and writes to disk asynchronously,
                // returning no result.
                editor.apply();
            } else {
                editor.commit();
            }
        }

        public boolean isContains(String key) {
            if (key == null || key.length() <= 0) {
                return false;
            } else {
                return sp.contains(key);
            }
        }

        public void remove(String key) {
            if (key == null || key.length() <= 0) {
                return;
            }
            editor.remove(key);
            commit();
        }

        public void removeAll() {
            // Clears every key in this file, including the seeded defaults. The defaults come back
            // only when a wrapper is created again, and the cache prevents that for this file
            // within the process.
            editor.clear();
            commit();
        }
    }
}
