/*
 * Base activity that registers itself with ActivityUtils on create and removes itself on destroy.
 * It runs the subclass hooks initView, initEvent and initData in that order. While resumed, it
 * listens for in-app broadcasts tagged SOAP_QUEST_ACTION and routes each one to a
 * soapQuestException overload, depending on whether a requestCode extra is present. A loading
 * dialog and an error dialog are created lazily and shared across methods. A denied result from
 * PermissionsActivity closes the page.
 */
package com.priratix.zhclient.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.priratix.zhclient.utils.ActivityUtils;
import com.priratix.zhclient.utils.PermissionsChecker;
import com.priratix.zhclient.view.LoadingDialog;

/**
 * AppCompatActivity 基类
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The receiver's filter and onReceive both match this action, so senders must use it or the
     * broadcast never reaches the listener.
     */
    public static final String SOAP_QUEST_ACTION = "soap_quest_action";

    /**
     * Passed to PermissionsActivity and to requestPermissions; onActivityResult checks it together
     * with PERMISSIONS_DENIED.
     */
    public final static int REQUEST_CODE = 0;

    /**
     * Non-null only while the page is resumed; null means the receiver is unregistered.
     */
    private SoapQuestListener listener;//广播接收器

    private LoadingDialog dialog;//弹框
    /**
     * Built on the first showAlertDialog call and reused after that; later calls only replace its
     * message.
     */
    private AlertDialog alertDialog;//异常提示弹框

    public PermissionsChecker mPermissionsChecker; // 权限检测器


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.add(this);
        // Created before the hooks run, so initView, initEvent and initData can already use the
        // checker.
        mPermissionsChecker = new PermissionsChecker(this);
        initView(savedInstanceState);
        initEvent();
        initData();
    }

    /**
     * 异常提示框
     * @param msg
     * @return
     */
    public AlertDialog showAlertDialog(String msg) {
        // getDialog may create a loading dialog just to answer isShowing; dismissing it keeps the
        // loading and error dialogs from being shown together.
        if(getDialog().isShowing()){
            getDialog().dismiss();
        }
        if(alertDialog == null){
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("网络请求失败，请检查您的网络是否畅通")
                    .setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            // A tap outside does not close it, but the back key still does because setCancelable
            // is true.
            alertDialog.setCanceledOnTouchOutside(false);
        }
        // A null or empty msg keeps the current message, for example showAlertDialog("timeout")
        // then showAlertDialog("") shows "timeout" again, and on first use the default network
        // text.
        if(msg != null && msg.length() > 0){
            alertDialog.setMessage(msg);
        }
        alertDialog.show();
        return alertDialog;
    }


    /**
     * 加载框
     * @return
     */
    public LoadingDialog getDialog(){
        // One LoadingDialog per activity, shared by showAlertDialog, soapQuestException and
        // onDestroy.
        if(dialog == null){
            dialog = new LoadingDialog(this);
        }
        return dialog;
    }


    /**
     * 注册 网络请求监听广播
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver exists only between onResume and onPause, so broadcasts sent while the page
        // is paused are lost. The null check keeps a second onResume from registering twice.
        // 应用内广播(LocalBroadcastManager)，其他应用无法发送
        if(listener == null) {
            listener = new SoapQuestListener();
            LocalBroadcastManager.getInstance(this).registerReceiver(listener, new IntentFilter(SOAP_QUEST_ACTION));
        }
    }

    /**
     * 解除注册 网络请求监听广播
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(listener != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(listener);
            // Clearing the field lets the next onResume register a fresh receiver.
            listener = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtils.remove(this);
        // Open dialogs are dismissed so their windows are not left attached to a destroyed
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    //////////////// util region //////////////////

    public void gotoActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public <T> T $(int id) {
        // The type is inferred from the assignment target; a mismatched view type throws
        // ClassCastException at the caller's assignment.
        return (T) findViewById(id);
    }

    public void tips() {
        tips(null);
    }

    public void tips(String msg) {
        // A null or empty msg falls back to the default "not yet developed" text.
        Toast.makeText(this, (msg == null || msg.length() == 0) ? "功能尚未开发,敬请期待" : msg, Toast.LENGTH_SHORT).show();
    }

    //////////////// util region //////////////////


    ///////////////权限相关/////////////////
    // 所需的全部权限
    public static String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    public static String[] camera_permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static String[] sms_permissions = new String[]{
            Manifest.permission.SEND_SMS
    };
    public static String[] read_write_permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 启动权限检测页面
     *
     * @param permissions
     */
    public void startPermissionsActivity(String[] permissions) {
        // Uses REQUEST_CODE so that onActivityResult can recognise this page's denial result.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, permissions);
    }

    /**
     * 请求权限
     *
     * @param permissions
     */
    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 权限被拒绝时关闭页面
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            // Other request codes and result codes pass through without closing the page.
            finish();
        }
    }

    /**
     * SOAPQUEST 监听
     */
    public class SoapQuestListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(SOAP_QUEST_ACTION.equals(action)){
                // A missing extra gives null, so the single-argument overload would show
                // "网络请求失败:null".
                String exception = intent.getStringExtra("exception");
                // MIN_VALUE stands for "no requestCode", so a sender that passes MIN_VALUE itself
                // is routed to the single-argument overload.
                int requestCode = intent.getIntExtra("requestCode",Integer.MIN_VALUE);
                if(Integer.MIN_VALUE != requestCode){
                    soapQuestException(exception,requestCode);
                }else{
                    soapQuestException(exception);
                }
            }
        }
    }

    /**
     * 异常返回 需要requestCode,重写此方法
     * @param error
     * @param requestCode
     */
    public void soapQuestException(String error, int requestCode){
        // By default this only hides the loading dialog and shows no alert; what the user sees is
        // left to overrides.
        if(getDialog().isShowing()){
            getDialog().dismiss();
        }
    }


    /**
     * 异常回调，重写此方法
     * @param error
     */
    public void soapQuestException(String error){
        // The prefix makes the message non-empty, so it always replaces the dialog's default text.
        showAlertDialog("网络请求失败:" + error);
    }


    //////////////模板方法//////////////

    /**
     * 初始化控件，设置布局
     *
     * @param savedInstanceState
     */
    protected abstract void initView(@Nullable Bundle savedInstanceState);

    /**
     * 初始化监听器
     */
    protected abstract void initEvent();

    /**
     * 初始化数据
     */
    protected abstract void initData();
}
