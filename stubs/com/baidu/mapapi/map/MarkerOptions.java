package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A plain stand-in for Baidu's marker options. */
public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Ignores the z-index, which Baidu's SDK keeps for drawing order.
     */
    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    @Override
    Overlay create() {
        return new Marker(position, icon);
    }
}
