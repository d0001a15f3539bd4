package com.baidu.mapapi.map;

/** A plain stand-in for Baidu's BitmapDescriptorFactory: keeps the resource id, loads nothing. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
