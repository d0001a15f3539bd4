/*
 * Nearby cars reply: a list of car positions and plate numbers. The net-car reply subclasses it.
 */
package com.calsavan.calltaxi.model.http.server;

import java.io.Serializable;
import java.util.List;

public class THGetNearCarRes extends TAHttpJsonRes {
	private boolean success;
	private String msg;
	/**
	 * Gson leaves this null when the JSON has no rows field, so an empty answer can be null rather
	 * than an empty list.
	 */
	private List<TCarInfo> rows;

	/**
	 * 一辆空车的位置和车牌
	 */
	public static class TCarInfo implements Serializable {
		private double latitude;
		private double longitude;
		private String carno;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public String getCarno() {
			return carno;
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public List<TCarInfo> getRows() {
		return rows;
	}
}
