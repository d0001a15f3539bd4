/*
 * Shows the fare and driver for a trip and lets the passenger pay with one of two methods.
 * initData builds the two-row pay-mode list, registers the WeChat API and fills the header from
 * the serialized ScheduleDetailInfo argument. Tapping a row in onItemClick stores its index in
 * select and enables the pay button. pay() sends passengerPay through SoapComm with "zfb" or "wx",
 * and checkResult takes the order string from the first element of the returned data array. It
 * then either runs the Alipay PayTask on a worker thread, whose result returns through mHandler,
 * or builds a WeChat PayReq.
 */
package com.priratix.zhclient.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.priratix.zhclient.activity.CheckDetailActivity;
import com.priratix.zhclient.activity.ScheduleStateActivity;
import com.priratix.zhclient.adapter.PayModeAdapter;
import com.priratix.zhclient.adapter.item.PayMode;
import com.priratix.zhclient.bean.DriverInfo;
import com.priratix.zhclient.bean.PayResult;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.utils.ListViewUtils;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.priratix.zhclient.view.DriverInfoView;
import com.priratix.zhclient.view.MenuPopupView;
import com.brasania.xtxbtaxiapp.dc.wxapi.WxConstants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class PayFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

  private static final String TAG = "PayFragment";

  /**
   * Message.what set by the Alipay worker thread so mHandler can recognize the payment result.
   */
  public static final int ALI_PAY_FLAG = 1;//支付标志

  private ScheduleStateActivity activity;
  private TextView tv_more;//菜单
  private MenuPopupView menu;
  private LinearLayout ll_tips;//一键回叫布局
  private TextView tv_never_tips;//不再提示
  private DriverInfoView view_driver_info;//司机信息布局
  private TextView tv_fare;//车费
  private TextView tv_more_detail;//更多详情
  private ListView lv_pay_mode;//支付方式
  private Button btn_pay;//付款
  private PayModeAdapter adapter;
  /**
   * icon, text and subText are parallel arrays, and index i of each forms row i, so row 0 is
   * Alipay and row 1 is WeChat; pay() relies on this order when it tests select == 1.
   */
  private int[] icon = new int[]{R.mipmap.ic_alipay, R.mipmap.ic_wepay};
  private int[] text = new int[]{R.string.alipay, R.string.wepay};
  private int[] subText = new int[]{R.string.alipay_sub, R.string.wepay_sub};
  private List<PayMode> list = new ArrayList<>();
  private String token;
  private DriverInfo driverInfo;//司机信息
  private ScheduleDetailInfo detailInfo;//订单信息
  /**
   * Position of the last tapped row; it starts at 0, which pay() treats as Alipay.
   */
  private int select;//选择的支付方式

  /**
   * wx and zfb are sent as payType and compared again in checkResult to pick which SDK receives
   * the order string.
   */
  private static final String wx = "wx";//微信支付参数
  private static final String zfb = "zfb";//支付宝支付参数

  /**
   * The arguments are expected to carry a ScheduleDetailInfo under "schedule_detail_info", which
   * initData reads.
   */
  public static PayFragment newInstance(Bundle args) {
    PayFragment fragment = new PayFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override protected View bindXml(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pay, container, false);
  }

  @Override protected void initView() {
    initToolBar();
    initHeader();
    tv_fare = $(R.id.tv_fare);
    tv_more_detail = $(R.id.tv_more_detail);
    lv_pay_mode = $(R.id.lv_pay_mode);
    btn_pay = $(R.id.btn_pay);
  }

  private void initHeader() {
    ll_tips = $(R.id.ll_tips);
    //判断是否显示一键回叫标志
    boolean isTips = SpUtils.getSp().read("tips", true);
    if (isTips) {
      ll_tips.setVisibility(View.VISIBLE);
    } else {
      ll_tips.setVisibility(View.GONE);
    }
    tv_never_tips = $(R.id.tv_never_tips);
    view_driver_info = $(R.id.view_driver_info);
  }

  private void initToolBar() {
    ImageView iv_pre = $(R.id.iv_pre);
    iv_pre.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        activity.onBackPressed();
      }
    });
    tv_more = $(R.id.tv_more);
    // The menu popup is built here, and initData later gives it the order number.
    menu = new MenuPopupView(getActivity()).setHasTrack(true).display();
  }

  @Override protected void initEvent() {
    tv_more.setOnClickListener(this);
    tv_never_tips.setOnClickListener(this);
    tv_more_detail.setOnClickListener(this);
    btn_pay.setOnClickListener(this);
    lv_pay_mode.setOnItemClickListener(this);
  }

  @Override protected void initData() {
    // The cast requires the host to be ScheduleStateActivity, whose getDialog and setPayResult are
    // used throughout.
    activity = (ScheduleStateActivity) getActivity();

    // The pay button starts gray and unclickable and is only enabled once onItemClick leaves a row
    // checked.
    btn_pay.setBackgroundResource(R.drawable.shape_common_btn_gray);
    btn_pay.setClickable(false);

    //填充listview
    for (int i = 0; i < icon.length; i++) {
      PayMode pm = new PayMode();
      pm.setIconResId(icon[i]);
      pm.setTextResId(text[i]);
      pm.setSubTextResId(subText[i]);
      pm.setChecked(false);
      list.add(pm);
    }
    adapter = new PayModeAdapter(getActivity(), list, R.layout.item_pay_mode);
    lv_pay_mode.setAdapter(adapter);
    ListViewUtils.setListViewHeightBasedOnChildren(lv_pay_mode);

    // Reads an empty string when no token is stored, and that value is sent as is.
    token = SpUtils.getSp().read("token", "");

    //注册到微信
    msgApi = WXAPIFactory.createWXAPI(activity, WxConstants.APP_ID);
    msgApi.registerApp(WxConstants.APP_ID);

    //传递过来的数据
    if (getArguments() != null) {
      detailInfo = (ScheduleDetailInfo) getArguments().getSerializable("schedule_detail_info");
      // Without the argument the method returns early, leaving driver info, order number and fare
      // unfilled.
      if (detailInfo == null) return;
      driverInfo = detailInfo.getDriverInfo();
      view_driver_info.fillData(driverInfo);
      menu.setOrderNumber(detailInfo.getOrderNumber());
      tv_fare.setText(detailInfo.getActualMoney() + getString(R.string.yuan));
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_more:
        menu();
        break;
      case R.id.tv_never_tips:
        neverTips();
        break;
      case R.id.tv_more_detail:
        check();
        break;
      case R.id.btn_pay:
        pay();
        break;
      default:
        break;
    }
  }

  private void neverTips() {
    //隐藏一键回叫布局，并设置标志
    ll_tips.setVisibility(View.GONE);
    SpUtils.getSp().write("tips", false);
  }

  //选择支付方式，微信支付还是支付宝支付
  private void pay() {
    // Alipay is the default; only index 1 switches to WeChat.
    String payType = zfb;
    if (select == 1) {
      payType = wx;//微信支付时检测是否安装微信
      // The WeChat check runs before the progress dialog, so a missing or unsupported app returns
      // without any server request.
      if (!isWXAppInstalledAndSupported()) {
        new AlertDialog.Builder(getActivity()).setTitle("提示")
            .setMessage("检测到您未安装微信或版本不支持,请选择其它支付方式")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            })
            .setCancelable(true)
            .create()
            .show();
        return;
      }
    }
    // The progress dialog shown here is dismissed at the start of checkResult.
    activity.getDialog().show();
    Map<String, Object> map = new Hashtable<>();
    map.put("token", token);//校验token
    map.put("orderNumber", detailInfo.getOrderNumber());//订单编号
    map.put("payType", payType);//支付方式
    SoapComm soapComm = new SoapComm();
    // payType is reassigned above, so this effectively final copy is what the anonymous callback
    // can capture.
    String finalPayType = payType;
    soapComm.soapQuest(soapComm.toInputData("passengerPay", "getdata", map), new Action1<JSONObject>() {
      @Override public void call(JSONObject jo) {
        checkResult(jo, finalPayType);
      }
    });
  }

  //检查结果，并根据返回的数据支付
  private void checkResult(JSONObject jsonObject, String finalPayType) {
    activity.getDialog().dismiss();
    try {
      // Code 0 means success and anything else shows desc; any exception, such as a missing key or
      // an empty data array, is only printed.
      int res = jsonObject.getInt("code");
      if (res == 0) {
        String data = jsonObject.getString("data");
        JSONArray ja = new JSONArray(data);
        JSONObject jo = ja.getJSONObject(0);
        // optString yields an empty string when orderStr is absent, and that empty string is still
        // passed on.
        String orderStr = jo.optString("orderStr");
        if (zfb.equals(finalPayType)) {
          alipay(orderStr);
        } else if (wx.equals(finalPayType)) {
          wepay(orderStr);
        }
      } else {
        tips(jsonObject.getString("desc"));
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  //请求微信支付
  private void wepay(String orderStr) {
    try {
      JSONObject json = new JSONObject(orderStr);
      // A "retcode" key marks an error reply, in which case only retmsg is logged and nothing is
      // sent.
      if (!json.has("retcode")) {
        // Each PayReq field comes from the lowercase key of the same name; if any key is missing,
        // getString throws, the catch below prints it, and no request is sent.
        PayReq req = new PayReq();
        req.appId = json.getString("appid");
        req.partnerId = json.getString("partnerid");
        req.prepayId = json.getString("prepayid");
        req.nonceStr = json.getString("noncestr");
        req.timeStamp = json.getString("timestamp");
        req.packageValue = json.getString("package");
        req.sign = json.getString("sign");
        //跳转到微信
        msgApi.sendReq(req);
      } else {
        LogUtils.i(TAG, "wepay: 返回错误" + json.getString("retmsg"));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  //请求支付宝支付
  private void alipay(final String orderStr) {
    // payV2 blocks until the payment finishes, so it runs on a new thread and posts its result map
    // back through mHandler.
    Runnable payRunnable = new Runnable() {

      @Override public void run() {
        // 构造PayTask 对象
        PayTask alipay = new PayTask(activity);
        // 调用支付接囗，获取支付结果
        Map<String, String> result = alipay.payV2(orderStr, true);
        LogUtils.i(TAG, "run: " + result.toString());
        Message msg = new Message();
        msg.what = ALI_PAY_FLAG;
        msg.obj = result;
        mHandler.sendMessage(msg);
      }
    };
    // 在子线程中调用
    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  /**
   * Handler() binds to the looper of the thread creating the fragment, so the result is handled
   * there instead of on the worker thread.
   */
  @SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
    @SuppressWarnings("unused") public void handleMessage(Message msg) {
      switch (msg.what) {
        case ALI_PAY_FLAG:
          // msg.obj is the Map that payV2 returned.
          PayResult payResult = new PayResult((Map<String, String>) msg.obj);
          String resultInfo = payResult.getResult();// 同步返回的信息
          String resultStatus = payResult.getResultStatus();
          String memo = payResult.getMemo();
          // 判断resultStatus 为9000则代表支付成功
          if (TextUtils.equals(resultStatus, "9000")) {
            activity.setPayResult();
          } else if (TextUtils.equals(resultStatus, "6001")) {
            //在返回状态下不提示
            return;
          } else {
            tips("支付失败:" + resultStatus + "," + memo);
          }
          break;
        default:
          break;
      }
    }
  };

  /**
   * Created in initData and used by pay() and wepay.
   */
  private IWXAPI msgApi;

  private void check() {
    CheckDetailActivity.actionStart(activity, detailInfo);
  }

  private void menu() {
    if (menu.isShowing()) {
      menu.dismiss();
    } else {
      menu.showAsDropDown(tv_more);
    }
  }

  @Override public void onDestroy() {
    // A popup that is still showing is dismissed before the fragment is destroyed.
    if (menu.isShowing()) {
      menu.dismiss();
      menu = null;
    }
    super.onDestroy();
  }

  //选择了支付方式
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    select = position;

    PayMode pm = list.get(position);
    pm.toggle();//切换选择状态
    adapter.notifyDataSetInvalidated();//刷新listview

    boolean hasChecked = pm.isChecked();
    if (hasChecked) {//本条listview选择了，其它就不选了
      for (PayMode p : list) {
        // Rows are told apart by icon resource id, which differs for every row.
        if (p.getIconResId() != pm.getIconResId() && p.isChecked()) {
          p.setChecked(false);
        }
      }
    }

    if (hasChecked) {//本条选择时设置按钮可点击
      btn_pay.setClickable(true);
      btn_pay.setBackgroundResource(R.drawable.selector_common_btn);
      adapter.notifyDataSetInvalidated();
    } else {//反之设置按钮不可点击
      btn_pay.setClickable(false);
      btn_pay.setBackgroundResource(R.drawable.shape_common_btn_gray);
      adapter.notifyDataSetInvalidated();
    }
  }

  private boolean isWXAppInstalledAndSupported() {
    // Both checks must pass: WeChat must be installed and must support the API.
    return msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
  }
}
