/*
 * Serializable, so a whole address can travel in an Intent extra or a Bundle; each field is a
 * plain getter and setter pair with no validation. A fresh instance has label 0, latitude and
 * longitude 0.0, and null strings. An unset coordinate therefore cannot be told apart from the
 * real point 0,0, and the default label already equals the first labelled value.
 */
package com.priratix.zhclient.bean;

import java.io.Serializable;

/**
 * 地址信息，label：0家/1公司
 */
public class AddressInfo implements Serializable {
    /**
     * Only 0 and 1 are described, but the setter accepts any int.
     */
    private int label;
    private double latitude;
    private double longitude;
    private String details;
    private String city;
    private String province;
    private String county;
    private String address;

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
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

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
