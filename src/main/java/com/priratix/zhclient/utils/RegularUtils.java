/*
 * Validates form input against three precompiled patterns. Every check returns false for null and
 * uses matches(), so the whole string must fit the pattern; \d here accepts only the ASCII digits
 * 0 to 9.
 */
package com.priratix.zhclient.utils;

import java.util.regex.Pattern;

/**
 * 表单校验规则
 */
public class RegularUtils {

    /** 手机号：1开头的11位数字 */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /** 密码：6-16位字母或数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /** 短信验证码：6位数字 */
    private static final Pattern CODE = Pattern.compile("^\\d{6}$");

    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    public static boolean isCode(String str) {
        return str != null && CODE.matcher(str).matches();
    }
}
