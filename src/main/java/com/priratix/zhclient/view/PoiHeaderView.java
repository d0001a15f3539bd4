/*
 * Shows a header with the user's saved home and company addresses, parsed from a JSON array
 * string. Each clicked row either hands its stored address to the listener or asks the listener to
 * open address setup for that type. Addresses set later through setHome or setCompany replace the
 * parsed ones. setListener must be called before any row is clicked.
 */
package com.priratix.zhclient.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratix.zhclient.activity.PoiActivity;
import com.priratix.zhclient.bean.AddressInfo;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * header view
 */
public class PoiHeaderView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private List<AddressInfo> mList = new ArrayList<>();
    private LinearLayout ll_home,ll_company;
    private TextView tv_home,tv_company;
    /**
     * A null value means no address of that kind, which makes a click ask for setup instead.
     */
    private AddressInfo home = null,company = null;
    private AddressListener listener;

    public PoiHeaderView(Context context,String data) {
        super(context);
        this.context = context;
        // initView must come first, because initEvent and updateUI use the views it finds.
        initView();
        initEvent();
        initData(data);
    }

    private void initData(String data) {
        try {
            // Invalid JSON is printed and the header is left without addresses.
            JSONArray jsonArray = new JSONArray(data);
            for(int i = 0;i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);
                AddressInfo info = new AddressInfo();
                // opt* fills in defaults for missing keys: 0 for label, NaN for coordinates and ""
                // for text. An entry without a label therefore counts as home.
                info.setLabel(object.optInt("label"));
                info.setLatitude(object.optDouble("lat"));
                info.setLongitude(object.optDouble("long"));
                info.setDetails(object.optString("details"));
                info.setCity(object.optString("city"));
                info.setProvince(object.optString("province"));
                info.setCounty(object.optString("county"));
                mList.add(info);
            }
            updateUI();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUI() {
        //根据不同的标签 更新不同位置的数据
        if(!mList.isEmpty()){
            // Later entries win: for [label 0 "A", label 0 "B"], home ends as "B". Labels other
            // than 0 and 1 are ignored.
            for(int i = 0; i < mList.size(); i++){
                AddressInfo info = mList.get(i);
                if(info.getLabel() == 0){
                    home = info;
                }
                if(info.getLabel() == 1){
                    company = info;
                }
            }
        }
        if(home != null){
            tv_home.setText(home.getDetails());
        }
        if(company != null){
            tv_company.setText(company.getDetails());
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.view_poi_header,this);
        ll_home = (LinearLayout) findViewById(R.id.ll_home);
        ll_company = (LinearLayout) findViewById(R.id.ll_company);
        tv_home = (TextView) findViewById(R.id.tv_home);
        tv_company = (TextView) findViewById(R.id.tv_company);
    }

    private void initEvent() {
        ll_home.setOnClickListener(this);
        ll_company.setOnClickListener(this);
    }

    public void setHome(AddressInfo home) {
        this.home = home;
        // The argument must be non-null, since getDetails is called on it at once.
        tv_home.setText(home.getDetails());
    }

    public void setCompany(AddressInfo company) {
        this.company = company;
        tv_company.setText(company.getDetails());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_company:
                hasCompanyAddress();
                break;
            case R.id.ll_home:
                hasHomeAddress();
                break;

        }
    }

    private void hasCompanyAddress() {
        // With no company address, COMPANY is passed so setup knows which slot to fill; otherwise
        // the stored address goes to the listener.
        if(company == null){
            listener.startActivityToSetAddress(PoiActivity.Type.COMPANY);
        }else{
            //公司地址的业务流程
            listener.hasAddress(company);
        }
    }

    private void hasHomeAddress() {
        if(home == null){
            listener.startActivityToSetAddress(PoiActivity.Type.HOME);
        }else{
            //家的业务流程
            listener.hasAddress(home);
        }
    }

    /**
     * hasAddress receives an existing address; startActivityToSetAddress receives a
     * PoiActivity.Type value.
     */
    public interface AddressListener{
        void hasAddress(AddressInfo address);
        void startActivityToSetAddress(int type);
    }

    public void setListener(AddressListener listener) {
        this.listener = listener;
    }
}
