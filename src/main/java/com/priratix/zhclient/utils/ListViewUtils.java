/*
 * Computes a ListView's full content height and applies it, so the list can show every row when
 * nested inside another scrolling view. setListViewHeightBasedOnChildren uses getListViewHeight
 * and writes the result into the list's layout params.
 */
package com.priratix.zhclient.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView高度计算
 */
public class ListViewUtils {

    /**
     * 所有行测量高度之和加上分割线高度
     */
    public static int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter, the height is 0.
        if (adapter == null) {
            return 0;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is freshly inflated with no recycled view and measured with no constraints,
            // so the cost grows with the row count.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        // n rows have n-1 dividers; for example, three rows of 40 px with a 1 px divider give 120
        // + 2 = 122. Zero rows give 0.
        return height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
    }

    /**
     * 让嵌套的ListView显示全部行
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // The list must already have layout params, usually because it is attached to a parent;
        // otherwise this returns null and the next line throws.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = getListViewHeight(listView);
        listView.setLayoutParams(params);
    }
}
