/*
 * Base fragment that hosts an AMap map view and shows nearby cars on it. On creation it inflates
 * the subclass layout, sets up the map once, and starts a background task that asks for base data
 * again while TGlobalData.baseData is null. When the camera stops moving, it requests cars around
 * the map centre, choosing the request type from the shared fuctionCarType. The response is then
 * drawn by showScanTaxiInMap as markers plus a count label. Lifecycle callbacks are forwarded to
 * the map view, as the map SDK requires.
 */
package com.calsavan.calltaxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calsavan.baselibs.tools.TACycleThread;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.model.http.TaxiEnums;
import com.calsavan.calltaxi.model.http.client.TAHGetNearCar;
import com.calsavan.calltaxi.model.http.client.THGetNearCar;
import com.calsavan.calltaxi.model.http.netclient.THNetGetNearCar;
import com.calsavan.calltaxi.model.http.netserver.THNetGetNearCarRes;
import com.calsavan.calltaxi.model.http.server.THGetNearCarRes;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.List;

public abstract class TABaseMapFragment extends TBaseFragment implements LocationSource, AMap.OnCameraChangeListener, View.OnClickListener
{
	private static final String TAG = "TABaseMapFragment";
	/**
	 * Static, so every map fragment shares one car-type mode; getNearEmptyCar picks its request
	 * class from it.
	 */
	protected static int fuctionCarType = TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI;
	private TextureMapView mapView;
	protected AMap aMap;
	protected Bundle savedInstanceState = null;
	// 顶部菜单
	protected ImageView ivImt_logo = null;
	protected ImageView ibtImt_rightMenu = null;
	protected TextView tvEmptyCar = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Order matters: view must be inflated before defineView looks up children, and the map
		// view must exist before init gets the map from it.
		super.onCreateView(inflater, container, savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		view = getTBaseView(inflater);
		defineView();
		init();
		return view;
	}

	protected void defineView()
	{
		mapView = (TextureMapView) view.findViewById(R.id.map);
		// The map view is given the saved state here, before initMap calls getMap on it.
		mapView.onCreate(savedInstanceState);

		ivCurrPoint = (ImageView) view.findViewById(R.id.ivCurrPoint);
		ivCurrPoint.setBackgroundResource(R.mipmap.curr_point);

		tvEmptyCar= (TextView) view.findViewById(R.id.tvEmptyCar);
		ibtImt_rightMenu = (ImageView) view.findViewById(R.id.ibtImt_rightMenu);// 头部菜单按钮
		ibtImt_rightMenu.setOnClickListener(this);
		ivImt_logo = (ImageView) view.findViewById(R.id.ivImt_logo);// 头部Logo图片
		ivImt_logo.setOnClickListener(this);
	}

	public abstract View getTBaseView(LayoutInflater inflater);

	@Override
	public void onTResume()
	{
		super.onTResume();
		if (mapView != null)
			mapView.onResume();
		TTools.javaDeb("tMap", "onTResume : " + this);
	}

	@Override
	public void onTPause()
	{
		super.onTPause();
		if (mapView != null)
			mapView.onPause();
		TTools.javaDeb("tMap", "onTPause : " + this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		TTools.javaDeb("tMap", "onDestroyView : " + this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mapView != null)
			mapView.onSaveInstanceState(outState);
		TTools.javaDeb("tMap", "onSaveInstanceState : " + this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mapView != null)
		{
			mapView.onDestroy();
		}
		TTools.javaDeb("------onDestroy : " + this + ", " + mapView);
	}

	protected void init()
	{
		initMap();
		// doFunc either calls onTDestory once base data exists, or waits 3 s and asks TMapUtil to
		// fetch base data again.
		new TACycleThread() {

			@Override
			public void doFunc() throws Exception
			{
				if (TGlobalData.baseData != null)
				{
					onTDestory();
					TTools.javaDeb("已有基础数据");
				} else
				{
					Thread.sleep(3 * 1000);
					TTools.javaErr("--------重新获取基础数据-------");
					TMapUtil.getInstance().initHttp();
				}

			}
		}.start();
	}

	/** 初始化加载地图信息 */
	protected void initMap()
	{
		// Runs setup only while aMap is still null, so listeners and settings are applied once per
		// fragment.
		if (aMap == null)
		{
			aMap = mapView.getMap();
			aMap.setLocationSource(this);
			aMap.setOnCameraChangeListener(this);
			// 设置默认定位按钮是否显示，非必需设置。
			UiSettings mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(false);
			mUiSettings.setMyLocationButtonEnabled(true);
			setUpMap();
			move2CurrPlace();
		}
	}

	/**
	 * 网络地址 与 站点至少存在一个
	 */
	protected boolean baseDataStatusUseful(){
		// True when base data exists and at least one of the site or the net-car URL is not null
		// by TTools.isNull.
		return TGlobalData.baseData != null && (!TTools.isNull(TGlobalData.baseData.getSite())|| !TTools.isNull(TGlobalData.baseData.getNetCarUrl()));
	}
	/** 移动地图 到当前位置 */
	protected void move2CurrPlace()
	{
		TTools.javaErr("------move2CurrPlace");
		// A zero product means latitude or longitude is 0, treated as having no fix; for example
		// lat 32.0 with lon 0 gives 0, and the camera is not moved.
		if (0 != TMapUtil.getInstance().getLat() * TMapUtil.getInstance().getLon())
		{
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(TMapUtil.getInstance().getLat(), TMapUtil.getInstance()
					.getLon()), TMapUtil.DEF_FD));
		}
	}

	/** 设置一些amap的属性 */
	private void setUpMap()
	{
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);// 显示定位蓝点
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	/** 必须要实现 */
	@Override
	public void activate(OnLocationChangedListener listener)
	{
		// When the map turns on its location layer, the camera moves to the last known position
		// instead of reporting locations through the listener.
		if (aMap != null)
			move2CurrPlace();
	}

	/** 必须要实现 */
	@Override
	public void deactivate()
	{
	}

	private ImageView ivCurrPoint;

	/** change map listener 示准基点地图变化后监听 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition)
	{
		// While dragging, the centre pin switches to its moving icon and the car count is hidden;
		// onCameraChangeFinish restores the pin.
		if (cameraPosition != null)
		{
			ivCurrPoint.setBackgroundResource(R.mipmap.curr_pointing);
			tvEmptyCar.setVisibility(View.GONE);
		}
	}

	/**
	 * A failed response shows its message as a toast, except one specific message, which is only
	 * logged. A successful one replaces all markers with one per car and shows the car count.
	 */
	protected void showScanTaxiInMap(THGetNearCarRes data)
	{
		int resId_taxi = R.mipmap.taxi_poi;
		if (data != null)
		{
			int empty = 0;
			if (!data.isSuccess())
			{
				if (data.getMsg().equals("错误操作,请升级APP"))
				{
					TTools.javaDeb("-------THGetNearCarRes---中getMsg为：" + data.getMsg());
				} else
				{
					ToastUtils.getInstance().showToast(data.getMsg());
				}

			} else
			{
				if (data instanceof THNetGetNearCarRes)
				{
					// Responses of the net-car type are drawn with a different car icon from
					// taxis.
					resId_taxi = R.mipmap.car_poi;
				}
				aMap.clear();
				List<THGetNearCarRes.TCarInfo> taxiList = data.getRows();
				if (taxiList != null)
				{
					// The count is the full row count, so null rows that get no marker are still
					// counted.
					empty = taxiList.size();
					for (int i = 0; i < empty; i++)
					{
						THGetNearCarRes.TCarInfo taxiLocation = taxiList.get(i);
						if (taxiLocation != null)
						{
							MarkerOptions taxiMarkerOptions = new MarkerOptions();
							taxiMarkerOptions.position(new LatLng(taxiLocation.getLatitude(), taxiLocation.getLongitude()));
							taxiMarkerOptions.icon(BitmapDescriptorFactory.fromResource(resId_taxi));
							taxiMarkerOptions.snippet(taxiLocation.getCarno());
							Marker marker = aMap.addMarker(taxiMarkerOptions);
							// The marker object serves as the info-window flag: null means hidden
							// and non-null means shown, which the click listener toggles.
							marker.setObject(null);
							marker.hideInfoWindow();
						}
					}
				}
				aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker)
					{
						try
						{
							if (marker.getObject() == null)
							{
								marker.showInfoWindow();
								marker.setObject("not null");
							} else
							{
								marker.setObject(null);
								marker.hideInfoWindow();
							}
						} catch (Exception e)
						{
							TTools.javaErr(e);
						}
						// Returning true marks the click as handled, so the map does not apply its
						// default marker-click behaviour on top of the toggle.
						return true;
					}
				});
				tvEmptyCar.setVisibility(View.VISIBLE);
				tvEmptyCar.setText("附近有"+empty+"辆车");
			}
		}
	}

	/**
	 * 根据指定位置，获取该点周围的空 车 座标
	 */
	public void getNearEmptyCar(double latitude, double longitude)
	{
		if (TGlobalData.baseData != null)
		{
			// Old markers and the count are removed before the request, even on the path that
			// returns without sending one.
			aMap.clear();
			tvEmptyCar.setVisibility(View.GONE);
			TAHGetNearCar getNearCar = null;
			if (fuctionCarType == TaxiEnums.T_FUNCTIONCAR_TYPE.TAXI || fuctionCarType == TaxiEnums.T_FUNCTIONCAR_TYPE.DAIJIA)
			{// 正常叫车
				getNearCar = new THGetNearCar();
			} else if (fuctionCarType == TaxiEnums.T_FUNCTIONCAR_TYPE.NETABOUTCAR)
			{// 网约车
				getNearCar = new THNetGetNearCar();
			} else
				return;
			getNearCar.setmLatitude(latitude);
			getNearCar.setmLongitude(longitude);
			getNearCar.setMobilenumber(TGlobalData.sim);
			getNearCar.setFindRadius(3000);
			// The request is only sent here; the nearby cars are shown later by showScanTaxiInMap.
			THttpUtils.getInstance().sendData(getNearCar);
		}
	}

	/** change map listener 基点地图变化后监听 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition)
	{
		if (cameraPosition != null && cameraPosition != null && cameraPosition.target != null)
		{
			// Same zero-product test as move2CurrPlace: a centre with either coordinate 0 is not
			// used for a car search.
			if (0 == cameraPosition.target.latitude * cameraPosition.target.longitude)
			{
				TTools.javaErr("经纬度数据异常,无法获取附近车辆");
			} else
			{
				getNearEmptyCar(cameraPosition.target.latitude, cameraPosition.target.longitude);
				ivCurrPoint.setBackgroundResource(R.mipmap.curr_point);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		TBaseFragment tBaseFragment = null;
		if (v != null)
		{
			switch (v.getId())
			{
			case R.id.ibtImt_rightMenu:// 点击菜单
				// The menu button opens the login page when notLogin() is true, otherwise the menu
				// page.
				if (notLogin())
				{
					tBaseFragment = new TLoginFragment();
				} else
				{
					tBaseFragment = new TMenuFragment();
				}
				TPageCtrl.addFragment(tBaseFragment);
				break;
			case R.id.ivImt_logo:// 回到主页
				TPageCtrl.backFragment();
				break;
			}
		}
	}
}
