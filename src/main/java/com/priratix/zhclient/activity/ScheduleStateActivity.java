/*
 * Shows one order's live state as a fragment chosen from the order state carried in the launching
 * intent's bundle, and switches fragments again when a new intent arrives. For states below 5 a
 * timer polls the driver position over SOAP every few seconds and hands each parsed position to a
 * single static listener, which fragments set and remove. When the pay fragment is shown, a local
 * broadcast receiver waits for the result that payResult sends. On success it reports paySuccess,
 * returns the list position with state 6 to the caller and opens AssessOrDetailActivity, which is
 * also what happens when the order already arrives in state 6. Back presses always go through a
 * confirmation dialog whose message depends on the state, and onDestroy unregisters the receiver
 * and stops polling.
 */
package com.priratix.zhclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.priratix.zhclient.bean.DriverPositionInfo;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.bean.WXPayResult;
import com.priratix.zhclient.fragment.PayFragment;
import com.priratix.zhclient.fragment.SchedulingFragment;
import com.priratix.zhclient.fragment.SubscribeFragment;
import com.priratix.zhclient.fragment.WaitingForReceivingFragment;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.SimpleDateFormatUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

public class ScheduleStateActivity extends BaseActivity {

    private static final String TAG = "ScheduleStateActivity";

    /**
     * Replaced on every intent that carries one, and read by the polling task and setPayResult for
     * the order number.
     */
    private ScheduleDetailInfo detailInfo;
    private AlertDialog alertDialog;
    private String token;
    /**
     * Order state copied from detailInfo; it picks the fragment, whether polling runs, and the
     * back-press message.
     */
    private int state;
    /**
     * List position from the bundle, -1 when absent, sent back in the result intent together with
     * state 6.
     */
    private int position;

    public static final String WE_PAY_FLAG = "we_pay_flag";
    public static final String WXPAY_RESULT = "wxpay_result";

    private WXPayReceiver wxPayReceiver;

    private Timer mTimer;
    /**
     * Seconds between polls; startTimer multiplies it by 1000 for the Timer period, giving 5000
     * ms.
     */
    private static final int TIME = 5;

    /**
     * Static, so it holds one listener for the whole class rather than per instance; setting a new
     * one replaces the old.
     */
    private static DriverPositionListener listener;

    public interface DriverPositionListener {
        void callBack(DriverPositionInfo driverPositionInfo);
    }

    /**
     * Does nothing while a timer exists, so repeated intents with states below 5 never stack
     * timers. The first query runs at once (delay 0), then every 5000 ms on the Timer thread, and
     * token and detailInfo are read at each tick so a newer intent changes which order is polled.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    map.put("token", token);
                    map.put("orderNumber", detailInfo.getOrderNumber());
                    SoapComm soapComm = new SoapComm();
                    soapComm.soapQuest(soapComm.toInputData("queryDriverPosition", "getdata", map), new Action1<JSONObject>() {
                        @Override
                        public void call(JSONObject jo) {
                            checkResult(jo);
                        }
                    }, false);
                }
            }, 0, 1000 * TIME);
        }
    }

    /**
     * Uses only the first element of the array encoded as a string in "data"; missing "long",
     * "lat" or "speed" become NaN and a missing "direction" becomes 0. Any exception, such as an
     * empty array, is printed and dropped, so the listener simply gets nothing until the next
     * tick.
     */
    private void checkResult(JSONObject jsonObject) {
		try {
			int res = jsonObject.getInt("code");
			if (res == 0) {
				String data = jsonObject.getString("data");
				JSONObject obj = new JSONArray(data).getJSONObject(0);
				DriverPositionInfo driverPositionInfo=new DriverPositionInfo();
                driverPositionInfo.setLongitude(obj.optDouble("long"));
                driverPositionInfo.setLatitude(obj.optDouble("lat"));
                driverPositionInfo.setSpeed(obj.optDouble("speed"));
                driverPositionInfo.setDirection(obj.optInt("direction"));
				if (listener != null) {
					listener.callBack(driverPositionInfo);
				}
			} else {
				LogUtils.i(TAG, "checkResult: " + jsonObject.getString("desc"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Nulling after cancel lets startTimer build a new Timer, since a cancelled java.util.Timer
     * cannot schedule further tasks.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Registered only when the state-5 pay fragment is shown, and fed by payResult through
     * LocalBroadcastManager.
     */
    public class WXPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WE_PAY_FLAG.equals(intent.getAction())) {
                WXPayResult resp = (WXPayResult) intent.getSerializableExtra(WXPAY_RESULT);
                // Code 0 continues to setPayResult, -1 shows a tip with the code and error text,
                // and any other code is ignored without a message.
                int code = resp.getErrCode();
                //参照微信返回状态码
                if (code == 0) {
                    //支付成功
                    setPayResult();
                } else if (code == -1) {
                    tips("支付失败:" + code + "," + resp.getErrStr());
                }
            }
        }
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_schedule_state);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // Read once per instance with an empty-string default; every SOAP request sends this
        // value.
        token = SpUtils.getSp().read("token", "");
        analysisIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        analysisIntent(intent);
    }

    /**
     * Called from initData and onNewIntent, so a relaunch with a new bundle swaps the fragment.
     * The bundle must be present under "bundle"; if it has no schedule_detail_info, the screen,
     * state and timer stay as they were.
     */
    private void analysisIntent(Intent intent) {
        //传入的bundle
        Bundle bundle = intent.getBundleExtra("bundle");
        detailInfo = (ScheduleDetailInfo) bundle.getSerializable("schedule_detail_info");
        position = bundle.getInt("position", -1);
        if (detailInfo != null) {
            // An open exit dialog may describe the previous state, so it is closed before the
            // state changes.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            state = detailInfo.getState();
            StringBuilder log = new StringBuilder("订单页面跳转:");
            log.append("\n时间:").append(SimpleDateFormatUtils.getTime());
            log.append("\n订单状态:").append(state);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            switch (state) {
                case 4:
                    log.append("\n行程中");
                    transaction.replace(R.id.content, SchedulingFragment.newInstance(bundle));
                    break;
                case 1:
                    log.append("\n司机接单,5分钟后取消");
                    transaction.replace(R.id.content, WaitingForReceivingFragment.newInstance(bundle));
                    break;
                case 2: //司机到达约定地点
                case 3: //到达上车点
                    log.append("\n司机到达约定地点,5分钟内上车");
                    transaction.replace(R.id.content, WaitingForReceivingFragment.newInstance(bundle));
                    break;
                case 5:
                    log.append("\n支付页面");
                    transaction.replace(R.id.content, PayFragment.newInstance(bundle));
                    // Registered once per instance even if state 5 arrives again; onDestroy
                    // unregisters it.
                    if (wxPayReceiver == null) {
                        wxPayReceiver = new WXPayReceiver();
                        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayReceiver, new IntentFilter(WE_PAY_FLAG));
                    }
                break;
                //直接进入评价
                case 6:
                    // Returns before the commit, logging and timer handling; setResult must come
                    // before finish so the caller receives position and state 6.
                    Intent result = new Intent();
                    result.putExtra("position", position);
                    result.putExtra("state", 6);
                    setResult(RESULT_OK, result);
                    AssessOrDetailActivity.actionStart(this, detailInfo.getOrderNumber());
                    finish();
                    return;
                case 13:
                    transaction.replace(R.id.content, SubscribeFragment.newInstance(bundle));
                    break;
            }
            // Allows the replacement even after state has been saved, for example when onNewIntent
            // arrives while in the background. A state with no case, such as 7, commits an empty
            // transaction and leaves the current fragment in place.
            transaction.commitAllowingStateLoss();
            log.append("\n----------\n");
            LogUtils.writeLog(log.toString());
            // States 1 to 4 keep polling. States 5 and 13 stop it.
            if (state < 5) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }

    /**
     * Never calls super, so back never leaves directly; the dialog is built once and reused, and
     * only its message is reset for the current state.
     */
    @Override
    public void onBackPressed() {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).setTitle("提示").setCancelable(true).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ScheduleStateActivity.this.finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            alertDialog.setCanceledOnTouchOutside(false);
        }
        switch (state) {
            case 1:
            case 2:
            case 3:
                alertDialog.setMessage("等待接驾中,确认退出当前页面?");
                break;
            case 5:
                alertDialog.setMessage("您尚未支付,确认退出当前页面?");
                break;
            case 4:
                alertDialog.setMessage("处于行程中,确认退出当前页面?");
                break;
            default:
                alertDialog.setMessage("确认退出当前页面?");
                break;
        }
        alertDialog.show();
    }

    /**
     * Sends paySuccess without waiting for the reply, whose code and desc are only written to the
     * log. It then navigates and finishes at once, giving the caller the same result as the
     * state-6 path.
     */
    public void setPayResult() {
        final StringBuilder log = new StringBuilder("支付成功:");
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("orderNumber", detailInfo.getOrderNumber());
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("paySuccess", "setdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                try {
                    int code = jsonObject.getInt("code");
                    String desc = jsonObject.getString("desc");
                    log.append("\n调用WS成功:code=").append(code).append(",desc=").append(desc);
                    log.append("\n----------\n");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                LogUtils.writeLog(log.toString());
            }
        }, false);
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("state", 6);
        setResult(RESULT_OK, intent);
        AssessOrDetailActivity.actionStart(this, detailInfo.getOrderNumber());
        finish();
    }

    /**
     * Entry point for the payment callback; the broadcast is received only by an instance that
     * registered its receiver in state 5.
     */
    public static void payResult(Context context, WXPayResult resp) {
        Intent intent = new Intent(WE_PAY_FLAG);
        intent.putExtra(WXPAY_RESULT, resp);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        if (wxPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver);
            wxPayReceiver = null;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // Stopping here means no poll starts after the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    public static void setOnDriverPositionListener(DriverPositionListener listener) {
        ScheduleStateActivity.listener=listener;
    }

    /**
     * 只清除自己设置的监听:切换片段时新片段先设置监听,旧片段后销毁
     */
    public static void removeOnDriverPositionListener(DriverPositionListener listener) {
        // Compared by reference: if fragment A set its listener and then fragment B replaced it,
        // A's later removal leaves B's listener in place.
        if (ScheduleStateActivity.listener == listener) {
            ScheduleStateActivity.listener = null;
        }
    }
}
