package com.priratix.zhclient.utils;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.Test;

/** The coordinate conversions and distances the map screens send to the servers. */
public class MapCoordinatesTest {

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
        Gps bd = PositionUtil.gps84_To_bd09(48.8566, 2.3522);
        Gps direct = PositionUtil.gcj02_To_Bd09(48.8566, 2.3522);
        assertPoint(direct.getWgLat(), direct.getWgLon(), bd, 1e-12);
        assertPoint(48.8566, 2.3522, PositionUtil.bd09_To_Gps84(bd.getWgLat(), bd.getWgLon()), 1e-5);
    }

    @Test
    public void distanceIsGreatCircleMetres() {
        assertEquals(111195, DistanceUtil.getDistance(new LatLng(18, 109.5), new LatLng(19, 109.5)), 5);
        // one degree of longitude shrinks with cos(latitude)
        assertEquals(111195 * Math.cos(Math.toRadians(60)),
                DistanceUtil.getDistance(new LatLng(60, 10), new LatLng(60, 11)), 20);
        assertEquals(0, DistanceUtil.getDistance(new LatLng(18.3, 109.5), new LatLng(18.3, 109.5)), 1e-9);
    }
}
