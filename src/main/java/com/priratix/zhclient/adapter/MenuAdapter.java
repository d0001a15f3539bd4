/*
 * Binds a list of Menu items to rows of a CommonAdapter list: for each position, fillData sets the
 * row's image background from the item's icon resource and its label from the item's name value.
 */
package com.priratix.zhclient.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.zhclient.adapter.item.Menu;
import com.priratix.zhclient.utils.CommonAdapter;
import com.priratix.zhclient.utils.ViewHolder;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.List;

public class MenuAdapter extends CommonAdapter<Menu> {
    public MenuAdapter(Context context, List<Menu> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        ImageView iv_menu = holder.getView(R.id.iv_menu);
        TextView tv_menu = holder.getView(R.id.tv_menu);

        Menu m = mList.get(position);
        iv_menu.setBackgroundResource(m.getIconId());
        tv_menu.setText(m.getNameId());
    }
}
