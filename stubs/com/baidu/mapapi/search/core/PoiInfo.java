package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain stand-in for Baidu's search SDK point of interest (the SDK is not served).
 */
public class PoiInfo {
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
