/*
 * Checks the conversions between WGS-84, GCJ-02 (Mars) and BD-09 (Baidu) coordinates against fixed
 * reference values, with tolerances that match how exact each conversion is.
 */
package com.priratix.zhclient.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The coordinate conversions the map screens send to the servers. */
public class MapCoordinatesTest {

    /**
     * Checks a Gps point's latitude and longitude, each within delta.
     */
    private static void assertPoint(double lat, double lon, Gps g, double delta) {
        assertEquals(lat, g.getWgLat(), delta);
        assertEquals(lon, g.getWgLon(), delta);
    }

    @Test
    public void baiduAndMarsShiftsMatchTheKnownValues() {
        assertPoint(39.90865673957631, 116.39762729119315, PositionUtil.bd09_To_Gcj02(39.915, 116.404), 1e-9);
        assertPoint(39.92133699351021, 116.41036949371029, PositionUtil.gcj02_To_Bd09(39.915, 116.404), 1e-9);
        // WGS-84 (39.915, 116.404) is GCJ-02 (39.91640428150164, 116.41024449916938)
        Gps bd = PositionUtil.gps84_To_bd09(39.915, 116.404);
        // The looser 1e-5 tolerance allows for the round trip through BD-09 and back, which is not
        // exact.
        assertPoint(39.91640428150164, 116.41024449916938, PositionUtil.bd09_To_Gcj02(bd.getWgLat(), bd.getWgLon()), 1e-5);
    }

    @Test
    public void baiduToGpsUndoesGpsToBaidu() {
        Gps bd = PositionUtil.gps84_To_bd09(18.2528, 109.5120);
        // the simple inverses are good to about 2 m
        assertPoint(18.2528, 109.5120, PositionUtil.bd09_To_Gps84(bd.getWgLat(), bd.getWgLon()), 2e-5);
    }

    @Test
    public void outsideChinaOnlyBaiduShiftApplies() {
        // These coordinates lie outside the China bounding box, so only the BD-09 step of
        // gps84_To_bd09 changes them and it must equal gcj02_To_Bd09 on the raw input.
        Gps bd = PositionUtil.gps84_To_bd09(48.8566, 2.3522);
        Gps direct = PositionUtil.gcj02_To_Bd09(48.8566, 2.3522);
        assertPoint(direct.getWgLat(), direct.getWgLon(), bd, 1e-12);
        assertPoint(48.8566, 2.3522, PositionUtil.bd09_To_Gps84(bd.getWgLat(), bd.getWgLon()), 1e-5);
    }
}
