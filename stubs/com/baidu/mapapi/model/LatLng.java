package com.baidu.mapapi.model;

/**
 * A plain stand-in for Baidu's map SDK point (the SDK is not served): a latitude/longitude pair, BD-09.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "latitude: " + latitude + ", longitude: " + longitude;
    }
}
