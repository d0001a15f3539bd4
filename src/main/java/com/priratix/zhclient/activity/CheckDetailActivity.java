/*
 * Shows the bill for one finished trip. actionStart puts a ScheduleDetailInfo in the Intent, and
 * initData shows its actual money at once. initData then requests the full bill with a
 * "passengerBill"/"getdata" SOAP call, keyed by the stored token and the order number. checkResult
 * reads the first record of the reply. It either shows the meter-fare label with the trip-detail
 * sections hidden, or it fills in mileage, duration and trip fee and adds one row per fee item
 * through addItems. initEvent and initData use the view fields set in initView, so initView must
 * run first.
 */
package com.priratix.zhclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

public class CheckDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_price;
    private TextView tv_price_label;
    private ImageView iv_pre;
    private LinearLayout ll_value_rules;
    private LinearLayout ll_trips_detail;
    private LinearLayout ll_trips_detail_bar;

    private TextView tv_mileage;
    private TextView tv_duration;
    private TextView tv_tripFee;

    /**
     * Start the screen through this method so that the "schedule_detail_info" extra is set.
     * initData reads that extra and calls methods on it straight away, so it must be present.
     */
    public static void actionStart(Context mContext,ScheduleDetailInfo detailInfo){
        Intent intent = new Intent(mContext,CheckDetailActivity.class);
        intent.putExtra("schedule_detail_info",detailInfo);
        mContext.startActivity(intent);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_detail);
        initToolBar();
        tv_price_label = $(R.id.tv_price_label);
        tv_price = $(R.id.tv_price);

        tv_mileage = $(R.id.tv_mileage);
        tv_duration = $(R.id.tv_duration);
        tv_tripFee = $(R.id.tv_tripFee);

        ll_value_rules = $(R.id.ll_value_rules);
        ll_trips_detail = $(R.id.ll_trips_detail);
        ll_trips_detail_bar = $(R.id.ll_trips_detail_bar);
    }

    private void initToolBar() {
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_pre = $(R.id.iv_pre);

    }

    @Override
    protected void initEvent() {
        iv_pre.setOnClickListener(this);
        ll_value_rules.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String token = SpUtils.getSp().read("token", "");

        ScheduleDetailInfo detailInfo = (ScheduleDetailInfo) getIntent().getSerializableExtra("schedule_detail_info");

        // checkResult never writes tv_price, so this amount from the list entry stays on screen
        // after the reply arrives.
        tv_price.setText(detailInfo.getActualMoney());

        // checkResult dismisses this dialog as its first step, whatever the reply holds.
        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token",token);
        map.put("orderNumber", detailInfo.getOrderNumber());

        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("passengerBill", "getdata", map),new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkResult(jo);
            }
        });

    }

    /**
     * Only a "code" of 0 counts as success; any other code shows the reply's "desc" text. A JSON
     * error, such as a missing "code" or an empty data array, goes to the catch and is only
     * printed, and the dialog is already gone by then.
     */
    private void checkResult(JSONObject jsonObject) {
        getDialog().dismiss();
        try {
            Log.e("DATA", jsonObject.toString());
            int res = jsonObject.getInt("code");
            if (res == 0) {
                String data = jsonObject.getString("data");
                JSONArray array = new JSONArray(data);
                // Only the first element of the data array is used; any further records are
                // ignored.
                JSONObject object = array.getJSONObject(0);
                String orderNumber = object.optString("orderNumber");
                double highwayFee = object.optDouble("highwayFee");
                double bridgeFee = object.optDouble("bridgeFee");
                double parkFee = object.optDouble("parkFee");
                double others = object.optDouble("others");
                String taximeterFee = object.optString("taximeterFee");
                double totalFee = object.optDouble("totalFee");

                // For a missing key, optDouble returns NaN, which the screen shows as "NaN", and
                // optInt returns 0.
                double mileage = object.optDouble("mileage");
                int duration = object.optInt("duration");
                // A non-empty taximeterFee marks a meter fare: only the label changes and both
                // itemised sections are hidden. Otherwise the "tripFee" object supplies the total
                // price and the item list shown below.
                if (!TextUtils.isEmpty(taximeterFee)) {
                    tv_price_label.setText(getString(R.string.jijiaqi));
                    ll_trips_detail.setVisibility(View.GONE);
                    ll_trips_detail_bar.setVisibility(View.GONE);
                } else {
                    tv_price_label.setText(getString(R.string.shijixiaofei));
                    ll_trips_detail.setVisibility(View.VISIBLE);
                    ll_trips_detail_bar.setVisibility(View.VISIBLE);

                    JSONObject tripFeeObj = object.optJSONObject("tripFee");
                    double tripFee = tripFeeObj.optDouble("price");

                    tv_mileage.setText(String.valueOf(mileage));
                    tv_duration.setText(String.valueOf(duration));
                    tv_tripFee.setText(String.valueOf(tripFee));

                    JSONArray tripFeeItems = tripFeeObj.optJSONArray("items");
                    addItems(tripFeeItems);
                }

            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the item rows from scratch by removing the old ones first, so a second reply does
     * not duplicate them. A null array leaves the layout untouched.
     */
    private void addItems(JSONArray tripFeeItems) {
        if (tripFeeItems != null) {
            ll_trips_detail.removeAllViews();
            for (int i=0; i < tripFeeItems.length(); i++) {
                JSONObject tripFeeItem = tripFeeItems.optJSONObject(i);
                String name = tripFeeItem.optString("desc");
                String amout = tripFeeItem.optString("count");
                String unit = tripFeeItem.optString("unit");
                double price = tripFeeItem.optDouble("price");

                View view = View.inflate(this, R.layout.content_check_detail_item, null);
                TextView tv_trip_name = (TextView) view.findViewById(R.id.trip_name);
                TextView tv_trip_amount = (TextView) view.findViewById(R.id.trip_amount);
                TextView tv_trip_price = (TextView) view.findViewById(R.id.trip_price);

                if (name != null) {
                    tv_trip_name.setText(name);
                }
                // optString returns "" for a missing key, so a missing count or unit only shortens
                // the text. For example, count "12" and unit "km" give "12km".
                if (amout !=null && unit != null) {
                    tv_trip_amount.setText(amout+unit);
                } else {
                    tv_trip_amount.setText("");
                }

                // Each price is shown with one decimal and the yuan sign: 7.5 gives "7.5元" and 9
                // gives "9.0元". A missing price is NaN and shows as "NaN元".
                tv_trip_price.setText(String.format("%.1f元", price));

                ll_trips_detail.addView(view);
            }
        }

    }



    @Override
    public void onClick(View v) {
        // The back arrow closes this screen, and the value-rules row opens ValueRulesActivity on
        // top of it.
        switch (v.getId()) {
            case R.id.iv_pre:
            finish();
            break;
            case R.id.ll_value_rules:
                gotoActivity(ValueRulesActivity.class);
                break;
        }
    }
}
