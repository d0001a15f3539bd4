/*
 * Shows the fare-rule detail screen. A caller passes a list of FeeInfo through actionStart. Once
 * the layout and toolbar are set up, initData reads that list back from the intent and writes each
 * entry's description and remark into the fixed row whose number equals its fee type. The back
 * image closes the screen. The text views must be assigned before initData runs, since it writes
 * into them directly.
 */
package com.priratix.zhclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.zhclient.bean.FeeInfo;
import com.brasania.xtxbtaxiapp.dc.R;

import java.io.Serializable;
import java.util.List;

/**
 * 计价规则详情
 */
public class ValueRulesDetailActivity extends BaseActivity {

    private ImageView iv_pre;
    private TextView tv_0_desc;
    private TextView tv_1_desc;
    private TextView tv_2_desc;
    private TextView tv_2_remark;
    private TextView tv_3_desc;
    private TextView tv_3_remark;
    private TextView tv_4_desc;
    private TextView tv_4_remark;
    private TextView tv_5_desc;
    private TextView tv_5_remark;
    private TextView tv_6_remark;

    private List<FeeInfo> list;

    /**
     * Opens this screen with the fee list stored under the key fee_info, the same key initData
     * reads. The Serializable cast throws ClassCastException here when the List implementation
     * passed in does not implement Serializable.
     */
    public static void actionStart(Context context, List<FeeInfo> list) {
        Intent intent = new Intent(context, ValueRulesDetailActivity.class);
        intent.putExtra("fee_info", (Serializable) list);
        context.startActivity(intent);
    }


    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_value_rules_detail);

        initToolBar();
        initOthers();
    }

    private void initOthers() {
        tv_0_desc = $(R.id.tv_0_desc);
        tv_1_desc = $(R.id.tv_1_desc);
        tv_2_desc = $(R.id.tv_2_desc);
        tv_2_remark = $(R.id.tv_2_remark);
        tv_3_desc = $(R.id.tv_3_desc);
        tv_3_remark = $(R.id.tv_3_remark);
        tv_4_desc = $(R.id.tv_4_desc);
        tv_4_remark = $(R.id.tv_4_remark);
        tv_5_desc = $(R.id.tv_5_desc);
        tv_5_remark = $(R.id.tv_5_remark);
        tv_6_remark = $(R.id.tv_6_remark);
    }

    private void initToolBar() {
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);

        iv_pre = $(R.id.iv_pre);
    }

    @Override
    protected void initEvent() {
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void initData() {
        // The extra must be present: a missing fee_info yields null, and the for-each loop below
        // then throws NullPointerException.
        list = (List<FeeInfo>) getIntent().getSerializableExtra("fee_info");

        for (FeeInfo info : list) {
            int type = info.getFeeType();

            // Types 0 and 1 fill only a description, types 2 to 5 fill a description and a remark,
            // type 6 fills only a remark, and any other type is ignored. For example, entries of
            // types 2 and 6 set tv_2_desc, tv_2_remark and tv_6_remark, while the other rows keep
            // their layout text. When two entries share a type, the later one overwrites the
            // earlier.
            switch (type) {
                case 0:
                    tv_0_desc.setText(info.getFeeDesc());
                    break;
                case 1:
                    tv_1_desc.setText(info.getFeeDesc());
                    break;
                case 2:
                    tv_2_desc.setText(info.getFeeDesc());
                    tv_2_remark.setText(info.getFeeRemark());
                    break;
                case 3:
                    tv_3_desc.setText(info.getFeeDesc());
                    tv_3_remark.setText(info.getFeeRemark());
                    break;
                case 4:
                    tv_4_desc.setText(info.getFeeDesc());
                    tv_4_remark.setText(info.getFeeRemark());
                    break;
                case 5:
                    tv_5_desc.setText(info.getFeeDesc());
                    tv_5_remark.setText(info.getFeeRemark());
                    break;
                case 6:
                    tv_6_remark.setText(info.getFeeRemark());
                    break;
                default:
                    break;
            }

        }
    }

}
