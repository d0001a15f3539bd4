/*
 * Lets the user text a driver over SMS: a list of preset phrases and a text field feed a send
 * button that hands the text to SmsManager. initView, initEvent and initData override
 * BaseActivity's setup hooks. initData needs the DriverInfo extra and supplies the phone number
 * that sendMsg sends to. The receiver registered in onStart and removed in onStop turns the
 * PendingIntent broadcasts from each send into on-screen tips, so results only appear while the
 * screen is started. Missing SMS permissions are checked again on every resume.
 */
package com.priratix.zhclient.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priratix.zhclient.adapter.SendMessageAdapter;
import com.priratix.zhclient.bean.DriverInfo;
import com.priratix.zhclient.utils.LogUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.Arrays;
import java.util.List;

/**
 * @类说明 发送消息
 */
public class SendMessageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SendMessageActivity";
    private EditText et_msg;
    private Button btn_send;
    private ListView lv_msg;
    private ImageView iv_keyboard;
    private ImageView iv_stt;
    private TextView tv_name;

    private SendMessageAdapter adapter;
    /**
     * Backs both the adapter and the item-click handler, so a tapped row's position maps straight
     * to its phrase here.
     */
    private List<String> list;
    /**
     * Set in initData; toggleKeyboard depends on it.
     */
    private InputMethodManager imm;
    private DriverInfo driverInfo;
    private SmsBroadcastReceiver smsListener;

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for the two actions that sendMsg's PendingIntents broadcast, so send and
        // delivery results reach this screen. It is unregistered in onStop.
        smsListener = new SmsBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SENT_SMS_ACTION);
        filter.addAction(DELIVERED_SMS_ACTION);
        // 注册短信监听器
        registerReceiver(smsListener, filter);
    }


    /**
     * Releases the receiver registered in onStart, so each start registers exactly one. The
     * receiver refers to this activity through tips().
     */
    @Override
    protected void onStop() {
        // 注销短信监听器
        unregisterReceiver(smsListener);
        super.onStop();
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_message);
        initToolBar();
        iv_keyboard = $(R.id.iv_keyboard);
        btn_send = $(R.id.btn_send);
        et_msg = $(R.id.et_msg);
        lv_msg = $(R.id.lv_msg);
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
        tv_name = $(R.id.tv_name);
    }


    @Override
    protected void initEvent() {
        iv_keyboard.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // setOnClickListener marks a view clickable, so the disabling must come after it; the
        // button starts grey and unclickable until the field has text.
        btn_send.setClickable(false);
        btn_send.setBackgroundResource(R.drawable.shape_common_btn_gray);
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even whitespace, enables sending, and clearing the field
                // disables it again; text set from the phrase list also passes through here.
                if (s.length() > 0) {
                    btn_send.setClickable(true);
                    btn_send.setBackgroundResource(R.drawable.selector_common_btn);
                } else {
                    btn_send.setClickable(false);
                    btn_send.setBackgroundResource(R.drawable.shape_common_btn_gray);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        // Precondition: the starting Intent carries a DriverInfo under "driver_info"; its name
        // fills the title and its phone number becomes the SMS recipient.
        driverInfo = (DriverInfo) getIntent().getSerializableExtra("driver_info");
        tv_name.setText(driverInfo.getDriverName());
        String[] array = getResources().getStringArray(R.array.instant_message);
        // Arrays.asList gives a fixed-size list backed by the string-array resource; this screen
        // only reads it.
        list = Arrays.asList(array);
        adapter = new SendMessageAdapter(this, list, R.layout.item_instant_msg);
        lv_msg.setAdapter(adapter);
        lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copying the phrase into the field fires the TextWatcher, which enables the send
                // button; the user still has to tap send.
                et_msg.setText(list.get(position));
            }
        });
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so coming back from the permission screen without granting starts
        // that screen again.
        if (mPermissionsChecker.lacksPermissions(sms_permissions)) {
            startPermissionsActivity(sms_permissions);
        }
    }

    /**
     * The same strings build the PendingIntents in sendMsg and the IntentFilter in onStart; the
     * receiver only matches when both agree.
     */
    private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
    private static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

    /**
     * 发送短信
     */
    private void sendMsg(String content) {

        //处理返回的发送状态
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                sentIntent, 0);
        // create the deliverIntent parameter
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        PendingIntent deliveryPI = PendingIntent.getBroadcast(this, 0,
                deliverIntent, 0);

        // The recipient is the driver's phone number read from the extra in initData.
        String address = driverInfo.getDriverPhone();
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts; each part is sent with the
        // same two PendingIntents, so a long message can raise the sent and delivered tips once
        // per part.
        List<String> divideContents = smsManager.divideMessage(content);
        for (String text : divideContents) {
            smsManager.sendTextMessage(address, null, text, sentPI, deliveryPI);

        }
    }

    /**
     * 广播监听器
     */
    private class SmsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that have no action before the string comparisons below.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(SENT_SMS_ACTION)) {
                LogUtils.i(TAG, "onReceive: " + getResultCode());
                // Only RESULT_OK shows a tip; other result codes appear only in the log line
                // above.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        tips("发送消息成功");
                        break;
                }
            } else if (action.equals(DELIVERED_SMS_ACTION)) {
                // A delivery broadcast shows its tip without inspecting any result code.
                tips("司机已经成功接收消息");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_keyboard:
                toggleKeyboard();
                break;
            case R.id.btn_send:
                send();
                break;
        }
    }

    private void toggleKeyboard() {
        // With no show flags and HIDE_NOT_ALWAYS, this shows a hidden keyboard and hides a shown
        // one, unless it was forced open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void send() {
        // Sends the field's text unchanged; the TextWatcher keeps the button unclickable while the
        // field is empty.
        String msg = et_msg.getText().toString();
        sendMsg(msg);
    }
}
