/*
 * Latest release info decoded from THGetUpdRes.result. versionCode is the integer form of the
 * version, versionName and versionDesc are its text forms, and download is where the package is
 * fetched.
 */
package com.calsavan.calltaxi.model.http.server;

import java.io.Serializable;

/**
 * 最新版本信息（THGetUpdRes.result 解码所得）
 */
public class TSoftVersion implements Serializable {
	private int versionCode;
	private String versionName;
	private String versionDesc;
	//安装包地址
	private String download;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public String getDownload() {
		return download;
	}
}
