package com.baidu.mapapi.map;

/** A plain stand-in for Baidu's marker image: the drawable resource it was made from. */
public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
    }
}
