/*
 * Operator settings that decide which services, payment methods and share options the app shows,
 * plus the base URLs for delivery and net-car requests. The flags use two conventions: alipay,
 * netCar, valetDriver, wxpay and yqm mean available when 0, while payFlag, shareTaxiFlag and
 * taxsup mean hidden or absent when 1. Only netCar and valetDriver have setters, so they are the
 * only two that can be changed after parsing.
 */
package com.calsavan.calltaxi.model.http.server;

import java.io.Serializable;

/**
 * 运营商基础数据（THGetHttpInfo.result 解码所得）
 */
public class THGetBaseData implements Serializable {
	//0 有支付宝支付
	private int alipay;
	//叫车费
	private double callTaxiFee;
	/**
	 * Base address for requests marked TIDeliveryModel.
	 */
	private String deliveryUrl;
	private String feedbackUrl;
	//0 有网约车
	private int netCar;
	/**
	 * Base address for requests marked TINetCarModel.
	 */
	private String netCarUrl;
	//1 不显示小费
	private int payFlag;
	private String servicetel;
	private String shareContent;
	private String sharePic;
	//1 不显示拼车
	private int shareTaxiFlag;
	private String shareTitle;
	private String shareUrl;
	//出租车站点
	private String site;
	//1 无出租车
	private int taxsup;
	//0 有代驾
	private int valetDriver;
	//0 有微信支付
	private int wxpay;
	//0 分享带邀请码
	private int yqm;

	public int getAlipay() {
		return alipay;
	}

	public double getCallTaxiFee() {
		return callTaxiFee;
	}

	public String getDeliveryUrl() {
		return deliveryUrl;
	}

	public String getFeedbackUrl() {
		return feedbackUrl;
	}

	public int getNetCar() {
		return netCar;
	}

	public void setNetCar(int netCar) {
		this.netCar = netCar;
	}

	public String getNetCarUrl() {
		return netCarUrl;
	}

	public int getPayFlag() {
		return payFlag;
	}

	public String getServicetel() {
		return servicetel;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getSharePic() {
		return sharePic;
	}

	public int getShareTaxiFlag() {
		return shareTaxiFlag;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getSite() {
		return site;
	}

	public int getTaxsup() {
		return taxsup;
	}

	public int getValetDriver() {
		return valetDriver;
	}

	public void setValetDriver(int valetDriver) {
		this.valetDriver = valetDriver;
	}

	public int getWxpay() {
		return wxpay;
	}

	public int getYqm() {
		return yqm;
	}
}
