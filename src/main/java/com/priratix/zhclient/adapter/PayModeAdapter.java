/*
 * Binds PayMode items to payment-method rows: for each position, fillData sets an icon, a title, a
 * sub line and a radio button from the item's resource ids and checked flag.
 */
package com.priratix.zhclient.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priratix.zhclient.adapter.item.PayMode;
import com.priratix.zhclient.utils.CommonAdapter;
import com.priratix.zhclient.utils.ViewHolder;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.List;

public class PayModeAdapter extends CommonAdapter<PayMode> {
    public PayModeAdapter(Context context, List<PayMode> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        ImageView iv_pay = holder.getView(R.id.iv_pay);
        TextView tv_pay = holder.getView(R.id.tv_pay);
        TextView tv_sub = holder.getView(R.id.tv_sub);
        RadioButton rb_pay = holder.getView(R.id.rb_pay);

        PayMode pm = mList.get(position);

        iv_pay.setBackgroundResource(pm.getIconResId());
        tv_pay.setText(pm.getTextResId());
        tv_sub.setText(pm.getSubTextResId());
        // The radio button is set from the data on every bind, so a recycled row takes the current
        // item's checked state instead of keeping the previous row's.
        rb_pay.setChecked(pm.isChecked());
    }
}
