/*
 * Shows mList while keeping every city in srcList. The filter always searches srcList and swaps
 * the matches into mList, so both narrowing and widening a search work from the full set. Sticky
 * headers and SectionIndexer sections are both keyed by the char code of the first character of
 * each city's sortLetter. Every city therefore needs a non-empty sortLetter, and the list should
 * be ordered by it to get one header per letter.
 */
package com.priratix.zhclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.priratix.zhclient.adapter.item.City;
import com.priratix.zhclient.utils.CommonAdapter;
import com.priratix.zhclient.utils.ViewHolder;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 城市选择列表的适配器：按首字母分组悬停，可按城市名或拼音过滤
 */
public class ChooseCityAdapter extends CommonAdapter<City> implements StickyListHeadersAdapter, SectionIndexer, Filterable {

    private final List<City> srcList;// 全部城市

    public ChooseCityAdapter(Context context, List<City> list) {
        super(context, list, R.layout.item_city);// mList: 当前展示的城市
        srcList = list;
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        holder.<TextView>getView(R.id.tv_city_name).setText(mList.get(position).getName());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_letter)).setText(mList.get(position).getSortLetter());
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // StickyListHeaders starts a new header whenever this id changes between neighbouring
        // rows; sortLetter B gives id 66.
        return mList.get(position).getSortLetter().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 首字母为section的第一个城市的位置，没有则为-1
     */
    @Override
    public int getPositionForSection(int section) {
        // Scans from the top, so among several cities with the same letter the first is returned;
        // section 67 finds the first C city.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getSortLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return mList.get(position).getSortLetter().charAt(0);
    }

    /**
     * 城市名包含输入，或拼音以输入开头
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Trimmed and lowercased, so " Bei " becomes bei and matches pinyin starting with
                // bei; null or blank input keeps every city.
                String s = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                List<City> list = new ArrayList<>();
                for (City city : srcList) {
                    // Names get a substring test and pinyin a prefix test; pinyin must be set and
                    // lowercase for the prefix test to match.
                    if (city.getName().contains(s) || city.getPinyin().startsWith(s)) {
                        list.add(city);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering has finished in the background, so
                // mList is replaced only here.
                mList = (List<City>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
