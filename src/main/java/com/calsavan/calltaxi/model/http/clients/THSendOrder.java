/*
 * Holds the data for one order: start coordinates and region names, destination text, coordinates
 * and region names, a mobile number, a search radius, a fee and a ddtj value. It implements
 * TIHttpModel and has no logic, so values go in through the setters and come back out through the
 * getters. Before any setter runs, addr and mobilenumber are empty strings, findRadius is 2000 and
 * ddtj is 3. The other strings are null and the other numbers are 0.
 */
package com.calsavan.calltaxi.model.http.clients;

import com.calsavan.calltaxi.model.http.TIHttpModel;

public class THSendOrder implements TIHttpModel {

	//经度
	private double mLongitude;
	//纬度
	private double mLatitude;
	
	/**
	 * The start and destination province, city and district fields have no initializer, so they
	 * read as null until set, unlike addr and mobilenumber.
	 */
	private String mProvince;
	
	private String mCity;
	
	private String mDistinct;
	
	private String destProvince;
	
	private String destCity;
	
	private String destDistinct;
	
	private String addr = "";
	
	private String mobilenumber = "";
	
	/**
	 * Defaults to 2000 and is never checked, so a zero or negative value is stored as given.
	 */
	private int findRadius =2000;
	
	private String dest; 
	//终点经度
	private double destlng;
	//终点纬度
	private double destlat;
	
	private double callfee;
	
	/**
	 * Defaults to 3; the setter accepts any int without a range check.
	 */
	private int ddtj = 3;
	
	
	public THSendOrder() {
		super();
	}
	
	public double getmLongitude() {
		return mLongitude;
	}



	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}



	public double getmLatitude() {
		return mLatitude;
	}



	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}



	public String getAddr() {
		return addr;
	}



	public void setAddr(String addr) {
		this.addr = addr;
	}



	public String getMobilenumber() {
		return mobilenumber;
	}



	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}



	public int getFindRadius() {
		return findRadius;
	}



	public void setFindRadius(int findRadius) {
		this.findRadius = findRadius;
	}



	public String getDest() {
		return dest;
	}



	public void setDest(String dest) {
		this.dest = dest;
	}



	public double getDestlng() {
		return destlng;
	}



	public void setDestlng(double destlng) {
		this.destlng = destlng;
	}



	public double getDestlat() {
		return destlat;
	}



	public void setDestlat(double destlat) {
		this.destlat = destlat;
	}



	public double getCallfee() {
		return callfee;
	}



	public void setCallfee(double callfee) {
		this.callfee = callfee;
	}



	public int getDdtj() {
		return ddtj;
	}



	public void setDdtj(int ddtj) {
		this.ddtj = ddtj;
	}



	public String getmProvince() {
		return mProvince;
	}



	public void setmProvince(String mProvince) {
		this.mProvince = mProvince;
	}



	public String getmCity() {
		return mCity;
	}



	public void setmCity(String mCity) {
		this.mCity = mCity;
	}



	public String getDestCity() {
		return destCity;
	}



	public void setDestCity(String destCity) {
		this.destCity = destCity;
	}



	public String getDestProvince() {
		return destProvince;
	}



	public void setDestProvince(String destProvince) {
		this.destProvince = destProvince;
	}





	public String getmDistinct() {
		return mDistinct;
	}



	public void setmDistinct(String mDistinct) {
		this.mDistinct = mDistinct;
	}



	public String getDestDistinct() {
		return destDistinct;
	}



	public void setDestDistinct(String destDistinct) {
		this.destDistinct = destDistinct;
	}



	/**
	 * Leaves out all six province, city and district fields, so log lines built from this show no
	 * region names for either end.
	 */
	@Override
	public String toString() {
		return "THSendOrder [mLongitude=" + mLongitude + ", mLatitude=" + mLatitude + ", addr=" + addr
				+ ", mobilenumber=" + mobilenumber + ", findRadius=" + findRadius + ", dest=" + dest + ", destlng="
				+ destlng + ", destlat=" + destlat + ", callfee=" + callfee + ", ddtj=" + ddtj + "]";
	}
	
}
