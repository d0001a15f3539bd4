/*
 * Reuses the place search page and changes only its title.
 */
package com.calsavan.calltaxi.fragment;

/**
 * 设置常用地址（家、公司）时的地址搜索页面
 */
public class TSetUseablePoiFragement extends TSearhPoiFragement {

	@Override
	protected String getTitle() {
		return "设置常用地址";
	}
}
