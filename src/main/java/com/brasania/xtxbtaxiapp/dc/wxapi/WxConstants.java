/*
 * Holds the application ID string used by this package, as a compile-time constant.
 */
package com.brasania.xtxbtaxiapp.dc.wxapi;

public class WxConstants {

	public static final String APP_ID = "YOUR_WX_APP_ID";

}
