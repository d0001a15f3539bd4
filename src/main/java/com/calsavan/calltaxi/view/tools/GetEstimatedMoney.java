/*
 * Requests a fare estimate for a trip and shows progress in a TextView. Callers set coordinates,
 * order type, time, vehicle type and the view, call initTvIpMoney to check inputs and show a
 * loading text, then call getEstimatedMoney to start an asynchronous AMap driving route search.
 * The listener takes the distance of the first path and, according to orderType, fills a taxi,
 * net-car or daijia request model and sends it through THttpUtils. All of this shares the
 * singleton's fields, so the callback uses whatever values were set before the search, and its
 * HTTP response is not read here.
 */
package com.calsavan.calltaxi.view.tools;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.model.http.client.THGetDaijiaMoney;
import com.calsavan.calltaxi.model.http.client.THGetEstimatedCost;
import com.calsavan.calltaxi.model.http.netclient.THNetGetEstimatedCost;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;

import java.text.SimpleDateFormat;

public class GetEstimatedMoney {

	/**
	 * One shared instance, so fields such as orderTime persist from one estimate to the next
	 * unless they are set again.
	 */
	private static GetEstimatedMoney estimatedMoney = null;

	private RouteSearch routeSearchEstimate = null; // 预估费用
	private RouteSearch.DriveRouteQuery queryEstimate = null; // 预估费用
	private THGetEstimatedCost estimatedCost = null;
	private THGetDaijiaMoney daijiaMoney = null;

	private int veltype = 1;
	private int orderType = -1;// 约车类型
	private String orderTime = null;

	private double srcLat;// 起点纬度
	private double srcLon;// 起点经度
	private double dstLat;// 目的地纬度
	private double dstLon;// 目的地经度
	/**
	 * Written only on the daijia path, in kilometres; other order types leave the previous value.
	 */
	private double currYj = 0;// 代驾预估路程（公里）
	private TextView tvIp_money = null;// 测算价格

	public static GetEstimatedMoney getInstance() {
		if (estimatedMoney == null) {
			estimatedMoney = new GetEstimatedMoney();
		}
		return estimatedMoney;
	}

	public void setTvIp_money(TextView tvIp_money) {
		this.tvIp_money = tvIp_money;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public void setVeltype(int veltype) {
		this.veltype = veltype;
	}

	public double getCurrYj() {
		return currYj;
	}

	public void setEstimatedMoneyValue(double srcLat, double srcLon,
			double dstLat, double dstLon, int orderType) {
		this.srcLat = srcLat;
		this.srcLon = srcLon;
		this.dstLat = dstLat;
		this.dstLon = dstLon;
		this.orderType = orderType;
	}

	public boolean initTvIpMoney() {
		boolean result = false;
		// Any coordinate exactly 0.0 zeroes the product, e.g. srcLat=0 hides the view and returns
		// false.
		if (0.0 == (srcLat * srcLon * dstLat * dstLon)) {
			if (tvIp_money != null) {
				tvIp_money.setVisibility(View.GONE);
			}
			TTools.javaDeb("-----------获取预估费用中经纬度存在0------------");
		} else {
			if (tvIp_money != null) {
				// Booking and daijia orders need a chosen time up front; real-time orders get the
				// current time later, in the callback.
				if ((TaxiEnums.ORDER_TYPE.ORDER_BOOKING == orderType || TaxiEnums.ORDER_TYPE.NET_ORDER_BOOKING == orderType || TaxiEnums.ORDER_TYPE.ORDER_DJ == orderType)
						&& (orderTime == null || orderTime.length() <= 0)) {
					ToastUtils.getInstance().showToast("时间为空,请选择时间");
					tvIp_money.setVisibility(View.GONE);
				} else {
					tvIp_money.setText("正在获取费用...");
					tvIp_money.setVisibility(View.VISIBLE);
					// true only allows the caller to go on to getEstimatedMoney; this method
					// starts no search itself.
					result = true;
				}
			} else {
				TTools.javaDeb("----------tvIp_money  为空-----");
				TTools.javaErr();
			}
		}
		return result;
	}

	/** 结果回调监听 **/
	private RouteSearch.OnRouteSearchListener onRouteSearchListener = new RouteSearch.OnRouteSearchListener() {

		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

			// A failed search shows the error code and sends no request.
			if (TMapUtil.RES_SUCCESS != errorCode) {
				ToastUtils.getInstance().showToast("路径规划失败：" + errorCode);
				return;
			}
			if (result == null) {
				TTools.javaErr();
				return;
			}
			// With no paths the distance stays 0 and a request is still sent.
			double yj = 0;
			// The first returned path gives the distance, in metres; any others are alternatives.
			if (result.getPaths() != null && result.getPaths().size() > 0) {
				DrivePath drivePath = result.getPaths().get(0);
				yj = drivePath.getDistance();
			}
			TTools.javaDeb("--------在获取预估费用中，上车到目的地的距离：" + yj);

			// A new model is built on every callback, so no values are left over from an earlier
			// request; estimatedCost holds either the taxi or the net-car class.
			switch (orderType) {
			case TaxiEnums.ORDER_TYPE.ORDER_REAL:
			case TaxiEnums.ORDER_TYPE.ORDER_BOOKING:
				estimatedCost = new THGetEstimatedCost();
				sendTaxiEstimatedCost(yj);// 出租车
				break;
			case TaxiEnums.ORDER_TYPE.ORDER_DJ:// 代驾
				daijiaMoney = new THGetDaijiaMoney();
				sendDaijiaEstimatedCost(yj);
				break;
			case TaxiEnums.ORDER_TYPE.NET_ORDER_REAL:
			case TaxiEnums.ORDER_TYPE.NET_ORDER_BOOKING:
				estimatedCost = new THNetGetEstimatedCost();
				sendNetEstimatedCost(yj);
				break;
			default:
				TTools.javaDeb("----------orderType 不满足要求 -------");
				break;
			}
		}

		// Formats the time to the minute (12 digits); the senders append "00" for seconds.
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");

		private void sendTaxiEstimatedCost(double yj) {
			if (null != estimatedCost) {
				if (orderType == TaxiEnums.ORDER_TYPE.ORDER_REAL) {
					// Overwrites the shared orderTime field, so a later booking estimate reuses
					// this time unless setOrderTime is called again.
					orderTime = format.format(System.currentTimeMillis());
				} else if (TaxiEnums.ORDER_TYPE.ORDER_BOOKING == orderType) {
					if (orderTime == null || orderTime.length() <= 0) {
						return;
					}
					// Keeps digits, '-', '+' and '.', then drops '-', so "12-30 08:15" becomes
					// "12300815".
					orderTime = orderTime.replaceAll("[^-+.\\d]", "").replace(
							"-", "");
				}

				estimatedCost.setMobilenumber(TGlobalData.sim);
				estimatedCost.setCity(TMapUtil.getInstance().getCityCode());
				estimatedCost.setCityName(TMapUtil.getInstance().getCityName());
				estimatedCost.setDistance(String.valueOf(yj));
				// The "00" suffix assumes orderTime has been reduced to minute-level digits above.
				estimatedCost.setOrdertime(orderTime + "00");
				estimatedCost.setOrdertype(String.valueOf(orderType));
				estimatedCost.setVeltype(veltype);
				estimatedCost.setmLatitude(srcLat);
				estimatedCost.setmLongitude(srcLon);
				THttpUtils.getInstance().sendData(estimatedCost);
			}
		}

		// Mirrors sendTaxiEstimatedCost for the net-car order types, using the
		// THNetGetEstimatedCost set in the callback.
		private void sendNetEstimatedCost(double yj) {
			if (null != estimatedCost) {

				if (TaxiEnums.ORDER_TYPE.NET_ORDER_REAL == orderType) {
					orderTime = format.format(System.currentTimeMillis());
				} else if (TaxiEnums.ORDER_TYPE.NET_ORDER_BOOKING == orderType) {
					if (orderTime == null || orderTime.length() <= 0) {
						return;
					}
					orderTime = orderTime.replaceAll("[^-+.\\d]", "").replace(
							"-", "");
				}

				estimatedCost.setMobilenumber(TGlobalData.sim);
				estimatedCost.setCity(TMapUtil.getInstance().getCityCode());
				estimatedCost.setCityName(TMapUtil.getInstance().getCityName());
				estimatedCost.setDistance(String.valueOf(yj));
				estimatedCost.setOrdertime(orderTime + "00");
				estimatedCost.setOrdertype(String.valueOf(orderType));
				estimatedCost.setVeltype(veltype);
				estimatedCost.setmLatitude(srcLat);
				estimatedCost.setmLongitude(srcLon);
				THttpUtils.getInstance().sendData(estimatedCost);
			}
		}

		private void sendDaijiaEstimatedCost(double yj) {
			// Unlike the real-time taxi path, daijia sends nothing when no time has been chosen.
			if (null != daijiaMoney && orderTime != null
					&& orderTime.length() > 0) {

				// The route distance is in metres, so 12500 becomes 12.5; it is stored so that
				// getCurrYj can report it afterwards.
				currYj = (yj / 1000.0);

				daijiaMoney.setDestlat(dstLat);
				daijiaMoney.setDestlng(dstLon);
				daijiaMoney.setmLatitude(srcLat);
				daijiaMoney.setmLongitude(srcLon);

				// Cleans the time into a local variable, leaving the orderTime field unchanged,
				// unlike the taxi paths.
				String sTimeSend = orderTime.replaceAll("[^-+.\\d]", "")
						.replace("-", "");
				daijiaMoney.setSj(sTimeSend + "00");
				daijiaMoney.setYj(currYj);
				THttpUtils.getInstance().sendData(daijiaMoney);
			}
		}

		// Only driving routes are requested, so the other callbacks do nothing.
		public void onBusRouteSearched(BusRouteResult busRouteResult,
				int errorCode) {
		}

		public void onRideRouteSearched(RideRouteResult rideRouteResult,
				int errorCode) {
		}

		public void onWalkRouteSearched(WalkRouteResult walkRouteResult,
				int errorCode) {
		}
	};

	public void getEstimatedMoney() {
		// Each call creates a new RouteSearch bound to the same listener and uses the coordinates
		// set by setEstimatedMoneyValue.
		routeSearchEstimate = new RouteSearch(TGlobalData.context);
		routeSearchEstimate.setRouteSearchListener(onRouteSearchListener);
		LatLonPoint passPos = new LatLonPoint(srcLat, srcLon);
		LatLonPoint dstPos = new LatLonPoint(dstLat, dstLon);

		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(passPos, dstPos);
		
		// Default driving strategy, with no waypoints, no avoid areas and an empty avoid-road
		// string.
		queryEstimate = new RouteSearch.DriveRouteQuery(fromAndTo,
				RouteSearch.DrivingDefault, null, null, "");

		routeSearchEstimate.calculateDriveRouteAsyn(queryEstimate);// 异步路径规划驾车模式查询
	}

}
