/*
 * Reads city names from the city.txt asset and hands them to a listener as City items. analysis()
 * calls onStart, then reads line by line on the calling thread, then calls onCompleted.
 * onCompleted is called even when reading fails, in which case the list holds whatever was read
 * before the error.
 */
package com.priratix.zhclient.utils;

import android.content.Context;

import com.priratix.zhclient.adapter.item.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析assets中的城市列表(city.txt，每行一个城市名)
 */
public class CityAnalysisUtils {

    private static final String CITY_FILE = "city.txt";

    private final Context context;
    private final OnDataAnalysisCompletedListener listener;

    /**
     * The listener is required: analysis() calls it without a null check.
     */
    public CityAnalysisUtils(Context context, OnDataAnalysisCompletedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 在调用线程(主线程)上读取并回调
     */
    public void analysis() {
        listener.onStart();
        List<City> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped and names are trimmed; for example, "  Beijing " becomes
                // "Beijing".
                if (line.trim().length() > 0) {
                    list.add(new City(line.trim()));
                }
            }
        } catch (IOException e) {
            LogUtils.e("CityAnalysisUtils", e.getMessage());
        }
        listener.onCompleted(list);
    }

    public interface OnDataAnalysisCompletedListener {
        void onStart();

        void onCompleted(List<City> cityList);
    }
}
