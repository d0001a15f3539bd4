/*
 * Builds a drop-down popup menu of actions for one order and runs the chosen action. Chained
 * setters pick which entries appear. display() then builds the entry list and the ListView and
 * computes the horizontal offset, so the setters must run before display() and display() before
 * showAsDropDown. A click dispatches on the entry's id and then dismisses the popup. Cancel and
 * track send SOAP requests with the stored token and order number. Their JSON callbacks drive the
 * host BaseActivity's progress dialog, tips, result and navigation.
 */
package com.priratix.zhclient.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.priratix.zhclient.activity.BaseActivity;
import com.priratix.zhclient.activity.ComplainActivity;
import com.priratix.zhclient.activity.ScheduleTrackActivity;
import com.priratix.zhclient.adapter.MenuAdapter;
import com.priratix.zhclient.adapter.item.Menu;
import com.priratix.zhclient.utils.DensityUtils;
import com.priratix.zhclient.utils.ListViewUtils;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action1;

public class MenuPopupView extends PopupWindow implements AdapterView.OnItemClickListener {
    /**
     * Each Menu carries one of these ids, and onItemClick switches on the id rather than the row
     * index. With default flags the complain entry sits at row 0 even though its id is 1.
     */
    private static final int MENU_SHARE = 0;
    private static final int MENU_COMPLAIN = 1;
    private static final int MENU_CUSTOM_SERVICE = 2;
    private static final int MENU_CANCEL = 3;
    private static final int MENU_TRACK = 4;
    private static final int MENU_EMERGENCY = 5;

    private List<Menu> list = new ArrayList<>();
    private BaseActivity context;
    private int xPos;
    /**
     * Index of this order in the caller's list. It is sent back with a successful cancel and stays
     * -1 if setPosition is never called.
     */
    private int position = -1;
    private String orderNum;
    /**
     * By default only complain and custom service are shown; initMenu reads these flags, so
     * changes after display() have no effect.
     */
    private boolean hasShare = false;
    private boolean hasComplain  = true;
    private boolean hasCustomService = true;
    private boolean hasCancel = false;
    private boolean hasTrack = false;
    private boolean hasEmergency = false;
    private String token;

    /**
     * reasons is reloaded on every cancel. select is a field, so the last picked index stays
     * checked the next time the dialog opens.
     */
    private String[] reasons;
    private int select = 0;

    /**
     * The context must be a BaseActivity or the cast throws ClassCastException. The token is read
     * once here, with "" as the default, and later changes to the stored token are not seen.
     */
    public MenuPopupView(Context context) {
        this.context = (BaseActivity) context;
        token = SpUtils.getSp().read("token","");
    }

    /**
     * initMenu must run before initView, because the adapter and the measured height both come
     * from the filled list.
     */
    public MenuPopupView display(){
        initMenu();
        initView();
        return this;
    }

    /**
     * The order of these checks fixes the row order: share, complain, custom service, cancel,
     * track, emergency.
     */
    private void initMenu() {
        if(hasShare){
            Menu m = new Menu();
            m.setId(MENU_SHARE);
            m.setIconId(R.mipmap.menu_share);
            m.setNameId(R.string.share_the_schedule);
            list.add(m);
        }
        if(hasComplain){
            Menu m = new Menu();
            m.setId(MENU_COMPLAIN);
            m.setIconId(R.mipmap.menu_complain);
            m.setNameId(R.string.complain);
            list.add(m);
        }
        if(hasCustomService){
            Menu m = new Menu();
            m.setId(MENU_CUSTOM_SERVICE);
            m.setIconId(R.mipmap.menu_custom_service);
            m.setNameId(R.string.custom_service);
            list.add(m);
        }
        if(hasCancel){
            Menu m = new Menu();
            m.setId(MENU_CANCEL);
            m.setIconId(R.mipmap.menu_cancel);
            m.setNameId(R.string.cancel_the_schedule);
            list.add(m);
        }
        if(hasTrack){
            Menu m = new Menu();
            m.setId(MENU_TRACK);
            m.setIconId(R.mipmap.menu_track);
            m.setNameId(R.string.schedule_track);
            list.add(m);
        }
        if(hasEmergency){
            Menu m = new Menu();
            m.setId(MENU_EMERGENCY);
            m.setIconId(R.mipmap.menu_emergency);
            m.setNameId(R.string.urgent_help);
            list.add(m);
        }
    }

    private void initView() {
        ListView lv_menu = new ListView(context);
        lv_menu.setBackgroundResource(R.drawable.shape_common_bg_normal);
        final MenuAdapter adapter = new MenuAdapter(context, list, R.layout.item_menu);
        lv_menu.setAdapter(adapter);
        lv_menu.setOnItemClickListener(this);

        setContentView(lv_menu);
        // The width is fixed at 140dp, and the height is measured from the adapter's rows so every
        // entry is visible without scrolling.
        setWidth(DensityUtils.dp2px(context, 140f));
        setHeight(ListViewUtils.getListViewHeight(lv_menu));
        //设置点击外部关闭PopupWindow
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is set together with focus and outside touch. The transparent
        // colour leaves the list's own shape background visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //设置PopupWindow弹出位置
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Half the screen width minus half the popup width. A 1080px screen and a 420px popup give
        // 540 - 210 = 330. This offset is relative to the anchor, so the popup is centred on
        // screen only when the anchor's left edge is at x 0.
        xPos = windowManager.getDefaultDisplay().getWidth() / 2 - getWidth() / 2;
    }

    public boolean isHasShare() {
        return hasShare;
    }

    public MenuPopupView setHasShare(boolean hasShare) {
        this.hasShare = hasShare;
        return this;
    }

    public boolean isHasComplain() {
        return hasComplain;
    }

    public MenuPopupView setHasComplain(boolean hasComplain) {
        this.hasComplain = hasComplain;
        return this;
    }

    public boolean isHasCustomService() {
        return hasCustomService;
    }

    public MenuPopupView setHasCustomService(boolean hasCustomService) {
        this.hasCustomService = hasCustomService;
        return this;
    }

    public boolean isHasCancel() {
        return hasCancel;
    }

    public MenuPopupView setHasCancel(boolean hasCancel) {
        this.hasCancel = hasCancel;
        return this;
    }

    public boolean isHasTrack() {
        return hasTrack;
    }

    public MenuPopupView setHasTrack(boolean hasTrack) {
        this.hasTrack = hasTrack;
        return this;
    }

    public boolean isHasEmergency() {
        return hasEmergency;
    }

    public MenuPopupView setHasEmergency(boolean hasEmergency) {
        this.hasEmergency = hasEmergency;
        return this;
    }

    public void setOrderNumber(String orderNumber){
        this.orderNum = orderNumber;
    }
    //当前操作的位置
    public void setPosition(int position){
        this.position = position;
    }


    /**
     * Uses xPos from initView. Before display() it is 0, so the popup aligns with the anchor's
     * left edge.
     */
    @Override
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, xPos, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter was built from, so the row and the entry
        // always match.
        Menu menu = list.get(position);
        int menuId = menu.getId();
        switch (menuId) {
            case MENU_CANCEL:
                cancel();
                break;
            case MENU_SHARE:
                share();
                break;
            case MENU_COMPLAIN:
                complain();
                break;
            case MENU_CUSTOM_SERVICE:
                service();
                break;
            case MENU_TRACK:
                queryTrack();
                break;
            case MENU_EMERGENCY:
                help();
                break;
        }
        // The popup closes after every item, but the cancel dialog and the request callbacks keep
        // working because they use the activity and this object's fields.
        this.dismiss();
    }

    private void help() {
    }

    private void share() {
    }

    private void service() {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        String tel = context.getResources().getString(R.string.custom_service_phone_number);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        context.startActivity(intent);
    }

    private void complain(){
        // Without an order number nothing opens, although the popup is still dismissed.
        if(orderNum!=null && orderNum.length()>0){
            Intent i=new Intent(context,ComplainActivity.class);
            i.putExtra("num", orderNum);
            context.startActivity(i);
        }
    }

    private void cancel(){
        reasons=context.getResources().getStringArray(R.array.cancel_schedule_reason);
        if(orderNum!=null && orderNum.length()>0){
            // The dialog opens with select pre-checked, which is 0 the first time.
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle("选择撤销订单原因")
                    .setSingleChoiceItems(reasons, select, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping a choice only records the index; the dialog stays open until
                            // a button is pressed.
                            select = which;
                        }
                    })
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the text of the current choice, not its index.
                            sureToCancel(reasons[select]);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.show();
        }
    }

    private void sureToCancel(String reason){
        // The host's progress dialog is shown here and closed in checkResult.
        context.getDialog().show();
        Map<String,Object> map=new HashMap<>();
        map.put("token", token);
        map.put("orderNumber", orderNum);
        // userType is always sent as 0 from this menu.
        map.put("userType", 0);
        map.put("reason", reason);
        SoapComm soapComm=new SoapComm();
        // The request is named "cancelOrder" with kind "setdata", and its JSON reply is handed to
        // checkResult.
        soapComm.soapQuest(soapComm.toInputData("cancelOrder", "setdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkResult(jo);
            }
        });
    }
    private void checkResult(JSONObject jsonObject){
        // The progress dialog is dismissed before parsing, so it closes even if the reply lacks
        // "code".
        context.getDialog().dismiss();
        try{
            int res=jsonObject.getInt("code");
            // Code 0 returns RESULT_OK with the stored position and state 7, then finishes the
            // host activity. Any other code shows the server's "desc".
            if(res==0){
                context.tips("取消订单成功");
                Intent intent=new Intent();
                intent.putExtra("position", position);
                intent.putExtra("state", 7);
                context.setResult(Activity.RESULT_OK,intent);
                context.finish();
            }else{
                context.tips(jsonObject.getString("desc"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void queryTrack() {
        context.getDialog().show();
        Map<String,Object> map=new HashMap<>();
        map.put("token", token);
        map.put("orderNumber", orderNum);
        SoapComm soapComm=new SoapComm();
        // The same request pattern as cancel, but with "queryTrack" and "getdata". The reply goes
        // to checkTrackResult.
        soapComm.soapQuest(soapComm.toInputData("queryTrack", "getdata", map), new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkTrackResult(jo);
            }
        });
    }
    private void checkTrackResult(JSONObject jsonObject){
        context.getDialog().dismiss();
        try{
            int res = jsonObject.getInt("code");
            if(res==0){
                String data=jsonObject.getString("data");
                // The raw "data" string is passed unparsed to ScheduleTrackActivity.
                ScheduleTrackActivity.actionStart(context,data);
            }else{
                context.tips(jsonObject.getString("desc"));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
