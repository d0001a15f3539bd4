/*
 * Lets the passenger view and change two saved addresses, home and company. initData fetches every
 * saved address with an "addressQuery"/"transformdata" SOAP call. analysisData parses the reply
 * into mList and picks out the home entry (label 0) and the company entry (label 1), and updateUI
 * writes them into the two fields. Tapping a field opens PoiActivity; the address picked there
 * comes back in onActivityResult, gets its label, and submit sends it as an
 * "editAddress"/"setdata" call. Only when the server answers code 0 does refreshUI replace the
 * stored entry and redraw.
 */
package com.priratix.zhclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratix.zhclient.bean.AddressInfo;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class CommonAddressActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_pre;
    private TextView tv_home;
    private TextView tv_company;
    private EditText et_home;
    private EditText et_company;

    private List<AddressInfo> mList = new ArrayList<>();
    /**
     * home and company hold the entries on screen. Each stays null until the server returns an
     * entry with that label or a save succeeds, and updateUI skips a null entry.
     */
    private AddressInfo home;
    private AddressInfo company;

    /**
     * Read once in initData and reused by every later submit, so initData must run before any
     * address is saved.
     */
    private String token;

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_address);
        initToolBar();
        tv_home = $(R.id.tv_home);
        tv_company = $(R.id.tv_company);
        et_home = $(R.id.et_home);
        et_company = $(R.id.et_company);

    }

    private void initToolBar() {
        Toolbar toolbar = $(R.id.toolbar);
        setSupportActionBar(toolbar);
        iv_pre = $(R.id.iv_pre);
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initEvent() {
        iv_pre.setOnClickListener(this);
        et_home.setOnClickListener(this);
        et_company.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        token = SpUtils.getSp().read("token", "");

        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token",token);

        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("addressQuery", "transformdata", map),new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkResult(jo);
            }
        });

    }

    /**
     * Code 0 sends the "data" string on to analysisData; any other code shows the server's "desc";
     * exceptions are only printed.
     */
    private void checkResult(JSONObject jsonObject) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                String data = jsonObject.getString("data");
                analysisData(data);
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each array element becomes an AddressInfo appended to mList. A missing number arrives as NaN
     * through optDouble, and a missing string arrives as "".
     */
    private void analysisData(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i=0; i<jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                AddressInfo info = new AddressInfo();
                info.setLabel(object.optInt("label")); //0-home,1-company,
                info.setLatitude(object.optDouble("lat"));
                info.setLongitude(object.optDouble("long"));
                info.setDetails(object.optString("details"));
                info.setCity(object.optString("city"));
                info.setProvince(object.optString("province"));
                info.setCounty(object.optString("county"));

                mList.add(info);
            }

            // When several entries share a label, the last one wins because each later match
            // overwrites home or company. Entries with labels other than 0 or 1 are kept in mList
            // but never shown.
            if (!mList.isEmpty()) {
                for (int i=0; i<mList.size(); i++) {
                    AddressInfo info = mList.get(i);
                    if (info.getLabel() == 0) {
                        home = info;
                    }
                    if (info.getLabel() == 1) {
                        company = info;
                    }
                }
            }

            // This also runs for an empty array; then both entries are still null and nothing on
            // screen changes.
            updateUI();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only entries that are not null are written. A field with no saved address keeps its current
     * text, and its label view keeps its layout visibility.
     */
    private void updateUI() {
       if (home!=null) {
           et_home.setText(home.getDetails());
           tv_home.setVisibility(View.VISIBLE);
       }
        if (company!=null) {
            et_company.setText(company.getDetails());
            tv_company.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_company:
                editAddress(PoiActivity.Type.COMPANY);
                break;
            case R.id.et_home:
                editAddress(PoiActivity.Type.HOME);
                break;
            case R.id.iv_pre:
            finish();
            break;
        }
    }

    /**
     * The type is also used as the request code, which is how onActivityResult tells a home pick
     * from a company pick.
     */
    private void editAddress(int type) {
        Intent i = new Intent(this, PoiActivity.class);
        i.putExtra("request_type", type);
        startActivityForResult(i, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The RESULT_OK check means the returned Intent is read only when a pick was made. The
        // label comes from the request code, 0 for home and 1 for company, and overwrites whatever
        // the returned object held.
        if (requestCode == PoiActivity.Type.HOME && resultCode == RESULT_OK) {
            AddressInfo info = (AddressInfo) data.getSerializableExtra("addr");
            info.setLabel(0);
            submit(info);
        }
        if (requestCode == PoiActivity.Type.COMPANY && resultCode == RESULT_OK) {
            AddressInfo info = (AddressInfo) data.getSerializableExtra("addr");
            info.setLabel(1);
            submit(info);
        }
    }

    private void submit(final AddressInfo info) {
        getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token",token);
        map.put("label", info.getLabel());
        map.put("long", info.getLongitude());
        map.put("lat", info.getLatitude());
        // Province, city and county are sent as "" when they are null; details is sent as it is.
        map.put("province", info.getProvince() == null ? "" : info.getProvince());
        map.put("city", info.getCity() == null ? "" : info.getCity());
        map.put("county", info.getCounty() == null ? "" : info.getCounty());
        map.put("details", info.getDetails());

        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("editAddress", "setdata", map),new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jo) {
                checkSubmitResult(jo, info);
            }
        });
    }

    /**
     * The info object is passed through from submit so the screen changes only to the address the
     * server accepted. With a non-zero code the old entry stays and only the "desc" text is shown.
     */
    private void checkSubmitResult(JSONObject jsonObject, AddressInfo info) {
        getDialog().dismiss();
        try {
            int res = jsonObject.getInt("code");
            if (res == 0) {
                // Shows a "change succeeded" message before the entry is swapped in.
                tips("修改成功");
                refreshUI(info);
            } else {
                tips(jsonObject.getString("desc"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Swaps in the accepted address under its label, so the next updateUI shows the new details.
     */
    private void refreshUI(AddressInfo info) {
        int label = info.getLabel();
        if (label == 0) {
            home = info;
        }
        if (label == 1) {
            company = info;
        }

        updateUI();
    }
}
