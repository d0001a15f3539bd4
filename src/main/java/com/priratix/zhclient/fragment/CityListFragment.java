/*
 * Shows a city list with pinyin letter headers inside PoiActivity. initData loads cities through
 * CityAnalysisUtils; when parsing completes, fillData gives each city its pinyin and sort letter,
 * and the list is sorted with CityPinyinComparator and handed to a new ChooseCityAdapter. Tapping
 * the located-city label or a list row passes a city name to the activity and refocuses its search
 * field. The letter sidebar jumps to a letter's first row, and searchCity filters the adapter. The
 * adapter exists only once parsing has completed, and the sidebar, row taps and searchCity all use
 * it.
 */
package com.priratix.zhclient.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.priratix.zhclient.activity.PoiActivity;
import com.priratix.zhclient.adapter.ChooseCityAdapter;
import com.priratix.zhclient.adapter.item.City;
import com.priratix.zhclient.adapter.item.CityPinyinComparator;
import com.priratix.zhclient.utils.CityAnalysisUtils;
import com.priratix.zhclient.view.stickylistview.StickyListHeadersListView;
import com.priratix.zhclient.view.stickylistview.lettersidebar.CharacterParser;
import com.priratix.zhclient.view.stickylistview.lettersidebar.LetterSideBar;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.Collections;
import java.util.List;

/**
 * 城市列表Fragment
 */

public class CityListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private TextView tv_city;
    private StickyListHeadersListView stickyListView;
    private LetterSideBar letterSideBar;
    private TextView tv_select;

    private ChooseCityAdapter adapter;
    /**
     * Cities after fillData and sorting; the same list object is handed to the adapter.
     */
    private List<City> srcList;

    private CharacterParser characterParser;// 汉字转换成拼音的类

    /**
     * Host activity, set in initData; the listeners set up in initEvent read it only when they
     * fire, after initData has run.
     */
    private PoiActivity activity;

    /**
     * Changes each City in place and returns the same list. For example, pinyin beijing gives sort
     * letter B, while a pinyin starting with a digit or another non-letter gives #. An empty
     * pinyin makes substring throw StringIndexOutOfBoundsException.
     */
    private List<City> fillData(List<City> srcData) {
        int n = srcData.size();
        for (int i = 0; i < n; i++) {
            City city = srcData.get(i);
            String pinyin = characterParser.getSelling(city.getName());
            city.setPinyin(pinyin);

            // 汉字转成拼音，并取首字母
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表示式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                city.setSortLetter(sortString.toUpperCase());
            } else {
                city.setSortLetter("#");
            }

        }

        return srcData;
    }

    @Override
    protected View bindXml(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_list, container, false);
    }

    @Override
    protected void initView() {
        tv_city = $(R.id.tv_city);
        stickyListView = $(R.id.stickyListView);
        letterSideBar = $(R.id.letterSideBar);
        tv_select = $(R.id.tv_select);
    }

    @Override
    protected void initEvent() {
        // When the activity has no located city, a dialog asks the user to choose one; otherwise
        // the located city becomes the chosen city.
        tv_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.mCity == null) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setCancelable(true)
                            .setTitle("提示")
                            .setMessage("定位当前城市失败,请输入城市进行选择")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else {
                    activity.setDisplayCity(activity.mCity);
                    activity.et_search.requestFocus();
                }
            }
        });

        stickyListView.setOnItemClickListener(this);
        // 设置右侧SideBar触摸监听
        letterSideBar.setOnTouchingLetterChangedListener(new LetterSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int jumpPos = adapter.getPositionForSection(s.charAt(0));
                stickyListView.setSelection(jumpPos);
            }
        });

        letterSideBar.setTextView(tv_select);
    }

    @Override
    protected void initData() {
        // The cast requires this fragment to be hosted by PoiActivity; any other host throws
        // ClassCastException.
        activity = (PoiActivity) getActivity();
        // Keeps the label's layout text as a prefix and appends the located city.
        tv_city.setText(tv_city.getText().toString() + activity.mCity);

        characterParser = CharacterParser.getInstance();

        new CityAnalysisUtils(getActivity(), new CityAnalysisUtils.OnDataAnalysisCompletedListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCompleted(List<City> cityList) {
                // Order matters: fillData must set every sort letter before sorting, since the
                // comparator reads only sort letters.
                srcList = fillData(cityList);

                // 根据a-z进行排序源数据
                CityPinyinComparator pinyinComparator = new CityPinyinComparator();
                Collections.sort(srcList, pinyinComparator);

                // The adapter is built here because the city data arrives only through this
                // callback.
                adapter = new ChooseCityAdapter(getActivity(), srcList);
                stickyListView.setAdapter(adapter);
            }
        }).analysis();
    }

    /**
     * 点击了城市列表中的城市
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the adapter's list, which city search may have filtered; the chosen
        // name is shown before focus returns to the search field.
        final String city = adapter.getItem(position).getName();
        activity.setDisplayCity(city);
        activity.et_search.requestFocus();
    }


    /**
     * Passes the search text to the adapter's filter; this needs the adapter created in
     * onCompleted.
     */
    public void searchCity(CharSequence s) {
        adapter.getFilter().filter(s);  // 城市搜索
    }
}
