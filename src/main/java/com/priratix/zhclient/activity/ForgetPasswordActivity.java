/*
 * Lets a user reset a forgotten password in two steps: first ask for a verification code for a
 * phone number, then submit the number, the code and a new password typed twice. Text watchers on
 * the four fields keep the code and reset buttons enabled only while the RegularUtils checks pass.
 * Both requests go through SoapComm. Their JSON replies are handled in checkGetCodeResult and
 * checkResetResult, which both dismiss the progress dialog. A successful code request starts a
 * one-second Timer whose ticks reach the UI through the handler, counting the code button down
 * before it can be pressed again.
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
import com.priratix.zhclient.utils.Base64Utils;
import com.priratix.zhclient.utils.RegularUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import rx.functions.Action1;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_pre;
    private TextInputLayout til_tel;
    private TextInputLayout til_idc;
    private EditText et_tel;
    private EditText et_idc;
    private Button btn_identify;
    private Button btn_reset;
    private TextInputLayout til_pwd;
    private TextInputLayout til_confirm_pwd;
    private EditText et_pwd;
    private EditText et_confirm_pwd;

    /**
     * Phone number read from et_tel at the moment a request is sent; checkResetResult returns this
     * value to the caller, not the field's current text.
     */
    private String tel;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password);
        initToolBar();
        btn_identify = $(R.id.btn_identify);
        btn_reset = $(R.id.btn_reset);
        til_tel = $(R.id.til_tel);
        et_tel = til_tel.getEditText();
        til_idc = $(R.id.til_idc);
        et_idc = til_idc.getEditText();
        til_pwd = $(R.id.til_pwd);
        et_pwd = til_pwd.getEditText();
        til_confirm_pwd = $(R.id.til_confirm_pwd);
        et_confirm_pwd = til_confirm_pwd.getEditText();
    }

    /**
     * Enabled state and background always change together, so a disabled button also looks grey
     * and an enabled one uses the pressable selector.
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
        iv_pre = $(R.id.iv_pre);
    }

    @Override
    protected void initEvent() {
        iv_pre.setOnClickListener(this);
        btn_identify.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        // Both buttons start disabled; only the text watchers below enable them, once the input
        // passes the checks.
        setButtonUnable(btn_identify);
        setButtonUnable(btn_reset);
        et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (RegularUtils.isMobile(s.toString())) {
                    // While a countdown runs mTimer is non-null, so a valid number typed during it
                    // keeps the code button disabled; updateUI enables it again when the countdown
                    // ends.
                    if (mTimer == null) {
                        setButtonEnable(btn_identify);
                    }

                    // The number's check has already passed in this branch, so the reset button
                    // also needs the code and both passwords to be valid.
                    if (RegularUtils.isCode(et_idc.getText().toString()) &&
                            RegularUtils.isPassword(et_pwd.getText().toString()) &&
                            RegularUtils.isPassword(et_confirm_pwd.getText().toString())) {
                        setButtonEnable(btn_reset);
                    }
                } else {
                    // An invalid number disables both buttons, whatever the other fields hold.
                    setButtonUnable(btn_identify);
                    setButtonUnable(btn_reset);
                }
            }
        });

        et_idc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each of the other three watchers repeats the full four-field check, using its
                // own Editable for its field, so the reset button follows the latest state
                // whichever field changes; no watcher compares the two passwords, reset does that.
                if (RegularUtils.isMobile(et_tel.getText().toString()) &&
                        RegularUtils.isCode(s.toString()) &&
                        RegularUtils.isPassword(et_pwd.getText().toString()) &&
                        RegularUtils.isPassword(et_confirm_pwd.getText().toString())) {
                    setButtonEnable(btn_reset);
                } else {
                    setButtonUnable(btn_reset);
                }
            }
        });

        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (RegularUtils.isMobile(et_tel.getText().toString()) &&
                        RegularUtils.isCode(et_idc.getText().toString()) &&
                        RegularUtils.isPassword(s.toString()) &&
                        RegularUtils.isPassword(et_confirm_pwd.getText().toString())) {
                    setButtonEnable(btn_reset);
                } else {
                    setButtonUnable(btn_reset);
                }
            }
        });

        et_confirm_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (RegularUtils.isMobile(et_tel.getText().toString()) &&
                        RegularUtils.isCode(et_idc.getText().toString()) &&
                        RegularUtils.isPassword(s.toString()) &&
                        RegularUtils.isPassword(et_pwd.getText().toString())) {
                    setButtonEnable(btn_reset);
                } else {
                    setButtonUnable(btn_reset);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pre:
                finish();
                break;
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_identify:
                getCode();
                break;
        }
    }

    /**
     * Reads all four fields at click time. The button is only enabled when each field passed its
     * check, so the one check left is that both passwords match exactly (String.equals,
     * case-sensitive). On a mismatch a tip is shown and neither the dialog nor a request is
     * started.
     */
    private void reset() {
        tel = et_tel.getText().toString();
        String code = et_idc.getText().toString();
        String pwd = et_pwd.getText().toString();
        String confirm_pwd = et_confirm_pwd.getText().toString();

        if (pwd.equals(confirm_pwd)) {
            // The dialog stays up until checkResetResult dismisses it in the reply callback.
            getDialog().show();
            Map<String, Object> map = new HashMap<>();
            map.put("phone", tel);
            // Only the new password goes through Base64Utils.encode; the number and the code are
            // sent as typed.
            map.put("password", Base64Utils.encode(pwd));
            map.put("randcode", code);
            map.put("userType", 0);
            map.put("clientVersion", MyApplication.getVersionName(this));
            map.put("clientOS", MyApplication.getOSName());

            SoapComm soapComm = new SoapComm();
            soapComm.soapQuest(soapComm.toInputData("forgetPassword", "setdata", map),
                    new Action1<JSONObject>() {
                        @Override
                        public void call(JSONObject jo) {
                            checkResetResult(jo);
                        }
                    });

        } else {
            tips("输入密码不一致");
        }
    }

    /**
     * Code 0 means success: the phone number goes back to the caller as the "tel" extra with
     * RESULT_OK, and LoginActivity puts it into its phone field; this screen then closes. Any
     * other code shows the server's "desc" text. A reply without "code" or "desc" throws, and the
     * exception is only printed; the dialog was already dismissed above.
     */
    private void checkResetResult(JSONObject jsonObject) {
        getDialog().dismiss();
        int res;
        try {
            res = jsonObject.getInt("code");
            if (res == 0) {
                tips("重设密码成功");
                Intent i = new Intent();
                i.putExtra("tel", tel);
                setResult(RESULT_OK, i);
                finish();
            } else {
                tips(jsonObject.getString("desc"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * No local check here: the code button is only enabled while et_tel passes
     * RegularUtils.isMobile.
     */
    private void getCode() {
        tel = et_tel.getText().toString();

        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", tel);

        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("sendRandcode", "setdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkGetCodeResult(jo);
            }
        });
    }

    private void checkGetCodeResult(JSONObject jsonObject) {
        getDialog().dismiss();
        int res;
        try{
            res = jsonObject.getInt("code");
            if (res == 0) {
                tips("成功发送获取验证码请求");
                // Message 0 goes to updateUI(true), which disables the code button and starts the
                // countdown timer.
                handler.sendEmptyMessage(0);
            } else {
                tips(jsonObject.getString("desc"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Non-null only while a countdown runs; the tel watcher reads it to decide whether to enable
     * the code button again.
     */
    private Timer mTimer;

    /**
     * Created while the activity is built, so handleMessage runs on that thread and can change
     * views for ticks posted from the timer thread: what 0 starts a countdown, what 1 moves it on
     * one tick.
     */
    private Handler handler = new Handler() {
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
     * Cancels any earlier timer first, so two never tick at once. The task fires at once (delay 0)
     * and then every 1000 ms, and each run only posts message 1.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so that it no longer posts to the handler once the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Seconds left, shown on the code button; set back to 60 after each countdown.
     */
    private int countdown = 60;

    private void updateUI(boolean flag) {
        if (flag) {
            setButtonUnable(btn_identify);
            startTimer();
        } else {
            // Worked count: the first tick shows "(60)s" and leaves 59. The 61st tick, about 60
            // seconds later, shows "(0)s" and leaves -1, which ends the countdown on that same
            // tick and restores the label and the button.
            String text = "(" + countdown + ")s";
            btn_identify.setText(text);
            countdown--;
            if (countdown == -1) {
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
