/*
 * Shows each string of the list unchanged as the text of one row's tv_msg, with row position equal
 * to list index.
 */
package com.priratix.zhclient.adapter;

import android.content.Context;
import android.widget.TextView;

import com.priratix.zhclient.utils.CommonAdapter;
import com.priratix.zhclient.utils.ViewHolder;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.List;

public class SendMessageAdapter extends CommonAdapter<String> {
    public SendMessageAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        TextView tv_msg = holder.getView(R.id.tv_msg);
        tv_msg.setText(mList.get(position));
    }
}
