package com.baidu.mapapi.search.core;

/**
 * A plain stand-in for Baidu's search SDK city suggestion (the SDK is not served).
 */
public class CityInfo {
    public String city;
}
