/*
 * Base of the JSON reply types. Parsing goes through the runtime class, so each subclass fills its
 * own fields.
 */
package com.calsavan.calltaxi.model.http.server;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 应答对象的基类：子类各自声明 success/msg 等字段，这里不能再声明同名字段
 */
public abstract class TAHttpJsonRes implements Serializable {

	/**
	 * 把应答 JSON 解析为本类的对象
	 */
	@SuppressWarnings("unchecked")
	public <T> T json2Obj(String json) {
		// getClass() makes Gson build the concrete subclass. A new object is returned, and this
		// one is left unchanged.
		return (T) new Gson().fromJson(json, getClass());
	}
}
