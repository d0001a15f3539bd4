/*
 * Fee estimate for a chauffeur trip from the current position (mLatitude/mLongitude) to the
 * destination (destlat/destlng), with departure time and expected distance.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "getDaijiaMoney", desc = "代驾预估费用")
public class THGetDaijiaMoney implements TIHttpModel {
	/**
	 * Destination latitude. destlng is set by a separate setter, so if only one of the two is set,
	 * the other goes out as 0.
	 */
	private double destlat;
	private double destlng;
	private double mLatitude;
	private double mLongitude;
	//出发时间 yyyyMMddHHmmss
	private String sj;
	//预计路程（公里）
	private double yj;

	public void setDestlat(double destlat) {
		this.destlat = destlat;
	}

	public void setDestlng(double destlng) {
		this.destlng = destlng;
	}

	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public void setSj(String sj) {
		this.sj = sj;
	}

	public void setYj(double yj) {
		this.yj = yj;
	}
}
