/*
 * Binds AddressInfo search results to two-line rows, one row per list entry, with the address as
 * the main line and the item's details as the second line.
 */
package com.priratix.zhclient.adapter;

import android.content.Context;
import android.widget.TextView;

import com.priratix.zhclient.bean.AddressInfo;
import com.priratix.zhclient.utils.CommonAdapter;
import com.priratix.zhclient.utils.ViewHolder;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.List;

/**
 * 搜索地点的适配器
 */

public class PoiAdapter extends CommonAdapter<AddressInfo> {
    public PoiAdapter(Context context, List<AddressInfo> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        TextView tv_text = holder.getView(R.id.tv_text);
        TextView tv_second_text = holder.getView(R.id.tv_second_text);

        AddressInfo info = mList.get(position);

        tv_text.setText(info.getAddress());
        tv_second_text.setText(info.getDetails());
    }
}
