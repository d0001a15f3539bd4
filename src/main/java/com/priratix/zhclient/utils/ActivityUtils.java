/*
 * Keeps a static list of live activities so they can all be finished at once. Callers add and
 * remove activities themselves; removeAll finishes each one still running and then empties the
 * list.
 */
package com.priratix.zhclient.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理存活的Activity
 */
public class ActivityUtils {

    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        // Adding the same activity twice keeps two entries, and remove() drops only the first of
        // them.
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有Activity
     */
    public static void removeAll() {
        // Looping over a copy keeps the iteration valid if finishing an activity calls remove() on
        // this list.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
