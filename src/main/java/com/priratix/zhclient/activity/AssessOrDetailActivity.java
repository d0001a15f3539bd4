/*
 * Trip screen that fetches the trip detail for the order number passed in the "num" extra, then
 * shows either an anonymous rating form or the finished rating with the fare. initView builds
 * every view and the popup menu, initEvent wires the clicks, and initData reads the token and
 * order number and sends pTraveldetailQuery. initData uses the menu built in initView, so initView
 * must run first. checkResult fills ScheduleDetailInfo and DriverInfo from the reply, and updateUI
 * picks the panel from the order grade. Submitting sends an evaluation request and, on success,
 * swaps the form for the detail panel.
 */
package com.priratix.zhclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratix.zhclient.bean.DriverInfo;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.priratix.zhclient.view.CustomRatingBar;
import com.priratix.zhclient.view.DriverInfoView;
import com.priratix.zhclient.view.MenuPopupView;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 匿名评价和展示详情
 */
public class AssessOrDetailActivity extends BaseActivity implements View.OnClickListener, CustomRatingBar.IRatingBarCallbacks {
    private ImageView iv_pre;
    private TextView tv_title;
    private TextView tv_more;
    private LinearLayout ll_tips;
    private TextView tv_never_tips;
    private DriverInfoView view_driver_info;
    private LinearLayout ll_assess;
    private CustomRatingBar crb_score;
    private TextView tv_score_desc;
    private EditText et_remark;
    private Button btn_submit;
    private LinearLayout ll_detail;
    private TextView tv_price;
    private TextView tv_check;
    private CustomRatingBar crb_scored;
    /**
     * Current rating held by the form. It starts at 5, only scoreChanged changes it, and it is the
     * value submitted as "grade" and shown in the detail bar while the order grade is 0.
     */
    private float scored = 5.0f;
    private String token;
    private MenuPopupView menu;
    private DriverInfo driverInfo;
    /**
     * Stays null until the detail request succeeds; displayDetail and the check-detail click both
     * read it.
     */
    private ScheduleDetailInfo info;
    private String orderNumber;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_assess_or_detail);
        initToolBar();
        initHeader();
        initContent();
    }

    private void initContent() {
        initAssess();
        initDetail();
    }

    private void initDetail() {
        ll_detail = $(R.id.ll_detail);
        tv_price = $(R.id.tv_price);
        tv_check = $(R.id.tv_check);
        crb_scored = $(R.id.crb_scored);
    }

    private void initAssess() {
        ll_assess = $(R.id.ll_assess);
        crb_score = $(R.id.crb_score);
        tv_score_desc = $(R.id.tv_score_desc);
        et_remark = $(R.id.et_remark);
        btn_submit = $(R.id.btn_submit);
    }

    private void initHeader() {
        ll_tips = $(R.id.ll_tips);
        // An absent key reads as true, so the tips banner shows until the user taps never-tips,
        // which stores false.
        boolean isTips = SpUtils.getSp().read("tips", true);
        if (isTips) {
            ll_tips.setVisibility(View.VISIBLE);
        } else {
            ll_tips.setVisibility(View.GONE);
        }
        tv_never_tips = $(R.id.tv_never_tips);
        view_driver_info = $(R.id.view_driver_info);
        //隐藏通话和互动
        view_driver_info.unableTelAndMsg();
    }

    private void initToolBar() {
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_pre = $(R.id.iv_pre);
        tv_title = $(R.id.tv_title);
        tv_more = $(R.id.tv_more);
        // The popup is built here and gets its order number only in initData, after the intent has
        // been read.
        menu = new MenuPopupView(this).setHasTrack(true).display();
    }

    @Override
    protected void initEvent() {
        iv_pre.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_never_tips.setOnClickListener(this);
        initAssessEvent();
        initDetailEvent();
    }

    private void initDetailEvent() {
        tv_check.setOnClickListener(this);
    }

    private void initAssessEvent() {
        btn_submit.setOnClickListener(this);
        crb_score.setOnScoreChanged(this);
    }

    /**
     * 请求后台获取行程详情，评分为0时展示评价界面，否则展示详情
     */
    @Override
    protected void initData() {
        token = SpUtils.getSp().read("token", "");
        // The order number arrives in the "num" extra set by actionStart.
        orderNumber = getIntent().getStringExtra("num");
        menu.setOrderNumber(orderNumber);
        getDetail();
    }

    private void getDetail() {
        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("orderNumber", orderNumber);
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("pTraveldetailQuery", "getdata", map)
                , new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jo) {
                        checkResult(jo);
                    }
                });
    }

    private void checkResult(JSONObject jsonObject) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                String data = jsonObject.getString("data");
                // The reply's "data" is a JSON array string, and only its first element is read.
                // An empty array throws, the catch below only prints it, and neither panel
                // appears.
                JSONObject obj = new JSONArray(data).getJSONObject(0);
                info = new ScheduleDetailInfo();
                info.setOrderNumber(orderNumber);
                info.setReceivableMoney(obj.optString("receivableMoney"));
                info.setActualMoney(obj.optString("actualMoney"));
                info.setOrderGrade(obj.optDouble("orderGrade"));
                info.setContent(obj.optString("content"));
                info.setState(obj.optInt("state"));
                driverInfo = new DriverInfo();
                driverInfo.setDriverName(obj.optString("driverName"));
                driverInfo.setHeadUrl(obj.optString("headUrl"));
                driverInfo.setLicensePlate(obj.optString("licensePlate"));
                driverInfo.setVehicleModel(obj.optString("vehicleModel"));
                driverInfo.setVehicleColor(obj.optInt("vehicleColor"));
                driverInfo.setVehicleBrand(obj.optString("vehicleBrand"));
                driverInfo.setDriverPhone(obj.optString("driverPhone"));
                driverInfo.setDriverGrade(obj.optDouble("driverGrade"));
                driverInfo.setOrderCount(obj.optInt("orderCount"));
                driverInfo.setLatitude(obj.optDouble("driverLat"));
                driverInfo.setLongitude(obj.optDouble("driverLong"));
                info.setDriverInfo(driverInfo);
                // Driver data is filled in for both panels before the order grade chooses between
                // the rating form and the detail view.
                updateUI(info.getOrderGrade());
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 展示评分界面
     */
    private void displayAssess() {
        tv_title.setText(R.string.anonymous_assess);
        ll_assess.setVisibility(View.VISIBLE);
        // The bar starts at the default 5 with the matching top description, so submitting without
        // touching the bar sends a grade of 5.
        crb_score.setScore(scored);
        tv_score_desc.setText("非常满意，无可挑剔");
    }

    /**
     * 展示评分详情
     */
    private void displayDetail() {
        tv_title.setText(R.string.schedule_detail);
        ll_detail.setVisibility(View.VISIBLE);
        tv_price.setText(info.getActualMoney());
        double grade = info.getOrderGrade();
        // A nonzero server grade is shown as it is; otherwise the local rating is used. After
        // checkSubmitResult the bar therefore shows the value just submitted, because info still
        // holds grade 0.
        if (grade != 0) {
            crb_scored.setScore((float) grade);
        } else {
            crb_scored.setScore(scored);
        }
    }

    private void updateUI(double grade) {
        view_driver_info.fillData(driverInfo);
        if (grade == 0) {
            displayAssess();
        } else {
            displayDetail();
        }
    }


    @Override
    public void onClick(View v) {
        // tv_check opens CheckDetailActivity with info as fetched; the other cases submit, close,
        // toggle the popup or hide the tips banner.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.iv_pre:
                finish();
                break;
            case R.id.tv_check:
                CheckDetailActivity.actionStart(this, info);
                break;
            case R.id.tv_more:
                menu();
                break;
            case R.id.tv_never_tips:
                neverTips();
                break;
        }
    }

    private void neverTips() {
        ll_tips.setVisibility(View.GONE);
        SpUtils.getSp().write("tips", false);
    }

    private void submit() {
        String remark = et_remark.getText().toString().trim();
        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("orderNumber", orderNumber);
        map.put("userType", 0);
        // scored is read at tap time, so the grade sent is the last value kept by scoreChanged,
        // between 1 and 5.
        map.put("grade", scored);
        map.put("content", remark);
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("evaluation", "setdata", map)
                , new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jo) {
                        checkSubmitResult(jo, scored);
                    }
                });
    }

    private void checkSubmitResult(JSONObject jsonObject, float scored) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                tips("评价成功");
                // The form is hidden and the detail panel shown without a new request, so the fare
                // comes from the info already stored.
                ll_assess.setVisibility(View.GONE);
                displayDetail();
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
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
    protected void onDestroy() {
        // Dismissing a popup that is still showing before the activity is destroyed keeps its
        // window from outliving the activity.
        if (menu.isShowing()) {
            menu.dismiss();
            menu = null;
        }
        super.onDestroy();
    }

    @Override
    public void scoreChanged(float score) {
        scored = score;
        // Scores fall into buckets by upper bound, so 3.5 takes the "<= 4" branch. A score at or
        // below 1, such as 0.5, is raised to 1 in both scored and the bar, so a zero grade is
        // never submitted.
        if (score <= 1) {
            scored = 1;
            crb_score.setScore(1);
            tv_score_desc.setText("非常不满，糟糕透了");
        } else if (score <= 2) {
            tv_score_desc.setText("不满意，服务不好");
        } else if (score <= 3) {
            tv_score_desc.setText("一般，没什么特别的");
        } else if (score <= 4) {
            tv_score_desc.setText("满意，服务周到");
        } else if (score <= 5) {
            tv_score_desc.setText("非常满意，无可挑剔");
        } else {
            // Above 5 the stored rating is capped at 5, while the bar and the description are left
            // as they are.
            scored = 5;
        }
    }

    /**
     * Entry point for this screen; it passes the order number in the "num" extra that initData
     * reads.
     */
    public static void actionStart(Context context, String num) {
        Intent intent = new Intent(context, AssessOrDetailActivity.class);
        intent.putExtra("num", num);
        context.startActivity(intent);
    }
}
