/*
 * Caches the child views of one list row. get either inflates a row and stores the new holder in
 * its tag, or takes the holder back from a reused row's tag; getView then looks each id up once.
 */
package com.priratix.zhclient.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 缓存一行中的子View
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(View convertView) {
        mConvertView = convertView;
        mConvertView.setTag(this);
    }

    static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        // A reused convertView must have been made by get, or this tag cast fails.
        return (ViewHolder) convertView.getTag();
    }

    View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            // A missing id stores null, which SparseArray.get reports as a miss, so that id is
            // searched again on the next call; the unchecked cast below fails at the caller if T
            // is the wrong view type.
            mViews.put(id, view);
        }
        return (T) view;
    }
}
