/*
 * Exposes a list of Title groups to an ExpandableListView, with each group's Content list as its
 * children. Group rows use the platform simple_expandable_list_item_1 layout showing the title.
 * Child rows use simple_list_item_checked and mirror each Content's text and checked flag. The
 * adapter reads the list live and keeps no selection of its own, so a caller that toggles a
 * Content must call notifyDataSetChanged to redraw the checkmark.
 */
package com.priratix.zhclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.priratix.zhclient.adapter.item.Content;
import com.priratix.zhclient.adapter.item.Title;

import java.util.List;

/**
 * 投诉列表：分组为投诉类别，子项为可勾选的投诉内容
 */
public class ComplainAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<Title> mList;

    public ComplainAdapter(Context context, List<Title> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every Title needs a non-null content list, because this count and getChild read it
        // directly.
        return mList.get(groupPosition).getContentList().size();
    }

    @Override
    public Title getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Content getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getContentList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so ids are not kept across data
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled view is given; a recycled row is refilled with the
            // new title.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_checked, parent, false);
        }
        CheckedTextView tv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        Content content = getChild(groupPosition, childPosition);
        tv.setText(content.getContent());
        // The checked state is set on every bind, so a recycled row never keeps a previous item's
        // checkmark.
        tv.setChecked(content.isChecked());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child taps reach the list's child-click listener.
        return true;
    }
}
