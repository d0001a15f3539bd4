/*
 * Runs the phone verification step of sign-up. The user enters a mobile number, requests a
 * verification code with sendRandcode, then submits it with verifyRandcode. On success it opens
 * RegisterConfirmActivity for a result, and when that returns RESULT_OK it finishes with the phone
 * number in its own result. A Handler created with the activity drives the resend button: message
 * 0 disables it and starts a one-second Timer, and each message 1 shows the seconds left until the
 * countdown ends and re-enables it. mTimer also serves as the flag that a countdown is running.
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

import com.priratix.zhclient.utils.RegularUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import rx.functions.Action1;

@Deprecated
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_pre;
    private Button btn_identify;
    private Button btn_register;
    private EditText et_tel;
    private EditText et_idc;
    private TextInputLayout til_tel;
    private TextInputLayout til_idc;
    /**
     * TimerTask.run executes on the Timer's own thread, so it posts message 1 here and the views
     * are changed only in handleMessage. Message 0 comes from checkGetCodeResult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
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
     * Non-null exactly while a countdown runs; the phone watcher checks it so it does not
     * re-enable the code button mid-countdown.
     */
    private Timer mTimer;
    /**
     * Seconds left before the code button is re-enabled; reset to 60 when a countdown ends.
     */
    private int countdown = 60;
    /**
     * Captured from the phone field when a code is requested or verified, and passed to the
     * confirm screen and back to this screen's caller.
     */
    private String tel;

    @Override
    protected void initView(@Nullable final Bundle savedInstanceState) {
        setContentView(R.layout.activity_register);
        initToolBar();
        btn_identify = (Button) $(R.id.btn_identify);
        btn_register = (Button) $(R.id.btn_register);
        til_tel = (TextInputLayout) $(R.id.til_tel);
        et_tel = til_tel.getEditText();

        til_idc = (TextInputLayout) $(R.id.til_idc);
        et_idc = til_idc.getEditText();
    }

    private void setButtonEnable(Button button) {
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.selector_common_btn);
    }

    private void setButtonUnable(Button button) {
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.shape_common_btn_gray);
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) $(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_pre = (ImageView) $(R.id.iv_pre);
    }

    @Override
    protected void initEvent() {
        iv_pre.setOnClickListener(this);
        btn_identify.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        // Both buttons start disabled until the watchers see valid input.
        setButtonUnable(btn_identify);
        setButtonUnable(btn_register);
        /**
         * 手机号码格键状态设置监听
         */
        et_tel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // A valid number enables the code button only when no countdown is running, and
                // enables register only if the code is also valid. An invalid number disables both
                // buttons, even mid-countdown, though the countdown's end re-enables the code
                // button.
                if (RegularUtils.isMobile(editable.toString())) {
                    if (mTimer == null) {
                        setButtonEnable(btn_identify);
                    }

                    if (RegularUtils.isCode(et_idc.getText().toString())) {
                        setButtonEnable(btn_register);
                    }
                } else {
                    setButtonUnable(btn_identify);
                    setButtonUnable(btn_register);
                }
            }
        });

        /**
         * 验证码输入框格键状态监听
         */
        et_idc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Register needs both a valid number and a valid code, so this watcher re-checks
                // the phone field too.
                if (RegularUtils.isMobile(et_tel.getText().toString())
                        && RegularUtils.isCode(editable.toString())) {
                    setButtonEnable(btn_register);
                } else {
                    setButtonUnable(btn_register);
                }
            }
        });

    }

    @Override
    protected void initData() {

    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_identify:
                getCode();
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.iv_pre:
                finish();
                break;
        }
    }

    /**
     * 点击注册验证验证码
     */
    private void register() {
        // tel is captured again so that the number passed to RegisterConfirmActivity is the one
        // being verified.
        tel = et_tel.getText().toString();
        String code = et_idc.getText().toString();

        getDialog().show();

        Map<String, Object> map = new HashMap<>();
        map.put("phone", tel);
        map.put("randcode", code);

        final SoapComm soapComm = new SoapComm();
        // The reply goes to checkVerifyCodeResult, which dismisses the dialog shown above.
        soapComm.soapQuest(soapComm.toInputData("verifyRandcode", "setdata", map), new Action1<JSONObject>() {
            @Override
            public void call(final JSONObject jsonObject) {
                checkVerifyCodeResult(jsonObject);
            }
        });
    }

    private void checkVerifyCodeResult(final JSONObject jsonObject) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                tips("验证成功");

                // Request code 0 is the one matched in onActivityResult.
                Intent intent = new Intent(this, RegisterConfirmActivity.class);
                intent.putExtra("tel", tel);
                startActivityForResult(intent, 0);
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取验证码
     */
    private void getCode() {
        tel = et_tel.getText().toString();

        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", tel);
        final SoapComm soapComm = new SoapComm();
        // The reply goes to checkGetCodeResult, which closes the dialog and starts the countdown
        // on success.
        soapComm.soapQuest(soapComm.toInputData("sendRandcode", "setdata", map), new Action1<JSONObject>() {
            @Override
            public void call(final JSONObject jsonObject) {
                checkGetCodeResult(jsonObject);
            }
        });
    }

    private void checkGetCodeResult(final JSONObject jsonObject) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                tips("成功发送获取验证码请求");
                // Sent through the handler instead of calling updateUI directly, so disabling the
                // button and starting the timer happen as a queued main-thread message.
                handler.sendEmptyMessage(0);

            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始获取验证码重新发送计时
     */
    private void startTimer() {
        // Cancels any running Timer first so that only one ever ticks; countdown itself is not
        // reset here.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // The first tick fires at delay 0 and then every 1000 ms.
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
        // Stops the Timer so that no further ticks are posted once the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 更新获取验证码时间UI
     */
    private void updateUI(boolean flag) {
        if (flag) {
            setButtonUnable(btn_identify);
            startTimer();
        } else {
            // Each tick shows the current value and then decrements it. The first tick shows
            // (60)s. The 61st tick shows (0)s, drops countdown to -1 and in the same call cancels
            // the timer, restores the identify label and resets to 60, so (0)s is replaced at
            // once.
            String text = "(" + countdown + ")s";
            btn_identify.setText(text);
            countdown--;
            if (countdown == -1) {
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                // Re-enabled whether or not the phone field still holds a valid number.
                setButtonEnable(btn_identify);
                btn_identify.setText(getString(R.string.identify));
                countdown = 60;
            }
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK from RegisterConfirmActivity closes this screen with tel as its result;
        // any other result leaves the user here.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Intent i = new Intent();
                i.putExtra("tel", tel);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }
}
