/*
 * Requests a verification code for the phone number. The code received is the one
 * THAppLogin.setCheckcode carries.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "getVerCode", desc = "获取验证码")
public class THGetVerCode implements TIHttpModel {
	private String mobilenumber;

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}
}
