/*
 * Shows the fee rules for the city of the last known location. initData sends a queryRulesDetail
 * request with the stored token and the city name, checkResult parses the returned list into
 * FeeInfo objects, and updateUI routes each item to a label by its feeType. With no location, a
 * notice is shown instead, and dismissing it closes the screen. The parsed list is kept so the
 * define row can open ValueRulesDetailActivity with it.
 */
package com.priratix.zhclient.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.priratix.zhclient.bean.FeeInfo;
import com.priratix.zhclient.service.PushService;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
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
 * 计费规则页面
 * 该页面已废弃
 */
@Deprecated
public class ValueRulesActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_pre;
    private LinearLayout ll_define;
    private TextView tv_min_fee, tv_start_fee, tv_per_km_fee, tv_per_min_fee;
    /**
     * Filled by checkResult and passed to the detail screen; it stays empty until a response is
     * parsed.
     */
    private List<FeeInfo> list = new ArrayList<>();

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_value_rules);

        initToolBar();

        ll_define = (LinearLayout) $(R.id.ll_define);
        tv_start_fee = (TextView) $(R.id.tv_start_fee);
        tv_per_km_fee = (TextView) $(R.id.tv_per_km_fee);
        tv_per_min_fee = (TextView) $(R.id.tv_per_min_fee);
        tv_min_fee = (TextView) $(R.id.tv_min_fee);

    }

    private void initToolBar() {
        Toolbar mToolbar = (Toolbar) $(R.id.toolbar);
        setSupportActionBar(mToolbar);
        iv_pre = (ImageView) $(R.id.iv_pre);
    }

    @Override
    protected void initEvent() {

        iv_pre.setOnClickListener(this);
        ll_define.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        // The static location is read once here, and null leads to the notice instead of a
        // request.
        BDLocation location = PushService.mLocation;
        if (location != null) {
            // A location without a city name sends a placeholder label instead of null.
            String cityName = location.getCity() == null ? "未知" : location.getCity();

            String token = SpUtils.getSp().read("token", "");

            getDialog().show();
            Map<String, Object> map = new HashMap<>();
            map.put("token", token);
            map.put("city", cityName);
            SoapComm soapComm = new SoapComm();
            soapComm.soapQuest(soapComm.toInputData("queryRulesDetail", "getdata", map), new Action1<JSONObject>() {
                @Override
                public void call(JSONObject jsonObject) {

                    checkResult(jsonObject);

                }
            });
        } else {
            // The button and a back-press cancel both lead to dismiss, and the dismiss listener
            // finishes the activity, so leaving the notice closes the screen; touches outside the
            // dialog are ignored.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("没有定位城市,无法查询计价规则")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }

    }

    /**
     * The loading dialog is dismissed first whatever the outcome; a non-zero code shows the
     * server's desc, and a JSON error is only logged.
     */
    private void checkResult(JSONObject jsonObject) {

        getDialog().dismiss();

        try {
            int res = jsonObject.getInt("code");

            if (res == 0) {

                // data holds the array as a JSON string, so it is parsed a second time. Missing
                // fields fall back to 0 and an empty string, so an item without feeType is treated
                // as the start fee.
                String data = jsonObject.getString("data");

                JSONArray array = new JSONArray(data);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    FeeInfo info = new FeeInfo();

                    info.setFeeType(object.optInt("feeType"));
                    info.setFeeDesc(object.optString("feeDesc"));
                    info.setFeeRemark(object.optString("feeRemark"));

                    // Items are appended to the existing list, so a second response would add to
                    // it rather than replace it.
                    list.add(info);

                }

                updateUI();

            } else {

                tips(jsonObject.getString("desc"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新UI
     */
    private void updateUI() {

        // Type 0 is the start fee, 1 per minute, 2 per kilometre and 3 the minimum fee; other
        // types are ignored, and when a type repeats, the later item's text wins.
        for (FeeInfo info : list) {

            int type = info.getFeeType();

            switch (type) {

                case 0:

                    tv_start_fee.setText(info.getFeeDesc() + "起步费");
                    break;

                case 1:
                    tv_per_min_fee.setText(info.getFeeDesc());
                    break;

                case 2:
                    tv_per_km_fee.setText(info.getFeeDesc());
                    break;

                case 3:
                    tv_min_fee.setText(info.getFeeDesc() + "最低消费");
                    break;

            }

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_pre:
                finish();
                break;
            case R.id.ll_define:
                // Opens the detail screen with the list as it stands, which is empty if no
                // response has been parsed yet.
                ValueRulesDetailActivity.actionStart(this, list);
                break;
        }

    }

}
