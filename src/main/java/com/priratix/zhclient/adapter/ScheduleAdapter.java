/*
 * Binds ScheduleInfo items to rows showing date, departure, destination and a state label. The
 * label comes from matching the item's numeric state against the code prefix of each entry in the
 * schedule_state string array. refresh swaps in a new list and redraws.
 */
package com.priratix.zhclient.adapter;

import android.content.Context;
import android.widget.TextView;

import com.priratix.zhclient.bean.ScheduleInfo;
import com.priratix.zhclient.utils.CommonAdapter;
import com.priratix.zhclient.utils.ViewHolder;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.List;

public class ScheduleAdapter extends CommonAdapter<ScheduleInfo> {

    public ScheduleAdapter(Context context, List<ScheduleInfo> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_state = holder.getView(R.id.tv_state);
        TextView tv_dep = holder.getView(R.id.tv_dep);
        TextView tv_des = holder.getView(R.id.tv_des);

        ScheduleInfo s = mList.get(position);

        tv_time.setText(s.getDate());
        int state = s.getState();
        String display = "";
        // 每项格式为 "状态码-显示文字"
        String[] stateArray = mContext.getResources().getStringArray(R.array.schedule_state);
        // The first entry whose code equals the state wins; when none matches, the label stays
        // empty. Only the text between the first and second dash is shown, so an entry 3-a-b
        // displays a. A code part that is not an integer throws NumberFormatException, and a
        // matching entry with no dash throws ArrayIndexOutOfBoundsException.
        for (String arr : stateArray) {
            int code = Integer.parseInt(arr.split("-")[0]);
            if (code == state) {
                display = arr.split("-")[1];
                break;
            }
        }
        tv_state.setText(display);
        tv_dep.setText(s.getDep());
        tv_des.setText(s.getDes());
    }


    public void refresh(List<ScheduleInfo> list) {
        // The list is kept by reference, not copied, so later binds read it as it is at that time.
        mList = list;
        notifyDataSetChanged();
    }
}
