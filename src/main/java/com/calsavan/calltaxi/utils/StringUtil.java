/*
 * Checks that a phone number is exactly eleven digits once trimmed, and can show a toast when a
 * non-empty value fails; the one-argument overload always allows the toast.
 */
package com.calsavan.calltaxi.utils;

import android.text.TextUtils;

import com.calsavan.baselibs.widgets.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * 判断手机号是否合法
     *
     * @return 手机号是否合法
     */
    public static boolean isPhoneNum(String phoneNum) {
        return isPhoneNum(phoneNum, true);
    }

    /**
     * 判断手机号是否合法
     *
     * @return 手机号是否合法
     */
    public static boolean isPhoneNum(String phoneNum, boolean isAlert) {
        boolean res = false;
        // Null or empty input returns false without any toast, so callers that want a message for
        // blank input must show it themselves.
        if (!TextUtils.isEmpty(phoneNum)) {
            Pattern pattern = Pattern.compile("^\\d{11}$");
            Matcher matcher = pattern.matcher(phoneNum.trim());
            if (!matcher.matches()) {
                if (isAlert) {
                    ToastUtils.getInstance().showToast("手机号码格式不正确！");
                }
            } else {
                res = true;
            }
        }
        return res;
    }

}
