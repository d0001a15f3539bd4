/*
 * Holds one row of the trip list: order number, date, the dep and des values, two money strings
 * and an int state. Unlike ScheduleDetailInfo it is not Serializable, so it cannot be placed in a
 * Bundle with putSerializable as it stands.
 */
package com.priratix.zhclient.bean;

/**
 * 行程列表项
 */
public class ScheduleInfo {
    private String orderNumber;
    private String date;
    private String dep;
    private String des;
    private String actualMoney;
    private String receivableMoney;
    /**
     * State is a primitive int, so an unset row reads as state 0.
     */
    private int state;

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDep() {
        return dep;
    }

    public void setDep(String dep) {
        this.dep = dep;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setActualMoney(String actualMoney) {
        this.actualMoney = actualMoney;
    }

    public void setReceivableMoney(String receivableMoney) {
        this.receivableMoney = receivableMoney;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
