/*
 * Shows a waiting screen while a car request is placed, with a spinning image, a chronometer and a
 * count of drivers notified. Three static starters put an int "type" extra on the intent, and
 * analysisIntent acts on it: type 0 sends the order through SoapComm and switches to the
 * dispatching state once an order number comes back, type 1 updates the driver count, and type 2
 * enables the cancel button. All cancel paths end in sureToCancel, which either finishes at once
 * or sends a cancelOrder request and finishes on success. Other code closes the screen with
 * closeDialog broadcasts, which the receiver registered in initEvent handles. The static
 * listeners, carTypeList and carTypeDialogHasShow are shared with callers and outlive any single
 * instance.
 */
package com.priratix.zhclient.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.priratix.zhclient.adapter.MultiChoiceAdapter;
import com.priratix.zhclient.bean.CarType;
import com.priratix.zhclient.utils.LogUtils;
import com.priratix.zhclient.utils.SimpleDateFormatUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

public class CallingCarActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "CallingCarActivity";

    /**
     * The receiver's IntentFilter and closeDialog both use this same action string, so the two
     * always match.
     */
    public static final String ACTION = PushMsgListener.class.getName();
    private static final String EXTRA_BROADCAST_KEY = "broadcast_key";
    /**
     * Generated once per process when the class loads; onReceive ignores any broadcast that lacks
     * this exact value in the extra.
     */
    private static final String BROADCAST_KEY = UUID.randomUUID().toString();
    private String[] reasons;//取消预约单原因
    /**
     * Set only by updateState, so repeated type-1 intents do not rebuild the dispatching UI each
     * time.
     */
    private boolean hasUpdate = false;//是否已经进入到派单状态
    private TextView tv_title;
    private TextView tv_desc;
    private ImageView iv_rotate;
    /**
     * Rebuilt on every analysisIntent call; it is written out by updateNum or by a successful
     * checkCallResult.
     */
    private StringBuilder log;
    private Chronometer timer;
    private TextView tv_notify;
    /**
     * Captured in updateState after the tips text is set; restored when a cancel attempt fails.
     */
    private String backup_desc;
    /**
     * The layout's original notify text, used as a prefix: a count of 3 shows as that prefix
     * followed by "3".
     */
    private String backup_notify;
    private LinearLayout ll_cancel;
    private Button btn_cancel;
    private String token;
    /**
     * Comes from checkCallResult or updateNum; while it is empty, sureToCancel just finishes
     * without contacting the server.
     */
    private String orderNumber;
    private String orderStr;
    /**
     * Index of the chosen cancel reason; it persists because the reason dialog is built once and
     * reused.
     */
    private int select = 0;
    private AlertDialog alertDialog;
    private PushMsgListener listener;
    /**
     * Filled by callers; nobodyAccept3 does nothing while it is null or empty.
     */
    public static List<CarType> carTypeList;

    /**
     * Static, so the callback set through the setters stays in place across activity instances.
     */
    private static CallingCarActivity.OnCancelClickListener onCancelClickListener;
    private static OnRetryClickListener onRetryClickListener;
    /**
     * 车型选择弹窗是否已显示过
     */
    public static boolean carTypeDialogHasShow = false;

    /**
     * Type 1 carries the order number and the notified driver count; FLAG_ACTIVITY_NEW_TASK allows
     * starting from a non-activity context.
     */
    public static void newActionStart(Context context, String orderNum, int num)
    {
        Intent intent = new Intent(context, CallingCarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 1);
        intent.putExtra("order_number", orderNum);
        intent.putExtra("num", num);
        context.startActivity(intent);
    }

    /**
     * 开始呼叫车辆
     *
     * @param context  上下文
     * @param orderStr 预约单信息
     */
    public static void actionStart(Context context, String orderStr)
    {
        Intent intent = new Intent(context, CallingCarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 0);
        intent.putExtra("order_str", orderStr);
        context.startActivity(intent);
    }

    /**
     * 点击取消按钮
     *
     * @param context 上下文
     */
    public static void actionStart(Context context)
    {
        Intent intent = new Intent(context, CallingCarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 2);
        context.startActivity(intent);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_calling_car);
        tv_title = $(R.id.tv_title);
        iv_rotate = $(R.id.iv_rotate);
        tv_desc = $(R.id.tv_desc);
        timer = $(R.id.timer);
        tv_notify = $(R.id.tv_notify);
        ll_cancel = $(R.id.ll_cancel);
        btn_cancel = $(R.id.btn_cancel);
        // Read before the text is overwritten so the prefix survives; the first display is the
        // prefix plus "0".
        backup_notify = tv_notify.getText().toString();
        String display = backup_notify + "0";
        tv_notify.setText(display);
        reasons = getResources().getStringArray(R.array.cancel_schedule_reason);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();//设置插值器
        animation.setInterpolator(lin);
        iv_rotate.startAnimation(animation);

        // Sets the base to now, so elapsed time counts from view setup.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener()
        {
            @Override
            public void onChronometerTick(Chronometer chronometer)
            {
                // The chronometer ticks about once a second, so the one-second window from 30000
                // to 30999 ms fires nobodyAccept3 once, near 30 s. For example, a tick at 30.2 s
                // fires, and the next tick at 31.2 s falls outside the window.
                long elapsed = SystemClock.elapsedRealtime() - chronometer.getBase();
                if (elapsed >= 30000L && elapsed < 31000L)
                {
                    nobodyAccept3();
                }
            }
        });
        timer.start();
    }

    @Override
    protected void initEvent()
    {
        // The null check stops a second registration of the receiver.
        if (listener == null)
        {
            listener = new PushMsgListener();
            registerReceiver(listener, new IntentFilter(ACTION));
        }
    }

    @Override
    protected void initData()
    {
        analysisIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        analysisIntent(intent);
    }

    /**
     * 分析意图
     *
     * @param intent 意图
     */
    private void analysisIntent(Intent intent)
    {
        log = new StringBuilder("派单弹窗:");
        log.append("\n时间:").append(SimpleDateFormatUtils.getTime());
        // With no type extra the default is -1, and the screen simply finishes.
        int type = intent.getIntExtra("type", -1);
        switch (type)
        {
            case -1:
                finish();
                break;
            case 0:
                log.append("\n呼叫车辆");
                // Cancel stays hidden and disabled until the server returns an order number;
                // updateState turns it back on.
                ll_cancel.setVisibility(View.GONE);
                btn_cancel.setClickable(false);
                orderStr = intent.getStringExtra("order_str");
                call();
                break;
            case 1:
                log.append("\n正在派车");
                if (!hasUpdate)
                {
                    updateState();
                }
                // Runs on every type-1 intent, even after the state has already been updated.
                updateNum(intent);
                break;
            case 2:
                btn_cancel.setClickable(true);
                btn_cancel.setOnClickListener(this);
                break;
        }
    }

    /**
     * 更新车辆数量
     *
     * @param intent 意图
     */
    private void updateNum(Intent intent)
    {
        orderNumber = intent.getStringExtra("order_number");
        int num = intent.getIntExtra("num", -1);
        log.append("\n通知司机数量:").append(num);
        // A count of -1 means the extra was missing or set to -1, which is treated as no driver
        // available.
        if (num != -1)
        {
            String display = backup_notify + num;
            tv_notify.setText(display);
        }
        else
        {
            nobodyAccept();
        }
        // Each type-1 intent ends by writing the accumulated log.
        log.append("\n----------\n");
        LogUtils.writeLog(log.toString());
    }

    /**
     * 无人接单
     */
    private void nobodyAccept()
    {
        // Back can dismiss this dialog without finishing, but an outside touch cannot; only the
        // confirm button closes the screen.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("提示")
                .setMessage("很抱歉，周围没有合适车辆，本次派单结束。")
                .setPositiveButton("确认", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Built lazily once and reused, so repeated calls show the same dialog rather than stacking
     * new ones.
     */
    AlertDialog toTaxiDialog;

    /**
     * 无人接单
     */
    private void nobodyAccept2()
    {
        if (toTaxiDialog == null)
        {
            toTaxiDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("很抱歉，周围没有合适车辆，您可以尝试选择其他车型。")
                    .setPositiveButton("是", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String reason = "周围没有合适车辆";
                            // Cancels the current order, then tells the cancel listener the
                            // reason.
                            sureToCancel(reason);
                            if (onCancelClickListener != null)
                            {
                                onCancelClickListener.onClick(reason);
                            }
                        }
                    })
                    .setNegativeButton("否", null)
                    .setCancelable(false)
                    .create();
        }
        // The isShowing check keeps the reused dialog from being shown twice.
        if (toTaxiDialog != null && !toTaxiDialog.isShowing())
        {
            toTaxiDialog.show();
        }
    }

    /**
     * 无人接单3
     */
    private void nobodyAccept3()
    {

        // With no car types to offer, neither dialog is shown.
        if (carTypeList == null || carTypeList.size() == 0)
        {
            return;
        }

        // The picker lists only the types not yet checked. Changes made in it affect the
        // adapter's copies, not carTypeList, until the cancel succeeds.
        final List<CarType> unCheckCarTypes = new ArrayList<CarType>();

        for (CarType item : carTypeList)
        {
            if (!item.isChecked())
            {
                unCheckCarTypes.add(item);
            }
        }

        // The picker appears at most once while the static flag stays false, and only if some type
        // is still unchecked; otherwise the fallback dialog offers a plain cancel.
        if (!carTypeDialogHasShow && unCheckCarTypes.size() != 0)
        {
            // Dismisses any earlier picker before its reference is replaced.
            if(carTypeDialog != null)
            {
                carTypeDialog.dismiss();
            }
            final View root = getLayoutInflater().inflate(R.layout.dialog_car_type, null);
            ListView listView = (ListView) root.findViewById(R.id.list);
            TextView btnCheck = (TextView) root.findViewById(R.id.btn_check);
            final MultiChoiceAdapter adapter = new MultiChoiceAdapter(this);
            adapter.setCarTypeList(unCheckCarTypes);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Any error from the item lookup or the cast is swallowed, so a bad tap leaves
                    // the list unchanged.
                    try
                    {
                        CarType item = (CarType) parent.getItemAtPosition(position);
                        item.setChecked(!item.isChecked());
                        adapter.notifyDataSetChanged();
                    } catch (Exception e)
                    {
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            btnCheck.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    adapter.toggle();
                }
            });

            builder.setView(root);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String reason = "试试其他车型";
                    // The retry step runs only after the cancel succeeds, or at once when no order
                    // number exists yet.
                    sureToCancel(reason, new OnCancelListener()
                    {
                        @Override
                        public void onCanceled()
                        {
                            if (onRetryClickListener != null)
                            {
                                // Copies each picker item's checked flag onto the first
                                // carTypeList entry with the same name, then hands the full list
                                // to the retry listener.
                                for (CarType item : adapter.getCarTypeList())
                                {
                                    for (CarType original : carTypeList)
                                    {
                                        if (item.getName().equals(original.getName()))
                                        {
                                            original.setChecked(item.isChecked());
                                            break;
                                        }
                                    }
                                }

                                onRetryClickListener.onClick(carTypeList);
                            }
                        }
                    });
                    // Called right after the cancel starts, before the server replies.
                    if (onCancelClickListener != null)
                    {
                        onCancelClickListener.onClick(reason);
                    }
                }
            });
            builder.setNegativeButton("取消", null);
            carTypeDialog = builder.create();
            carTypeDialog.show();

            // Set after the dialog is shown, so the 30-second timeout can show the picker only
            // once.
            carTypeDialogHasShow = true;
        }
        else
        {
            // A new fallback dialog is built each time and is not kept in a field.
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("很抱歉，周围没有合适车辆，您可以尝试保障车。")
                    .setPositiveButton("是", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String reason = "周围没有合适车辆";
                            sureToCancel(reason);
                            if (onCancelClickListener != null)
                            {
                                onCancelClickListener.onClick(reason);
                            }
                        }
                    })
                    .setNegativeButton("否", null)
                    .setCancelable(false)
                    .show();
        }

    }

    private AlertDialog carTypeDialog;

    /**
     * 发起呼叫车辆
     */
    private void call()
    {
        // Passes request code 0, which is the code soapQuestException(String, int) checks for this
        // call.
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(orderStr, new Action1<JSONObject>()
        {
            @Override
            public void call(JSONObject jo)
            {
                checkCallResult(jo);
            }
        }, 0);
    }

    /**
     * 检查呼叫车辆结果
     *
     * @param jsonObject 服务器返回信息
     */
    private void checkCallResult(JSONObject jsonObject)
    {
        try
        {
            // A missing "code" or a malformed "data" throws, which is only printed and leaves the
            // screen as it is.
            int res = jsonObject.getInt("code");
            if (res == 0)
            {
                String data = jsonObject.getString("data");
                // "data" holds a JSON array string, and the first element's orderNumber is used.
                // optString yields "" when the key is missing, so a later cancel just finishes
                // locally.
                orderNumber = new JSONArray(data).getJSONObject(0).optString("orderNumber");
                log.append("\n呼叫成功,订单号:").append(orderNumber);
                log.append("\n----------\n");
                LogUtils.writeLog(log.toString());
                updateState();
            }
            else
            {
                // A non-zero code shows the server's "desc". Retry resends the same order string;
                // close finishes the screen.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("提示").setMessage(jsonObject.getString("desc")).setCancelable(false)
                        .setPositiveButton("重试", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                call();
                            }
                        }).setNegativeButton("关闭", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        }).create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void soapQuestException(String msg, int requestCode)
    {
        // Only failures of the car request are handled here; a failure means the screen can only
        // be closed.
        if (requestCode == 0)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("网络请求失败，请检查您的网络是否畅通")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(false);
            // A non-empty message from the failed request replaces the default network text.
            if (msg != null && msg.length() > 0)
            {
                alertDialog.setMessage(msg);
            }
            alertDialog.show();
        }
    }

    /**
     * 更新UI状态
     */
    private void updateState()
    {
        tv_title.setText(R.string.calling_car);
        tv_desc.setText(R.string.calling_car_tips);
        ll_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setClickable(true);
        btn_cancel.setOnClickListener(this);
        // The stored token, defaulting to "", is needed by the cancel request map.
        token = SpUtils.getSp().read("token", "");
        backup_desc = tv_desc.getText().toString();
        hasUpdate = true;
    }

    /**
     * Back acts as the cancel button only while that button is clickable. Otherwise back is
     * ignored, since super is not called, so the user cannot leave while the request or a cancel
     * is in progress.
     */
    @Override
    public void onBackPressed()
    {
        if (btn_cancel.isClickable())
        {
            btn_cancel.performClick();
        }
    }

    /**
     * Only btn_cancel registers this activity as its click listener.
     */
    @Override
    public void onClick(View v)
    {
        cancelOrder();
    }

    /**
     * 取消预约单
     */
    private void cancelOrder()
    {
        // The reason dialog is created once; its radio selection starts at the previous select,
        // which is 0 at first.
        if (alertDialog == null)
        {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("选择撤销订单原因")
                    .setSingleChoiceItems(reasons, select, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            select = which;
                        }
                    }).setPositiveButton("确认", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Uses the reason whose index was last stored in select.
                            sureToCancel(reasons[select]);
                            if (onCancelClickListener != null)
                            {
                                onCancelClickListener.onClick(reasons[select]);
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).create();
        }
        alertDialog.show();
    }

    /**
     * 确认取消
     */
    private void sureToCancel(String reason)
    {
        // Cancels with no follow-up callback.
        sureToCancel(reason, null);
    }

    /**
     * 确认取消
     */
    private void sureToCancel(String reason, final OnCancelListener onCancelListener)
    {
        // With no order number there is nothing to cancel on the server, so the screen finishes
        // and the callback runs right away.
        if (TextUtils.isEmpty(orderNumber))
        {
            finish();

            if (onCancelListener != null)
            {
                onCancelListener.onCanceled();
            }
        }
        else
        {
            tv_desc.setText("正在撤销订单...");
            // Disabling the button blocks a second cancel, and also blocks back, while the request
            // is pending; checkResult or soapQuestException re-enables it.
            btn_cancel.setClickable(false);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("token", token);
            map.put("orderNumber", orderNumber);
            // userType 0 is sent together with the token, order number and reason to the
            // "cancelOrder" operation.
            map.put("userType", 0);
            map.put("reason", reason);
            SoapComm soapComm = new SoapComm();
            soapComm.soapQuest(soapComm.toInputData("cancelOrder", "setdata", map), new Action1<JSONObject>()
            {
                @Override
                public void call(JSONObject jo)
                {
                    checkResult(jo, onCancelListener);
                }
            });
        }
    }

    /**
     * 检查返回结果
     */
    private void checkResult(JSONObject jsonObject, OnCancelListener onCancelListener)
    {
        // Re-enabled before the code is checked, so the button works again whatever the outcome.
        btn_cancel.setClickable(true);
        try
        {
            int res = jsonObject.getInt("code");
            if (res == 0)
            {
                // Only a zero code finishes the screen and runs the follow-up callback, such as
                // the car type retry.
                finish();

                if (onCancelListener != null)
                {
                    onCancelListener.onCanceled();
                }
            }
            else
            {
                // On refusal the server's "desc" is shown and the tips text comes back in place of
                // the in-progress message.
                tips(jsonObject.getString("desc"));
                tv_desc.setText(backup_desc);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Handles a failed cancel request by restoring the description and the cancel button.
     */
    @Override
    public void soapQuestException(String msg)
    {
        super.soapQuestException(msg);
        tv_desc.setText(backup_desc);
        btn_cancel.setClickable(true);
    }

    @Override
    protected void onDestroy()
    {
        // Only dialogs kept in fields can be dismissed here.
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.dismiss();
        }
        if (carTypeDialog != null && carTypeDialog.isShowing())
        {
            carTypeDialog.dismiss();
        }
        if (toTaxiDialog != null && toTaxiDialog.isShowing())
        {
            toTaxiDialog.dismiss();
        }
        if (iv_rotate != null)
        {
            iv_rotate.clearAnimation();
        }
        // Clearing the reference after unregistering keeps a repeated call from unregistering
        // twice.
        if (listener != null)
        {
            unregisterReceiver(listener);
            listener = null;
        }
        super.onDestroy();
    }

    /**
     * Receives closeDialog broadcasts and accepts only those with the matching action and this
     * process's key.
     */
    class PushMsgListener extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null && ACTION.equals(intent.getAction())
                    && BROADCAST_KEY.equals(intent.getStringExtra(EXTRA_BROADCAST_KEY)))
            {
                // With an order number present, only the cancel listener is told; no cancel
                // request is sent to the server.
                if (intent.hasExtra("order_number"))
                {
                    if (onCancelClickListener != null)
                    {
                        onCancelClickListener.onClick("网约车已成功");
                    }
                }
                else
                {
                    // Without an order number the current order is cancelled, and finish follows
                    // right after the request starts.
                    sureToCancel("出租车已成功");
                }
                finish();
            }
        }
    }

    /**
     * 关闭弹窗
     *
     * @param context 上下文
     * @param orderNum 订单号
     */
    public static void closeDialog(Context context,String orderNum)
    {
        // setPackage limits delivery to this app; the key lets the receiver accept the broadcast.
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_BROADCAST_KEY, BROADCAST_KEY);
        intent.putExtra("order_number",orderNum);
        context.sendBroadcast(intent);
    }

    /**
     * 关闭弹窗
     *
     * @param context 上下文
     */
    public static void closeDialog(Context context)
    {
        // Same as the overload above but without an order number, so the receiver cancels the
        // current order before closing.
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_BROADCAST_KEY, BROADCAST_KEY);
        context.sendBroadcast(intent);
    }

    /**
     * 取消事件回调
     */
    public interface OnCancelClickListener
    {
        /**
         * 点击取消
         *
         * @param reason 取消原因
         */
        void onClick(String reason);
    }

    /**
     * Receives the full carTypeList, with checked flags updated from the picker, after a
     * successful cancel.
     */
    public interface OnRetryClickListener
    {
        void onClick(List<CarType> carTypeList);
    }

    /**
     * 取消后
     */
    public interface OnCancelListener
    {
        /**
         * Runs after finish, once a cancel succeeds or when there was no order number to cancel.
         */
        void onCanceled();
    }

    /**
     * Replaces any earlier callback; one static callback serves every instance.
     */
    public static void setOnCancelClickListener(CallingCarActivity.OnCancelClickListener onCancelClickListener)
    {
        CallingCarActivity.onCancelClickListener = onCancelClickListener;
    }

    /**
     * Replaces any earlier retry callback; nobodyAccept3 calls it only after a successful cancel.
     */
    public static void setOnRetryClickListener(OnRetryClickListener onRetryClickListener)
    {
        CallingCarActivity.onRetryClickListener = onRetryClickListener;
    }
}
