/*
 * Shows a driver's photo, name and plate, vehicle description, rating and order count from a
 * DriverInfo, with message and phone buttons. Each constructor inflates the layout and then
 * attaches listeners. fillData stores the DriverInfo that the click handlers read later, so clicks
 * before fillData do nothing. unableTelAndMsg greys out and disables both buttons.
 */
package com.priratix.zhclient.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priratix.zhclient.activity.SendMessageActivity;
import com.priratix.zhclient.bean.DriverInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brasania.xtxbtaxiapp.dc.R;

/**功能描述:司机公开信息控件
 */

public class DriverInfoView extends FrameLayout implements View.OnClickListener {
    private SimpleDraweeView sdv_pic;
    private TextView tv_name;
    private TextView tv_car;
    private CustomRatingBar crb_grade;
    private TextView tv_grade;
    private TextView tv_order;
    private ImageView iv_msg;
    private ImageView iv_tel;

    public DriverInfoView(Context context) {
        super(context);
        // initView must run before initEvent, which sets listeners on the views initView assigns;
        // every constructor keeps this order.
        initView();
        initEvent();
    }

    public DriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initEvent();
    }

    public DriverInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initEvent();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DriverInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
        initEvent();
    }

    /**功能描述:不可用设置
     */

    public void unableTelAndMsg(){
        // Holds because the listeners were set in the constructor; setOnClickListener makes a view
        // clickable again, so a later initEvent call would undo this.
        iv_tel.setClickable(false);
        iv_msg.setClickable(false);
        iv_tel.setBackgroundResource(R.mipmap.ic_tel_gray);
        iv_msg.setBackgroundResource(R.mipmap.ic_msg_gray);
    }

    private void initEvent() {
        iv_msg.setOnClickListener(this);
        iv_tel.setOnClickListener(this);
    }

    /**功能描述:初始化视图
     */

    private void initView() {
        inflate(getContext(), R.layout.view_driver_info, this);
        sdv_pic = ((SimpleDraweeView) findViewById(R.id.sdv_pic));
        tv_name = ((TextView) findViewById(R.id.tv_name));
        tv_car = ((TextView) findViewById(R.id.tv_car));
        crb_grade = ((CustomRatingBar) findViewById(R.id.crb_grade));
        tv_grade = ((TextView) findViewById(R.id.tv_grade));
        tv_order = ((TextView) findViewById(R.id.tv_order));
        iv_msg = ((ImageView) findViewById(R.id.iv_msg));
        iv_tel = ((ImageView) findViewById(R.id.iv_tel));
    }

    private DriverInfo driverInfo;

    /**功能描述:填充数据
     */

    public void fillData(DriverInfo info) {
        // info must not be null, because its getters are called without a check.
        driverInfo = info;
        //头像
        String url = driverInfo.getHeadUrl();
        // A URL of "0" or an empty one is skipped, leaving whatever image the view already shows.
        if (!"0".equals(url)&&!TextUtils.isEmpty(url)) {
            sdv_pic.setImageURI(url);
        }
        //姓名车牌号
        tv_name.setText(driverInfo.getDriverName() + " · " + driverInfo.getLicensePlate());
        //车辆颜色，品牌，类型
        int color = driverInfo.getVehicleColor();
        String[] colors = getResources().getStringArray(R.array.vehicle_color);
        int i;
        // Finds the entry of the vehicle_color array at the index given by the color code. An
        // unknown code ends on the last entry, "其他".
        for (i = 0; i < colors.length - 1; i++)
            if (i == color) break;
        tv_car.setText(colors[i] + " · " + driverInfo.getVehicleModel() + " · " + driverInfo.getVehicleBrand());
        //评分
        crb_grade.setScore((float) driverInfo.getDriverGrade());
        tv_grade.setText(String.valueOf(driverInfo.getDriverGrade()));
        //接单数量
        tv_order.setText(String.valueOf(driverInfo.getOrderCount()));
    }

    @Override
    public void onClick(View v) {
        // Routes by view id; only the two icons registered in initEvent send clicks here.
        switch (v.getId()) {
            case R.id.iv_msg:
                sendMsg();
                break;
            case R.id.iv_tel:
                call();
                break;
        }
    }

    /**功能描述:拨打电话
     */

    private void call() {
        if (driverInfo != null) {
            String phone = driverInfo.getDriverPhone();
            if (!TextUtils.isEmpty(phone)) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + phone);
                intent.setData(data);
                getContext().startActivity(intent);
            } else {
                // sendMsg shows the same toast for an empty phone number, telling the user to
                // reach the driver through customer service.
                Toast.makeText(getContext(), "订单已结束多时,如需联系司机,可联系客服帮忙~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**功能描述:发送短信
     */

    private void sendMsg() {
        if (driverInfo != null) {
            String phone = driverInfo.getDriverPhone();
            if (!TextUtils.isEmpty(phone)) {
                Intent intent = new Intent(getContext(), SendMessageActivity.class);
                // The whole DriverInfo goes under the "driver_info" key, so it must be
                // Serializable or Parcelable for putExtra, and the receiver must read the same
                // key.
                intent.putExtra("driver_info", driverInfo);
                getContext().startActivity(intent);
            } else {
                Toast.makeText(getContext(), "订单已结束多时,如需联系司机,可联系客服帮忙~", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
