/*
 * setCarTypeList fills mList with new CarType objects that carry only the name, value, checked
 * flag and estimated price. toggle and the row checkboxes work on those copies, and getCarTypeList
 * returns that same live list rather than another copy.
 */
package com.priratix.zhclient.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priratix.zhclient.bean.CarType;
import com.priratix.zhclient.utils.CommonAdapter;
import com.priratix.zhclient.utils.ViewHolder;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型多选列表：名称、预估价、勾选
 * 持有传入车型的副本，勾选只改副本，调用方确定时再取回（取消则原列表不变）
 */
public class MultiChoiceAdapter extends CommonAdapter<CarType> {

    public MultiChoiceAdapter(Context context) {
        super(context, new ArrayList<CarType>(), R.layout.item_car_type);
    }

    public void setCarTypeList(List<CarType> list) {
        mList = new ArrayList<>(list.size());
        for (CarType item : list) {
            CarType copy = new CarType();
            copy.setName(item.getName());
            copy.setValue(item.getValue());
            copy.setChecked(item.isChecked());
            copy.setEstimatePrice(item.getEstimatePrice());
            mList.add(copy);
        }
        notifyDataSetChanged();
    }

    public List<CarType> getCarTypeList() {
        return mList;
    }

    /**
     * 全选；已全部选中时全不选
     */
    public void toggle() {
        // all starts true and is ANDed with each flag: [checked, unchecked] gives false, so every
        // item becomes checked; [checked, checked] gives true, so every item is cleared; an empty
        // list has nothing to change.
        boolean all = true;
        for (CarType item : mList) {
            all &= item.isChecked();
        }
        for (CarType item : mList) {
            item.setChecked(!all);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        CarType item = getItem(position);
        holder.<TextView>getView(R.id.tv_name).setText(item.getName());
        holder.<TextView>getView(R.id.tv_estimate).setText(item.getEstimatePrice());
        holder.<CheckBox>getView(R.id.cb_checked).setChecked(item.isChecked());
    }
}
