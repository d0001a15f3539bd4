/*
 * Base adapter that turns a list plus one row layout into ListView rows. getView hands the
 * recycled view to ViewHolder.get, lets the subclass bind the row in fillData, and returns the
 * holder's view. Subclasses only implement fillData and share mContext and mList.
 */
package com.priratix.zhclient.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：按layoutId生成行，子类在fillData中绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * The list is kept by reference, so changes made to it by the caller show up on the next
     * refresh.
     */
    protected List<T> mList;
    private final int mLayoutId;

    public CommonAdapter(Context context, List<T> list, int layoutId) {
        mContext = context;
        mList = list;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView asks for no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        // No null check is made here; the ListView only asks for positions below getCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        fillData(holder, position);
        return holder.getConvertView();
    }

    protected abstract void fillData(ViewHolder holder, int position);
}
