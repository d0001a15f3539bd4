/*
 * Runs the background push connection and periodic location updates. onCreate creates the
 * PushClient, points it at the server host and TCP port saved in preferences, and connects on a
 * separate thread. It then starts a Baidu LocationClient that reports every 5 seconds in bd09ll;
 * each fix is kept in the static mLocation, which LocationService reads, and passed to one
 * optional static listener. getDetailFromServer queries an order's detail over SOAP, then opens
 * ScheduleStateActivity and closes the calling-car dialog.
 */
package com.priratix.zhclient.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.priratix.zhclient.activity.CallingCarActivity;
import com.priratix.zhclient.activity.ScheduleActivity;
import com.priratix.zhclient.activity.ScheduleStateActivity;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.netty.PushClient;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * 推送服务：登录后由 MyApplication.login() 启动，logout() 停止。
 * 按保存的服务器地址和端口建立TCP长连接(PushClient)，并定位(百度定位，bd09ll)，保存最近一次定位结果。
 */
public class PushService extends Service {
    private static final String TAG = "PushService";

    /**
     * 最近一次定位结果
     */
    public static BDLocation mLocation;
    /**
     * Static and single-slot, so it outlives the service instance and must be cleared with null by
     * whoever set it.
     */
    private static OnLocationListener onLocationListener;
    private LocationClient mLocationClient;

    public interface OnLocationListener {
        void onLocationReceive(BDLocation location);
    }

    /**
     * 定位监听，只保存一个，null 清除
     */
    public static void setOnLocationListener(OnLocationListener listener) {
        onLocationListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // create() has to run before getBootstrap() is used on the next lines.
        PushClient.create();
        SpUtils.SpDecorator sp = SpUtils.getSp();
        // Missing preferences fall back to an empty host and port 0.
        PushClient.getBootstrap().setHost(sp.read(SpUtils.SpKey.MainSeverAddress, ""));
        PushClient.getBootstrap().setPort(sp.read(SpUtils.SpKey.MainServerTCPPort, 0));
        // 连接会阻塞等待结果，不能在主线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                PushClient.start();
            }
        }).start();

        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The fix is stored before the listener is called, so mLocation already holds the
                // same location while the listener runs.
                mLocation = location;
                if (onLocationListener != null) {
                    onLocationListener.onLocationReceive(location);
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        // The scan span is in milliseconds, giving one location request every 5 seconds.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    @Override
    public void onDestroy() {
        // Location updates stop first, so no further fix is stored while the push connection is
        // closing.
        mLocationClient.stop();
        PushClient.close();
        super.onDestroy();
    }

    /**
     * 订单状态推送后查询订单详情，打开(或更新)订单状态页面，并关闭叫车弹窗
     *
     * @param context     上下文
     * @param orderNumber 订单号
     */
    public static void getDetailFromServer(final Context context, final String orderNumber) {
        // The token is read from preferences at call time, so a later login changes the token that
        // is sent.
        Map<String, Object> map = new HashMap<>();
        map.put("token", SpUtils.getSp().read("token", ""));
        map.put("orderNumber", orderNumber);
        SoapComm soapComm = new SoapComm();
        // The request targets pTraveldetailQuery with getdata; its JSON reply is handed to
        // checkDetailResult.
        soapComm.soapQuest(soapComm.toInputData("pTraveldetailQuery", "getdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                checkDetailResult(context, jsonObject, orderNumber);
            }
        });
    }

    private static void checkDetailResult(Context context, JSONObject jsonObject, String orderNumber) {
        try {
            // Any code other than 0 logs the server's desc and opens nothing.
            if (jsonObject.getInt("code") != 0) {
                LogUtils.i(TAG, "getDetailFromServer: " + jsonObject.getString("desc"));
                return;
            }
            // "data" holds a JSON array encoded as a string, so it is parsed again and only its
            // first element is used. An empty array throws, which the catch below absorbs.
            JSONObject obj = new JSONArray(jsonObject.getString("data")).getJSONObject(0);
            ScheduleDetailInfo info = ScheduleActivity.toDetailInfo(obj, orderNumber);
            // optString yields an empty string, rather than throwing, when the reply has no
            // bookTime.
            info.setBookTime(obj.optString("bookTime"));

            Intent intent = new Intent(context, ScheduleStateActivity.class);
            // The context may be a service or application context, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putSerializable("schedule_detail_info", info);
            // -1 is the position passed for an order opened from a push rather than from a list
            // row.
            bundle.putInt("position", -1);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
            CallingCarActivity.closeDialog(context, orderNumber);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
