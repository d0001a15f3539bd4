/*
 * Base for the nearby-car requests. Both subclasses add only their THttpAnno path, and the net-car
 * one adds the TINetCarModel marker, so both send these same four fields.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.TIHttpModel;

/**
 * 附近车辆请求的公共字段（出租车与网约车）
 */
public abstract class TAHGetNearCar implements TIHttpModel {
	//纬度
	private double mLatitude;
	//经度
	private double mLongitude;
	/**
	 * The only String field, so it is the only one that can be left null; unset coordinates and
	 * radius go out as 0.
	 */
	private String mobilenumber;
	//搜索半径（米）
	private int findRadius;

	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}

	public void setFindRadius(int findRadius) {
		this.findRadius = findRadius;
	}
}
