/*
 * Holds one trip's full detail, including money amounts, grade, state, booking time and the
 * driver. PushService builds it through ScheduleActivity.toDetailInfo, sets bookTime separately,
 * and passes it to ScheduleStateActivity under the key "schedule_detail_info". That hand-off uses
 * putSerializable, so this class and its DriverInfo field must both stay Serializable.
 */
package com.priratix.zhclient.bean;

import java.io.Serializable;

/**
 * 行程详情
 */
public class ScheduleDetailInfo implements Serializable {
    private String orderNumber;
    /**
     * Money values are kept as strings, so any arithmetic or formatting on them needs an explicit
     * parse.
     */
    private String receivableMoney;
    private String actualMoney;
    private double orderGrade;
    private String content;
    /**
     * State is an int code with no range check here.
     */
    private int state;
    private String bookTime;
    /**
     * May be null when no driver has been attached; callers of getDriverInfo have to handle that.
     */
    private DriverInfo driverInfo;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setReceivableMoney(String receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public String getActualMoney() {
        return actualMoney;
    }

    public void setActualMoney(String actualMoney) {
        this.actualMoney = actualMoney;
    }

    public double getOrderGrade() {
        return orderGrade;
    }

    public void setOrderGrade(double orderGrade) {
        this.orderGrade = orderGrade;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getBookTime() {
        return bookTime;
    }

    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
    }
}
