package com.baidu.mapapi.map;

/** A plain stand-in for Baidu's map status change: the status to move to. */
public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
