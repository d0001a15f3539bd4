/*
 * Shows a booked ride's driver card and booking time, with a back arrow and a drop-down order
 * menu. All of this comes from a serialized schedule-detail object in the fragment arguments.
 * initView builds the views and the menu, and initData then fills them, so initData must run after
 * initView. The host must be a ScheduleStateActivity, because initData casts to it and the back
 * arrow calls it.
 */
package com.priratix.zhclient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.zhclient.activity.ScheduleStateActivity;
import com.priratix.zhclient.bean.DriverInfo;
import com.priratix.zhclient.bean.ScheduleDetailInfo;
import com.priratix.zhclient.view.DriverInfoView;
import com.priratix.zhclient.view.MenuPopupView;
import com.brasania.xtxbtaxiapp.dc.R;

public class SubscribeFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_more;
    private DriverInfoView view_driver_info;
    private TextView tv_bookTime;
    private ScheduleStateActivity activity;

    private MenuPopupView menu;

    private DriverInfo driverInfo;

    /**
     * The args are expected to hold a serializable "schedule_detail_info" and, optionally, an int
     * "position".
     */
    public static Fragment newInstance(Bundle args) {
        SubscribeFragment fragment = new SubscribeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View bindXml(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscribe, container, false);
    }

    @Override
    protected void initView() {
        tv_more = $(R.id.tv_more);
        ImageView iv_pre = $(R.id.iv_pre);
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is only assigned in initData, so this handler relies on initData having
                // run before the first tap.
                activity.onBackPressed();
            }
        });
        // The popup is built empty here; initData later supplies its order number and list
        // position.
        menu = new MenuPopupView(getActivity()).setHasCancel(true).display();
        view_driver_info = $(R.id.view_driver_info);
        tv_bookTime = $(R.id.tv_bookTime);
    }

    @Override
    protected void initEvent() {
        tv_more.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The cast throws ClassCastException if the host is any other activity.
        activity = (ScheduleStateActivity) getActivity();
        if(getArguments()!=null){
            Bundle bundle = getArguments();
            // If the entry is absent or null, the driver card, menu and time keep their layout
            // defaults.
            ScheduleDetailInfo detailInfo = (ScheduleDetailInfo) bundle.getSerializable("schedule_detail_info");
            if(detailInfo!=null){
                driverInfo = detailInfo.getDriverInfo();
                view_driver_info.fillData(driverInfo);
                menu.setOrderNumber(detailInfo.getOrderNumber());
                // Falls back to -1 when the bundle has no "position".
                menu.setPosition(bundle.getInt("position",-1));
                tv_bookTime.setText(detailInfo.getBookTime());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_more:
                menu();
                break;
            default:
                break;
        }
    }


    /**
     * Acts as a toggle: a second tap on tv_more closes the open popup.
     */
    private void menu() {
        if (menu.isShowing()) {
            menu.dismiss();
        } else {
            menu.showAsDropDown(tv_more);
        }
    }

    @Override
    public void onDestroy() {

        // The reference is only cleared when the popup was open; a closed menu object is left in
        // place.
        if (menu.isShowing()) {
            menu.dismiss();
            menu = null;
        }
        super.onDestroy();
    }
}
