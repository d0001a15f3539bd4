package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * A small working replacement for Baidu's screen projection: the map centre sits at the view's
 * centre, and at zoom z one pixel spans 2^(18-z) metres.
 */
public class Projection {
    private static final double METRES_PER_DEGREE = 111320;
    private final MapStatus status;
    private final int width, height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point p) {
        LatLng c = status.target;
        double metres = Math.pow(2, 18 - status.zoom);
        double lat = c.latitude - (p.y - height / 2.0) * metres / METRES_PER_DEGREE;
        double lng = c.longitude
                + (p.x - width / 2.0) * metres / (METRES_PER_DEGREE * Math.cos(Math.toRadians(c.latitude)));
        return new LatLng(lat, lng);
    }
}
