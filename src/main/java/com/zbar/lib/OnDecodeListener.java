/*
 * Lets an implementer supply the viewfinder crop rectangle, a capture flag and a Handler, and
 * receive the decoded result as a string.
 */
package com.zbar.lib;

import android.os.Handler;

public interface OnDecodeListener {
	/**
	 * 是否需要取景框内的截图
	 */
	boolean isNeedCapture();

	/**
	 * 取景框的左上角的x坐标
	 */
	int getX();

	/**
	 * 取景框的左上角的y坐标
	 */
	int getY();

	/**
	 * 取景框的宽度
	 */
	int getCropWidth();

	/**
	 * 取景框的高度
	 */
	int getCropHeight();

	Handler getHandler();

	/**
	 * 处理获取到的结果
	 */
	void handleDecode(String result);

}
