/*
 * Runs the passenger's main map screen: the Baidu map centre sets the departure, PoiActivity sets
 * addresses, and the footer gathers car types, order type, booking time and a scanned driver code.
 * The call button drives two paths: call() posts a SOAP placeOrder through CallingCarActivity for
 * types other than "出租车", and sendTaxiOrder() sends an immediate or booked taxi order over
 * THttpUtils. Taxi replies reach recvData, which is registered in initView and removed in
 * onDestroy. Those replies steer polling, cancelling and navigation through the shared orderId.
 * Map coordinates are BD-09; they become WGS-84 for SOAP calls and GCJ-02 for taxi requests.
 */
package com.priratix.zhclient.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.baidu.mapapi.map.OverlayOptions;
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
import com.priratix.zhclient.activity.CallingCarActivity;
import com.priratix.zhclient.activity.PoiActivity;
import com.priratix.zhclient.activity.ScanActivity;
import com.priratix.zhclient.activity.ScheduleActivity;
import com.priratix.zhclient.activity.SettingActivity;
import com.priratix.zhclient.adapter.MultiChoiceAdapter;
import com.priratix.zhclient.bean.AddressInfo;
import com.priratix.zhclient.bean.CarType;
import com.priratix.zhclient.bean.LoginInfo;
import com.priratix.zhclient.dialog.CheckTimeDialog;
import com.priratix.zhclient.message.CenterMessage;
import com.priratix.zhclient.sensor.OrientationSensorOld;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.Gps;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.PositionUtil;
import com.priratix.zhclient.utils.SimpleDateFormatUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.calsavan.baselibs.tools.TSysGlobalData;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.TBaseFragment;
import com.calsavan.baselibs.widgets.TDaojishiDialog;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.CallTaxiActivity;
import com.calsavan.calltaxi.dialog.CustomDialog;
import com.calsavan.calltaxi.fragment.TCurrOrderFragment;
import com.calsavan.calltaxi.fragment.TLoginFragment;
import com.calsavan.calltaxi.fragment.TMenuFragment;
import com.calsavan.calltaxi.fragment.TNetCurrOrderFragment;
import com.calsavan.calltaxi.fragment.TXcDetailDjWwcFragment;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.TGetOrderStatus;
import com.calsavan.calltaxi.logic.THttpUtils;
import com.calsavan.calltaxi.logic.TIRecvData;
import com.calsavan.calltaxi.model.http.TResError;
import com.calsavan.calltaxi.model.http.client.TAHCancelOrderByOrderId;
import com.calsavan.calltaxi.model.http.client.TAHGetNearCar;
import com.calsavan.calltaxi.model.http.client.THCancelOrderByOrderId;
import com.calsavan.calltaxi.model.http.client.THGetCurrOrder;
import com.calsavan.calltaxi.model.http.client.THGetEstimatedCost;
import com.calsavan.calltaxi.model.http.client.THGetNearCar;
import com.calsavan.calltaxi.model.http.clients.THSendImmOrder;
import com.calsavan.calltaxi.model.http.clients.THSendOrder;
import com.calsavan.calltaxi.model.http.clients.THSendPreOrder;
import com.calsavan.calltaxi.model.http.netclient.THNetCancelOrderByOrderId;
import com.calsavan.calltaxi.model.http.netclient.THNetGetNearCar;
import com.calsavan.calltaxi.model.http.server.THCancelOrderByOrderIdRes;
import com.calsavan.calltaxi.model.http.server.THGetBaseData;
import com.calsavan.calltaxi.model.http.server.THGetCurrOrderRes;
import com.calsavan.calltaxi.model.http.server.THGetEstimatedCostRes;
import com.calsavan.calltaxi.model.http.server.THGetHttpInfo;
import com.calsavan.calltaxi.model.http.server.THGetNearCarRes;
import com.calsavan.calltaxi.model.http.server.THQueryCallCarResultByOrderIdRes;
import com.calsavan.calltaxi.model.http.server.THSendImmOrderRes;
import com.calsavan.calltaxi.model.http.server.THSendPreOrderRes;
import com.calsavan.calltaxi.model.udp.server.T83NoticeOrderStatus;
import com.calsavan.calltaxi.utils.StringUtil;
import com.calsavan.calltaxi.utils.TGlobalData;
import com.calsavan.calltaxi.utils.TMapUtil;
import com.calsavan.calltaxi.utils.TPageCtrl;
import com.calsavan.calltaxi.utils.UmengEventUtils;
import com.calsavan.calltaxi.view.tools.GetEstimatedMoney;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * Listens to PushService for location fixes, to its own GeoCoder for reverse-geocode results and
 * to TDataRecvManager for taxi replies. It also answers navigation-menu selections.
 */
public class DrawerFragment extends BaseFragment implements PushService.OnLocationListener,
        NavigationView.OnNavigationItemSelectedListener, OnGetGeoCoderResultListener, TIRecvData {
    private static final String TAG = "DrawerActivity";
    /**
     * Static, so any class can raise it. onResume consumes it once, resetting it to false and
     * making the locate button visible again if it was hidden.
     */
    public static boolean ctrlLoc = false;
    /**
     * Request code for ScanActivity. onActivityResult checks it together with an extra named
     * "phone".
     */
    private final int REQUEST_SCAN = 100;
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private TextView tv_dep;
    private TextView tv_des;
    private TextView tv_price;
    private TextView tv_driver;
    private Button btn_call;
    private TextView tv_time;
    private TextView tv_cartype;
    private Button btn_desc;
    /**
     * Sent as "passengerNumber" in placeOrder. Nothing in this class changes it from 1.
     */
    private int passengerNumber = 1;
    private RadioGroup rg_ordetype;
    private ImageView iv_marker;
    private ImageView iv_location;
    private ImageView ibtImt_rightMenu;

    /**
     * current location
     */
    private double mCurrentLatitude;
    /**
     * Both coordinates stay 0 until the first fix arrives or initMap restores the values saved by
     * onPause. setLoc treats (0,0) as "no fix yet".
     */
    private double mCurrentLongitude;
    /**
     * Radius of the last BDLocation, handed to the map's location layer as its accuracy circle.
     */
    private float mCurrentAccuracy;

    /**
     * Cleared on the first fix, so the camera centres on the user only once. Later fixes only move
     * the location dot.
     */
    private boolean isFirstLoc = true;
    /**
     * Lets onResume query for unfinished trips only on the first resume of this fragment instance.
     */
    private boolean isFirstOpen = true;

    /**
     * Departure in BD-09. Each successful reverse geocode of the map centre replaces it, and so
     * does a PoiActivity pick.
     */
    private AddressInfo dep;
    /**
     * Destination in BD-09, set only by a PoiActivity pick. Pricing and both order paths wait
     * until it is non-null.
     */
    private AddressInfo des;

    /**
     * Session token read from preferences in initData and sent with every SOAP request built here.
     */
    private String token;
    /**
     * Price from the last priceEstimate reply. checkCalResult finishes by setting it to the first
     * row's price, and call() sends that value as "price".
     */
    private String estimatePrice;

    private OrientationSensorOld mOrientationSensorOld;

    /**
     * Compass heading from OrientationSensorOld, truncated to whole degrees and sent as the
     * direction of the location arrow.
     */
    private int mXDirection;
    /**
     * Created lazily by whichever reverse-geocode helper runs first and destroyed in onDestroy.
     * Every result comes back to onGetReverseGeoCodeResult.
     */
    private GeoCoder mSearch;
    private AlertDialog carTypeDialog;

    /**
     * Car types from the queryCarType SOAP call, with their checked flags and estimate texts. The
     * same list object is shared with CallingCarActivity, and its retry callback can replace it.
     */
    private List<CarType> carTypeList;

    private TextView tv_AppTitle;
    /**
     * Marker icon for the cars returned by queryNearVehicle. It is recycled in onDestroy.
     */
    private BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_car);
    /**
     * Marker icon for the taxis returned by the taxi near-car query.
     */
    private BitmapDescriptor bitmapTaxi = BitmapDescriptorFactory.fromResource(R.mipmap.icon_taxi);
    /**
     * Profile parsed from backup_data in initData, or returned by the activity started with
     * request code 7.
     */
    private LoginInfo info;
    private String data;


    private long exitTime = 0;
    /**
     * Template taxi order. getEstimatedMoney and sendTaxiOrder fill in its addresses and GCJ-02
     * coordinates. initSendObject then copies it into the immediate or booked request type.
     */
    private THSendOrder sendOrder = new THSendOrder();// 要发送的订单对象
    /**
     * 0 means immediate and 1 means appointed. It is set from the radio group when a taxi order is
     * sent and when the estimate is built.
     */
    private int currOrderType = 0;// 0-实时；1-预约；
    /**
     * Tip set on every taxi order. Nothing here changes it from 0.
     */
    private float currTip = 0f; // 当前小费

    /**
     * Chooses the cancel request type and the detail fragment. At its initial value 1, the regular
     * taxi classes are used.
     */
    private int taxiCallType = 1;

    /**
     * Id of the taxi order in progress, 0 when there is none. The send replies set it, a
     * successful cancel clears it, and UDP status notices are filtered against it.
     */
    private int orderId;
    // 被拒的取消已为这个订单重试过
    private int cancelRetriedOrderId;


    @Override
    protected View bindXml(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer, container, false);
    }

    @Override
    protected void initView() {
        // Registered first so that taxi replies reach recvData. onDestroy removes the registration
        // again.
        TDataRecvManager.getInstance().addRecver(this);
        initDrawer();
        initToolBar();
        initMap();
        // initFooter must run before initCarType, because the car-type reply may write to
        // tv_cartype.
        initFooter();
        initCarType();
        initCallFee();
    }

    private void initFooter() {
        tv_dep = (TextView) $(R.id.tv_dep);
        tv_des = (TextView) $(R.id.tv_des);
        tv_price = (TextView) $(R.id.tv_price);
        tv_driver = (TextView) $(R.id.tv_driver);
        btn_call = (Button) $(R.id.btn_call);

        tv_time = (TextView) $(R.id.tv_time);
        tv_cartype = (TextView) $(R.id.tv_cartype);
        rg_ordetype = (RadioGroup) $(R.id.rg_ordertype);
    }

    private void initMap() {
        mMapView = (MapView) $(R.id.mapView);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // Zoom is limited to levels 4 through 21. The restore below uses 19 and center2myLoc uses
        // 18, both inside that range.
        mBaiduMap.setMaxAndMinZoomLevel(4, 21);
        btn_desc = (Button) $(R.id.btn_desc);

        iv_marker = (ImageView) $(R.id.iv_marker);
        iv_location = (ImageView) $(R.id.iv_location);

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(true);

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_orientation);

        // NORMAL mode draws the location dot without moving the camera. The true flag shows the
        // heading, using the custom arrow icon.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, bitmapDescriptor);

        mBaiduMap.setMyLocationConfigeration(config);
        // Restores the centre saved by onPause, so the map opens where it was left before any fix
        // arrives. With nothing saved, the default camera stays.
        String _lat = SpUtils.getSp().read("backup_latitude", "");
        String _lng = SpUtils.getSp().read("backup_longitude", "");
        if (!"".equals(_lat) && !"".equals(_lng)) {
            mCurrentLatitude = Double.parseDouble(_lat);
            mCurrentLongitude = Double.parseDouble(_lng);
            LatLng center = new LatLng(mCurrentLatitude, mCurrentLongitude);
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(center)
                    .zoom(19)
                    .build();
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
        }

        // Stores the SIM number with a leading "0", packs the same string into BCD for
        // CenterMessage, and only then logs in.
        String tel = TTools.spGetInfo(TGlobalData.FLAG_SIM);
        SpUtils.getSp().write("TelNumber", "0" + tel);
        SpUtils.getSp().write(tel, "");
        byte[] bytes = CommonFunction.convertStringToBCD6("0" + tel);
        CenterMessage.initPhoneNumber(bytes);// 加载手机号
        MyApplication.login();
    }

    private void initToolBar() {
        tv_AppTitle = (TextView) $(R.id.tvImt_AppTitle);
        ibtImt_rightMenu = (ImageView) $(R.id.ibtImt_rightMenu);
        // Opens the login page when the user is not logged in, otherwise the menu page. Both are
        // added through TPageCtrl.
        ibtImt_rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TBaseFragment.notLogin()) {
                    TBaseFragment fragment = new TLoginFragment();
                    TPageCtrl.addFragment(fragment);
                } else {
                    TBaseFragment fragment = new TMenuFragment();
                    TPageCtrl.addFragment(fragment);
                }
            }
        });
    }

    private void initDrawer() {
        // This button dials the service number from base data, through callKf.
        View btnCallTaxi = $(R.id.btn_taxi_phone2);
        btnCallTaxi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callKf();
            }
        });
    }

    /**
     * Seeds callFee from base data if it has already loaded. THGetBaseData and estimated-cost
     * replies in recvData can update it later.
     */
    private void initCallFee() {
        if (TGlobalData.baseData != null) {
            callFee = TGlobalData.baseData.getCallTaxiFee();
        }
    }

    private void initCarType() {
        Map<String, Object> map = new HashMap<>();
        SoapComm soapComm = new SoapComm();
        // Fetches the car types over SOAP. Each row supplies a name and a value, and the row named
        // "快车" is checked by default.
        soapComm.soapQuest(soapComm.toInputData("queryCarType", "getdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // If "data" is absent, optJSONArray yields null and length() throws. The catch
                    // then leaves carTypeList as it was.
                    carTypeList = new ArrayList<>(jsonArray.length());

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.optJSONObject(i);
                        CarType carType = new CarType();
                        carType.setName(obj.optString("carTypeName"));
                        carType.setValue(obj.optString("carType"));
                        carTypeList.add(carType);
                        // The label is refreshed only when this entry is found. Without it,
                        // tv_cartype keeps its previous text until the dialog is confirmed.
                        if ("快车".equals(carType.getName())) {
                            carType.setChecked(true);
                            initCarTypeView();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initCarTypeView() {
        // With no list the label is cleared. Otherwise the checked names are joined with a
        // full-width comma, so checked types A and B give "A，B".
        if (carTypeList == null || carTypeList.size() == 0) {
            tv_cartype.setText("");
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (CarType carType : carTypeList) {
            if (carType.isChecked()) {
                if (sb.length() != 0) {
                    sb.append("，");
                }
                sb.append(carType.getName());
            }
        }
        tv_cartype.setText(sb.toString());
    }

    /**
     * Opens the dialer with the base-data service number. It does nothing until base data has
     * loaded, and shows a toast when the number is empty. ACTION_DIAL only fills the dialer; it
     * does not place the call.
     */
    private void callKf() {
        if (TGlobalData.baseData != null) {
            String sPhoneNum = TGlobalData.baseData.getServicetel();
            if (TextUtils.isEmpty(sPhoneNum)) {
                ToastUtils.getInstance().showToast("电话号码有误");
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sPhoneNum));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void initEvent() {
        mapEvent();
        footerEvent();
    }

    private void footerEvent() {
        tv_dep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PoiActivity type doubles as the request code; see editAddress.
                editAddress(PoiActivity.Type.DEPARTURE);
            }
        });
        tv_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddress(PoiActivity.Type.DESTINATION);
            }
        });
        tv_driver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner's result comes back to onActivityResult under REQUEST_SCAN.
                startActivityForResult(new Intent(getActivity(), ScanActivity.class), REQUEST_SCAN);
            }
        });
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both order paths run on every press. call() covers types other than "出租车", and
                // sendTaxiOrder() covers a checked "出租车". A selection containing both kinds
                // therefore sends both orders.
                CallingCarActivity.carTypeDialogHasShow = false;
                call();
                sendTaxiOrder();
            }
        });
        rg_ordetype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only a booked order needs a time, so tv_time is shown only for rb_appointed. The
                // SOAP price and the taxi fee text both depend on the order type, so both are
                // recomputed.
                switch (checkedId) {
                    case R.id.rb_appointed:
                        tv_time.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_immediately:
                        tv_time.setVisibility(View.GONE);
                        break;
                }
                calculatePrice();
                initTaxiEstimatePrice();
            }
        });
        tv_cartype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no types loaded yet, the query is retried instead of opening an empty
                // dialog.
                if (carTypeList == null || carTypeList.size() == 0) {
                    initCarType();
                    return;
                }

                View root = getLayoutInflater().inflate(R.layout.dialog_car_type, null);
                ListView listView = (ListView) root.findViewById(R.id.list);
                TextView btnCheck = (TextView) root.findViewById(R.id.btn_check);
                final MultiChoiceAdapter adapter = new MultiChoiceAdapter(getActivity());
                adapter.setCarTypeList(carTypeList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            CarType item = (CarType) parent.getItemAtPosition(position);
                            item.setChecked(!item.isChecked());
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                btnCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.toggle();
                    }
                });
                builder.setView(root);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the adapter's list becomes the selection and the label is
                        // rebuilt. The negative button just closes the dialog.
                        carTypeList = adapter.getCarTypeList();
                        initCarTypeView();
                    }
                });
                builder.setNegativeButton("取消", null);
                carTypeDialog = builder.create();
                carTypeDialog.show();
            }
        });

        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bottom-anchored time picker that closes on an outside touch.
                CheckTimeDialog orderDialog = new CheckTimeDialog(getActivity());
                final Window window = orderDialog.getWindow();
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                window.setAttributes(layoutParams);
                orderDialog.setCanceledOnTouchOutside(true);
                orderDialog.show();
                // Looks up the dialog's bottom sheet and makes it non-hideable, so swiping down
                // cannot dismiss the picker.
                View view = orderDialog.getDelegate().findViewById(android.support.design.R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(view);
                behavior.setHideable(false);

                orderDialog.setOnOKClickListener(new CheckTimeDialog.OnOkClickListener() {
                    @Override
                    public void onClick(String date, String hour, String minute) {
                        Log.i("点击数据", date + hour + minute);
                        // Builds the booking text as "20" plus the date, a space, the hour, the
                        // minute and ":00" seconds. sendPreOrder later strips the seconds and
                        // separators from it.
                        tv_time.setText("20" + date + " " + hour + ":" + minute + ":00");
                    }
                });
            }
        });
    }

    /**
     * Call fee sent with taxi orders. It comes from base data, from THGetBaseData, or from a
     * positive callfee in an estimated-cost reply.
     */
    private double callFee;

    /**
     * Builds the SOAP placeOrder request for non-taxi types and requires dep and des to be set.
     * Both ends go from BD-09 to WGS-84, and a null province, city or county becomes an empty
     * string. The checked type values go into callVehicleLevel as a JSON array. Nothing is sent
     * when carTypeList is null or when every checked type is "出租车". Otherwise the serialized
     * request is handed to CallingCarActivity.
     */
    private void call() {
        Map<String, Object> map = new HashMap<>();
        Gps depGps = PositionUtil.bd09_To_Gps84(dep.getLatitude(), dep.getLongitude());
        Gps desGps = PositionUtil.bd09_To_Gps84(des.getLatitude(), des.getLongitude());
        map.put("token", token);
        map.put("depProvince", dep.getProvince() == null ? "" : dep.getProvince());
        map.put("depCity", dep.getCity() == null ? "" : dep.getCity());
        map.put("depCounty", dep.getCounty() == null ? "" : dep.getCounty());
        map.put("depDetails", dep.getDetails());
        map.put("depLong", depGps.getWgLon());
        map.put("depLat", depGps.getWgLat());
        map.put("desProvince", des.getProvince() == null ? "" : des.getProvince());
        map.put("desCity", des.getCity() == null ? "" : des.getCity());
        map.put("desCounty", des.getCounty() == null ? "" : des.getCounty());
        map.put("desDetails", des.getDetails());
        map.put("desLong", desGps.getWgLon());
        map.put("desLat", desGps.getWgLat());
        map.put("passengerNumber", passengerNumber);
        map.put("addtime", SimpleDateFormatUtils.getDateLocal());
        map.put("price", estimatePrice);
        map.put("orderSource", "0");
        if (carTypeList != null) {
            boolean hasWYC = false;
            JSONArray ary = new JSONArray();
            for (CarType carType : carTypeList) {
                if (carType.isChecked()) {
                    ary.put(carType.getValue());
                    if (!"出租车".equals(carType.getName())) {
                        hasWYC = true;
                    }
                }
            }
            if (hasWYC) {
                map.put("callVehicleLevel", ary);
                map.put("callVehicleOpType", "0");
                map.put("driverCode", tv_driver.getText().toString().trim());
                // A scanned driver code sets a tag. A plain phone scan stores an empty string, and
                // a URL scan stores its "tm" value. A non-null tag sends codetime with orderMethod
                // "1"; without one, orderMethod is "0".
                if (tv_driver.getTag() != null) {
                    map.put("codetime", tv_driver.getTag().toString());
                    map.put("orderMethod", "1");
                } else {
                    map.put("orderMethod", "0");
                }
                // bookTime is sent only when the time field is visible and non-blank. The
                // order-type listener shows the field only for rb_appointed.
                if (tv_time.getVisibility() == View.VISIBLE) {
                    String s = tv_time.getText().toString().trim();
                    if (s != null && !s.equals("")) {
                        map.put("bookTime", s);
                    }
                }
                String orderStr = new SoapComm().toInputData("placeOrder", "setdata", map).toString();
                // The callbacks are installed before the activity starts, so its cancel and retry
                // buttons act on this fragment's order state.
                setCallingCarActivity();
                CallingCarActivity.actionStart(getActivity(), orderStr);
            }
        }
    }

    /**
     * Uses the type as the request code, so onActivityResult can tell which address came back.
     */
    private void editAddress(int type) {
        Intent i = new Intent(getActivity(), PoiActivity.class);
        i.putExtra("request_type", type);
        startActivityForResult(i, type);
    }

    private void mapEvent() {
        iv_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animates back to the last fix and hides this button, because the map is centred
                // on the user again.
                centerToMyLoc(mCurrentLatitude, mCurrentLongitude, true);
            }
        });
        // Each heading change re-pushes the location data. The sensor itself is started and
        // stopped in onStart and onStop.
        initOrientationListener();

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // While the map moves, the departure text shows a loading message and the address
                // bubble stays hidden until the pin animation ends.
                iv_location.setVisibility(View.VISIBLE);
                btn_desc.setVisibility(View.GONE);
                tv_dep.setText(R.string.loading_location);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // After every pan or zoom: bounce the pin, reverse-geocode the new centre into the
            // departure and refresh the nearby cars. The car types are loaded only while they are
            // missing, so the choices made in the dialog and the estimates stay.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

                anim();
                getLocDescFromMapStatus(mapStatus);
                getNearCar();
                if (carTypeList == null || carTypeList.size() == 0) {
                    initCarType();
                }
            }
        });
    }

    /**
     * Reverse-geocodes the map centre. The result arrives in onGetReverseGeoCodeResult, which
     * updates dep and the departure text.
     */
    private void getLocDescFromMapStatus(MapStatus mapStatus) {
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(this);
        }
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
    }

    private void initOrientationListener() {
        mOrientationSensorOld = new OrientationSensorOld(getActivity().getApplicationContext());
        mOrientationSensorOld.setOnOrientationListener(new OrientationSensorOld.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                // The float heading is truncated, so 123.9 becomes 123.
                mXDirection = (int) x;
                setLoc();
            }
        });
    }

    private void setLoc() {
        // 首次定位前(0,0)不设置我的位置
        if (mCurrentLatitude == 0 && mCurrentLongitude == 0) {
            return;
        }
        // Pushes the stored fix and the latest heading to the location layer. It is called for
        // each new fix and for each heading change.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(mCurrentAccuracy)
                .direction(mXDirection)
                .latitude(mCurrentLatitude)
                .longitude(mCurrentLongitude)
                .build();
        mBaiduMap.setMyLocationData(locData);
    }

    @Override
    protected void initData() {
        token = SpUtils.getSp().read("token", "");
        SpUtils.getSp().read("TelNumber", "");
        // backup_data holds a JSON array whose first object is the saved profile. That object's
        // AKEY is copied into preferences as "akey".
        data = SpUtils.getSp().read("backup_data", "");
        Log.v(TAG, "initData");
        if (!TextUtils.isEmpty(data)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONArray(data).getJSONObject(0);
                info = new LoginInfo();
                info.setAKEY(jsonObject.optString("AKEY"));
                info.setOccupation(jsonObject.optString("occupation"));
                info.setSex(jsonObject.optInt("sex"));
                info.setHeadUrl(jsonObject.optString("headUrl"));
                info.setSign(jsonObject.optString("sign"));
                info.setNickName(jsonObject.optString("nickName"));
                info.setIndustry(jsonObject.optInt("industry"));
                info.setCompany(jsonObject.optString("company"));
                info.setAge(jsonObject.optInt("age"));
                info.setToken(jsonObject.optString("token"));
                info.getHeadUrl();
                SpUtils.getSp().write("akey", info.getAKEY());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // PushService may already hold a fix from before this fragment existed, and using it
            // shows the location at once. This block runs only when backup_data is non-empty.
            if (PushService.mLocation != null) {
                BDLocation location = PushService.mLocation;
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
     * Asks travelQuery for the newest trip (page 0, size 1) and warns if it is unfinished.
     * onResume calls this only once per instance.
     */
    private void querySchedule() {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("userType", 0);
        map.put("page", 0);
        map.put("pageSize", 1);
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("travelQuery", "transformdata", map),
                new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jo) {
                        checkQueryResult(jo);
                    }
                }, false);
    }

    private void checkQueryResult(JSONObject jsonObject) {
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                String data = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);

                if (jsonArray.length() > 0) {
                    int state = jsonArray.getJSONObject(0).optInt("state");

                    // Only the first returned trip is checked. States below 6, and state 10, raise
                    // the unfinished-order prompt that leads to ScheduleActivity. Other states
                    // show nothing.
                    if (state < 6 || state == 10) {
                        AlertDialog dialog = new AlertDialog.Builder(MyApplication.mActivity)
                                .setTitle("提示")
                                .setMessage("您有尚未完成的订单!")
                                .setCancelable(false)
                                .setPositiveButton("立即查看", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(getActivity(), ScheduleActivity.class));
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                }
            } else {
                LogUtils.i(TAG, "checkQueryResult: " + jsonObject.getString("desc"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true for every item, unknown ids included, so each selection is reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_custom_service:
                callCustomService();
                break;
            case R.id.nav_wallet:
                tips();
                break;
            case R.id.nav_schedule:
                startActivity(new Intent(getActivity(), ScheduleActivity.class));
                break;
            case R.id.nav_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
        return true;
    }

    /**
     * Dials the number from the custom_service_phone_number resource, unlike callKf, which uses
     * the base-data number.
     */
    private void callCustomService() {
        String tel = getResources().getString(R.string.custom_service_phone_number);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Unregisters the receiver and the location listener, and releases the GeoCoder, the MapView
     * and the car icon. mMapView becomes null, which onLocationReceive checks in order to ignore
     * late fixes.
     */
    @Override
    public void onDestroy() {
        TDataRecvManager.getInstance().removeRecver(this);
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        PushService.setOnLocationListener(null);
        super.onDestroy();
    }

    /**
     * GPS is checked on every resume, so the prompt reappears while GPS stays off. The location
     * listener is registered here and cleared in onDestroy.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "on Resume");
        mMapView.onResume();
        initGPS();
        PushService.setOnLocationListener(this);
        if (isFirstOpen) {
            isFirstOpen = false;
            querySchedule();
        }
        if (ctrlLoc) {
            ctrlLoc = false;
            if (iv_location.getVisibility() == View.GONE) {
                iv_location.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    /**
     * Saves the current coordinates as strings, which initMap reads back as the starting centre
     * next time.
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        SpUtils.getSp().write("backup_latitude", mCurrentLatitude + "");
        SpUtils.getSp().write("backup_longitude", mCurrentLongitude + "");
        super.onPause();
    }

    /**
     * Turns off the location layer and stops the compass, paired with onStart.
     */
    @Override
    public void onStop() {
        mBaiduMap.setMyLocationEnabled(false);
        mOrientationSensorOld.stop();
        super.onStop();
    }

    @Override
    public void onStart() {
        mBaiduMap.setMyLocationEnabled(true);
        mOrientationSensorOld.start();
        super.onStart();
    }

    /**
     * Animates to the current fix at zoom 18, reverse-geocodes the map status to fill the
     * departure, and hides the locate button. It is used only for the first fix.
     */
    private void center2myLoc() {
        LatLng ll = new LatLng(mCurrentLatitude, mCurrentLongitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        getLocDescFromMapStatus(mBaiduMap.getMapStatus());
        iv_location.setVisibility(View.GONE);
    }

    /**
     * Animates to the given point and keeps the current zoom. isCenter tells whether the point is
     * the user's own fix, which decides whether the locate button is hidden or shown.
     */
    private void centerToMyLoc(double lat, double lng, boolean isCenter) {
        LatLng ll = new LatLng(lat, lng);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        if (isCenter)
            iv_location.setVisibility(View.GONE);
        else
            iv_location.setVisibility(View.VISIBLE);
    }

    /**
     * Lifts the centre pin 30 px over 200 ms, then drops it over another 200 ms. The address
     * bubble reappears only after the full 400 ms.
     */
    private void anim() {
        Animator animUp = ObjectAnimator.ofFloat(iv_marker, "translationY", 0, -30);
        animUp.setDuration(200);
        Animator animDown = ObjectAnimator.ofFloat(iv_marker, "translationY", -30, 0);
        animDown.setDuration(200);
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

    /**
     * Sends the centre and the screen's top-left and bottom-right corners to queryNearVehicle,
     * converted from BD-09 to WGS-84. The reply goes to checkNearCarResult.
     */
    private void getNearCar() {
        LatLng center = mBaiduMap.getMapStatus().target;
        LatLng leftTop = mBaiduMap.getProjection().fromScreenLocation(new Point(0, 0));
        // The bottom-right corner comes from the MapView's pixel size. Before layout, both sizes
        // are 0 and the two corners coincide.
        LatLng rightDown = mBaiduMap.getProjection().fromScreenLocation(new Point(mMapView.getWidth(), mMapView.getHeight()));
        Gps currGps = PositionUtil.bd09_To_Gps84(center.latitude, center.longitude);
        Gps leftGps = PositionUtil.bd09_To_Gps84(leftTop.latitude, leftTop.longitude);
        Gps rightGps = PositionUtil.bd09_To_Gps84(rightDown.latitude, rightDown.longitude);
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("currLong", currGps.getWgLon());
        map.put("currLat", currGps.getWgLat());
        map.put("leftTopLong", leftGps.getWgLon());
        map.put("letfTopLat", leftGps.getWgLat());
        map.put("rightDownLong", rightGps.getWgLon());
        map.put("rightDownLat", rightGps.getWgLat());
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("queryNearVehicle", "getdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkNearCarResult(jo);
            }
        }, false);
    }

    /**
     * Replaces all overlays with the returned cars, converting each "lat"/"long" pair from WGS-84
     * to BD-09. A non-zero code shows its desc. getNearEmptyCar runs afterwards in every case,
     * even after an exception. Its taxis are added without another clear, so they sit alongside
     * these markers.
     */
    private void checkNearCarResult(JSONObject jsonObject) {
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                List<LatLng> markers = new ArrayList<>();
                String data = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Gps gps = PositionUtil.gps84_To_bd09(obj.optDouble("lat"), obj.optDouble("long"));
                    LatLng ll = new LatLng(gps.getWgLat(), gps.getWgLon());
                    markers.add(ll);
                }
                addMarkersToMap(markers);
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        getNearEmptyCar();
    }

    /**
     * mBaiduMap.clear() removes every overlay, including earlier taxi markers, before the new cars
     * are drawn.
     */
    private void addMarkersToMap(List<LatLng> markers) {
        mBaiduMap.clear();
        for (LatLng ll : markers) {
            MarkerOptions options = new MarkerOptions()
                    .position(ll)
                    .icon(bitmap)
                    .zIndex(9);
            mBaiduMap.addOverlay(options);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7 returns an updated LoginInfo.
        if (requestCode == 7 && resultCode == getActivity().RESULT_OK) {
            info = (LoginInfo) data.getSerializableExtra("login_info");
        }
        if (requestCode == PoiActivity.Type.DEPARTURE && resultCode == getActivity().RESULT_OK) {
            dep = (AddressInfo) data.getSerializableExtra("addr");
            // Shows "address(details)" when an address name exists, and just the details
            // otherwise.
            tv_dep.setText(dep.getAddress() == null ? dep.getDetails() : dep.getAddress() + "(" + dep.getDetails() + ")");
            double lat = dep.getLatitude();
            double lng = dep.getLongitude();
            // Moves the camera to the picked departure and shows the locate button, because the
            // map no longer sits on the user's fix.
            centerToMyLoc(lat, lng, false);
            // The price needs both ends; the taxi fee text needs only the departure.
            if (des != null)
                calculatePrice();
            initTaxiEstimatePrice();
        }
        if (requestCode == PoiActivity.Type.DESTINATION && resultCode == getActivity().RESULT_OK) {
            des = (AddressInfo) data.getSerializableExtra("addr");
            tv_des.setText(des.getAddress() == null ? des.getDetails() : des.getAddress() + "(" + des.getDetails() + ")");
            if (dep != null) {
                calculatePrice();
            } else {
                // With no departure yet, the last fix is geocoded. Its result sets dep and,
                // because des is now set, triggers calculatePrice.
                reverseGeoCode(mCurrentLatitude, mCurrentLongitude);
            }
        }
        if (requestCode == REQUEST_SCAN && resultCode == getActivity().RESULT_OK && data.hasExtra("phone")) {
            String driverPhone = data.getStringExtra("phone");
            // A plain phone number is used as it is, with an empty tag. call() then sends that
            // empty tag as codetime with orderMethod "1".
            if (StringUtil.isPhoneNum(driverPhone, false)) {
                tv_driver.setText(driverPhone);
                tv_driver.setTag("");
            } else {
                // Otherwise the scan is read as a URI carrying the driver phone in "code" and a
                // time in "tm". A code that is not a phone number leaves the field unchanged.
                Uri uri = Uri.parse(driverPhone);
                // An opaque URI, such as a "mailto:" one, has no query to read.
                String phone = uri.isHierarchical() ? uri.getQueryParameter("code") : null;
                String time = uri.isHierarchical() ? uri.getQueryParameter("tm") : null;
                if (StringUtil.isPhoneNum(phone, false)) {
                    tv_driver.setText(phone);
                    tv_driver.setTag(time);
                }
            }
        }
    }

    /**
     * Same lazy GeoCoder as getLocDescFromMapStatus, but for explicit coordinates rather than the
     * map centre.
     */
    private void reverseGeoCode(double latitude, double longitude) {
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(this);
        }
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }

    /**
     * Runs only when both ends are set. The call button is greyed and made unclickable until
     * checkCalResult gets a successful reply. The straight-line distance is sent in km, so 8300 m
     * becomes 8.3. It also schedules the taxi estimate through getEstimatedMoney.
     */
    private void calculatePrice() {
        if (dep != null && des != null) {
            btn_call.setBackgroundResource(R.drawable.shape_common_btn_gray);
            btn_call.setClickable(false);
            LatLng depLl = new LatLng(dep.getLatitude(), dep.getLongitude());
            LatLng desLl = new LatLng(des.getLatitude(), des.getLongitude());
            double distance = DistanceUtil.getDistance(depLl, desLl);
            Gps depGps = PositionUtil.bd09_To_Gps84(dep.getLatitude(), dep.getLongitude());
            Gps desGps = PositionUtil.bd09_To_Gps84(des.getLatitude(), des.getLongitude());
            Map<String, Object> map = new HashMap<>();
            map.put("token", token);
            map.put("cartype", 0);
            map.put("depProvince", dep.getProvince() == null ? "" : dep.getProvince());
            map.put("depCity", dep.getCity() == null ? "" : dep.getCity());
            map.put("depCounty", dep.getCounty() == null ? "" : dep.getCounty());
            map.put("depDetails", dep.getDetails());
            map.put("depLong", depGps.getWgLon());
            map.put("depLat", depGps.getWgLat());
            map.put("desProvince", des.getProvince() == null ? "" : des.getProvince());
            map.put("desCity", des.getCity() == null ? "" : des.getCity());
            map.put("desCounty", des.getCounty() == null ? "" : des.getCounty());
            map.put("desDetails", des.getDetails());
            map.put("desLong", desGps.getWgLon());
            map.put("desLat", desGps.getWgLat());
            map.put("estimateTralvelDistance", distance / 1000);
            // isBook follows the radio group; with neither button checked it is left out of the
            // request.
            if (rg_ordetype.getCheckedRadioButtonId() == R.id.rb_appointed) {
                map.put("isBook", 1);
            } else if (rg_ordetype.getCheckedRadioButtonId() == R.id.rb_immediately) {
                map.put("isBook", 0);
            }
            SoapComm soapComm = new SoapComm();
            soapComm.soapQuest(soapComm.toInputData("priceEstimate", "getdata", map), new Action1<JSONObject>() {
                @Override
                public void call(JSONObject jo) {
                    checkCalResult(jo);
                }
            });
            getEstimatedMoney();
        }
    }

    /**
     * Matches each returned row to a car type by value and sets that type's text to "约<price>元",
     * skipping a price of "0". The header then shows the first row's price with its digits at 20
     * dp: for "23", the span covers indices 1 to 3 of "约23元". Only success re-enables the call
     * button. An empty array throws at getJSONObject(0), which leaves the button disabled.
     */
    private void checkCalResult(JSONObject jsonObject) {
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                String data = jsonObject.getString("data");
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray != null) {
                    try {
                        if (carTypeList != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String cartype = obj.optString("cartype");
                                estimatePrice = obj.optString("price");
                                for (CarType item : carTypeList) {
                                    if (cartype != null && cartype.equals(item.getValue())) {
                                        if (!"0".equals(estimatePrice)) {
                                            item.setEstimatePrice("约" + estimatePrice + "元");
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // estimatePrice is set again from the first row, replacing the value left by the
                // loop's last row. call() sends this value.
                estimatePrice = jsonArray.getJSONObject(0).optString("price");

                String price = "约" + estimatePrice + "元";
                SpannableStringBuilder builder = new SpannableStringBuilder(price);
                builder.setSpan(new AbsoluteSizeSpan(20, true), 1, price.indexOf("元"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_price.setText(builder);
                btn_call.setVisibility(View.VISIBLE);
                btn_call.setBackgroundResource(R.drawable.selector_common_btn);
                btn_call.setClickable(true);
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the destination to its prompt and hides the price and the call button. dep is kept.
     */
    private void restoreUI() {
        des = null;
        tv_des.setText(R.string.where_will_you_go);
        tv_price.setVisibility(View.GONE);
        btn_call.setVisibility(View.GONE);
    }

    /**
     * Only reverse lookups are issued here, so forward results need no handling.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure only the departure text changes; dep keeps its previous value.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            tv_dep.setText("抱歉，未能找到结果");
        } else {
            List<PoiInfo> list = result.getPoiList();
            if (list != null && list.size() > 0) {
                // The departure text is the district, street and number, followed by the nearest
                // POI in brackets. With no POI, dep is not replaced, but a set destination is
                // still repriced below.
                String details = result.getAddressDetail().district + result.getAddressDetail().street
                        + result.getAddressDetail().streetNumber + "(" + list.get(0).name + "附近)";
                tv_dep.setText(details);
                if (result.getAddressDetail().city != null) {
                    tv_AppTitle.setText(result.getAddressDetail().city);
                }
                // A new AddressInfo replaces dep each time, holding the geocoder's BD-09 location
                // and no address name.
                dep = new AddressInfo();
                dep.setProvince(result.getAddressDetail().province);
                dep.setCity(result.getAddressDetail().city);
                dep.setCounty(result.getAddressDetail().district);
                dep.setDetails(details);
                dep.setLatitude(result.getLocation().latitude);
                dep.setLongitude(result.getLocation().longitude);
                initTaxiEstimatePrice();     //初始化打车服务费
            }
            if (des != null) {
                calculatePrice();
            }
        }
    }

    /**
     * Ignores fixes after onDestroy has cleared mMapView. Otherwise it stores the fix, redraws the
     * location dot and centres on the first fix only.
     */
    @Override
    public void onLocationReceive(BDLocation location) {
        if (location != null && mMapView != null) {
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

    /**
     * Checks only the GPS provider. When it is off, a new dialog offers the system location
     * settings screen.
     */
    private void initGPS() {
        Log.v(TAG, "init GPS");
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle("请打开GPS连接");
            dialog.setMessage("为了获取准确定位，请先打开GPS");
            dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    arg0.dismiss();
                }
            });
            dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            dialog.show();
        }
    }

    private TimerTask taskGetEstimatedMoney;
    private Timer timerGetEstimatedMoney;
    /**
     * Created once by noBodyAccept and reused for every later notice.
     */
    AlertDialog toWangYueCheDialog;


    /**
     * Dispatches replies by runtime type and ignores null and unknown types. THGetHttpInfo leads
     * to a current-order query only once base data has a site or a net-car URL.
     */
    @Override
    public void recvData(Object obj) {
        try {
            Log.i(TAG, "出租车叫车结果：" + obj);
        } catch (Exception e) {
        }
        if (obj != null) {
            if (obj instanceof THGetHttpInfo) {
                if (baseDataStatusUseful()) {
                    getCurrOrder();
                }
            } else if (obj instanceof THGetNearCarRes) {
                showScanTaxiInMap((THGetNearCarRes) obj);
            } else if (obj instanceof THGetBaseData) {
                THGetBaseData rsp = (THGetBaseData) obj;
                callFee = rsp.getCallTaxiFee();
            } else if (obj instanceof THGetCurrOrderRes) {
                intoOrder((THGetCurrOrderRes) obj);
            } else if (obj instanceof TMapUtil.MapChange) {
                TMapUtil.MapChange mapChange = (TMapUtil.MapChange) obj;
                if (mapChange.getIsChanged() == 1) {
                    setAppTitle();
                }
            } else if (obj instanceof THGetEstimatedCostRes) {
                recv((THGetEstimatedCostRes) obj);
            } else if (obj instanceof THQueryCallCarResultByOrderIdRes) {
                recv((THQueryCallCarResultByOrderIdRes) obj);
            } else if (obj instanceof THCancelOrderByOrderIdRes) {
                recv((THCancelOrderByOrderIdRes) obj);
            } else if (obj instanceof T83NoticeOrderStatus) {
                recv((T83NoticeOrderStatus) obj);
            } else if (obj instanceof TResError) {
                recv((TResError) obj);
            } else if (obj instanceof THSendImmOrderRes) {
                recv((THSendImmOrderRes) obj);
            } else if (obj instanceof THSendPreOrderRes) {
                recv((THSendPreOrderRes) obj);
            }
        }
    }

    /**
     * On success, stores the order id, makes the countdown dialog's cancel cancel this order, and
     * starts status polling when the id is positive. On failure, closes the countdown and toasts
     * the message.
     */
    private void recv(THSendImmOrderRes orderRes) {
        if (orderRes != null) {
            boolean res = orderRes.isSuccess();
            if (true == res) {
                orderId = orderRes.getOrderid();
                TDaojishiDialog.getInstance().setOnCancel(new TDaojishiDialog.TIOnCancel() {

                    @Override
                    public void onTCancel(Dialog dialog) {
                        TDaojishiDialog.getInstance().dismiss();
                        cancelTaxiOrder("点错了");
                    }
                });
                if (orderId > 0) {
                    TGetOrderStatus.getInstance().startHttpGetOrderInfo(orderId);
                }
            } else {
                TDaojishiDialog.getInstance().dismiss();
                ToastUtils.getInstance().showToast("叫车失败 : " + orderRes.getMsg());
            }
        }
    }

    /**
     * Same handling as the immediate reply, and it also stores the reply's UDP address and port in
     * TGlobalData.
     */
    private void recv(THSendPreOrderRes orderRes) {
        boolean res = orderRes.isSuccess();
        if (true == res) {
            TGlobalData.udpIp = orderRes.getUdpip();
            TGlobalData.udpPort = orderRes.getUdpport();
            orderId = orderRes.getOrderid();
            TDaojishiDialog.getInstance().setOnCancel(new TDaojishiDialog.TIOnCancel() {
                @Override
                public void onTCancel(Dialog dialog) {
                    TDaojishiDialog.getInstance().dismiss();
                    cancelTaxiOrder("点错了");
                }
            });
            if (orderId > 0) {
                TGetOrderStatus.getInstance().startHttpGetOrderInfo(orderId);
            }
        } else {
            TDaojishiDialog.getInstance().dismiss();
            ToastUtils.getInstance().showToast("叫车失败 : " + orderRes.getMsg());
        }
    }

    /**
     * A positive callfee replaces callFee, so "8.5" gives 8.5. A value of "0", an empty value or
     * an unparsable one keeps the previous fee.
     */
    @SuppressLint("DefaultLocale")
    protected void recv(THGetEstimatedCostRes obj) {
        if (obj == null) {
            TTools.javaErr();
        } else {
            if (!obj.isSuccess()) {
                ToastUtils.getInstance().showToast(obj.getMsg());
            } else {
                String note = obj.getNote();
                initTaxiEstimatePrice(note);
                if (obj.getCallfee() != null && obj.getCallfee().length() > 0) {
                    try {
                        double tmpCallFee = Double.parseDouble(obj.getCallfee());
                        if (tmpCallFee > 0) {
                            callFee = tmpCallFee;
                        }
                    } catch (Exception e) {
                        TTools.javaErr(e);
                    }
                }
            }
        }
    }

    private void initTaxiEstimatePrice(String priceInfo) {
    }

    /**
     * Writes the fee text onto every car type named "出租车". A booked order uses getFee() and an
     * immediate one a fixed 5. With neither radio checked, the text is empty, and any exception is
     * swallowed.
     */
    private void initTaxiEstimatePrice() {
        try {
            String fee = "";
            if (rg_ordetype.getCheckedRadioButtonId() == R.id.rb_appointed) {
                fee = "服务费" + getFee() + "元，以计价器计费为准。";
            } else if (rg_ordetype.getCheckedRadioButtonId() == R.id.rb_immediately) {
                fee = "服务费5元，以计价器计费为准。";
            }
            if (carTypeList != null) {
                for (CarType item : carTypeList) {
                    if ("出租车".equals(item.getName())) {
                        item.setEstimatePrice(fee);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Distance-based service fee for a booked taxi: 15 within 5000 m of a fixed point, plus 10 for
     * each started 5000 m beyond it. For 12000 m, (12000-5000)/5000 = 1.4, ceil gives 2, and the
     * fee is 15 + 20 = 35. Exactly 5000 m gives 15, and without dep the fee is 15.
     */
    private int getFee() {
        int fee = 15;
        if (dep != null) {
            // dep is in BD-09 and is converted to GCJ-02 before being measured against the fixed
            // point.
            Gps depAmap = PositionUtil.bd09_To_Gcj02(dep.getLatitude(), dep.getLongitude());
            LatLng startLocation = new LatLng(depAmap.getWgLat(), depAmap.getWgLon());
            LatLng center = new LatLng(18.281183, 109.519678);
            double distance = DistanceUtil.getDistance(center, startLocation);
            if (distance < 5000) {
                return fee;
            }
            // The compound assignment narrows the double sum back to int. The ceil result is
            // already whole, so nothing is lost.
            fee += Math.ceil((distance - 5000) / 5000) * 10;
        }
        return fee;
    }

    /**
     * Polling reply; its order state goes to ctrlOrderStatus.
     */
    private void recv(THQueryCallCarResultByOrderIdRes res) {
        if (res == null) {
            TTools.javaErr();
        } else {
            int status = res.getOrderstate();
            ctrlOrderStatus(status);
        }
    }

    /**
     * UDP notices are acted on only for the current orderId. Because 0 means no order, notices
     * arriving after a successful cancel are ignored. A failed notice closes the countdown.
     */
    private void recv(T83NoticeOrderStatus res) {
        T83NoticeOrderStatus.T83JNoticeOrderStatus orderStatus = res.getOrderStatus();
        if (orderStatus == null) {
            TTools.javaErr();
        } else {
            if (!orderStatus.isRes()) {
                TTools.javaErr("收到出租车订单状态失败");
                TDaojishiDialog.getInstance().dismiss();
            } else {
                if (orderId != 0 && orderStatus.getOrderid() == orderId) {
                    int status = orderStatus.getOrderstate();
                    ctrlOrderStatus(status);
                }
            }
        }
    }

    /**
     * 取消出租车订单
     *
     * @param obj
     */
    protected void recv(THCancelOrderByOrderIdRes obj) {
        boolean res = obj.isSuccess();
        if (!res) {
            ToastUtils.getInstance().showToast("取消出租车订单失败 ： " + obj.getMsg());
            // 每个订单只重试一次
            if (cancelRetriedOrderId != orderId) {
                // For order 42, the first failure sets this field to 42 and resends the cancel. A
                // second failure finds the two equal and stops.
                cancelRetriedOrderId = orderId;
                cancelTaxiOrder("取消出租车订单失败，重试");
            }
        } else {
            // Clearing orderId makes later status notices and cancel calls skip the old order.
            orderId = 0;
        }
    }

    private void recv(TResError res) {
        if (res != null) {
            if (res.getSerializable() != null) {
                if (res.getSerializable() instanceof THGetEstimatedCost)
                    initTaxiEstimatePrice("");  // 出租车车费重置
            }
        }
    }

    /**
     * True when base data exists and TTools.isNull is false for either its site or its net-car
     * URL.
     */
    protected boolean baseDataStatusUseful() {
        return (TGlobalData.baseData != null && (!TTools.isNull(TGlobalData.baseData.getSite()) ||
                !TTools.isNull(TGlobalData.baseData.getNetCarUrl())));
    }

    /**
     * 获取附近车辆
     */
    public void getNearEmptyCar() {
        if (TGlobalData.baseData != null) {
            final TAHGetNearCar getNearCar;
            // This local shadows the field and is fixed at 1, so the switch picks THGetNearCar.
            int taxiCallType = 1;
            switch (taxiCallType) {
                case 1:
                    getNearCar = new THGetNearCar();
                    break;
                case 2:
                    getNearCar = new THNetGetNearCar();
                    break;
                case 3:
                    getNearCar = new THGetNearCar();
                    break;
                default:
                    return;
            }
            LatLng center = mBaiduMap.getMapStatus().target;
            if (center != null) {
                Gps currGps = PositionUtil.bd09_To_Gcj02(center.latitude, center.longitude);
                getNearCar.setmLatitude(currGps.getWgLat());
                getNearCar.setmLongitude(currGps.getWgLon());
                getNearCar.setMobilenumber(TGlobalData.sim);
                // Queries a radius of 3000 around the centre, converted to GCJ-02, for the phone
                // in TGlobalData.sim. A THGetNearCarRes in recvData is drawn by showScanTaxiInMap.
                getNearCar.setFindRadius(3000);
                THttpUtils.getInstance().sendData(getNearCar);
            }
        }
    }

    /**
     * 将附近出租车显示在地图上
     *
     * @param nearCarRes
     */
    protected void showScanTaxiInMap(THGetNearCarRes nearCarRes) {
        if (nearCarRes != null) {
            if (!nearCarRes.isSuccess()) {
                // This one message is only logged; every other failure message becomes a toast.
                if (nearCarRes.getMsg().equals("错误操作,请升级APP")) {
                    TTools.javaDeb("-------THGetNearCarRes---中getMsg为：" +
                            nearCarRes.getMsg());
                } else {
                    ToastUtils.getInstance().showToast(nearCarRes.getMsg());
                }
            } else {
                List<THGetNearCarRes.TCarInfo> taxiList = nearCarRes.getRows();
                if (taxiList != null) {
                    int empty = taxiList.size();
                    for (int i = 0; i < empty; i++) {
                        THGetNearCarRes.TCarInfo taxiLocation = taxiList.get(i);
                        if (taxiLocation != null) {
                            // Taxi positions are GCJ-02 and are converted to BD-09 for the map.
                            // They are added without clearing the markers drawn by
                            // checkNearCarResult.
                            Gps gps = PositionUtil.gcj02_To_Bd09(taxiLocation.getLatitude(), taxiLocation.getLongitude());
                            LatLng ll = new LatLng(gps.getWgLat(), gps.getWgLon());
                            OverlayOptions option = new MarkerOptions()
                                    .position(ll).icon(bitmapTaxi).zIndex(9);
                            mBaiduMap.addOverlay(option);
                        }
                    }
                }
            }
        }
    }

    /**
     * 改变标题栏显示文本
     */
    public void setAppTitle() {
        // Runs when a TMapUtil.MapChange with isChanged 1 arrives. An empty or null city keeps the
        // current title.
        String cityName = TMapUtil.getInstance().getCityName();
        if (cityName != null && cityName.length() > 0) {
            tv_AppTitle.setText(cityName);
        }
    }

    /**
     * Kept so that a second current-order reply does not stack another dialog while one is
     * showing.
     */
    private CustomDialog customDialog = null;

    private void intoOrder(final THGetCurrOrderRes res) {
        if (res == null) {
            TTools.javaErr();
        } else {
            boolean result = res.isSuccess();
            if (result) {
                if (customDialog == null || !customDialog.isShowing()) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            TGlobalData.activity);
                    builder.setMessage("您有订单正在执行，是否进入");
                    builder.setTitle("进入订单");
                    builder.setPositiveButton("确认",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    TBaseFragment fragment = null;
                                    Bundle bundle = new Bundle();
                                    // Call types 0 and 1 open TCurrOrderFragment, and 6 and 7 open
                                    // TNetCurrOrderFragment. Any other type just closes the
                                    // dialog.
                                    if (res.getCalltype() == 0
                                            || res.getCalltype() == 1) {
                                        fragment = new TCurrOrderFragment();
                                        bundle.putInt("orderId", res.getOrderid());
                                    } else if (res.getCalltype() == 6
                                            || res.getCalltype() == 7) {
                                        fragment = new TNetCurrOrderFragment();
                                        bundle.putInt("orderId", res.getOrderid());
                                    } else {
                                        return;
                                    }
                                    fragment.setArguments(bundle);
                                    TPageCtrl.addFragment(fragment);
                                }
                            });
                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    customDialog = builder.create();
                    customDialog.show();
                }
            }
        }
    }

    /**
     * When logged in, asks for the current order of TGlobalData.sim; a THGetCurrOrderRes in
     * recvData opens the prompt. Otherwise opens the login page.
     */
    private void getCurrOrder() {
        if (!TBaseFragment.notLogin()) {
            THGetCurrOrder currOrder = new THGetCurrOrder(TGlobalData.sim);
            THttpUtils.getInstance().sendData(currOrder);
        } else {
            jump2Reg();
        }
    }

    private void jump2Reg() {
        TBaseFragment fragment = new TLoginFragment();
        TPageCtrl.addFragment(fragment);
    }

    /**
     * Taxi path of the call button; it acts only when "出租车" is checked. Without login, it opens
     * the login page. With both addresses set, it fills sendOrder in GCJ-02 with the phone and
     * callFee, sets currOrderType from the radio group, and sends an immediate or booked order. A
     * missing dep or des sends nothing.
     */
    private void sendTaxiOrder() {
        if (carTypeList == null || carTypeList.size() == 0)
            return;
        boolean hasTaxi = false;
        for (CarType carType : carTypeList) {
            if (carType.isChecked() && "出租车".equals(carType.getName())) {
                hasTaxi = true;
                break;
            }
        }
        if (hasTaxi) {
            if (!TBaseFragment.notLogin()) {
                // 地点信息
                if (dep != null && des != null) {
                    // 设置上车地点信息
                    Gps depAmap = PositionUtil.bd09_To_Gcj02(dep.getLatitude(), dep.getLongitude());
                    sendOrder.setAddr(dep.getDetails());
                    sendOrder.setmLatitude(depAmap.getWgLat());
                    sendOrder.setmLongitude(depAmap.getWgLon());
                    // 设置下车地点信息
                    Gps desAmap = PositionUtil.bd09_To_Gcj02(des.getLatitude(), des.getLongitude());
                    sendOrder.setDest(des.getDetails());
                    sendOrder.setDestlat(desAmap.getWgLat());
                    sendOrder.setDestlng(desAmap.getWgLon());

                    sendOrder.setMobilenumber(TGlobalData.sim);
                    // 设置计费费用
                    sendOrder.setCallfee(callFee);

                    // 获取当前订单类型
                    if (rg_ordetype.getCheckedRadioButtonId() == R.id.rb_appointed) {
                        currOrderType = 1;
                    } else if (rg_ordetype.getCheckedRadioButtonId() == R.id.rb_immediately) {
                        currOrderType = 0;
                    }

                    // With neither radio checked, currOrderType keeps its previous value and the
                    // matching order type is sent.
                    switch (currOrderType) {
                        case 0:
                            sendImmOrder();
                            break;
                        case 1:
                            sendPreOrder();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                TBaseFragment fragment = new TLoginFragment();
                TPageCtrl.addFragment(fragment);
            }
        }
    }

    /**
     * 发送实时出租车订单
     */
    private void sendImmOrder() {
        // Copies the template into the immediate type. checkBeforeSendOrder opens the calling
        // screen. A false result from it, or a false return from sendData, closes the countdown.
        THSendImmOrder sendImmOrder = initSendObject(THSendImmOrder.class);
        if (sendImmOrder != null) {
            boolean res = checkBeforeSendOrder();
            if (!res) {
                TDaojishiDialog.getInstance().dismiss();
            } else {
                try {
                    sendImmOrder.setCarpool(0);
                } catch (Exception e) {
                    TTools.javaErr(e);
                }
                sendImmOrder.setTip(currTip);

                if (!THttpUtils.getInstance().sendData(sendImmOrder)) {
                    TDaojishiDialog.getInstance().dismiss();
                }
            }
        }
    }

    /**
     * 发送预约出租车订单
     */
    private void sendPreOrder() {
        // A booked order needs the time text. If it is empty, a toast is shown and the countdown
        // closes.
        String sTime = tv_time.getText().toString();
        if (sTime != null && sTime.length() > 0) {
            THSendPreOrder sendPreOrder = initSendObject(THSendPreOrder.class);
            if (sendPreOrder != null) {
                boolean res = checkBeforeSendOrder();
                if (!res) {
                    TDaojishiDialog.getInstance().dismiss();
                } else {
                    // 设置预约出车时间
                    try {
                        // Drops the seconds after the last ':' and then every character other than
                        // digits, '+' and '.'. The date dashes, the space and the ':' separators
                        // are gone before the time is set.
                        sTime = sTime.substring(0, sTime.lastIndexOf(":"));
                        sTime = sTime.replaceAll("[^-+.\\d]", "").replace("-", "");
                        sendPreOrder.setOrdertime(sTime);
                    } catch (Exception e) {
                        TTools.javaErr(e);
                    }
                    try {
                        sendPreOrder.setCarpool(0);
                    } catch (Exception e) {
                        TTools.javaErr(e);
                    }
                    sendPreOrder.setTip(currTip);

                    if (!THttpUtils.getInstance().sendData(sendPreOrder)) {
                        TDaojishiDialog.getInstance().dismiss();
                    }
                }
            }
        } else {
            ToastUtils.getInstance().showToast("预约时间不能为空");
            TDaojishiDialog.getInstance().dismiss();
        }
    }

    /**
     * Copies sendOrder into another class by writing it to JSON with Gson and reading it back as
     * cls, so fields with matching names carry over. Returns null when sendOrder or cls is null,
     * when the JSON is empty, or when parsing fails.
     */
    private <T> T initSendObject(Class<T> cls) {
        T res = null;
        if (sendOrder != null) {
            Gson gson = new Gson();
            String json = gson.toJson(sendOrder);
            if (json != null && json.length() > 0 && cls != null) {
                try {
                    res = gson.fromJson(json, cls);
                } catch (JsonSyntaxException e) {
                    TTools.javaErr(e);
                }
            }
        }
        return res;
    }

    /**
     * 取消出租车订单
     *
     * @param cancelRes
     */
    private synchronized void cancelTaxiOrder(String cancelRes) {
        // Synchronized because the countdown dialog, CallingCarActivity and the cancel-retry path
        // can all call it. It does nothing when no order is active, and a null or empty reason
        // becomes "点错了".
        if (orderId != 0) {
            TAHCancelOrderByOrderId cancelOrderByOrderId;
            if (taxiCallType == 2) {
                cancelOrderByOrderId = new THNetCancelOrderByOrderId();
            } else {
                cancelOrderByOrderId = new THCancelOrderByOrderId();
            }
            cancelOrderByOrderId.setOrderId(orderId);
            cancelOrderByOrderId.setCancelres(cancelRes == null ||
                    cancelRes.length() <= 0 ? "点错了" : cancelRes);
            THttpUtils.getInstance().sendData(cancelOrderByOrderId);
        }
    }

    /**
     * Requires non-blank pickup and destination text in sendOrder. When both are present, it opens
     * CallingCarActivity before the caller sends. A missing field returns false with a toast.
     */
    protected boolean checkBeforeSendOrder() {
        boolean res = true;
        try {

            String passAddr = sendOrder.getAddr();// 乘客地址
            String objAddr = sendOrder.getDest();// 目标地址

            if (passAddr != null && passAddr.trim().length() > 0) {
                if (objAddr != null && objAddr.trim().length() > 0) {
                    setCallingCarActivity();
                    CallingCarActivity.actionStart(getActivity());
                } else {
                    ToastUtils.getInstance().showToast("目标地址不能为空");
                    res = false;
                }
            } else {
                res = false;
                ToastUtils.getInstance().showToast("乘客地址不能为空");
            }
        } catch (Exception e) {
            TTools.javaErr(e);
            if (TDaojishiDialog.getInstance() != null) {
                TDaojishiDialog.getInstance().dismiss();
            }
        }
        return res;
    }

    /**
     * Installs static callbacks on CallingCarActivity. Cancel sends a taxi cancellation with the
     * chosen reason. Retry takes the activity's car types, refreshes the label and re-runs both
     * order paths. The current list is also shared with the activity by reference.
     */
    private void setCallingCarActivity() {
        CallingCarActivity.setOnCancelClickListener(new CallingCarActivity.OnCancelClickListener() {
            @Override
            public void onClick(String reason) {
                cancelTaxiOrder(reason);
            }
        });
        CallingCarActivity.setOnRetryClickListener(new CallingCarActivity.OnRetryClickListener() {
            @Override
            public void onClick(List<CarType> carTypes) {
                carTypeList = carTypes;
                initCarTypeView();
                call();
                sendTaxiOrder();
            }
        });
        CallingCarActivity.carTypeList = carTypeList;
    }

    /**
     * True when no checked type is anything other than "出租车", which includes a list with nothing
     * checked. False for a null or empty list. With "出租车" checked and "快车" unchecked, it returns
     * true.
     */
    private boolean onlyCallTaxi() {
        if (carTypeList == null || carTypeList.size() == 0)
            return false;

        boolean onlyTaxi = true;
        for (CarType carType : carTypeList) {
            if (carType.isChecked() && !"出租车".equals(carType.getName())) {
                onlyTaxi = false;
                break;
            }
        }

        return onlyTaxi;
    }

    /**
     * Closes the countdown for any state. States 5, 9, 14 and 25 open the order detail and close
     * the calling dialog. States 0 and 10 stop status polling, and other states leave polling
     * running.
     */
    private void ctrlOrderStatus(int status) {
        if (TDaojishiDialog.getInstance() != null) {
            TDaojishiDialog.getInstance().dismiss();
        }
        // 更新约车状态
        if (5 == status || 9 == status || 14 == status || 25 == status) {
            jump2TaxiDetail();
            CallingCarActivity.closeDialog(getActivity());
        } else if (status == 0) {
            TGetOrderStatus.getInstance().stopHttpGetOrderInfo();
        } else if (10 == status) {
            TGetOrderStatus.getInstance().stopHttpGetOrderInfo();
        }
    }

    /**
     * Builds the notice once on TSysGlobalData.activity and shows it only when it is not already
     * visible.
     */
    private void noBodyAccept() {
        if (toWangYueCheDialog == null) {
            toWangYueCheDialog = new AlertDialog.Builder(TSysGlobalData.activity).setTitle("提示").
                    setMessage("很抱歉，周围没有合适出租车，您可以尝试选择其他车型。")
                    .setNegativeButton("知道了", null).setCancelable(false).create();
        }

        if (toWangYueCheDialog != null && !toWangYueCheDialog.isShowing()) {
            toWangYueCheDialog.show();
        }
    }

    /**
     * Cancels any pending run and schedules a new one 1000 ms later on a daemon timer. Several
     * calls within a second therefore lead to a single estimate request, made from the last call.
     */
    private synchronized void startGetEstimatedMoney() {
        stopGetEstimatedMoney();
        taskGetEstimatedMoney = new TimerTask() {
            @Override
            public void run() {
                GetEstimatedMoney.getInstance().getEstimatedMoney();
            }
        };
        timerGetEstimatedMoney = new Timer(true);
        timerGetEstimatedMoney.schedule(taskGetEstimatedMoney, 1000);
    }

    /**
     * Timer.cancel discards the pending task and purge clears the queue. Both fields end null, so
     * the next start begins fresh.
     */
    private synchronized void stopGetEstimatedMoney() {
        if (taskGetEstimatedMoney != null) {
            taskGetEstimatedMoney = null;
        }
        if (timerGetEstimatedMoney != null) {
            timerGetEstimatedMoney.cancel();
            timerGetEstimatedMoney.purge();
        }
        timerGetEstimatedMoney = null;
    }

    /**
     * Copies both addresses into sendOrder in GCJ-02, so the template already holds them before
     * any taxi order. It then passes the coordinates, order type and time to GetEstimatedMoney and
     * schedules the request. A missing dep or des does nothing.
     */
    private void getEstimatedMoney() {
        if (sendOrder == null || dep == null || des == null)
            return;
        // 设置上车地点信息
        Gps depAmap = PositionUtil.bd09_To_Gcj02(dep.getLatitude(), dep.getLongitude());
        sendOrder.setAddr(dep.getDetails());
        sendOrder.setmLatitude(depAmap.getWgLat());
        sendOrder.setmLongitude(depAmap.getWgLon());
        // 设置下车地点信息
        Gps desAmap = PositionUtil.bd09_To_Gcj02(des.getLatitude(), des.getLongitude());
        sendOrder.setDest(des.getDetails());
        sendOrder.setDestlat(desAmap.getWgLat());
        sendOrder.setDestlng(desAmap.getWgLon());

        String currSelectTime = "";
        if (tv_time != null) {
            currSelectTime = tv_time.getText().toString().trim();
        }
        // currOrderType can only be 0 or 1 here, so tmpVeltype ends as 1.
        currOrderType = rg_ordetype.getCheckedRadioButtonId() == R.id.rb_appointed ? 1 : 0;
        int tmpVeltype = 4;
        if (currOrderType == 0 || currOrderType == 1) {
            tmpVeltype = 1;
        }
        if (currOrderType == 6 || currOrderType == 7) {
            tmpVeltype = 4;
        }


        GetEstimatedMoney.getInstance().setEstimatedMoneyValue(
                sendOrder.getmLatitude(),
                sendOrder.getmLongitude(), sendOrder.getDestlat(),
                sendOrder.getDestlng(), currOrderType);

        GetEstimatedMoney.getInstance().setVeltype(tmpVeltype);
        GetEstimatedMoney.getInstance().setOrderTime(currSelectTime);
        startGetEstimatedMoney();
    }

    /**
     * Runs only while CallTaxiActivity is shown. It logs the success event and opens the detail
     * fragment matching taxiCallType, unless one with the same tag is already in the fragment
     * manager. Exceptions are logged through TTools.
     */
    private void jump2TaxiDetail() {
        try {
            if (CallTaxiActivity.isActivityShow) {

                Bundle bundle = new Bundle();
                bundle.putInt("orderId", orderId);
                UmengEventUtils.getOrderSuccess(getActivity(), TGlobalData.sim, String.valueOf(orderId));
                TBaseFragment fragment = null;
                if (taxiCallType == 2) {
                    fragment = new TNetCurrOrderFragment();
                } else if (taxiCallType == 1) {
                    fragment = new TCurrOrderFragment();
                } else if (taxiCallType == 3) {
                    fragment = new TXcDetailDjWwcFragment();
                }
                if (fragment != null) {
                    Fragment tmpFragment = TGlobalData.activity.getSupportFragmentManager().findFragmentByTag(fragment.getSfTag());
                    if (tmpFragment == null) {
                        fragment.setArguments(bundle);
                        TPageCtrl.addFragment(fragment);
                    } else {
                        TTools.javaErr(tmpFragment + " is exits .");
                    }
                }
            }
        } catch (Exception e) {
            TTools.javaErr(e);
        }
    }


}
