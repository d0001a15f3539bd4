/*
 * Net-car immediate order: THSendOrder's fields plus a tip. The TINetCarModel marker routes it to
 * the net-car URL.
 */
package com.calsavan.calltaxi.model.http.clients;

import com.calsavan.calltaxi.model.TINetCarModel;
import com.calsavan.calltaxi.model.http.THttpAnno;

@THttpAnno(reqType = "sendImmOrder", desc = "网约车叫车")
public class THNetSendImmOrder extends THSendOrder implements TINetCarModel {
	private float tip;

	public void setTip(float tip) {
		this.tip = tip;
	}
}
