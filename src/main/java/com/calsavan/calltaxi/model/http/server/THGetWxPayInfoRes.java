/*
 * Holds a JSON reply made of a message, a success flag, a pay type and a nested rv object of pay
 * parameters, read in through the parent TAHttpJsonRes parser. json2Obj first rewrites an
 * empty-string rv into an empty object, then logs the text and hands it to the parent. Before
 * parsing, msg and payType are empty strings and rv is null.
 */
package com.calsavan.calltaxi.model.http.server;

import com.calsavan.baselibs.tools.TTools;

import java.io.Serializable;

public class THGetWxPayInfoRes extends TAHttpJsonRes {
	private String msg = "";

	private boolean success;
	
	private String payType = "";
	
	private TJWxPayRes rv = null;
	
	public THGetWxPayInfoRes() {
		super();
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public TJWxPayRes getRv() {
		return rv;
	}

	public void setRv(TJWxPayRes rv) {
		this.rv = rv;
	}

	
	
	@Override
	public String toString() {
		return "THGetWxPayInfoRes [msg=" + msg + ", success=" + success + ", payType=" + payType + ", rv=" + rv + "]";
	}

	@Override
	public <T> T json2Obj(String json) {
		// Turns "rv":"" into "rv":{} so that an empty value can still bind to TJWxPayRes; the
		// match is exact, so a space after the colon, as in "rv": "", is left unchanged.
		String resJson = json.replace("\"rv\":\"\"", "\"rv\":{}");
		TTools.javaDeb(this.getClass().getSimpleName()+".json : "+resJson);
		return super.json2Obj(resJson);
	}

	/**
	 * A non-static inner class with public string fields that start empty, so a field missing from
	 * the reply reads as "" rather than null.
	 */
	public class TJWxPayRes implements Serializable{
		public String appid = "";
		public String noncestr = "";
		public String packageName = "";
		public String partnerid = "";
		public String prepayid = "";
		public String sign = "";
		public String timestamp = "";
		@Override
		public String toString() {
			return "TJWxPayRes [appid=" + appid + ", noncestr=" + noncestr + ", packageName=" + packageName
					+ ", partnerid=" + partnerid + ", prepayid=" + prepayid + ", sign=" + sign + ", timestamp="
					+ timestamp + "]";
		}		
	}
}
