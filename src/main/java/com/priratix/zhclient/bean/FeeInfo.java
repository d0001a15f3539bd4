/*
 * Describes one fare rule as a type code with a description and a remark, and is Serializable so
 * it can travel inside an Intent or Bundle.
 */
package com.priratix.zhclient.bean;

import java.io.Serializable;

/**
 * 计价规则
 */
public class FeeInfo implements Serializable {
    /**
     * The type is a bare int code; its meaning is defined by whoever fills it in, not by this
     * class.
     */
    private int feeType;
    private String feeDesc;
    private String feeRemark;

    public int getFeeType() {
        return feeType;
    }

    public void setFeeType(int feeType) {
        this.feeType = feeType;
    }

    public String getFeeDesc() {
        return feeDesc;
    }

    public void setFeeDesc(String feeDesc) {
        this.feeDesc = feeDesc;
    }

    public String getFeeRemark() {
        return feeRemark;
    }

    public void setFeeRemark(String feeRemark) {
        this.feeRemark = feeRemark;
    }
}
