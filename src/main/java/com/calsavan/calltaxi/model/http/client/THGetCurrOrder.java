/*
 * Asks for the user's current order by phone number. There is no setter, so the number is fixed
 * when the object is built.
 */
package com.calsavan.calltaxi.model.http.client;

import com.calsavan.calltaxi.model.http.THttpAnno;
import com.calsavan.calltaxi.model.http.TIHttpModel;

@THttpAnno(reqType = "getCurrOrder", desc = "获取当前订单")
public class THGetCurrOrder implements TIHttpModel {
	private String mobilenumber;

	public THGetCurrOrder(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}
}
