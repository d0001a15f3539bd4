/*
 * Changes the account's phone number in two SOAP calls: getCode asks the server to send a code to
 * the typed number, and exchange submits that number, the code and the stored token. Text watchers
 * on both fields enable each button only for valid input. A non-null mTimer marks a running
 * 60-second countdown that keeps the code button disabled. A successful code request posts message
 * 0 to handler, which starts a Timer whose ticks post message 1, so button updates run on the main
 * thread. A successful exchange stores the new number, logs out and reopens login as a fresh task.
 */
package com.priratix.zhclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.utils.RegularUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * @类说明 更换电话
 */
public class TelNumberActivity extends BaseActivity implements View.OnClickListener {

    private TextInputLayout til_tel;
    private EditText et_tel;
    private TextInputLayout til_idc;
    private EditText et_idc;
    private Button btn_identify;
    private Button btn_exchange;
    /**
     * Read in initData and sent with the exchange request; it is empty when nothing is stored.
     */
    private String token;
    /**
     * Set by both getCode and exchange from the number field; checkExchangeResult stores it as the
     * new number.
     */
    private String tel;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_tel_number);
        initToolBar();
        til_tel = $(R.id.til_tel);
        et_tel = til_tel.getEditText();
        til_idc = $(R.id.til_idc);
        et_idc = til_idc.getEditText();
        btn_identify = $(R.id.btn_identify);
        btn_exchange = $(R.id.btn_exchange);
    }

    /**
     * setEnabled makes the button ignore clicks entirely, not just look disabled; the background
     * is swapped to match.
     */
    private void setButtonEnable(Button button){
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.selector_common_btn);
    }

    private void setButtonUnable(Button button){
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.shape_common_btn_gray);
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
        btn_identify.setOnClickListener(this);
        btn_exchange.setOnClickListener(this);
        // Both buttons stay disabled until the watchers below see valid input.
        setButtonUnable(btn_identify);
        setButtonUnable(btn_exchange);
        et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (RegularUtils.isMobile(s.toString())){
                    // A running countdown keeps the code button disabled even after the number
                    // becomes valid.
                    if (mTimer == null){
                        setButtonEnable(btn_identify);
                    }
                    // Editing the number rechecks the code as well, so the exchange button reacts
                    // to a change in either field.
                    if (RegularUtils.isCode(et_idc.getText().toString())){
                        setButtonEnable(btn_exchange);
                    }
                }else{
                    // An invalid number disables both buttons, including a code button in
                    // mid-countdown, which the countdown's end enables again.
                    setButtonUnable(btn_identify);
                    setButtonUnable(btn_exchange);
                }
            }
        });
        et_idc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (RegularUtils.isMobile(et_tel.getText().toString()) && RegularUtils.isCode(s.toString())){
                    setButtonEnable(btn_exchange);
                }else{
                    setButtonUnable(btn_exchange);
                }
            }
        });
    }

    @Override
    protected void initData() {
        token = SpUtils.getSp().read("token", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_identify:
                getCode();
                break;
            case R.id.btn_exchange:
                exchange();
                break;
        }
    }

    //验证码更换电话号码接口
    private void exchange() {
        tel = et_tel.getText().toString();
        String code = et_idc.getText().toString();
        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        map.put("phone", tel);
        map.put("randcode", code);
        // Parameters for the replacePhone call; userType is always sent as 0.
        map.put("userType", 0);

        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("replacePhone", "setdata", map),
                new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jo) {
                        // checkExchangeResult dismisses the dialog shown above.
                        checkExchangeResult(jo);
                    }
                });
    }

    /**
     * 解析更换手机号码的结果
     *
     * @param jsonObject JSON对象
     */
    private void checkExchangeResult(JSONObject jsonObject) {
        // Dismissed before parsing, so the dialog closes even when the response lacks the expected
        // fields and the catch below only prints the error.
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                tips("更换成功");
                String oldTel = SpUtils.getSp().read("TelNumber", "");
                String realTel = "";
                // The stored TelNumber carries the "0" prefix added below, so substring(1)
                // recovers the plain number; for example, "05551234" gives "5551234", whose entry
                // is then overwritten with an empty string. With nothing stored, realTel stays
                // empty and the write uses an empty key.
                if (!oldTel.isEmpty()){
                    realTel = oldTel.substring(1);
                }
                SpUtils.getSp().write(realTel,"");
                // Stored with a leading "0", so tel 5551234 becomes 05551234, which the next
                // change strips again.
                SpUtils.getSp().write("TelNumber","0" + tel);
                // Logs out and opens the login screen as a new task with the old back stack
                // cleared.
                MyApplication.logout();
                Intent intent = new Intent(this, LoginActivity.class).setFlags(Intent
                        .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                // For a non-zero code, the server's desc text is shown as the tip.
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //获取验证码接口
    private void getCode() {
        tel = et_tel.getText().toString();
        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", tel);

        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("sendRandcode", "setdata", map),
                new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jo) {
                        checkGetCodeResult(jo);
                    }
                });
    }

    /**
     * 解析获取验证码接口的结果
     *
     * @param jsonObject JSON对象
     */
    private void checkGetCodeResult(JSONObject jsonObject) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                tips("成功发送获取验证码请求");
                // Message 0 starts the countdown; it is only sent after the server accepts the
                // code request.
                handler.sendEmptyMessage(0);
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private Timer mTimer;

    private void startTimer() {
        // Cancelling any running timer first leaves a single ticker per countdown, so a second
        // request cannot double the tick rate.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // The first tick runs at once and then about every 1000 ms; the task runs on the Timer's
        // own thread, so it only posts message 1 instead of touching views.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks once the screen is gone; nulling the field keeps the rule that a null
        // mTimer means no countdown is running.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Seconds left in the countdown; reset to 60 when it reaches -1.
     */
    private int countdown = 60;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so its messages are handled on the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateUI(true);
                    break;
                case 1:
                    updateUI(false);
                    break;
            }
        }
    };


    /**
     * A true flag starts a countdown after a code request; a false flag handles one timer tick.
     */
    private void updateUI(boolean flag) {
        if (flag) {
            setButtonUnable(btn_identify);
            startTimer();
        } else {
            // The label shows countdown before decrementing. Ticks show (60)s down to (0)s, which is 61
            // ticks over about 60 s, and then countdown reaches -1.
            String text = "(" + countdown + ")s";
            btn_identify.setText(text);
            countdown--;
            if (countdown == -1) {
                // Clearing mTimer lets the number watcher enable the code button again, and
                // resetting countdown makes the next request start from 60.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                setButtonEnable(btn_identify);
                btn_identify.setText(getString(R.string.identify));
                countdown = 60;
            }
        }
    }
}
