/*
 * Collects a password and its confirmation for the phone number passed in the launching intent's
 * "tel" extra, then submits a passenger registration through SoapComm. Two text watchers keep the
 * register button disabled and gray until both fields pass RegularUtils.isPassword; whether the
 * two fields match is checked only on click. register sends the phone number, the
 * Base64Utils-encoded password and the client version and OS as a "passengerRegister" setdata
 * request. checkRegisterResult then closes the progress dialog and either returns RESULT_OK and
 * finishes on code 0, or shows the server's desc text. initEvent uses the views found in initView,
 * so initView must run first.
 */
package com.priratix.zhclient.activity;

import android.os.Bundle;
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

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 注册确认界面(废弃)
 */
@Deprecated
public class RegisterConfirmActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_pre;
    private Button btn_register;
    private String tel;
    private EditText et_pwd;
    private EditText et_confirm_pwd;
    private TextInputLayout til_pwd, til_confirm_pwd;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_confirm);
        initToolBar();
        til_pwd = $(R.id.til_pwd);
        et_pwd = til_pwd.getEditText();
        til_confirm_pwd = $(R.id.til_confirm_pwd);
        et_confirm_pwd = til_confirm_pwd.getEditText();
        btn_register = $(R.id.btn_register);
    }

    /**
     * Enabled state and background change together, so the button's look matches whether it
     * accepts clicks.
     */
    private void setButtonEnable(Button button) {
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.selector_common_btn);
    }

    private void setButtonUnable(Button button) {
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
        btn_register.setOnClickListener(this);
        // Starts disabled; the watchers below re-evaluate it only after a field's text changes.
        setButtonUnable(btn_register);
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher checks its own text and reads the other field directly, so editing
                // either field can enable or disable the button. Equality of the two is not needed
                // here; register checks it.
                if (RegularUtils.isPassword(s.toString()) && RegularUtils.isPassword(et_confirm_pwd.getText().toString()))
                    setButtonEnable(btn_register);
                else {
                    setButtonUnable(btn_register);
                }
            }
        });
        et_confirm_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (RegularUtils.isPassword(s.toString()) && RegularUtils.isPassword(et_pwd.getText().toString()))
                    setButtonEnable(btn_register);
                else {
                    setButtonUnable(btn_register);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // getStringExtra gives null when the extra is absent, and tel is sent as-is in the phone
        // field.
        tel = getIntent().getStringExtra("tel");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pre:
                finish();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    private void register() {
        String pwd = et_pwd.getText().toString();
        String confirm_pwd = et_confirm_pwd.getText().toString();
        // A mismatch stops here with a message and no request. A match shows the progress dialog,
        // which checkRegisterResult dismisses whatever the reply is.
        if (pwd.equals(confirm_pwd)) {
            getDialog().show();
            Map<String, Object> map = new HashMap<>();
            map.put("phone", tel);
            map.put("password", Base64Utils.encode(pwd));
            map.put("clientVersion", MyApplication.getVersionName(this));
            map.put("clientOS", MyApplication.getOSName());
            SoapComm soapComm = new SoapComm();
            JSONObject object = soapComm.toInputData("passengerRegister", "setdata", map);
            soapComm.soapQuest(object, new Action1<JSONObject>() {
                @Override
                public void call(JSONObject jsonObject) {
                    checkRegisterResult(jsonObject);
                }
            });
        } else {
            tips("输入密码不一致");
        }
    }

    private void checkRegisterResult(JSONObject jsonObject) {
        getDialog().dismiss();
        try {
            // A missing code key throws into the catch, which only prints the trace; the dialog is
            // already gone by then.
            int res = jsonObject.getInt("code");
            if (res == 0) {
                tips("注册成功");
                // RESULT_OK lets the launching screen know the registration succeeded before this
                // screen closes.
                setResult(RESULT_OK);
                finish();
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
