/*
 * Shows the passenger's own location with a compass heading and the assigned driver's car, and
 * frames both on the first location fix. Passenger fixes come from PushService.mLocation in
 * initData or through onLocationReceive, and headings come from OrientationSensorOld. Both paths
 * write the shared fields mCurrentAccuracy, mCurrentLatitude, mCurrentLongitude and mXDirection,
 * then push them to the map through setLoc. The first fix triggers calMapZoom, which places the
 * car marker and picks a zoom from the distance between the passenger and the driver. Later driver
 * positions from ScheduleStateActivity only move that marker, and the heading sensor and location
 * layer run only between onStart and onStop.
 */
package com.priratix.zhclient.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.priratix.zhclient.view.MenuPopupView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brasania.xtxbtaxiapp.dc.R;

public class SchedulingFragmentOld extends BaseFragment implements View.OnClickListener, PushService.OnLocationListener, ScheduleStateActivity.DriverPositionListener {

    /**
     * The bundle is expected to hold a ScheduleDetailInfo under "schedule_detail_info"; without it
     * initData neither fills the header nor frames the map.
     */
    public static SchedulingFragmentOld newInstance(Bundle bundle) {
        SchedulingFragmentOld fragment = new SchedulingFragmentOld();
        fragment.setArguments(bundle);
        return fragment;
    }

    //根布局
    private LinearLayout ll_header;
    //title
    private LinearLayout ll_title;
    private SimpleDraweeView sdv_pic;
    private TextView tv_name;
    private ToggleButton tb_arrow;
    private TextView tv_more;
    //地图视图
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    //实时路况
    private ToggleButton tb_road;
    //回到我的位置
    private ImageView iv_location;
    //弹出菜单
    private MenuPopupView menu;
    //车辆信息
    private DriverInfo driverInfo;
    private ScheduleDetailInfo detailInfo;
    //定位部分
    private boolean isFirstLoc = true;
    /**
     * Latest passenger fix. A value of 0 for both coordinates counts as "no fix" in setLoc and
     * centerToMyLoc; initMap may preset the values from the saved pickup point.
     */
    private float mCurrentAccuracy;
    private double mCurrentLatitude;
    private double mCurrentLongitude;
    private Marker driverMarker;
    //是否弹起header
    private boolean isElastic = true;

    @Override
    protected View bindXml(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scheduling, container, false);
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
        iv_location = $(R.id.iv_location);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMaxAndMinZoomLevel(4, 21);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_orientation);
        // NORMAL mode with the direction shown and the ic_orientation icon. The location dot
        // appears only after onStart enables the layer and setLoc supplies data.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, bitmapDescriptor);
        mBaiduMap.setMyLocationConfigeration(config);
        //默认定位到乘客起点位置
        String _lat = SpUtils.getSp().read("backup_latitude", "");
        String _lng = SpUtils.getSp().read("backup_longitude", "");
        // Seeds the passenger coordinates as well as centering the map, so setLoc and
        // centerToMyLoc can act before any live fix arrives.
        if (!"".equals(_lat) && !"".equals(_lng)) {
            mCurrentLatitude = Double.parseDouble(_lat);
            mCurrentLongitude = Double.parseDouble(_lng);
            LatLng center = new LatLng(mCurrentLatitude, mCurrentLongitude);
            MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(19).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    private void initHeader() {
        ll_header = $(R.id.ll_header);
    }

    private void initToolBar() {
        ll_title = $(R.id.ll_title);
        sdv_pic = $(R.id.sdv_pic);
        tv_name = $(R.id.tv_name);
        tb_arrow = $(R.id.tb_arrow);
        tv_more = $(R.id.tv_more);
        menu = new MenuPopupView(getActivity()).display();
    }

    @Override
    protected void initEvent() {
        ll_title.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        mapEvent();
        // Both listeners are static registrations; onDestroy clears them by setting them to null.
        PushService.setOnLocationListener(this);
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
        // The sensor is created here but started only in onStart, and onStart and onStop both use
        // mOrientationSensorOld, so mapEvent must have run before them.
        initOrientationListener();
    }

    private void centerToMyLoc() {
        // With no fix and no saved point, both coordinates stay 0 and the tap does nothing.
        // Otherwise the camera animates to the passenger and keeps the current zoom, since no zoom
        // is set.
        if (mCurrentLatitude == 0 && mCurrentLongitude == 0) {
            return;
        }
        LatLng ll = new LatLng(mCurrentLatitude, mCurrentLongitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Heading truncated to a whole number by the sensor callback (123.8 becomes 123), which setLoc
     * sends as the location direction.
     */
    private int mXDirection;

    private void initOrientationListener() {
        mOrientationSensorOld = new OrientationSensorOld(getActivity().getApplicationContext());
        mOrientationSensorOld.setOnOrientationListener(new OrientationSensorOld.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mXDirection = (int) x;
                // Each heading change sends the full location data again, so the arrow turns
                // without waiting for a new fix.
                setLoc();
            }
        });
    }

    /**
     * Called on both heading changes and location fixes, so it always sends the latest accuracy,
     * heading and position together. Before the first fix, with no saved pickup point, the
     * position is 0,0 and nothing is sent.
     */
    private void setLoc() {
        if (mCurrentLatitude == 0 && mCurrentLongitude == 0) {
            return;
        }
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mCurrentAccuracy)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mXDirection)
                .latitude(mCurrentLatitude)
                .longitude(mCurrentLongitude)
                .build();
        mBaiduMap.setMyLocationData(locData);
    }

    @Override
    protected void initData() {
        // Relies on initView for the header views, menu and map. If PushService already holds a
        // cached fix, the map is framed at once; if not, framing waits for the first
        // onLocationReceive.
        if (null != getArguments()) {
            detailInfo = (ScheduleDetailInfo) getArguments().getSerializable("schedule_detail_info");
            if (null != detailInfo) {
                driverInfo = detailInfo.getDriverInfo();
                sdv_pic.setImageURI(driverInfo.getHeadUrl());
                tv_name.setText(driverInfo.getDriverName());
                menu.setOrderNumber(detailInfo.getOrderNumber());
                //乘客位置
                if (null != PushService.mLocation) {
                    BDLocation location = PushService.mLocation;
                    mCurrentAccuracy = location.getRadius();
                    mCurrentLatitude = location.getLatitude();
                    mCurrentLongitude = location.getLongitude();
                    setLoc();
                    // isFirstLoc is shared with onLocationReceive, so calMapZoom, and with it the
                    // car marker, runs exactly once, whichever path sees the first fix.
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
        }
    }


    private void elastic() {
        tb_arrow.toggle();
        if (isElastic) {
            //点击收回
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", 0f, -ll_header.getHeight());
            ObjectAnimator.ofPropertyValuesHolder(ll_header, pvhX, pvhY).setDuration(1000).start();
            isElastic = false;
        } else {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", -ll_header.getHeight(), 0f);
            ObjectAnimator.ofPropertyValuesHolder(ll_header, pvhX, pvhY).setDuration(1000).start();
            isElastic = true;
        }
    }

    private void menu() {
        if (menu.isShowing()) {
            menu.dismiss();
        } else {
            menu.showAsDropDown(tv_more);
        }
    }

    @Override
    public void onStart() {
        // The location layer and the heading sensor are paired with onStop, so no heading changes
        // reach setLoc while the fragment is stopped.
        mBaiduMap.setMyLocationEnabled(true);
        mOrientationSensorOld.start();
        super.onStart();
    }

    @Override
    public void onStop() {
        mBaiduMap.setMyLocationEnabled(false);
        mOrientationSensorOld.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        mMapView = null;
        if (menu.isShowing()) {
            menu.dismiss();
            menu = null;
        }
        // Clears the static listeners by setting null rather than removing this particular
        // instance.
        PushService.setOnLocationListener(null);
        ScheduleStateActivity.setOnDriverPositionListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Distance thresholds in descending order; calMapZoom takes the index of the first entry
     * smaller than the measured distance and adds 4 to get the zoom.
     */
    private int[] zoomLevel = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5};

    /**
     * The distance is measured from the passenger to the midpoint, so it is half the
     * passenger-to-driver span. For example, points 6000 m apart give 3000; entries 0 to 9 (down
     * to 5000) are all at least 3000, and index 10 (2000) stops the loop, giving zoom 14. Under 5
     * m the loop runs past all 19 entries, giving 23, which is clamped to 21.
     */
    private void calMapZoom() {
        LatLng passenger = new LatLng(mCurrentLatitude, mCurrentLongitude);
        LatLng driver = new LatLng(driverInfo.getLatitude(), driverInfo.getLongitude());
        // The center is the plain average of the two coordinates, so the camera target sits midway
        // between the passenger and the driver.
        LatLng center = new LatLng((mCurrentLatitude + driverInfo.getLatitude()) / 2, (mCurrentLongitude + driverInfo.getLongitude()) / 2);
        //司机
        driverMarker = (Marker) markPoint(R.mipmap.ic_car, driver);
        // The cast drops the fraction of the distance, so 4999.9 m compares as 4999.
        int distance = (int) DistanceUtil.getDistance(passenger, center);
        int i;
        for (i = 0; i < zoomLevel.length; i++) {
            if (zoomLevel[i] >= distance) {
                continue;
            } else {
                break;
            }
        }
        float zoom = i + 4f;
        if (zoom > 21) {
            zoom = 21;
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(center).zoom(zoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private Overlay markPoint(int iconResource, LatLng point) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(iconResource);
        OverlayOptions options = new MarkerOptions().position(point).icon(bitmap);
        //在地图上添加Marker，并显示
        return mBaiduMap.addOverlay(options);
    }

    @Override
    public void onLocationReceive(BDLocation location) {
        // The mMapView check drops any fix that arrives after onDestroy has cleared the view.
        if (null != location && null != mMapView) {
            mCurrentAccuracy = location.getRadius();
            mCurrentLatitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();
            setLoc();
            if (isFirstLoc) {
                isFirstLoc = false;
                calMapZoom();
            }
        }
    }

    private OrientationSensorOld mOrientationSensorOld;

    /**
     * 接收司机位置
     *
     * @param driverPositionInfo
     */
    @Override
    public void callBack(DriverPositionInfo driverPositionInfo) {
        // 司机标记在首次定位后才创建
        if (null != driverPositionInfo && null != driverMarker) {
            LatLng latLng = new LatLng(driverPositionInfo.getLatitude(), driverPositionInfo.getLongitude());
            // Rotation is 360 minus the reported heading; for example, a heading of 45 gives 315.
            driverMarker.setRotate(360 - driverPositionInfo.getDirection());
            driverMarker.setPosition(latLng);
        }
    }
}
