package com.priratix.zhclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priratix.zhclient.bean.CarType;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型多选列表：名称、预估价、勾选
 * 持有传入车型的副本，勾选只改副本，调用方确定时再取回（取消则原列表不变）
 */
public class MultiChoiceAdapter extends BaseAdapter {

    private final Context context;
    private List<CarType> carTypeList = new ArrayList<>();

    public MultiChoiceAdapter(Context context) {
        this.context = context;
    }

    public void setCarTypeList(List<CarType> list) {
        carTypeList = new ArrayList<>(list.size());
        for (CarType item : list) {
            CarType copy = new CarType();
            copy.setName(item.getName());
            copy.setValue(item.getValue());
            copy.setChecked(item.isChecked());
            copy.setEstimatePrice(item.getEstimatePrice());
            carTypeList.add(copy);
        }
        notifyDataSetChanged();
    }

    public List<CarType> getCarTypeList() {
        return carTypeList;
    }

    /**
     * 全选；已全部选中时全不选
     */
    public void toggle() {
        boolean all = true;
        for (CarType item : carTypeList) {
            all &= item.isChecked();
        }
        for (CarType item : carTypeList) {
            item.setChecked(!all);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return carTypeList.size();
    }

    @Override
    public CarType getItem(int position) {
        return carTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_type, parent, false);
        }
        CarType item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.tv_estimate)).setText(item.getEstimatePrice());
        ((CheckBox) convertView.findViewById(R.id.cb_checked)).setChecked(item.isChecked());
        return convertView;
    }
}
