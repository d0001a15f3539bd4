package com.calsavan.baselibs.tools;

import com.calsavan.calltaxi.logic.THttpUtils;

/**
 * 请求签名。原为本地方法（其 so 库不在工程中），这里用 Java 算出同样的签名：
 * 签名串接上密钥后取 MD5（THttpUtils.sign）
 */
public class TNDKTools {

	public static String validcode(String s) {
		return THttpUtils.sign(s, THttpUtils.keyString);
	}
}
