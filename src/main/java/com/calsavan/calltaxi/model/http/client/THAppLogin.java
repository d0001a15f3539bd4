/*
 * Login request sent to path appLogin with the phone number and the SMS code. A network error
 * message for it starts with 登录, taken from desc.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "appLogin", desc = "登录")
public class THAppLogin implements TIHttpModel {
	private String mobilenumber;
	//短信验证码
	private String checkcode;

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}

	public void setCheckcode(String checkcode) {
		this.checkcode = checkcode;
	}
}
