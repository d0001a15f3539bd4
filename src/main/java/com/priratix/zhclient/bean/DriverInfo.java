/*
 * Carries the driver and vehicle details shown for an order, together with the driver's last known
 * latitude and longitude. It is Serializable because ScheduleDetailInfo holds one, and PushService
 * puts that object into a Bundle with putSerializable. Every field is a String or a primitive, so
 * the whole object graph can be written out. All members are plain getters and setters with no
 * checks.
 */
package com.priratix.zhclient.bean;

import java.io.Serializable;

/**
 * 司机信息
 */
public class DriverInfo implements Serializable {
    private String headUrl;
    private String driverName;
    private String licensePlate;
    private String vehicleModel;
    private String vehicleBrand;
    private String driverPhone;
    /**
     * The colour is held as an int code, not as a name or text, and stays 0 until it is set.
     */
    private int vehicleColor;
    /**
     * Both the grade and the order count are primitives, so an object that was never filled in
     * reads as 0 rather than null.
     */
    private double driverGrade;
    private int orderCount;
    /**
     * The coordinates default to 0.0, which is a valid point, so an unset position cannot be told
     * apart from a real one at 0,0.
     */
    private double latitude;
    private double longitude;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public int getVehicleColor() {
        return vehicleColor;
    }

    public void setVehicleColor(int vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public double getDriverGrade() {
        return driverGrade;
    }

    public void setDriverGrade(double driverGrade) {
        this.driverGrade = driverGrade;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
