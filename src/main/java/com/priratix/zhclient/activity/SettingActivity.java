/*
 * Settings screen: a column of rows, a sound-tip toggle and a logout button all report to this
 * activity. Its onClick routes each tap by view id to another screen, a no-argument tips() call,
 * logout or an update check. The toggle's state lives in shared preferences under "tts": initData
 * reads it once with a default of true, and every change writes it back. The version label is
 * built from MyApplication's version name.
 */
package com.priratix.zhclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.service.UpdateServiceNew;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

/**
 * @类说明 设置
 */
@Deprecated
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout ll_account_and_safety;
    private LinearLayout ll_common_address;
    private LinearLayout ll_urgent_contacts;
    private LinearLayout ll_schedule_safety;
    private LinearLayout ll_user_guide;
    private LinearLayout ll_give_net_good_assess;
    private LinearLayout ll_version_update;
    private LinearLayout ll_legal_safeguards;
    private LinearLayout ll_about_net;
    private ToggleButton tb_sound_tip;
    private Button btn_logout;
    private TextView tv_version;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        initTitleBar();
        ll_account_and_safety = $(R.id.ll_account_and_safety);
        ll_common_address = $(R.id.ll_common_address);
        ll_urgent_contacts = $(R.id.ll_urgent_contacts);
        ll_schedule_safety = $(R.id.ll_schedule_safety);
        ll_user_guide = $(R.id.ll_user_guide);
        ll_give_net_good_assess = $(R.id.ll_give_net_good_assess);
        ll_version_update = $(R.id.ll_version_update);
        tv_version = $(R.id.tv_version);
        ll_legal_safeguards = $(R.id.ll_legal_safeguards);
        ll_about_net = $(R.id.ll_about_net);
        tb_sound_tip = $(R.id.tb_sound_tip);
        btn_logout = $(R.id.btn_logout);
    }


    private void initTitleBar() {
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView iv_pre = $(R.id.iv_pre);
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
        ll_account_and_safety.setOnClickListener(this);
        ll_common_address.setOnClickListener(this);
        ll_urgent_contacts.setOnClickListener(this);
        ll_schedule_safety.setOnClickListener(this);
        ll_user_guide.setOnClickListener(this);
        ll_give_net_good_assess.setOnClickListener(this);
        ll_version_update.setOnClickListener(this);
        ll_legal_safeguards.setOnClickListener(this);
        ll_about_net.setOnClickListener(this);
        tb_sound_tip.setOnCheckedChangeListener(this);
        btn_logout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The label is the version name with a "V" in front; for example, version name 2.1 shows
        // as V2.1.
        String versionName = "V" + MyApplication.getVersionName(this);
        tv_version.setText(versionName);
        // When no value is stored, the toggle starts on.
        boolean ttsEnabled = SpUtils.getSp().read("tts",true);
        tb_sound_tip.setChecked(ttsEnabled);
    }

    @Override
    public void onClick(View v) {
        // Each id must match a listener registered in initEvent; the six rows routed to tips()
        // open no screen.
        switch (v.getId()) {
            case R.id.ll_account_and_safety:
                gotoActivity(AccountAndSafetyActivity.class);
                break;
            case R.id.ll_common_address:
                gotoActivity(CommonAddressActivity.class);
                break;
            case R.id.ll_give_net_good_assess:
                tips();
                break;
            case R.id.ll_legal_safeguards:
                tips();
                break;
            case R.id.ll_schedule_safety:
                tips();
                break;
            case R.id.ll_urgent_contacts:
                tips();
                break;
            case R.id.ll_user_guide:
                tips();
                break;
            case R.id.ll_about_net:
                tips();
                break;
            case R.id.btn_logout:
                logout();
                break;
            case R.id.ll_version_update:
                update();
                break;
        }
    }


    /**
     * 退出登录: 清除登录数据, 断开推送, 回到登录页
     */
    private void logout() {
        // Removes the stored token and backup data before MyApplication.logout, so the login
        // screen starts with neither saved.
        SpUtils.getSp().remove("backup_data");
        SpUtils.getSp().remove("token");
        MyApplication.logout();
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the login screen
        // cannot return to settings or to any screen beneath it.
        startActivity(new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private void update() {
        // When permissions are missing, only the permission screen opens; the update check does
        // not run until the row is tapped again.
        if (mPermissionsChecker.lacksPermissions(read_write_permissions)) {
            startPermissionsActivity(read_write_permissions);
        } else {
            new UpdateServiceNew(this).checkUpdate();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on every state change, including a programmatic setChecked that changes the state,
        // and stores the new value under the key initData reads.
        SpUtils.getSp().write("tts",isChecked);
    }




}
