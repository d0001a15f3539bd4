/*
 * Full-screen splash screen that waits three seconds once every permission in the shared
 * permission list is granted, then routes by stored preferences. onResume either opens the
 * permission screen or posts go() on the handler with a 3000 ms delay. onPause drops that pending
 * post. go() opens the guide, the drawer after login, or the call-taxi screen, then finishes the
 * splash so it leaves the back stack.
 */
package com.priratix.zhclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.WindowManager;

import com.priratix.zhclient.activity.BaseActivity;
import com.priratix.zhclient.activity.DrawerActivity;
import com.priratix.zhclient.activity.GuideActivity;
import com.priratix.zhclient.message.CenterMessage;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.SpUtils;
import com.calsavan.calltaxi.CallTaxiActivity;
import com.brasania.xtxbtaxiapp.dc.R;

public class MainActivity extends BaseActivity {

    /**
     * Created with the activity on the main thread, so the delayed go() runs on the main thread
     * and can start activities directly.
     */
    private Handler handler = new Handler();

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Navigation is scheduled only when no permission is missing. When the permission screen
        // returns, onResume runs again and repeats this check.
        if (mPermissionsChecker.lacksPermissions(permissions)) {
            startPermissionsActivity(permissions);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    go();
                }
            }, 3000);
        }
    }

    /**
     * 离开闪屏(返回或切到后台)时取消等待中的跳转，回来时 onResume 重新计时
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 将相应页面跳转逻辑整理
     * if_first_time 为 false 时进入引导页面，
     * 如果备份数据和手机号都存在，则登录后进入抽屉页面
     * 否则进入叫车页面
     */
    private void go() {
        boolean first = SpUtils.getSp().read("if_first_time", true);
        if (!first) {
            gotoActivity(GuideActivity.class);
        } else {
            String data = SpUtils.getSp().read("backup_data", "");
            if (!TextUtils.isEmpty(data)) {
                String tel = SpUtils.getSp().read("TelNumber", "");
                // The backup data and the phone number must both be non-empty. The number is
                // converted with convertStringToBCD6 and handed to CenterMessage before
                // MyApplication.login(), and the backup string reaches the drawer screen as the
                // "data" extra.
                if (!"".equals(data) && !"".equals(tel)) {
                    byte[] bytes = CommonFunction.convertStringToBCD6(tel);
                    CenterMessage.initPhoneNumber(bytes);
                    MyApplication.login();
                    Intent i = new Intent(this, DrawerActivity.class);
                    i.putExtra("data", data);
                    startActivity(i);
                } else {
                    gotoActivity(CallTaxiActivity.class);
                }
            } else {
                gotoActivity(CallTaxiActivity.class);
            }
        }
        finish();
    }

}
