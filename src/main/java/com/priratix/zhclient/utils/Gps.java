/*
 * Immutable latitude/longitude pair. The fields carry the wg prefix, but the coordinate system
 * depends on the converter that created the point; LocationService gets one from bd09_To_Gps84.
 */
package com.priratix.zhclient.utils;

/**
 * 经纬度点（纬度、经度），坐标系由产生它的转换决定
 */
public class Gps {

    private final double wgLat;
    private final double wgLon;

    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }
}
