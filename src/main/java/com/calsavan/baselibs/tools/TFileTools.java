package com.calsavan.baselibs.tools;

import android.os.Environment;

/**
 * 文件路径工具
 */
public class TFileTools {
	// 存储卡根目录，以 "/" 结尾
	public static String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
}
