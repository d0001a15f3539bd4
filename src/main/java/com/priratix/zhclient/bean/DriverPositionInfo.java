/*
 * Holds one real-time driver position sample: longitude, latitude, speed and a direction. All
 * members are plain setters, with getters for everything except speed.
 */
package com.priratix.zhclient.bean;

/**
 * 司机实时位置
 */
public class DriverPositionInfo {
    private double longitude;
    private double latitude;
    private double speed;
    /**
     * Direction is an int while the other values are doubles, so fractional headings are lost when
     * it is set.
     */
    private int direction;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
