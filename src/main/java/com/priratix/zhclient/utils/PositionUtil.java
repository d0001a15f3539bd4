/*
 * Converts points between WGS-84, GCJ-02 and BD-09, always taking latitude before longitude. The
 * public WGS-84/BD-09 methods go through GCJ-02 in two steps. The WGS-84/GCJ-02 steps share delta
 * and leave points outside the outOfChina box unchanged, while the BD-09 steps shift every point.
 * Each result is a new Gps built as (lat, lon).
 */
package com.priratix.zhclient.utils;

/**
 * 坐标系转换：WGS-84（GPS）、GCJ-02（国测局，高德）、BD-09（百度）
 * 参数顺序均为纬度、经度；中国境外不做偏移
 */
public class PositionUtil {

    private static final double PI = Math.PI;
    private static final double X_PI = PI * 3000.0 / 180.0;
    // 克拉索夫斯基椭球：长半轴与偏心率平方
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** WGS-84 → BD-09 */
    public static Gps gps84_To_bd09(double lat, double lon) {
        Gps gcj = gps84_To_Gcj02(lat, lon);
        return gcj02_To_Bd09(gcj.getWgLat(), gcj.getWgLon());
    }

    /** BD-09 → WGS-84 */
    public static Gps bd09_To_Gps84(double lat, double lon) {
        Gps gcj = bd09_To_Gcj02(lat, lon);
        return gcj_To_Gps84(gcj.getWgLat(), gcj.getWgLon());
    }

    /** GCJ-02 → BD-09 */
    public static Gps gcj02_To_Bd09(double lat, double lon) {
        // Treats (lon, lat) as a plane point and takes its radius z and angle theta. Both are
        // nudged by small terms that depend on the point, then converted back, and fixed offsets
        // of 0.006 and 0.0065 are added to latitude and longitude.
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new Gps(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    /** BD-09 → GCJ-02 */
    public static Gps bd09_To_Gcj02(double lat, double lon) {
        // Undoes gcj02_To_Bd09 by removing the fixed offsets first, then subtracting nudges
        // computed at the shifted point, so a round trip lands close to the start but not exactly
        // on it.
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new Gps(z * Math.sin(theta), z * Math.cos(theta));
    }

    private static Gps gps84_To_Gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        Gps d = delta(lat, lon);
        return new Gps(lat + d.getWgLat(), lon + d.getWgLon());
    }

    /** GCJ-02 → WGS-84（减去在该点算出的偏移，误差约 1 米） */
    private static Gps gcj_To_Gps84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        Gps d = delta(lat, lon);
        return new Gps(lat - d.getWgLat(), lon - d.getWgLon());
    }

    private static Gps delta(double lat, double lon) {
        // Both transforms take their input as offsets from longitude 105 and latitude 35 and
        // return values that the lines below scale into degrees.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        // magic is 1 - EE·sin²(lat), and magic·sqrtMagic is its 1.5 power. So the dLat divisor is
        // the meridian radius A(1-EE)/magic^1.5 times PI/180, and the dLon divisor is the radius
        // A/sqrt(magic) scaled by cos(lat) for the shorter parallel.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new Gps(dLat, dLon);
    }

    private static boolean outOfChina(double lat, double lon) {
        // True only outside this latitude/longitude rectangle; a point exactly on a boundary value
        // counts as inside.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        // x is the longitude offset and y the latitude offset passed in by delta; the result is a
        // polynomial in both plus three groups of sine terms.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
