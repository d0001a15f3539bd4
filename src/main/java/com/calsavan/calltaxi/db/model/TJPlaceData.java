/*
 * Plain bean for a place's title and latitude/longitude. Gson writes its field names as the JSON
 * keys in TDBMapSearchWords.data.
 */
package com.calsavan.calltaxi.db.model;

/**
 * 地点（标题 + 高德坐标），以 JSON 存入 TDBMapSearchWords
 */
public class TJPlaceData {
	private String title;
	private double lat;
	private double lon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
