/*
 * Adapter for Message items built on CommonAdapter; fillData looks up the badge, name, time and
 * summary views of each row through the holder and reads the Message at that position.
 */
package com.priratix.zhclient.adapter;

import android.content.Context;
import android.widget.TextView;

import com.priratix.zhclient.adapter.item.Message;
import com.priratix.zhclient.utils.CommonAdapter;
import com.priratix.zhclient.utils.ViewHolder;
import com.priratix.zhclient.view.BadgeView;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.List;

public class MessageAdapter extends CommonAdapter<Message> {
    public MessageAdapter(Context context, List<Message> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        BadgeView badgeView = holder.getView(R.id.badgeView);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_summary = holder.getView(R.id.tv_summary);

        Message message = mList.get(position);
    }
}
