/*
 * Lets the passenger file an anonymous complaint about an order. initData builds two groups of
 * choices from the complain_fare and complain_driver string arrays and hands them to
 * ComplainAdapter for the expandable list. onChildClick toggles a choice, clears the other checked
 * choices and enables the submit button only while the tapped choice is checked. complain sends
 * the checked group title and item, with the token and order number, as a "complaint"/"setdata"
 * SOAP call, and checkResult closes the screen on code 0. The phone row opens the dialer with the
 * customer-service number.
 */
package com.priratix.zhclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.priratix.zhclient.adapter.ComplainAdapter;
import com.priratix.zhclient.adapter.item.Content;
import com.priratix.zhclient.adapter.item.Title;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action1;

public class ComplainActivity extends BaseActivity implements View.OnClickListener,ExpandableListView.OnChildClickListener{

    private LinearLayout ll_tel;
    private ExpandableListView el_complain;
    private Button btn_complain;

    private String tel;

    private String token;
    /**
     * Comes from the "num" extra of the starting Intent and is sent as orderNumber.
     */
    private String orderNum;

    /**
     * The adapter is built on this same list. So the Content objects toggled in onChildClick are
     * the ones it draws, and complain reads their checked state from them.
     */
    private List<Title> groups = new ArrayList<>();
    private ComplainAdapter adapter;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_complain);
        initToolBar();
        ll_tel = $(R.id.ll_tel);
        el_complain = $(R.id.el_complain);
        btn_complain = $(R.id.btn_complain);
        // The button starts grey, and initData also makes it unclickable; only onChildClick
        // switches it on.
        btn_complain.setBackgroundResource(R.drawable.shape_common_btn_gray);
    }



    private void initToolBar() {
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView iv_pre = $(R.id.iv_pre);
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
        ll_tel.setOnClickListener(this);
        btn_complain.setOnClickListener(this);
        el_complain.setOnChildClickListener(this);
    }

    @Override
    protected void initData() {
        btn_complain.setClickable(false);

        tel = getResources().getString(R.string.custom_service_phone_number);

        String[] fare = getResources().getStringArray(R.array.complain_fare);
        String[] driver = getResources().getStringArray(R.array.complain_driver);
        fillData(fare);
        fillData(driver);

        token = SpUtils.getSp().read("token", "");
        orderNum = getIntent().getStringExtra("num");


        adapter = new ComplainAdapter(this, groups);
        el_complain.setAdapter(adapter);
    }

    /**
     * The first array entry becomes the group title and the rest become its items, all unchecked.
     * For example, {"Fare", "Overcharged", "Detour"} makes a group "Fare" with two items.
     */
    private void fillData(String[] array) {
        List<Content> contentList = new ArrayList<>();

        Title title = new Title();
        title.setTitle(array[0]);

        int len = array.length;
        for (int i=1; i<len; i++) {
            Content content = new Content();
            content.setChecked(false);
            content.setContent(array[i]);

            contentList.add(content);
        }
        title.setContentList(contentList);
        groups.add(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complain:
                complain();
            break;
            case R.id.ll_tel:
                call();
            break;
        }
    }

    private void complain() {
        getDialog().show();

        Map<String, Object> map = new HashMap<>();

        // Finds the checked item and stores its group title and text. If nothing is checked, the
        // request carries only the token and the order number.
        for (Title title : groups) {
            for (Content content : title.getContentList()) {
                if (content.isChecked()) {
                    map.put("title", title.getTitle());
                    map.put("content", content.getContent());
                    break;
                }
            }
        }

        map.put("token",token);
        map.put("orderNumber", orderNum);

        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("complaint", "setdata", map),new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkResult(jo);
            }
        });
    }

    private void checkResult(JSONObject jsonObject) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                // On code 0 a toast reports that the anonymous complaint succeeded and the screen
                // closes. Any other code shows "desc" and keeps the screen open.
                tips("匿名投诉成功");
                finish();
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in. It does not place the call itself.
     */
    private void call() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + tel);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * groupPosition and childPosition index straight into groups, the same list the adapter was
     * built from. Returning true tells the list that the click has been handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        boolean hasChecked;

        Content c = groups.get(groupPosition).getContentList().get(childPosition);
        c.toggle();
        adapter.notifyDataSetInvalidated();
        hasChecked = c.isChecked();

        // only one complaint item may be checked at a time
        if (hasChecked) {
            for (Title title : groups) {
                for (Content content : title.getContentList()) {
                    // Other items are cleared by comparing their text, not by object identity, so
                    // two items with identical text would both stay checked.
                    if ( !(content.getContent().equals(c.getContent()))) {
                        if (content.isChecked()) {
                            content.setChecked(false);
                        }
                    }
                }
            }
        }

        // The button follows only the tapped item. Unchecking it disables submit, because checking
        // it had already cleared every other item with different text.
        if (hasChecked) {
            btn_complain.setClickable(true);
            btn_complain.setBackgroundResource(R.drawable.selector_common_btn);
            adapter.notifyDataSetInvalidated();
        } else {
            btn_complain.setClickable(false);
            btn_complain.setBackgroundResource(R.drawable.shape_common_btn_gray);
            adapter.notifyDataSetInvalidated();
        }
        return true;
    }
}
