/*
 * Holds the user profile returned after login: a key and a token, plus display data such as avatar
 * URL, nickname, company, occupation and signature. It also carries sex, age and industry as int
 * codes. It is Serializable so it can be passed in a Bundle or saved as an object. All members are
 * plain getters and setters with no checks.
 */
package com.priratix.zhclient.bean;

import java.io.Serializable;

/**
 * 登录返回的用户信息
 */
public class LoginInfo implements Serializable {
    /**
     * The field name is all uppercase, so its accessors are getAKEY and setAKEY. Anything that
     * maps fields by bean naming or reflection has to use that exact spelling.
     */
    private String AKEY;
    private String token;
    private String headUrl;
    private String nickName;
    private String company;
    private String occupation;
    private String sign;
    /**
     * These three values are primitives and read as 0 when unset, so 0 cannot be told apart from a
     * missing value.
     */
    private int sex;
    private int age;
    private int industry;

    public String getAKEY() {
        return AKEY;
    }

    public void setAKEY(String AKEY) {
        this.AKEY = AKEY;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getIndustry() {
        return industry;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }
}
