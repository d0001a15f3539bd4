/*
 * Database row for a saved place whose TJPlaceData is kept as JSON text in data, with realData
 * caching the parsed object. setData clears that cache so the next getRealData parses again with
 * Gson, and setRealData rewrites data from the object.
 */
package com.calsavan.calltaxi.db.model;

import com.calsavan.baselibs.anno.TDBAnno;
import com.google.gson.Gson;

/**
 * 保存的地点：type 0 家，1 公司，2 搜索历史；地点以 JSON 存于 data 列
 */
public class TDBMapSearchWords {
	@TDBAnno(isPK = true)
	private int id;

	private int type;

	private String data;

	@TDBAnno(isDBField = false)
	private TJPlaceData realData;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setData(String data) {
		this.data = data;
		this.realData = null;
	}

	public TJPlaceData getRealData() {
		if (realData == null && data != null) {
			realData = new Gson().fromJson(data, TJPlaceData.class);
		}
		return realData;
	}

	public void setRealData(TJPlaceData realData) {
		this.realData = realData;
		this.data = new Gson().toJson(realData);
	}
}
