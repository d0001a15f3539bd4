/*
 * Runs the passenger's main booking screen: a Baidu map whose center chooses the start point, a
 * footer for destination, car level, order type and invited driver, and a side drawer. Each
 * finished map move triggers a reverse geocode that fills dep and a nearby-vehicle query that
 * redraws car markers. Once both dep and des are set, a priceEstimate request runs, and its
 * success enables btn_call and turns iv_drawer into a back control that calls restoreUI. dep, des
 * and the current-location fields hold map coordinates; PositionUtil converts them to WGS-84 for
 * every server request and converts incoming vehicles back. Location arrives from PushService
 * through onLocationReceive and the orientation sensor redraws the my-location arrow; the
 * lifecycle methods start and stop both and save the last position for the next launch.
 */
package com.priratix.zhclient.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.bean.AddressInfo;
import com.priratix.zhclient.bean.CarType;
import com.priratix.zhclient.bean.LoginInfo;
import com.priratix.zhclient.dialog.CheckTimeDialog;
import com.priratix.zhclient.sensor.OrientationSensorOld;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.ActivityUtils;
import com.priratix.zhclient.utils.Gps;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.PositionUtil;
import com.priratix.zhclient.utils.SimpleDateFormatUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.CallTaxiActivity;
import com.calsavan.calltaxi.model.http.clients.THSendOrder;
import com.calsavan.calltaxi.utils.StringUtil;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Serves as PushService's location listener, the drawer menu listener and the geocoder callback,
 * so location updates reach it from the registration in onResume until onDestroy clears it.
 */
public class DrawerActivity extends BaseActivity implements PushService.OnLocationListener, NavigationView.OnNavigationItemSelectedListener, OnGetGeoCoderResultListener {

    private static final String TAG = "DrawerActivity";
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private TextView tv_dep, tv_des, tv_tel, tv_price, tv_driver, tv_time,tv_cartype;
    private Button btn_desc, btn_call;
    private SimpleDraweeView sdv_pic;
    private ImageView iv_marker, iv_location, iv_drawer;
    private MapView mMapView;
    private RadioGroup rg_ordetype,rg_cartype;
    /**
     * Request code for ScanActivity. onActivityResult tells scan results apart from address picks,
     * which use the PoiActivity.Type values as codes, and from 7, which is used for the user info
     * page.
     */
    private final int REQUEST_SCAN = 100;


    private BaiduMap mBaiduMap;
    private GeoCoder mSearch;
    private OrientationSensorOld mOrientationSensorOld;
    /**
     * Last fix in map coordinates. Both values stay 0 until the first fix, and setLoc treats that
     * as no location yet; onPause saves them so initMap can restore the view on the next launch.
     */
    private double mCurrentLatitude;
    private double mCurrentLongitude;
    private float mCurrentAccuracy;
    private TextView tv_AppTitle;//标题
    /**
     * Always 1 in this class; it is sent as passengerNumber with each order.
     */
    private int passengerNumber = 1;
    /**
     * Trip ends. dep is replaced by a picked address or by each reverse geocode that lists places,
     * and des is cleared by restoreUI; calculatePrice asks for a price only when both are
     * non-null.
     */
    private AddressInfo dep, des;
    /**
     * Cleared by the first fix taken in initData or onLocationReceive, so only that fix centers
     * the map on the user.
     */
    private boolean isFirstLoc = true;
    /**
     * Read and reset in onResume, so each time it is set the locate button is shown once.
     */
    public static boolean ctrlLoc = false;//控制是否显示定位按钮
    private String token;
    /**
     * Price text from the last successful estimate, sent unchanged as price when ordering.
     */
    private String estimatePrice;
    /**
     * Operation type sent as callVehicleOpType: 0 for the rb_net choice and 1 for rb_taxt.
     */
    private int carType=0;
    /**
     * Index into carTypeList of the chosen level. It starts at 0 before any list loads, so every
     * use checks it against the list size first.
     */
    private int carLevel;
    private List<CarType> carTypeList;
    /**
     * Heading in whole degrees, truncated from the sensor's float value.
     */
    private int mXDirection;
    private LoginInfo info;
    /**
     * Marker icon shared by every vehicle overlay; onDestroy recycles it.
     */
    private BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car);
    /**
     * Raw login JSON array taken from the data extra.
     */
    private String data;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        Log.v("DrawerActivity", "init view");

        // Views must be inflated before the init helpers look them up. initFooter must also run
        // before restoreUI, which writes tv_des, tv_price and btn_call, and before initCarType,
        // whose reply writes tv_cartype.
        setContentView(R.layout.activity_drawer);
        initDrawer();
        initToolBar();
        initMap();
        initFooter();
        // 抽屉只能由 iv_drawer 打开（侧滑已锁定）：一开始就装上开关，估价后它临时变为"返回"
        restoreUI();
        initCarType();
        // Published as the global context and activity; onResume sets them again so they point
        // back here after another screen has been shown.
        TSysGlobalData.context = this;
        TSysGlobalData.activity = this;
    }


    private void initFooter(){
        tv_dep= $(R.id.tv_dep);
        tv_des= $(R.id.tv_des);
        tv_price= $(R.id.tv_price);
        tv_driver= $(R.id.tv_driver);
        btn_call=$(R.id.btn_call);
        tv_time=$(R.id.tv_time);
        tv_cartype=$(R.id.tv_cartype);
        rg_ordetype=$(R.id.rg_ordertype);
        rg_cartype=$(R.id.rg_cartype);
    }

    private void initMap(){
        mMapView = $(R.id.mapView);
        mMapView.showScaleControl(false);//比例尺
        mMapView.showZoomControls(false);//缩放按钮
        mBaiduMap = mMapView.getMap();
        // Zoom is limited to levels 4 to 21. The restored view below uses 19 and center2myLoc uses
        // 18.
        mBaiduMap.setMaxAndMinZoomLevel(4,21);
        btn_desc = $(R.id.btn_desc);
        iv_marker = $(R.id.iv_marker);
        iv_location = $(R.id.iv_location);
        // 普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //开启交通图查询
        mBaiduMap.setTrafficEnabled(true);
        // 显示自定义定位图标
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.ic_orientation);
        // NORMAL mode does not follow the user, so the map moves only when center2myLoc or
        // centerToMyLoc animate it. The true argument lets the heading passed in setLoc rotate the
        // icon.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker);
        mBaiduMap.setMyLocationConfigeration(config);
        //视角移动到上次位置
        String _lat = SpUtils.getSp().read("backup_latitude","");
        String _lng =SpUtils.getSp().read("backup_longitude","");
        // These values are written by onPause as decimal strings. When both exist they seed the
        // current location and center the map at zoom 19 before any fix arrives; empty strings
        // mean nothing was saved.
        if (!"".equals(_lat) &&!"".equals(_lng)){
            mCurrentLatitude = Double.parseDouble(_lat);
            mCurrentLongitude = Double.parseDouble(_lng);
            LatLng center = new LatLng(mCurrentLatitude, mCurrentLongitude);
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(center)
                    .zoom(19)
                    .build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        }
    }

    private void initToolBar(){
        tv_AppTitle=$(R.id.tvImt_AppTitle);
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_drawer=$(R.id.iv_drawer);
    }

    private void initDrawer(){
        mDrawerLayout = $(R.id.drawerLayout);
        mNavigationView = $(R.id.navigationView);
        // The drawer is locked closed, so a swipe cannot open it; it opens only through iv_drawer,
        // and drawerEvent unlocks it while it is open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); //打开关闭侧边栏
        View headerView = mNavigationView.getHeaderView(0);  //获取HeaderView
        // The header holds the avatar, which opens the profile page, and the masked phone number
        // filled in by initData.
        sdv_pic=(SimpleDraweeView)headerView.findViewById(R.id.sdv_pic);
        tv_tel= (TextView)headerView.findViewById(R.id.tv_tel);
        // All four buttons share navOnClick, which dispatches on the view id.
        findViewById(R.id.ibtImt_rightMenu).setOnClickListener(navOnClick);
        findViewById(R.id.btn_taxi).setOnClickListener(navOnClick);
        findViewById(R.id.btn_taxi_phone).setOnClickListener(navOnClick);
        findViewById(R.id.btn_yanche).setOnClickListener(navOnClick);
        Button btnHuitong= (Button) findViewById(R.id.btn_huitong);
        // Only the color is set on this entry; no click listener is attached to it here.
        btnHuitong.setTextColor(getResources().getColor(R.color.main_color));
    }

    private void initCarType(){
        // Requests the car levels with an empty parameter map. The reply replaces carTypeList and
        // labels tv_cartype. Any exception, such as a reply without a data array leaving jsonArray
        // null, is printed and the old list is kept.
        Map<String,Object> map=new HashMap();
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("queryCarType", "getdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray= jsonObject.optJSONArray("data");
                    carTypeList=new ArrayList<>(jsonArray.length());
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject obj=jsonArray.optJSONObject(i);
                        CarType carType=new CarType();
                        carType.setName(obj.optString("carTypeName"));
                        carType.setValue(obj.optString("carType"));
                        carTypeList.add(carType);
                        // carLevel moves to the entry named "快车" when one exists, and otherwise
                        // keeps its earlier value.
                        if ("快车".equals(carType.getName())){
                            carLevel=i;
                        }
                    }
                    // With an empty data array, carLevel 0 is not below size 0, so the label stays
                    // as it was.
                    if (carLevel<carTypeList.size()){
                        tv_cartype.setText(carTypeList.get(carLevel).getName());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dials the service number from the server base data. It returns without feedback when that
     * data has not loaded and shows a toast when the number is empty. ACTION_DIAL only opens the
     * dialer with the number filled in.
     */
    private void callKf() {
        //region 获取客服电话
        String sPhoneNum = "";
        if(TGlobalData.baseData!=null){
            sPhoneNum  =TGlobalData.baseData.getServicetel();
        }else {
            return;
        }
        if(TextUtils.isEmpty(sPhoneNum)){
            ToastUtils.getInstance().showToast("电话号码有误");
        }else {
            Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sPhoneNum));
            startActivity(intent);
        }
    }

    @Override
    protected void initEvent() {
        // Each helper attaches listeners to views found in initView, so initEvent depends on those
        // fields being set already.
        toolbarEvent();
        drawerEvent();
        mapEvent();
        footerEvent();
    }

    private void footerEvent(){
        //起点
        tv_dep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Type value serves as both the request code and the request_type extra, so
                // onActivityResult knows which end came back.
                editAddress(PoiActivity.Type.DEPARTURE);
            }
        });
        //终点
        tv_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddress(PoiActivity.Type.DESTINATION);
            }
        });
        //邀请司机
        tv_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner's reply is handled under REQUEST_SCAN in onActivityResult.
                startActivityForResult(new Intent(DrawerActivity.this,ScanActivity.class),REQUEST_SCAN);
            }
        });
        //呼叫
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_call becomes visible and clickable only after a successful estimate, which
                // needs both dep and des, so call can rely on them being set.
                call();
            }
        });

        rg_cartype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the operation type does not request a new price; only the level dialog
                // and the order-type group do.
                switch (checkedId){
                    case R.id.rb_net:
                        carType=0;
                        tv_cartype.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_taxt:
                        carType=1;
                        tv_cartype.setVisibility(View.GONE);
                    default:
                        break;
                }
            }
        });

        //预约或立即
        rg_ordetype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Switching between booked and immediate changes isBook in the request, so the
                // price is estimated again. calculatePrice does nothing until both ends are set.
                switch (checkedId){
                    case R.id.rb_appointed:
                        tv_time.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_immediately:
                        tv_time.setVisibility(View.GONE);
                        break;
                    default: break;
                }
                calculatePrice();
            }
        });

        tv_cartype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no levels have loaded yet, the click reloads them instead of showing an
                // empty dialog.
                if (carTypeList!=null && carTypeList.size()!=0){
                    String[] carLevelArray = new String[carTypeList.size()];
                    for (int i=0; i<carTypeList.size(); i++){
                        carLevelArray[i]=carTypeList.get(i).getName();
                    }
                    AlertDialog.Builder radioDialog = new AlertDialog.Builder(DrawerActivity.this);
                    // The current carLevel is pre-checked. Picking an entry updates the label and
                    // the estimate before the dialog closes.
                    radioDialog.setSingleChoiceItems(carLevelArray, carLevel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            carLevel=i;
                            if (carLevel<carTypeList.size()){
                                tv_cartype.setText(carTypeList.get(carLevel).getName());
                            }
                            calculatePrice();
                            dialog.dismiss();
                        }
                    });
                    radioDialog.show();
                }else {
                    initCarType();
                }
            }
        });

        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckTimeDialog orderDialog=new CheckTimeDialog(DrawerActivity.this);
                Window window =orderDialog.getWindow();
                //底部
                WindowManager.LayoutParams layoutParams= new WindowManager.LayoutParams();
                layoutParams.gravity= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                window.setAttributes(layoutParams);

                orderDialog.setCanceledOnTouchOutside(true);//外部点击取消

                orderDialog.show();
                // The bottom sheet view exists only after show(), so it is looked up here. Making
                // it non-hideable stops a downward drag from dismissing it.
                View view = orderDialog.getDelegate().findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(view);
                bottomSheetBehavior.setHideable(false);

                //确定监听
                orderDialog.setOnOKClickListener(new CheckTimeDialog.OnOkClickListener() {
                    @Override
                    public void onClick(String s_data, String s_hour, String s_min) {
                        Log.i("点击数据",s_data+s_hour+s_min);
                        // Prefixes 20 to the picked date and appends seconds. call later sends
                        // this text as bookTime.
                        String t = "20"+s_data +" "+ s_hour +":"+ s_min + ":00";
                        tv_time.setText(t);
                    }
                });
            }
        });
    }

    /**
     * Builds the placeOrder request from dep, des and the footer choices and passes its serialized
     * text to CallingCarActivity; no network call is made here. dep and des must be non-null, and
     * both are converted from map coordinates to WGS-84.
     */
    private void call(){
        Map<String,Object> map=new HashMap<>();
        Gps depGps=PositionUtil.bd09_To_Gps84(dep.getLatitude(),dep.getLongitude());
        Gps desGps=PositionUtil.bd09_To_Gps84(des.getLatitude(),des.getLongitude());
        map.put("token", token);
        map.put("depProvince", dep.getProvince() == null ? "" : dep.getProvince());//起点省
        map.put("depCity", dep.getCity() == null ? "" : dep.getCity());//起点市
        map.put("depCounty", dep.getCounty() == null ? "" : dep.getCounty());//起点区
        map.put("depDetails", dep.getDetails());
        map.put("depLong", depGps.getWgLon());//起点经度
        map.put("depLat", depGps.getWgLat());//起点纬度
        map.put("desProvince", des.getProvince() == null ? "" : des.getProvince());//终点省
        map.put("desCity", des.getCity() == null ? "" : des.getCity());//终点市
        map.put("desCounty", des.getCounty() == null ? "" : des.getCounty());//终点区
        map.put("desDetails", des.getDetails());
        map.put("desLong", desGps.getWgLon());//终点经度
        map.put("desLat", desGps.getWgLat());//终点纬度
        map.put("passengerNumber", passengerNumber);//乘车人数
        map.put("addtime", SimpleDateFormatUtils.getDateLocal());//下单时间
        map.put("price", estimatePrice);//预估价格
        // callVehicleLevel is left out when the level list never loaded or carLevel is out of
        // range.
        if (carTypeList!=null && carLevel<carTypeList.size()){
            map.put("callVehicleLevel", carTypeList.get(carLevel).getValue());//召车车型级别
        }
        map.put("callVehicleOpType", carType);//召车运营类型
        // Empty text sends an empty driverCode.
        map.put("driverCode", tv_driver.getText().toString().trim());//邀请车主编号
        // Only a scan sets the tag: an empty string for a plain phone number, or the tm value from
        // a scanned URI. That value can be null, and then codetime is omitted.
        if(tv_driver.getTag()!=null){
            map.put("codetime", tv_driver.getTag().toString());//邀请编号时间戳
        }
        String s=tv_time.getText().toString().trim();
        // bookTime is sent whenever tv_time holds text, whether or not the view is currently
        // visible.
        if (s!=null && !s.equals("")){
            map.put("bookTime",s);
        }
        String orderStr = new SoapComm().toInputData("placeOrder", "setdata", map).toString();

        CallingCarActivity.actionStart(this, orderStr);
    }

    /**
     * Opens the address picker for one trip end; the reply sets dep or des in onActivityResult.
     */
    private void editAddress(int type){
        Intent i = new Intent(this,PoiActivity.class);
        i.putExtra("request_type",type);
        startActivityForResult(i,type);
    }

    private void mapEvent(){
        /**
         * 点击定位按钮
         */
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters on the last fix without changing the zoom and hides the button; the
                // next map move shows it again.
                centerToMyLoc(mCurrentLatitude,mCurrentLongitude,true);
            }
        });
        // The sensor object must exist before onStart calls start on it and onStop calls stop.
        initOrientationListener();
        /**
         * 地图状态改变相关接口
         */
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param mapStatus 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                //确保定位图标仍然可见
                iv_location.setVisibility(View.VISIBLE);
                // btn_desc is hidden at the start of each move and shown again by anim when the
                // move ends. tv_dep shows the loading text until the reverse geocode reply
                // replaces it.
                btn_desc.setVisibility(View.GONE);
                tv_dep.setText(R.string.loading_location);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            /**
             * 地图状态改变结束
             * @param mapStatus 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Every finished move, including programmatic animations, re-reads the address
                // under the center pin and refreshes nearby vehicles for the new visible area.
                anim();
                getLocDescFromMapStatus(mapStatus);
                getNearCar();
                // 车型只在尚未载入时再取，保留用户选的车型
                if (carTypeList==null || carTypeList.size()==0){
                    initCarType();
                }
            }
        });
    }

    /**
     * Creates the geocoder on first use, with this activity as its listener, and asks for the
     * address at the map center; the reply arrives in onGetReverseGeoCodeResult. reverseGeoCode
     * uses the same lazily created instance.
     */
    private void getLocDescFromMapStatus(MapStatus mapStatus){
        // 反Geo搜索
        if (mSearch== null) {
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(this);
        }
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(mapStatus.target));
    }
    private void initOrientationListener(){
        mOrientationSensorOld = new OrientationSensorOld(getApplicationContext());
        mOrientationSensorOld.setOnOrientationListener(new OrientationSensorOld.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // The float heading is truncated, so 123.9 becomes 123. The arrow is redrawn on
                // every sensor event.
                mXDirection = (int) x;
                setLoc();
            }
        });
    }
    private void setLoc(){
        // 首次定位前(0,0)不设置我的位置
        if (mCurrentLatitude == 0 && mCurrentLongitude == 0) {
            return;
        }
        // Combines the last fix and its accuracy radius with the latest heading, so both location
        // updates and sensor events redraw the same marker.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mCurrentAccuracy)
                // 此处设置开发者获取到的方向信息，顺时针0-360
                .direction(mXDirection).latitude(mCurrentLatitude)
                .longitude(mCurrentLongitude).build();
        mBaiduMap.setMyLocationData(locData);
    }

    /**
     * Nothing is bound here; the toolbar's controls get their listeners in initDrawer and
     * restoreUI.
     */
    private void toolbarEvent(){

    }

    private void drawerEvent(){
        // Unlocking while the drawer is open lets a swipe close it; relocking on close keeps
        // swipes from opening it.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {//打开
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); //打开关闭侧边栏
            }

            @Override
            public void onDrawerClosed(View drawerView) {//关闭
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); //打开关闭侧边栏
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        mNavigationView.setNavigationItemSelectedListener(this);

        // Opens the profile with the current LoginInfo under request code 7. On RESULT_OK,
        // onActivityResult replaces info and the avatar.
        sdv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(DrawerActivity.this, UserInfoActivity.class);
                intent.putExtra("login_info",info);
                startActivityForResult(intent,7);
            }
        });
    }

    @Override
    protected void initData() {
        // Token from shared preferences; it is replaced below if the login data carries one.
        token = SpUtils.getSp().read("token", "");
        String tel=SpUtils.getSp().read("TelNumber","");
        // Masks the stored number for the header by keeping the characters at indices 1 to 3 and
        // everything from index 8 on, with four asterisks between. A length above 8 ensures both
        // substrings exist.
        if(!TextUtils.isEmpty(tel)&&tel.length()>8){
            String display = tel.substring(1,4) + "****" + tel.substring(8);
            tv_tel.setText(display);
        }

        //判断有无订单数据接收
        try {
            // A passed THSendOrder prefills both start and destination. Its coordinates are GCJ-02
            // (AMap) and are converted to BD-09, as dep and des hold map coordinates; any failure
            // reading it is logged and skipped.
            if(getIntent().hasExtra("order_str")){
                THSendOrder order=(THSendOrder)getIntent().getSerializableExtra("order_str");
                Gps depBd=PositionUtil.gcj02_To_Bd09(order.getmLatitude(),order.getmLongitude());
                Gps desBd=PositionUtil.gcj02_To_Bd09(order.getDestlat(),order.getDestlng());
                dep = new AddressInfo();
                dep.setAddress(order.getAddr());
                dep.setDetails(order.getAddr());
                dep.setLatitude(depBd.getWgLat());
                dep.setLongitude(depBd.getWgLon());
                dep.setCity(order.getmCity());
                dep.setProvince(order.getmProvince());
                dep.setCounty(order.getmDistinct());
                if (!TextUtils.isEmpty(order.getAddr())){
                    tv_dep.setText(order.getAddr());
                }

                des = new AddressInfo();
                des.setAddress(order.getDest());
                des.setDetails(order.getDest());
                des.setLatitude(desBd.getWgLat());
                des.setLongitude(desBd.getWgLon());
                des.setCity(order.getDestCity());
                des.setProvince(order.getDestProvince());
                des.setCounty(order.getDestDistinct());
                if (!TextUtils.isEmpty(order.getDest())){
                    tv_des.setText(order.getDest());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // JSON array whose first object holds the login profile. Without this extra, the location
        // prefill further down is skipped as well.
        data = getIntent().getStringExtra("data");
        Log.v(TAG,String.valueOf(data));
        if (data!=null){
            try {
                JSONArray jsonArray = new JSONArray(data);
                // Only the first element is read. An empty array throws JSONException, which is
                // printed and leaves info null.
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                info = new LoginInfo();
                info.setAKEY( jsonObject.optString("AKEY") );
                info.setOccupation( jsonObject.optString("occupation") );
                info.setSex(jsonObject.optInt("sex"));
                info.setHeadUrl( jsonObject.optString("headUrl") );
                info.setSign( jsonObject.optString("sign") );
                info.setNickName( jsonObject.optString("nickName") );
                info.setIndustry(jsonObject.optInt("industry"));
                info.setCompany( jsonObject.optString("company") );
                info.setAge(jsonObject.optInt("age"));
                info.setToken( jsonObject.optString("token") );
                // 登录数据里的令牌写入 SP，各请求都从 SP 读取（LoginActivity 只保存了 backup_data）
                if (!TextUtils.isEmpty(info.getToken())){
                    token = info.getToken();
                    SpUtils.getSp().write("token", token);
                }
                String url =info.getHeadUrl() ;
                if (!TextUtils.isEmpty(url)){
                    sdv_pic.setImageURI(url);
                }
                // The access key is stored for other screens to read from shared preferences.
                SpUtils.getSp().write("akey", info.getAKEY());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Uses a fix PushService already holds so the map can center before the next update
            // arrives. Clearing isFirstLoc then stops onLocationReceive from centering again.
            if (PushService.mLocation != null){
                BDLocation location =PushService.mLocation;
                mCurrentAccuracy = location.getRadius();
                mCurrentLatitude = location.getLatitude();
                mCurrentLongitude = location.getLongitude();
                setLoc();
                if (isFirstLoc) {
                    isFirstLoc = false;
                    center2myLoc();
                }
            }
        }
    }

    /**
     * Asks for only the newest trip (page 0, pageSize 1) with userType 0; the result decides
     * whether the unfinished-order prompt appears.
     */
    private void querySchedule(){
        Map<String,Object> map=new HashMap<>();
        map.put("token",token);
        map.put("userType",0);
        map.put("page",0);
        map.put("pageSize",1);
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("travelQuery", "transformdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkQueryResult(jo);
            }
        },false);
    }
    private void checkQueryResult(JSONObject jsonObject) {
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                String data = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray.length()>0){
                    int state= jsonArray.getJSONObject(0).optInt("state");
                    // A state below 6, or exactly 10, counts as unfinished. For example, 3 or 10
                    // shows the dialog, while 6 or 9 does not.
                    if (state<6||state==10){
                        // The dialog is built on MyApplication.mActivity rather than on this
                        // activity, and it cannot be cancelled, so the user must pick one of its
                        // two buttons.
                        android.support.v7.app.AlertDialog dialog=new android.support.v7.app.AlertDialog.Builder(MyApplication.mActivity)
                                .setTitle("提示")
                                .setMessage("您有尚未完成的订单!")
                                .setCancelable(false)
                                .setPositiveButton("立即查看", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        gotoActivity(ScheduleActivity.class);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.show();
                    }
                }
            }else {
                // A non-zero code is only logged with its desc text.
                LogUtils.i(TAG, "checkQueryResult: "+jsonObject.getString("desc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every item, unknown ids included, so the tapped entry shows as selected;
     * the drawer is not closed here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_schedule://行程
                gotoActivity(ScheduleActivity.class);
                break;
            case R.id.nav_wallet://钱包
                tips();
                break;
            case R.id.nav_custom_service://客服
                callCustomService();
                break;
            case R.id.nav_setting://设置
                gotoActivity(SettingActivity.class);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Takes the number from resources, unlike callKf, which reads the server's base data.
     */
    private void callCustomService(){
        String tel = getResources().getString(R.string.custom_service_phone_number);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder, the map view and the shared marker bitmap, and unregisters from
        // PushService so no location callback reaches this destroyed activity.
        if (mSearch!=null){
            mSearch.destroy();
            mSearch=null;
        }
        if (mMapView!=null){
            mMapView.onDestroy();
            mMapView=null;
        }
        if (bitmap!=null){
            bitmap.recycle();
            bitmap=null;
        }
        PushService.setOnLocationListener(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        Log.v(TAG,"on Resume");
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        // Runs on every resume, so the GPS prompt reappears after returning from settings if GPS
        // is still off.
        initGPS();
        // The listener is registered on every resume; onDestroy clears it.
        PushService.setOnLocationListener(this);
        // The unfinished-trip check runs only on the first resume of this instance.
        if (isFirstOpen){
            isFirstOpen=false;
            querySchedule();
        }
        if (ctrlLoc){
            ctrlLoc=false;
            if (iv_location.getVisibility()==View.GONE){
                iv_location.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
        TSysGlobalData.context = this;
        TSysGlobalData.activity = this;
    }
    @Override
    protected void onPause() {
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
        // Saved as decimal strings so initMap can restore the view on the next launch.
        SpUtils.getSp().write("backup_latitude",""+mCurrentLatitude);
        SpUtils.getSp().write("backup_longitude",""+mCurrentLongitude);
        super.onPause();
    }
    @Override
    protected void onStop() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mOrientationSensorOld.stop();
        super.onStop();
    }
    @Override
    protected void onStart() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Sensor updates, and the arrow redraws they cause, run only between onStart and onStop.
        mOrientationSensorOld.start();
        super.onStart();
    }

    /**
     * 移动到我的位置
     */
    private void center2myLoc() {
        // Zooms to 18 at the current fix and immediately asks for the address. The finished
        // animation also reaches onMapStatusChangeFinish, which asks again.
        LatLng ll = new LatLng(mCurrentLatitude,mCurrentLongitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        getLocDescFromMapStatus(mBaiduMap.getMapStatus());
        //确保定位图标仍然不可见
        iv_location.setVisibility(View.GONE);
    }

    /**
     * 移动到指定位置
     * @param isCenter 是否移动到我的位置，是则隐藏定位按钮
     */
    private void centerToMyLoc(double lat,double lng,boolean isCenter) {
        // Keeps the current zoom. isCenter hides the locate button when centering on the user and
        // shows it for any other point, such as a picked start address.
        LatLng ll = new LatLng(lat,lng);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        if (isCenter){
            iv_location.setVisibility(View.GONE);
        }else {
            iv_location.setVisibility(View.VISIBLE);
        }
    }

    private void anim() {
        //上移动画
        Animator animUp = ObjectAnimator.ofFloat(iv_marker, "translationY", 0, -30);
        animUp.setDuration(200);
        //下移动画
        Animator animDown = ObjectAnimator.ofFloat(iv_marker, "translationY", -30, 0);
        animDown.setDuration(200);
        //组合
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animUp, animDown);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                btn_desc.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void getNearCar(){
        // The corners of the visible area come from the map view's screen pixels (0,0) and
        // (width,height), so the query covers what the user sees. All three points are converted
        // from map coordinates to WGS-84 before sending.
        LatLng center=mBaiduMap.getMapStatus().target;
        //可见范围左上角
        LatLng leftTop=mBaiduMap.getProjection().fromScreenLocation(new Point(0,0));
        //可见范围右下角
        LatLng rightDown=mBaiduMap.getProjection().fromScreenLocation(new Point(mMapView.getWidth(),mMapView.getHeight()));
        Gps currGps=PositionUtil.bd09_To_Gps84(center.latitude,center.longitude);
        Gps leftGps=PositionUtil.bd09_To_Gps84(leftTop.latitude,leftTop.longitude);
        Gps rightGps=PositionUtil.bd09_To_Gps84(rightDown.latitude,rightDown.longitude);

        Map<String,Object> map=new HashMap<>();
        map.put("token",token);
        map.put("currLong",currGps.getWgLon());
        map.put("currLat",currGps.getWgLat());
        map.put("leftTopLong",leftGps.getWgLon());
        map.put("letfTopLat",leftGps.getWgLat());
        map.put("rightDownLong",rightGps.getWgLon());
        map.put("rightDownLat",rightGps.getWgLat());
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("queryNearVehicle", "getdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkNearCarResult(jo);
            }
        },false);
    }

    /**
     * Vehicle positions arrive in WGS-84 under lat and long and are converted to map coordinates;
     * a missing value reads as NaN from optDouble. A non-zero code shows desc through tips.
     */
    private void checkNearCarResult(JSONObject jsonObject){
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                List<LatLng> markers=new ArrayList<>();
                String data = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Gps gps=PositionUtil.gps84_To_bd09(obj.optDouble("lat"),obj.optDouble("long"));
                    LatLng ll=new LatLng(gps.getWgLat(),gps.getWgLon());
                    markers.add(ll);
                }
                addMarkersToMap(markers);
            }else {
                tips(jsonObject.getString("desc"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void addMarkersToMap(List<LatLng> markers){
        // clear removes every overlay before the new set is added, so markers from the previous
        // query do not remain.
        mBaiduMap.clear();
        for (LatLng ll:markers){
            //构建MarkerOption，用于在地图上添加Marker
            MarkerOptions options=new MarkerOptions().position(ll).icon(bitmap).zIndex(9);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(options);
        }
    }

    /**
     * Every branch acts only on RESULT_OK and reads extras from data, which is assumed to be
     * non-null in that case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //用户资料页返回
        if (requestCode==7&&resultCode==RESULT_OK){
            info = (LoginInfo) data.getSerializableExtra("login_info");
            sdv_pic.setImageURI(info.getHeadUrl());
        }
        //起点返回
        if (requestCode==PoiActivity.Type.DEPARTURE&& resultCode==RESULT_OK){
            dep = (AddressInfo)data.getSerializableExtra("addr");
            // Shows the address with the details in brackets, or only the details when the address
            // is null; address A with details B gives A(B).
            tv_dep.setText(dep.getAddress()==null?dep.getDetails():dep.getAddress()+"("+dep.getDetails()+")");//起点
            double lat = dep.getLatitude();
            double lng = dep.getLongitude();
            // Moves the map to the picked start. The finished move reverse geocodes that point,
            // and when places are found there, dep is replaced with the geocoded result.
            centerToMyLoc(lat,lng,false);
            if (des!=null){
                calculatePrice();
            }
        }
        //终点返回
        if (requestCode==PoiActivity.Type.DESTINATION&&resultCode==RESULT_OK){
            des = (AddressInfo)data.getSerializableExtra("addr");
            tv_des.setText(des.getAddress()==null?des.getDetails():des.getAddress()+"("+des.getDetails()+")");//终点
            if (dep != null){
                calculatePrice();
            }else {
                // Without a start yet, the current fix is reverse geocoded. Its reply fills dep
                // and then estimates the price, since des is now set.
                reverseGeoCode(mCurrentLatitude,mCurrentLongitude);
            }
        }
        //扫码结果
        if (requestCode==REQUEST_SCAN && resultCode==RESULT_OK && data.hasExtra("phone")){
            String driverPhone=data.getStringExtra("phone");
            if (StringUtil.isPhoneNum(driverPhone, false)) {
                tv_driver.setText(driverPhone);
                // An empty tag marks a plain number, so call then sends an empty codetime.
                tv_driver.setTag("");
            }else {
                //不是正式的司机二维码
                Uri uri=Uri.parse(driverPhone);
                // 不分层的URI（如 mailto:）没有查询参数
                String phone=uri.isHierarchical() ? uri.getQueryParameter("code") : null;
                String time=uri.isHierarchical() ? uri.getQueryParameter("tm") : null;
                if (StringUtil.isPhoneNum(phone, false)) {
                    tv_driver.setText(phone);
                    tv_driver.setTag(time);
                }
            }
        }
    }

    /**
     * Reverse geocodes an explicit point through the same lazily created geocoder used for the map
     * center.
     */
    private void reverseGeoCode(double latitude,double longitude) {
        if (mSearch== null) {
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(this);
        }
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(new LatLng(latitude, longitude)));
    }

    private void calculatePrice(){
        if (dep!=null && des!=null){
            // Shows the estimating text, and greys out and disables btn_call, until checkCalResult
            // re-enables it on success.
            tv_price.setVisibility(View.VISIBLE);
            tv_price.setText(R.string.estimate);
            btn_call.setBackgroundResource(R.drawable.shape_common_btn_gray);
            btn_call.setClickable(false);
            LatLng depLl=new LatLng(dep.getLatitude(), dep.getLongitude());
            LatLng desLl=new LatLng(des.getLatitude(), des.getLongitude());
            // DistanceUtil gives the straight-line distance between the two map points in metres,
            // not the road distance.
            double distance=DistanceUtil.getDistance(depLl,desLl);//单位米

            Gps depGps=PositionUtil.bd09_To_Gps84(dep.getLatitude(),dep.getLongitude());
            Gps desGps=PositionUtil.bd09_To_Gps84(des.getLatitude(),des.getLongitude());
            Map<String,Object> map=new HashMap<>();
            map.put("token",token);
            if (carTypeList!=null && carLevel<carTypeList.size()){
                map.put("cartype", carTypeList.get(carLevel).getValue());
            }
            map.put("depProvince", dep.getProvince() == null ? "" : dep.getProvince());//起点省
            map.put("depCity", dep.getCity() == null ? "" : dep.getCity());//起点市
            map.put("depCounty", dep.getCounty() == null ? "" : dep.getCounty());//起点区
            map.put("depDetails", dep.getDetails());
            map.put("depLong", depGps.getWgLon());//起点经度
            map.put("depLat", depGps.getWgLat());//起点纬度
            map.put("desProvince", des.getProvince() == null ? "" : des.getProvince());//终点省
            map.put("desCity", des.getCity() == null ? "" : des.getCity());//终点市
            map.put("desCounty", des.getCounty() == null ? "" : des.getCounty());//终点区
            map.put("desDetails", des.getDetails());
            map.put("desLong", desGps.getWgLon());//终点经度
            map.put("desLat", desGps.getWgLat());//终点纬度
            // Converted to kilometres, so 3500 m is sent as 3.5.
            map.put("estimateTralvelDistance", distance/1000);//预估出行距离
            // isBook is left out when neither order-type button is checked.
            if (rg_ordetype.getCheckedRadioButtonId() == R.id.rb_appointed) {
                map.put("isBook",1);
            }else if (rg_ordetype.getCheckedRadioButtonId() == R.id.rb_immediately){
                map.put("isBook",0);
            }

            SoapComm soapComm = new SoapComm();
            soapComm.soapQuest(soapComm.toInputData("priceEstimate", "getdata", map), new Action1<JSONObject>() {
                @Override
                public void call(JSONObject jo) { checkCalResult(jo); }
            });
        }
    }

    private void checkCalResult(JSONObject jsonObject){
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                String data = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                // Only the first entry of the data array supplies the price.
                JSONObject obj = jsonArray.getJSONObject(0);
                estimatePrice=obj.optString("price");
                String price="约"+estimatePrice+"元";
                SpannableStringBuilder builder = new SpannableStringBuilder(price);
                // The span runs from index 1 up to the index of 元, enlarging only the number:
                // price 23.5 gives 约23.5元 with 23.5 at 20 dp.
                builder.setSpan(new AbsoluteSizeSpan(20, true), 1, price.indexOf("元"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_price.setText(builder);
                btn_call.setVisibility(View.VISIBLE);
                btn_call.setBackgroundResource(R.drawable.selector_common_btn);
                btn_call.setClickable(true);

                // From here iv_drawer acts as a back control. Its click calls restoreUI, which
                // clears the destination and price and puts the drawer toggle back.
                iv_drawer.setBackgroundResource(R.mipmap.ic_pre_normal);
                iv_drawer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       restoreUI();
                    }
                });
            }else {
                // On failure the desc text is shown and btn_call stays grey and unclickable.
                tips(jsonObject.getString("desc"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the screen to its no-destination state and makes iv_drawer toggle the drawer. dep is
     * kept, so only a new destination is needed for the next estimate.
     */
    private void restoreUI(){
        iv_drawer.setBackgroundResource(R.mipmap.ic_account_normal);
        iv_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        des=null;
        tv_des.setText(R.string.where_will_you_go);//终点
        tv_price.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
    }

    /**
     * Time of the last hinted back press; starting at 0 makes the first press always show the
     * hint.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {//表示按返回键
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }else{
                // A second press within 2 s exits. A press at t shows the toast; a press at t+1500
                // ms removes all activities and logs out, while one at t+2500 ms shows the toast
                // again.
                if(System.currentTimeMillis() - exitTime > 2000){
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                }else {
                    ActivityUtils.removeAll();
                    MyApplication.logout();
                }
            }
            // The back key is always consumed here, so the default back handling never finishes
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed or null result leaves dep as it was and shows an error text in tv_dep.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {//获取地址结果
            tv_dep.setText("抱歉，未能找到结果");
        }else{
            List<PoiInfo> list=result.getPoiList();
            if (list!=null && list.size() > 0){
                // Joins the district, street and street number, then names the first nearby place
                // in brackets.
                String details = result.getAddressDetail().district
                        +result.getAddressDetail().street
                        +result.getAddressDetail().streetNumber+"("+list.get(0).name+"附近)";
                tv_dep.setText(details);
                if (result.getAddressDetail().city!=null){
                    tv_AppTitle.setText(result.getAddressDetail().city);
                }
                // dep is replaced only when the reply lists places. Its coordinates are the
                // geocoded location, in the same map form as the map center.
                dep=new AddressInfo();
                dep.setProvince(result.getAddressDetail().province);//起点省
                dep.setCity(result.getAddressDetail().city);//起点市
                dep.setCounty(result.getAddressDetail().district);//起点区
                dep.setDetails(details);
                dep.setLatitude(result.getLocation().latitude);
                dep.setLongitude(result.getLocation().longitude);
            }

            // This check runs even when no places were found, in which case the estimate uses the
            // previous dep.
            if (des!=null){//同时有起点和终点
                calculatePrice();
            }
        }
    }

    @Override
    public void onLocationReceive(BDLocation location) {
        // Updates that arrive after onDestroy has nulled mMapView are ignored.
        if (location == null || mMapView == null)
            return;
        mCurrentAccuracy = location.getRadius();
        mCurrentLatitude = location.getLatitude();
        mCurrentLongitude = location.getLongitude();
        setLoc();
        if (isFirstLoc) {
            isFirstLoc = false;
            center2myLoc();
        }
    }

    //第一次打开程序
    private boolean isFirstOpen=true;

    private void initGPS() {
        Log.v(TAG, "init GPS");
        LocationManager alm = (LocationManager) this.getSystemService( Context.LOCATION_SERVICE);
        // Prompts only when the GPS provider is off; the settings button opens the system location
        // settings.
        if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            android.support.v7.app.AlertDialog.Builder dialog=new  android.support.v7.app.AlertDialog.Builder(this);
            dialog.setTitle("请打开GPS连接");
            dialog.setMessage("为了获取准确定位，请先打开GPS");
            dialog.setPositiveButton("设置",new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // 转到手机设置界面，用户设置GPS
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    arg0.dismiss();
                }
            });

            dialog.setNeutralButton("取消",new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            dialog.show();//显示GPS确认对话框
        }
    }

    /**
     * The three taxi entries set flags in TGlobalData, start CallTaxiActivity and finish this
     * screen; the phone entry only dials through callKf.
     */
    View.OnClickListener navOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v!=null){
                switch (v.getId()){
                    case R.id.btn_taxi_phone:
                        callKf();
                        break;
                    case R.id.btn_taxi:
                        TGlobalData.isFromZH=true;
                        startActivity(new Intent(DrawerActivity.this, CallTaxiActivity.class));
                        finish();
                        break;
                    case R.id.btn_yanche:
                        TGlobalData.isFromZH=true;
                        TGlobalData.isShowYanche=true;
                        startActivity(new Intent(DrawerActivity.this, CallTaxiActivity.class));
                        finish();
                        break;
                    case R.id.ibtImt_rightMenu:
                        TGlobalData.isFromZH=true;
                        TGlobalData.isShowPersonInfo=true;
                        startActivity(new Intent(DrawerActivity.this, CallTaxiActivity.class));
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
