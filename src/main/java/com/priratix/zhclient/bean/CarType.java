/*
 * Holds one car type as a name/value pair plus a checked flag and an estimate price kept as text.
 * Every member is a plain getter or setter with no validation, so any value, null included, is
 * stored as given.
 */
package com.priratix.zhclient.bean;

/**
 * 车型
 */
public class CarType {
    private String name;
    private String value;
    /**
     * Starts as false; nothing in this class keeps only one CarType checked at a time.
     */
    private boolean checked;
    private String estimatePrice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getEstimatePrice() {
        return estimatePrice;
    }

    public void setEstimatePrice(String estimatePrice) {
        this.estimatePrice = estimatePrice;
    }
}
