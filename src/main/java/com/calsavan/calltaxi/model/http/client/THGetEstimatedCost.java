/*
 * Fare estimate request. THNetGetEstimatedCost extends this class, so every field here is also
 * sent on the net-car path, and adding a field changes both requests.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "getEstimatedCost", desc = "预估费用")
public class THGetEstimatedCost implements TIHttpModel {
	private String mobilenumber;
	//城市代码
	private String city;
	private String cityName;
	//路程（米）
	private String distance;
	//yyyyMMddHHmmss
	private String ordertime;
	private String ordertype;
	private int veltype;
	/**
	 * Current position. Each coordinate has its own setter, and one left unset is sent as 0.
	 */
	private double mLatitude;
	private double mLongitude;

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public void setVeltype(int veltype) {
		this.veltype = veltype;
	}

	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}
}
