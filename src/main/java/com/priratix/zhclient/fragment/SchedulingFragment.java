/*
 * Shows the driver assigned to a schedule on a map and keeps following that driver's live
 * position. initView finds the toolbar, header and map views and centers the map on a saved pickup
 * point. initEvent wires the click and toggle handlers and registers with ScheduleStateActivity
 * for driver position callbacks. initData reads the ScheduleDetailInfo argument, fills in the
 * driver photo, driver name and order number, and places the car marker. callBack then moves and
 * rotates that marker and, while the follow toggle is on, recenters the map on it.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.priratix.zhclient.activity.DrawerActivity;
import com.priratix.zhclient.activity.ScheduleStateActivity;
import com.priratix.zhclient.bean.DriverInfo;
import com.priratix.zhclient.bean.DriverPositionInfo;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.utils.SpUtils;
import com.priratix.zhclient.view.MenuPopupView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brasania.xtxbtaxiapp.dc.R;

public class SchedulingFragment extends BaseFragment implements View.OnClickListener, ScheduleStateActivity.DriverPositionListener {

    /**
     * Zoom used whenever the camera goes to the driver: on first placement, when follow is
     * switched back on, and on each position update while following.
     */
    private static final float PREFER_ZOOM = 18f;

    /**
     * The bundle is expected to carry a ScheduleDetailInfo under "schedule_detail_info"; without
     * it initData creates no driver marker.
     */
    public static SchedulingFragment newInstance(Bundle bundle) {
        SchedulingFragment fragment = new SchedulingFragment();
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
    /**
     * Controller taken from mMapView in initMap; every overlay and camera move in this class goes
     * through it.
     */
    private BaiduMap mBaiduMap;
    //实时路况
    private ToggleButton tb_road;
    //是否跟随车辆
    private ToggleButton tb_location;
    //弹出菜单
    private MenuPopupView menu;

    //司机
    private Marker driverMarker;
    /**
     * Set only by initData from the schedule arguments; it supplies the driver's starting
     * coordinates, photo and name.
     */
    private DriverInfo driverInfo;
    /**
     * Latest known driver coordinate, first from driverInfo and then replaced by each callBack;
     * the follow toggle recenters on it.
     */
    private LatLng driver;
    //跟随司机运动
    private boolean isFollowTheCar = true;
    //是否弹起header
    private boolean isElastic = true;

    @Override
    protected View bindXml(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scheduling, container, false);
    }

    @Override
    protected void initView() {
        // These lookups must come before initEvent and initData, which attach listeners to these
        // views and write into them.
        initToolBar();
        initHeader();
        initMap();
    }

    private void initMap() {
        mMapView = $(R.id.mapView);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        tb_road = $(R.id.tb_road);
        // Both toggles start checked, matching traffic being enabled below and isFollowTheCar
        // starting true; they are set before mapEvent attaches listeners, so no listener fires
        // here.
        tb_road.setChecked(true);
        tb_location = $(R.id.tb_location);
        tb_location.setChecked(true);
        mBaiduMap = mMapView.getMap();
        // The zoom range is 4 to 21, and the camera zooms used here (19 and PREFER_ZOOM 18) fall
        // inside it.
        mBaiduMap.setMaxAndMinZoomLevel(4, 21);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(true);
        //默认定位到乘客起点位置
        String _lat = SpUtils.getSp().read("backup_latitude", "");
        String _lng = SpUtils.getSp().read("backup_longitude", "");
        // Both saved strings must be non-empty for the map to be recentered; otherwise it keeps
        // its default view until centerToDriver runs, and a non-numeric saved value makes
        // parseDouble throw.
        if (!"".equals(_lat) && !"".equals(_lng)) {
            LatLng center = new LatLng(Double.parseDouble(_lat), Double.parseDouble(_lng));
            // setMapStatus jumps without animation, so the later animated move to the driver
            // starts from the pickup point.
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
        // The popup is built once and reused: menu() shows or hides it, and initData gives it the
        // order number.
        menu = new MenuPopupView(getActivity()).display();
    }

    @Override
    protected void initEvent() {
        ll_title.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        mapEvent();
        // The registration is static on ScheduleStateActivity, so onDestroy removes this fragment
        // to stop updates reaching a released map.
        ScheduleStateActivity.setOnDriverPositionListener(this);
    }

    private void mapEvent() {
        tb_road.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBaiduMap.setTrafficEnabled(isChecked);
            }
        });
        tb_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning follow off only stops callBack from recentering; turning it back on also
                // snaps the camera to the last driver position.
                isFollowTheCar = isChecked;
                if (isChecked) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(driver).zoom(PREFER_ZOOM);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Relies on initView having run, since it writes to sdv_pic, tv_name, menu and the map.
        if (null != getArguments()) {
            ScheduleDetailInfo detailInfo = (ScheduleDetailInfo) getArguments().getSerializable("schedule_detail_info");
            if (null != detailInfo) {
                driverInfo = detailInfo.getDriverInfo();
                sdv_pic.setImageURI(driverInfo.getHeadUrl());
                tv_name.setText(driverInfo.getDriverName());
                menu.setOrderNumber(detailInfo.getOrderNumber());
                // Creates the one car marker that callBack later moves, so it is expected to exist
                // before position updates arrive.
                centerToDriver();
            }
        }
    }

    private void centerToDriver() {
        // The starting point comes from the schedule's stored driver coordinates; the marker goes
        // there and the camera animates to it at PREFER_ZOOM.
        driver = new LatLng(driverInfo.getLatitude(), driverInfo.getLongitude());
        //司机
        driverMarker = (Marker) markPoint(R.mipmap.ic_car, driver);
        //移动中心点到司机
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(driver).zoom(PREFER_ZOOM);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    private Overlay markPoint(int iconResource, LatLng point) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(iconResource);
        // Each call adds a new overlay; centerToDriver casts the returned overlay back to a
        // Marker.
        OverlayOptions options = new MarkerOptions().position(point).icon(bitmap);
        //在地图上添加Marker，并显示
        return mBaiduMap.addOverlay(options);
    }

    @Override
    public void onClick(View v) {
        // Only the title row and the "more" label use this listener; any other id falls through
        // and does nothing.
        switch (v.getId()) {
            case R.id.ll_title:
                elastic();
                break;
            case R.id.tv_more:
                menu();
                break;
        }
    }


    /**
     * isElastic true means the header is showing, so a tap fades alpha from 1 to 0 and slides the
     * header up by its own height over 1000 ms, and the next tap reverses both; tb_arrow flips
     * each time to match. The height is read at tap time, so a 120 px header moves between 0 and
     * -120.
     */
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
        // The same tap opens the popup below tv_more or closes it if it is already open.
        if (menu.isShowing()) {
            menu.dismiss();
        } else {
            menu.showAsDropDown(tv_more);
        }
    }

    @Override
    public void onDestroy() {
        // The MapView needs onDestroy, onResume and onPause passed on from the fragment lifecycle;
        // here it is released before the base fragment is destroyed.
        mMapView.onDestroy();
        mMapView = null;
        if (menu.isShowing()) {
            menu.dismiss();
            menu = null;
        }
        ScheduleStateActivity.removeOnDriverPositionListener(this);
        DrawerActivity.ctrlLoc = true;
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

    @Override
    public void callBack(DriverPositionInfo driverPositionInfo) {
        if (null != driverPositionInfo) {
            driver = new LatLng(driverPositionInfo.getLatitude(), driverPositionInfo.getLongitude());
            // Marker rotation is 360 minus the reported heading; a heading of 90 gives a rotation
            // of 270.
            driverMarker.setRotate(360 - driverPositionInfo.getDirection());
            driverMarker.setPosition(driver);
            // While following, every update animates the camera back to PREFER_ZOOM, which
            // replaces any zoom the user has chosen.
            if (isFollowTheCar) {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(driver).zoom(PREFER_ZOOM);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    }
}
