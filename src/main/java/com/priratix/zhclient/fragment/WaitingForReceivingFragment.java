/*
 * Runs the passenger's waiting-for-driver screen: a traffic-enabled map, a collapsible header with
 * driver info, and a notice chosen by order state. Passenger fixes come from PushService, first
 * from its static mLocation in initData and then through onLocationReceive once onResume registers
 * this fragment. Both paths store the coordinates and call setLoc. The first fix also calls
 * calMapZoom, which places the driver marker and fits both points on screen. The orientation
 * sensor re-sends the same coordinates with a new heading, so the location icon turns in place.
 * Driver updates from ScheduleStateActivity move that marker. Lifecycle methods forward to MapView
 * and the sensor and undo the listener registrations.
 */
package com.priratix.zhclient.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.priratix.zhclient.activity.ScheduleStateActivity;
import com.priratix.zhclient.bean.DriverInfo;
import com.priratix.zhclient.bean.DriverPositionInfo;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.sensor.OrientationSensorOld;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.SpUtils;
import com.priratix.zhclient.view.DriverInfoView;
import com.priratix.zhclient.view.MenuPopupView;
import com.brasania.xtxbtaxiapp.dc.R;

public class WaitingForReceivingFragment extends BaseFragment implements View.OnClickListener, PushService.OnLocationListener, ScheduleStateActivity.DriverPositionListener {
    private LinearLayout ll_title;
    private ToggleButton tb_arrow;
    private TextView tv_more;
    private LinearLayout ll_header;
    private DriverInfoView view_driver_info;
    /**
     * True while the header is shown; elastic() flips it after each animation starts.
     */
    private boolean isElastic = true;
    private MenuPopupView menu;

    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private ToggleButton tb_road;
    private ImageView iv_location;
    // 用于地图初始化的倍率数组
    private int[] zoomLevel = {2_000_000, 1_000_000, 500_000, 200_000, 100_000,
            50_000, 25_000, 20_000, 10_000, 5_000, 2_000, 1_000, 500, 200, 100, 50, 20, 10, 5};
    private TextView tv_notify;
    private DriverInfo driverInfo;
    private OrientationSensorOld mOrientationSensorOld;
    /**
     * Accuracy radius taken from BDLocation.getRadius and passed through to MyLocationData.
     */
    private float mCurrentAccuracy;
    /**
     * Heading in whole degrees, truncated from the sensor's float.
     */
    private int mXDirection;
    // 定位相关
    private boolean isFirstLoc = true;// 是否首次定位
    /**
     * These stay 0 until a fix arrives or the stored backup coordinates are read; setLoc treats
     * 0,0 as "no position yet".
     */
    private double mCurrentLatitude;
    private double mCurrentLongitude;
    /**
     * Stays null until calMapZoom runs, so callBack ignores driver updates until then.
     */
    private Marker driverMarker;

    public static WaitingForReceivingFragment newInstance(Bundle args) {
        WaitingForReceivingFragment fragment = new WaitingForReceivingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View bindXml(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waiting_for_receiving, container, false);
    }

    @Override
    protected void initView() {
        initToolBar();
        initHeader();
        initMap();
    }

    private void initMap() {
        mMapView = $(R.id.mapView);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        tb_road = $(R.id.tb_road);
        tb_road.setChecked(true);
        iv_location = $(R.id.iv_location);

        mBaiduMap = mMapView.getMap();
        // calMapZoom computes zoom as an array index plus 4 and clamps it at 21 to stay inside
        // this range.
        mBaiduMap.setMaxAndMinZoomLevel(4, 21);// 设置地图放大比例
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置地图类型
        mBaiduMap.setTrafficEnabled(true);// 打开路况

        final BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_orientation);
        // 设置位置跟随反向的自定义定位图标
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true,
                bitmapDescriptor);
        mBaiduMap.setMyLocationConfigeration(config);

        // 设置初始化的地图中心点
        String _lat = SpUtils.getSp().read("backup_latitude", "");
        String _lng = SpUtils.getSp().read("backup_longitude", "");
        // An empty string means nothing was stored. Otherwise the saved coordinates seed the
        // current position, so centering and setLoc have a point before the first fix.
        // Double.parseDouble throws on non-numeric text.
        if (!"".equals(_lat) && !"".equals(_lng)) {
            mCurrentLatitude = Double.parseDouble(_lat);
            mCurrentLongitude = Double.parseDouble(_lng);
            LatLng center = new LatLng(mCurrentLatitude, mCurrentLongitude);
            // Fixed starting zoom of 19, well inside the 4–21 limits set above.
            MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(19).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    private void initHeader() {
        ll_header = $(R.id.ll_header);
        view_driver_info = $(R.id.view_driver_info);
        tv_notify = $(R.id.tv_notify);
    }

    private void initToolBar() {
        ll_title = $(R.id.ll_title);
        tb_arrow = $(R.id.tb_arrow);
        tv_more = $(R.id.tv_more);
        menu = new MenuPopupView(getActivity()).setHasCancel(true).display();
    }

    @Override
    protected void initEvent() {
        ll_title.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        mapEvent();
        // The listener is held statically by the activity and removed in onDestroy.
        ScheduleStateActivity.setOnDriverPositionListener(this);
    }

    private void mapEvent() {
        tb_road.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBaiduMap.setTrafficEnabled(isChecked);
            }
        });
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerToMyLoc();
            }
        });
        initOrientationListener();
    }

    /**
     * 移动更新地图屏幕中心位置
     */
    private void centerToMyLoc() {
        // Uses the last stored coordinates; before any fix or backup they are 0, so the map pans
        // to 0,0.
        LatLng ll = new LatLng(mCurrentLatitude, mCurrentLongitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 方向传感器监听器
     */
    private void initOrientationListener() {
        mOrientationSensorOld = new OrientationSensorOld(getActivity()
                .getApplicationContext());
        mOrientationSensorOld
                .setOnOrientationListener(new OrientationSensorOld.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        // The cast drops the fraction, e.g. 123.7 becomes 123.
                        mXDirection = (int) x;

                        // Re-sends location data with the new heading, so the icon rotates without
                        // waiting for a new fix.
                        setLoc();
                    }
                });
    }

    private void setLoc() {
        // 首次定位前(0,0)不设置我的位置
        if (mCurrentLatitude == 0 && mCurrentLongitude == 0) {
            return;
        }
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mCurrentAccuracy)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mXDirection).latitude(mCurrentLatitude)
                .longitude(mCurrentLongitude).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            ScheduleDetailInfo detailInfo = (ScheduleDetailInfo) bundle.getSerializable("schedule_detail_info");
            if (detailInfo != null) {
                // Only states 1 and 2 set a notice; any other state leaves tv_notify with its
                // layout text.
                int state = detailInfo.getState();
                if (state == 1) {
                    String notify = getResources().getString(R.string.hint_notify);
                    SpannableStringBuilder builder = new SpannableStringBuilder(notify);
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorTitleBar));
                    // Colors characters 23 to 26, because the end is exclusive. hint_notify must
                    // be at least 27 characters long, or setSpan throws IndexOutOfBoundsException.
                    builder.setSpan(span, 23, 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_notify.setText(builder);
                } else if (state == 2) {
                    String notify = getResources().getString(R.string.hint_notify2);
                    SpannableStringBuilder builder = new SpannableStringBuilder(notify);
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorTitleBar));
                    // Colors characters 16 to 19; hint_notify2 must be at least 20 characters
                    // long.
                    builder.setSpan(span, 16, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_notify.setText(builder);
                }
                driverInfo = detailInfo.getDriverInfo();
                view_driver_info.fillData(driverInfo);
                menu.setOrderNumber(detailInfo.getOrderNumber());
                menu.setPosition(bundle.getInt("position", -1));

                // The service's last cached fix lets the map show the passenger at once instead of
                // waiting for the next callback.
                if (PushService.mLocation != null) {
                    BDLocation location = PushService.mLocation;
                    mCurrentAccuracy = location.getRadius();
                    mCurrentLatitude = location.getLatitude();
                    mCurrentLongitude = location.getLongitude();
                    setLoc();
                    // isFirstLoc is shared with onLocationReceive, so whichever path sees a fix
                    // first does the one-time zoom. calMapZoom reads driverInfo, which is assigned
                    // above.
                    if (isFirstLoc) {
                        isFirstLoc = false;
                        calMapZoom();
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title:
                elastic();
                break;
            case R.id.tv_more:
                menu();
                break;
            default:
                break;
        }
    }

    private void menu() {
        if (menu.isShowing()) {
            menu.dismiss();
        } else {
            menu.showAsDropDown(tv_more);
        }
    }

    private void elastic() {
        // The arrow is toggled on every tap so it follows the header state.
        tb_arrow.toggle();
        if (isElastic) {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            // The slide distance is the header's height at tap time, so it moves exactly out of
            // view while fading.
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0, -ll_header.getHeight());
            ObjectAnimator.ofPropertyValuesHolder(ll_header, pvhX, pvhY).setDuration(1000).start();
            isElastic = false;
        } else {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", -ll_header.getHeight(), 0);
            ObjectAnimator.ofPropertyValuesHolder(ll_header, pvhX, pvhY).setDuration(1000).start();
            isElastic = true;
        }
    }

    @Override
    public void onStart() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // The sensor only reports between onStart and onStop.
        mOrientationSensorOld.start();
        super.onStart();
    }

    @Override
    public void onStop() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mOrientationSensorOld.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Nulling mMapView is what makes onLocationReceive drop fixes that arrive after
        // destruction.
        mMapView.onDestroy();
        mMapView = null;
        if (menu.isShowing()) {
            menu.dismiss();
            menu = null;
        }
        // PushService holds a single listener, which onResume sets; this clears it.
        PushService.setOnLocationListener(null);
        ScheduleStateActivity.removeOnDriverPositionListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        // Registered on every resume. onPause does not unregister, so fixes keep arriving while
        // paused.
        PushService.setOnLocationListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 根据乘客与司机的距离适配地图缩放倍率
     */
    private void calMapZoom() {
        LatLng passenger = new LatLng(mCurrentLatitude, mCurrentLongitude);
        LatLng driver = new LatLng(driverInfo.getLatitude(), driverInfo.getLongitude());
        // The center is the plain arithmetic midpoint of the two latitudes and longitudes.
        LatLng center = new LatLng((mCurrentLatitude + driverInfo.getLatitude()) / 2, (mCurrentLongitude + driverInfo.getLongitude()) / 2);
        // 乘客与司机标点
        driverMarker = (Marker) markPoint(R.mipmap.ic_car, driver);

        // distance is in meters from the passenger to the midpoint, which is half the
        // passenger–driver gap. The loop stops at the first zoomLevel entry smaller than that
        // distance. For example, 800 m passes the entries down to 1_000 (index 11) and stops at
        // 500, so i=12 and zoom=16. If every entry is at least the distance, such as 3 m, then
        // i=19 and zoom=23.
        int distance = (int) DistanceUtil.getDistance(passenger, center);
        int i = 0;
        for (; i < zoomLevel.length; i++) {
            if (zoomLevel[i] >= distance)
                continue;
            else
                break;
        }
        float zoom = i + 4;
        // Clamps cases like the 3 m example back to the map's maximum of 21.
        if (zoom > 21) zoom = 21;
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(center).zoom(zoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 在地图上标注司机点
     *
     * @param iconResource 司机位置对应的地图图标资源
     * @param point        司机位置坐标
     */
    private Overlay markPoint(int iconResource, LatLng point) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(iconResource);
        OverlayOptions pointOptions = new MarkerOptions().position(point).icon(bitmap);
        // The overlay is built from MarkerOptions, which is why the caller can cast the result to
        // Marker.
        return mBaiduMap.addOverlay(pointOptions);
    }

    @Override
    public void onLocationReceive(BDLocation location) {
        // A null location is ignored, and so is any fix arriving after onDestroy has nulled the
        // map view.
        if (location != null && mMapView != null) {
            mCurrentAccuracy = location.getRadius();
            mCurrentLatitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();

            // 构造定位数据
            setLoc();
            if (isFirstLoc) {
                isFirstLoc = false;
                calMapZoom();
            }
        }
    }

    @Override
    public void callBack(DriverPositionInfo driverPositionInfo) {
        // 司机标记在首次定位后才创建
        if (driverPositionInfo != null && driverMarker != null) {
            LatLng latLng = new LatLng(driverPositionInfo.getLatitude(), driverPositionInfo.getLongitude());
            // The heading is subtracted from 360 before rotating the marker, e.g. a direction of
            // 90 gives a rotation of 270.
            driverMarker.setRotate(360 - driverPositionInfo.getDirection());
            driverMarker.setPosition(latLng);
        }
    }
}
