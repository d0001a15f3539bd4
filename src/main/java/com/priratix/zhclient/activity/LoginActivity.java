/*
 * Signs a passenger in with a phone number and a password, sends both through SoapComm and handles
 * the JSON reply in checkResult. The login button is enabled only while both fields pass the
 * RegularUtils checks. Through SpUtils it keeps the last number (with a "0" prefix), a
 * remember-password flag and a password for each number, and initData fills the fields from them.
 * The register and password-reset screens are opened for a result and can hand back a number for
 * the phone field. On success it stores the returned token and opens DrawerActivity with the
 * reply's data.
 */
package com.priratix.zhclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratix.zhclient.MyApplication;
import com.priratix.zhclient.message.CenterMessage;
import com.priratix.zhclient.utils.Base64Utils;
import com.priratix.zhclient.utils.CommonFunction;
import com.priratix.zhclient.utils.RegularUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

@Deprecated
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private TextInputLayout til_tel;
    private TextInputLayout til_pwd;
    private EditText et_tel;
    private EditText et_pwd;

    private Button btn_login;

    private TextView tv_register_for_free;
    private TextView tv_forget_password;

    private LinearLayout ll_remember_pwd;
    private CheckBox cb_remember_pwd;

    /**
     * tel and pwd hold the values that login() sent; checkResult saves these, not the fields'
     * current text.
     */
    private String tel;
    private String pwd;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        initToolBar();
        til_tel = $(R.id.til_tel);
        et_tel = til_tel.getEditText();
        til_pwd = $(R.id.til_pwd);
        et_pwd = til_pwd.getEditText();
        til_pwd.setPasswordVisibilityToggleEnabled(false);
        btn_login = $(R.id.btn_login);
        tv_register_for_free = $(R.id.tv_register_for_free);
        tv_forget_password = $(R.id.tv_forget_password);
        ll_remember_pwd = $(R.id.ll_remember_pwd);
        cb_remember_pwd = $(R.id.cb_remember_pwd);
        // The remember flag defaults to true when it was never saved; onClick writes it back each
        // time the row is tapped.
        boolean isRemember = SpUtils.getSp().read("pwd", true);
        cb_remember_pwd.setChecked(isRemember);
    }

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
    }

    @Override
    protected void initEvent() {
        btn_login.setOnClickListener(this);
        // Disabled at start; both watchers check both fields again after every edit to either one.
        setButtonUnable(btn_login);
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
                if (RegularUtils.isMobile(s.toString()) &&
                        RegularUtils.isPassword(et_pwd.getText().toString())) {
                    setButtonEnable(btn_login);
                }else {
                    setButtonUnable(btn_login);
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
                if (RegularUtils.isPassword(s.toString()) &&
                        RegularUtils.isMobile(et_tel.getText().toString())) {
                    setButtonEnable(btn_login);
                }else {
                    setButtonUnable(btn_login);
                }
            }
        });
        tv_register_for_free.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        ll_remember_pwd.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String tel = SpUtils.getSp().read("TelNumber", "");
        String realTel = "";
        // the saved number carries a leading "0"
        if (!tel.isEmpty()) {
            realTel = tel.substring(1);
        }
        et_tel.setText(realTel);
        // The password is stored under the plain number as its key, the same key checkResult
        // writes with, so it is read back only for the last number that logged in.
        String pwd = SpUtils.getSp().read(realTel, "");
        et_pwd.setText(pwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.ll_remember_pwd:
                // Tapping the row toggles the checkbox and saves its new state at once;
                // checkResult reads this saved flag, not the checkbox.
                cb_remember_pwd.toggle();
                SpUtils.getSp().write("pwd", cb_remember_pwd.isChecked());
                break;
            // 注册、找回密码成功后返回手机号(见onActivityResult)
            case R.id.tv_register_for_free:
                startActivityForResult(new Intent(this, RegisterActivity.class), 0);
                break;
            case R.id.tv_forget_password:
                startActivityForResult(new Intent(this, ForgetPasswordActivity.class), 0);
                break;
        }
    }

    /**
     * No local check is made; the button is enabled only while both fields pass. The dialog stays
     * up until checkResult dismisses it.
     */
    private void login() {
        tel = et_tel.getText().toString();
        pwd = et_pwd.getText().toString();

        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("phone", tel);
        map.put("password", Base64Utils.encode(pwd));
        map.put("clientVersion", MyApplication.getVersionName(this));
        map.put("clientOS", MyApplication.getOSName());

        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("passengerLogin", "getdata", map),
                new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jo) {
                        checkResult(jo);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is shared by the register and reset screens, and only a RESULT_OK reply
        // fills the phone field; ForgetPasswordActivity sets RESULT_OK only together with the
        // "tel" extra.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String tel = data.getStringExtra("tel");
            et_tel.setText(tel);
        }
    }

    /**
     * On code 0 the steps run in order: save the number and the password (or a blank one), pass
     * the phone bytes to CenterMessage, call MyApplication.login(), then parse "data" as a JSON
     * array to get the first element's token. If that parsing throws, the exception is only
     * printed and DrawerActivity is never started, though the earlier writes have already
     * happened. Other codes show the server's "desc".
     */
    private void checkResult(JSONObject jsonObject) {
        Log.v(TAG, jsonObject.toString());
        getDialog().dismiss();
        int res;
        try {
            res = jsonObject.getInt("code");
            if (res == 0) {
                tips("登录成功");
                // Stored with a "0" prefix, which initData strips when it reads the number back.
                SpUtils.getSp().write("TelNumber", "0" + tel);
                boolean isRemember = SpUtils.getSp().read("pwd", true);
                if (isRemember) {
                    SpUtils.getSp().write(tel, pwd);
                } else {
                    // When the flag is off, the stored password is blanked, so initData later
                    // leaves the password field empty.
                    SpUtils.getSp().write(tel, "");
                }
                // The same "0"-prefixed number is converted by CommonFunction.convertStringToBCD6,
                // and the resulting bytes go to CenterMessage.initPhoneNumber.
                byte[] bytes = CommonFunction.convertStringToBCD6("0" + tel);
                CenterMessage.initPhoneNumber(bytes);
                MyApplication.login();
                Intent i = new Intent(this, DrawerActivity.class);
                String data = jsonObject.getString("data");
                // 之后的请求都带上登录返回的token
                SpUtils.getSp().write("token", new JSONArray(data).getJSONObject(0).optString("token"));
                i.putExtra("data", data);
                startActivity(i);
                // The raw data string is also saved under "backup_data", after DrawerActivity has
                // been started with it.
                SpUtils.getSp().write("backup_data", data);
                finish();
            } else {
                tips(jsonObject.getString("desc"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
