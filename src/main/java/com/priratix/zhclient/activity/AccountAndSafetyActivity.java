/*
 * Account and security screen that shows the stored phone number masked and gives each of its
 * three rows an action. The phone row opens the phone-number screen, the password row opens the
 * password screen, and the account row asks for confirmation before closing the account. Closing
 * sends the saved token in a passengerUnregister request through SoapComm, and checkResult handles
 * the reply. On success it clears the stored number, logs out and restarts at the login screen in
 * a fresh task.
 */
package com.priratix.zhclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 账号和安全
 */
public class AccountAndSafetyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_tel;
    private TextView tv_tel;
    private LinearLayout ll_pwd;
    private LinearLayout ll_account;
    /**
     * Built on the first close-account tap and reused afterwards, so repeated taps show the same
     * dialog instead of creating new ones.
     */
    private AlertDialog dialog;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_and_safety);
        initToolBar();
        ll_tel = $(R.id.ll_tel);
        tv_tel = $(R.id.tv_tel);
        ll_pwd = $(R.id.ll_pwd);
        ll_account = $(R.id.ll_account);
    }

    private void initToolBar() {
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
        ll_tel.setOnClickListener(this);
        ll_pwd.setOnClickListener(this);
        ll_account.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String tel = SpUtils.getSp().read("TelNumber", "");
        // Keeps characters 1 to 3 and everything from index 8 on, with four asterisks between; for
        // "13812345678" this shows "381****678". The stored number must be at least 8 characters
        // long, or substring throws.
        tv_tel.setText(tel.substring(1, 4) + "****" + tel.substring(8));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_account:
                closeAccount();
                break;
            case R.id.ll_pwd:
                gotoActivity(ModifyPasswordActivity.class);
                break;
            case R.id.ll_tel:
                gotoActivity(TelNumberActivity.class);
                break;
        }
    }

    private void closeAccount() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warning_close_account)
                    .setCancelable(true)
                    .setPositiveButton(R.string.close_account, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unregister();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        dialog.show();
    }

    private void unregister() {
        String token = SpUtils.getSp().read("token", "");
        // The progress dialog shown here is dismissed in checkResult, which the SoapComm callback
        // calls with the reply.
        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("passengerUnregister", "getdata", map)
                , new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jo) {
                        checkResult(jo);
                    }
                });
    }

    private void checkResult(JSONObject jsonObject) {
        // Dismissing before parsing closes the progress dialog on every reply, including one
        // without a "code" field, whose exception is only printed.
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                tips("注销成功");
                SpUtils.getSp().write("TelNumber", "");
                MyApplication.logout();
                // NEW_TASK combined with CLEAR_TASK removes every activity of the current task, so
                // Back cannot return to screens of the closed account.
                Intent intent = new Intent(AccountAndSafetyActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // Any nonzero code shows the server's "desc" text and leaves the stored number and
                // login state unchanged.
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
