/*
 * Picks an address for the request type passed in the launching intent and returns it to the
 * caller as an AddressInfo result. Two fragments share one container. PoiListFragment searches
 * places and is added at start, while CityListFragment is created on demand for picking a city.
 * Focus on the place search field decides which one shows: gaining focus shows the place list and
 * reruns the search, and losing it clears the city field and shows the city list. The city and
 * search text are exposed through public fields and getters, and setDisplayCity and setAddress are
 * the public entry points for choosing a city and finishing with an address.
 */
package com.priratix.zhclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.zhclient.bean.AddressInfo;
import com.priratix.zhclient.fragment.CityListFragment;
import com.priratix.zhclient.fragment.PoiListFragment;
import com.priratix.zhclient.service.PushService;
import com.brasania.xtxbtaxiapp.dc.R;

public class PoiActivity extends BaseActivity implements View.OnFocusChangeListener {

    public EditText et_city;
    public EditText et_search;
    /**
     * Raw city from PushService.mLocation, possibly ending in 市. It stays null when no location
     * city is available, which brings up the manual-entry dialog in initData.
     */
    public String mCity;// 当前城市
    /**
     * Read from the request_type extra, -1 when missing, and passed to
     * PoiListFragment.newInstance.
     */
    private int type;// 请求类型：出发地、目的地、家、公司地址
    private ImageView iv_arrow;
    private PoiListFragment poiListFragment;
    private CityListFragment cityListFragment;

    /**
     * City shown in et_city, always without a trailing 市; for example, 深圳市 is kept as 深圳.
     */
    public String displayCity;// 当前展示的城市


    public String getEtCity() {
        return et_city.getText().toString();
    }


    public String getEtSearch() {
        return et_search.getText().toString();
    }

    @Override
    protected void initView(@Nullable final Bundle savedInstanceState) {
        setContentView(R.layout.activity_poi);
        initToolBar();


    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) $(R.id.toolbar);
        setSupportActionBar(toolbar);

        et_city = (EditText) $(R.id.et_city);// 输入的城市
        iv_arrow = (ImageView) $(R.id.iv_arrow);
        et_search = (EditText) $(R.id.et_search);// 输入的地名
        et_search.requestFocus(); //获取焦点
        TextView tv_cancel = (TextView) $(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
        et_search.setOnFocusChangeListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Empty or whitespace-only text does not trigger a search, so clearing the field
                // leaves the previous results in the list.
                if (editable.toString().trim().length() > 0) {
                    poiListFragment.searchCityPOIList();
                }
            }
        });

        et_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // cityListFragment is null until the search field first loses focus, so city text
                // changed before then is not forwarded. The setText calls in onFocusChange also
                // pass through this watcher.
                if (cityListFragment != null && cityListFragment.isResumed()) {
                    cityListFragment.searchCity(s.toString().trim());
                }
            }
        });
    }

    @Override
    protected void initData() {
        // A missing or unknown type (-1) matches no case and leaves the hint from the layout.
        type = getIntent().getIntExtra("request_type", -1);
        switch (type) {
            case Type.DEPARTURE:
                et_search.setHint(R.string.where_will_you_start);
                break;
            case Type.DESTINATION:
                et_search.setHint(R.string.where_will_you_go);
                break;
            case Type.HOME:
                et_search.setHint(R.string.hint_home_address);
                break;
            case Type.COMPANY:
                et_search.setHint(R.string.hint_company_address);
                break;
        }

        // Added before the city lookup so that poiListFragment exists for the search watcher and
        // for soapQuestException.
        setDefaultFragment();
        if ((PushService.mLocation != null && PushService.mLocation.getCity() != null)) {
            mCity = PushService.mLocation.getCity();
            // Only fills in the location city when no display city has been set yet, so an earlier
            // choice is not overwritten.
            if (displayCity == null) {
                displayCity = mCity;
                if (mCity.endsWith("市")) displayCity = mCity.substring(0, mCity.length() - 1);
                et_city.setText(displayCity);
            }
        }
        // mCity is still null when the location or its city was missing; the dialog then asks for
        // manual entry and moves focus to et_city.
        if (mCity == null) {
            // 提示用户手动输入城市
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("获取当前城市失败,请手动输入城市")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            // If et_search held focus, moving it here runs onFocusChange with
                            // hasFocus false, which brings up the city list.
                            et_city.requestFocus();
                        }
                    }).create();
            alertDialog.show();
        }
    }

    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        poiListFragment = PoiListFragment.newInstance(type);
        // The container id comes from the design library's R. onFocusChange adds into the same
        // container, so both fragments stack there and are switched by hide and show.
        transaction.add(android.support.design.R.id.content, poiListFragment);
        transaction.commit();
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Both fragments are hidden first, so only the one shown below is visible after the
        // commit.
        hideFragments(transaction);
        if (hasFocus) {
            // Falls back to the text 城市 when no city is known. This setText also runs the city
            // watcher.
            et_city.setText(displayCity == null ? "城市" : displayCity);
            et_city.setTextColor(getResources().getColor(R.color.colorWhite));
            et_city.setBackgroundResource(R.drawable.selector_null);
            et_city.setHint("");
            iv_arrow.setVisibility(View.VISIBLE);
            // poiListFragment is normally created by setDefaultFragment; this branch only
            // recreates and adds it if it is missing.
            if (poiListFragment == null) {
                poiListFragment = PoiListFragment.newInstance(type);
                transaction.add(android.support.design.R.id.content, poiListFragment);
            } else {
                transaction.show(poiListFragment);
            }
            // The place search is rerun every time the search field regains focus.
            poiListFragment.searchCityPOIList();
        } else {
            // Clears the field so a new city can be typed. After the first time, the existing city
            // fragment receives searchCity with an empty string through the watcher, provided it
            // is resumed.
            et_city.setText("");

            et_city.setTextColor(getResources().getColor(R.color.colorBlack));
            et_city.setBackgroundResource(R.drawable.selector_common_bg);
            et_city.setHint(R.string.hint_city);
            iv_arrow.setVisibility(View.GONE);
            // Created on the first loss of focus and reused afterwards; it is only shown, never
            // removed.
            if (cityListFragment == null) {
                cityListFragment = new CityListFragment();
                transaction.add(android.support.design.R.id.content, cityListFragment);
            }

            transaction.show(cityListFragment);
        }
        transaction.commit();
    }

    private void hideFragments(final FragmentTransaction transaction) {
        if (poiListFragment != null) {
            transaction.hide(poiListFragment);
        }
        if (cityListFragment != null) {
            transaction.hide(cityListFragment);
        }
    }

    /**
     * Strips at most one trailing 市, so 深圳市 becomes 深圳 and 深圳 stays as it is. It only updates
     * displayCity; et_city shows the new value the next time the search field gains focus.
     */
    public void setDisplayCity(String city) {
        if (city.endsWith("市")) {
            displayCity = city.substring(0, city.length() - 1);
        } else {
            displayCity = city;
        }
    }

    /**
     * 将选择的地址信息返回一个result活动
     */
    public void setAddress(AddressInfo address) {
        // AddressInfo must be Parcelable or Serializable for putExtra to accept it; the caller
        // reads it back under the key addr.
        Intent i = new Intent();
        i.putExtra("addr", address);
        setResult(RESULT_OK, i);
        finish();
    }


    @Override
    public void soapQuestException(final String error, final int requestCode) {
        // Only request code 1 is handled here, telling the place list that its load failed; other
        // codes get just the base handling.
        super.soapQuestException(error, requestCode);
        switch (requestCode) {
            case 1:// 城市poi检索失败
                poiListFragment.loadFail();
                break;
        }
    }

    /**
     * Values for the request_type extra; initData picks the search hint from them.
     */
    public static class Type {
        public static final int DEPARTURE = 0;
        public static final int DESTINATION = 1;
        public static final int HOME = 2;
        public static final int COMPANY = 3;
    }
}
