/*
 * Shows the guide layout and, once data is set up, stores true under the "if_first_time" key
 * through SpUtils.
 */
package com.priratix.zhclient.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

public class GuideActivity extends BaseActivity {
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        SpUtils.getSp().write("if_first_time", true);
    }
}
