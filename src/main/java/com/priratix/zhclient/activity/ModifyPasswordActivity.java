/*
 * Lets a user change their password. Three password fields feed text watchers that enable the
 * modify button only while every field passes RegularUtils.isPassword. A click then checks that
 * the new and confirm values match before sending an editPassword request through SoapComm, with
 * the stored token and both passwords run through Base64Utils.encode. initEvent uses the views
 * bound in initView, so it must run after it. The reply goes to checkResult, which closes the
 * progress dialog and either shows the server's desc or, on success, may save the new password and
 * close the screen.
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

import com.priratix.zhclient.utils.Base64Utils;
import com.priratix.zhclient.utils.RegularUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action1;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Session token loaded once in initData and sent with every request; it is an empty string
     * when none was stored.
     */
    private String token;
    private EditText et_old_pwd;
    private EditText et_new_pwd;
    private EditText et_confirm_pwd;
    private Button btn_modify;
    private TextInputLayout til_old_pwd;
    private TextInputLayout til_new_pwd;
    private TextInputLayout til_confirm_pwd;
    /**
     * Kept as a field rather than a local because checkResult, which runs later from the request
     * callback, saves this same value to preferences.
     */
    private String new_pwd;

    @Override
    protected void initView(@Nullable final Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_password);
        initToolBar();
        til_old_pwd = (TextInputLayout) $(R.id.til_old_pwd);
        til_new_pwd = (TextInputLayout) $(R.id.til_new_pwd);
        til_confirm_pwd = (TextInputLayout) $(R.id.til_confirm_pwd);
        // The EditTexts are taken from their TextInputLayouts instead of being looked up by id,
        // and the watchers in initEvent depend on these being set.
        et_old_pwd = til_old_pwd.getEditText();
        et_new_pwd = til_new_pwd.getEditText();
        et_confirm_pwd = til_confirm_pwd.getEditText();
        btn_modify = (Button) $(R.id.btn_modify);
    }

    /**
     * Enabled state and background change together, so the look of the button always matches
     * whether it accepts clicks.
     */
    private void setButtonEnable(Button button) {
        button.setEnabled(true);
        button.setBackgroundResource(R.drawable.selector_common_btn);
    }

    /**
     * Counterpart of setButtonEnable: it disables the button and swaps in the gray background.
     */
    private void setButtonUnable(Button button) {
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.shape_common_btn_gray);
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) $(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView iv_pre = (ImageView) $(R.id.iv_pre);
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The back arrow only closes the screen, and nothing typed is kept.
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
        btn_modify.setOnClickListener(this);
        // Starts disabled because all fields are empty at this point; only the watchers below can
        // turn it on.
        setButtonUnable(btn_modify);

        /**
         * 原密码输入框格键状态监听
         */
        et_old_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Each watcher re-checks all three fields, not just its own, because an edit to
                // any one can make the whole set valid or invalid. For example, with old and new
                // valid and confirm empty, typing a valid confirm enables the button. Deleting
                // from old until it fails isPassword disables it again.
                if (RegularUtils.isPassword(editable.toString())
                        && (RegularUtils.isPassword(et_new_pwd.getText().toString()))
                        && (RegularUtils.isPassword(et_confirm_pwd.getText().toString()))) {
                    setButtonEnable(btn_modify);
                } else {
                    setButtonUnable(btn_modify);
                }
            }
        });


        /**
         * 重设密码输入框格键状态监听
         */
        et_new_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Same rule as the old-password watcher, with this field's fresh text checked
                // first.
                if (RegularUtils.isPassword(editable.toString())
                        && (RegularUtils.isPassword(et_old_pwd.getText().toString()))
                        && (RegularUtils.isPassword(et_confirm_pwd.getText().toString()))) {
                    setButtonEnable(btn_modify);
                } else {
                    setButtonUnable(btn_modify);
                }
            }
        });

        /**
         * 确认重设密码输入框格键状态监听
         */
        et_confirm_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Third copy of the same rule; a change to the password rule has to be made in all
                // three watchers.
                if (RegularUtils.isPassword(editable.toString())
                        && (RegularUtils.isPassword(et_old_pwd.getText().toString()))
                        && (RegularUtils.isPassword(et_new_pwd.getText().toString()))) {
                    setButtonEnable(btn_modify);
                } else {
                    setButtonUnable(btn_modify);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // If no token was saved, the empty default is what gets sent to the server.
        token = SpUtils.getSp().read("token", "");
    }


    @Override
    public void onClick(final View v) {
        String old_pwd = et_old_pwd.getText().toString();
        new_pwd = et_new_pwd.getText().toString();
        String confirm_pwd = et_confirm_pwd.getText().toString();

        // Only equality is checked here, because the format was already enforced by the button's
        // enabled state. If new and confirm differ, no request is sent and only a mismatch tip is
        // shown.
        if ((new_pwd).equals(confirm_pwd)) {
            // The dialog stays up until checkResult dismisses it when the reply arrives.
            getDialog().show();
            Map<String, Object> map = new HashMap<>();
            map.put("token", token);
            map.put("oldPassword", Base64Utils.encode(old_pwd));
            map.put("newPassword", Base64Utils.encode(new_pwd));
            map.put("userType", 0);
            final SoapComm soapComm = new SoapComm();
            // The method name editPassword and the parameter map are packed by toInputData, and
            // the JSON reply is passed to checkResult through the Action1 callback.
            soapComm.soapQuest(soapComm.toInputData("editPassword", "setdata", map), new Action1<JSONObject>() {
                @Override
                public void call(final JSONObject jsonObject) {
                    checkResult(jsonObject);
                }
            });
        } else {
            tips("输入密码不一致");
        }
    }

    private void checkResult(final JSONObject jsonObject) {
        // Dismissed before parsing, so the dialog closes on every outcome, including when the
        // reply lacks code and the catch below runs.
        getDialog().dismiss();
        try {
            // Code 0 means success; any other code shows the server's desc and keeps the screen
            // open so the user can try again.
            int res = jsonObject.getInt("code");
            if (res == 0) {
                tips("修改成功");
                // 是否记住密码
                boolean isRemember = SpUtils.getSp().read("pwd", true);

                if (isRemember) {
                    String tel = SpUtils.getSp().read("TelNumber", "");
                    String realTel = "";
                    if (!tel.isEmpty()) {
                        // Drops the first character of the stored TelNumber. For example, a stored
                        // value x13800000000 gives the key 13800000000.
                        realTel = tel.substring(1);// 过滤手机号的开头字母
                    }
                    // The new password is written with the trimmed phone number as its key,
                    // replacing any earlier value under that key. An empty TelNumber gives an
                    // empty key.
                    SpUtils.getSp().write(realTel, (new_pwd));// 将用户名和密码保存至sp
                }
                finish();
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception e) {
            // Parse failures are only logged: the dialog is already closed, no tip is shown and
            // the screen stays open.
            e.printStackTrace();
        }
    }
}
