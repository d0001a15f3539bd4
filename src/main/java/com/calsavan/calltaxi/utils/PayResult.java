/*
 * Splits a raw payment-result string into key={value} pairs with one regex and keeps only
 * resultStatus, result and memo. Other keys are ignored, a repeated key keeps its last value, a
 * missing key leaves its field null, and null input leaves every field null.
 */
package com.calsavan.calltaxi.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	//一项为 key={value}，value 到下一项“;key={”或结尾为止
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (null == rawResult) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		// For resultStatus={42};memo={x};result={ok} the loop finds three matches and sets
		// resultStatus to 42, memo to x and result to ok.
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			}
			else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
			else if ("memo".equals(m.group(1))) {
				memo = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
