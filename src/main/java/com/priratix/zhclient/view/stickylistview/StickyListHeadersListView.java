/*
 * Subclasses the library list view under this package with only the XML constructor, so layouts
 * can name it here.
 */
package com.priratix.zhclient.view.stickylistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带悬停字母头的列表（交给 se.emilsjolander stickylistheaders）
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
