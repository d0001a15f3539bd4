/*
 * Lists map places for an address-picking screen hosted by PoiActivity. For request types 0 and 1
 * it first fetches the saved home and company addresses with addressQuery and adds them as a
 * non-selectable PoiHeaderView header. It then runs a Baidu city POI search using the activity's
 * city and keyword fields. Tapping a result reverse-geocodes its coordinates and passes the built
 * AddressInfo to activity.setAddress. The header can open another PoiActivity for home or company,
 * and the address chosen there is saved with editAddress and then written into the header.
 */
package com.priratix.zhclient.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.priratix.zhclient.activity.PoiActivity;
import com.priratix.zhclient.adapter.PoiAdapter;
import com.priratix.zhclient.bean.AddressInfo;
import com.priratix.zhclient.utils.SoapComm;
import com.priratix.zhclient.utils.SpUtils;
import com.priratix.zhclient.view.PoiHeaderView;
import com.brasania.xtxbtaxiapp.dc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.functions.Action1;

public class PoiListFragment extends BaseFragment implements OnGetPoiSearchResultListener, OnGetGeoCoderResultListener, PoiHeaderView.AddressListener {

  private static final String TAG = "PoiListFragment";

  private ListView lv_poi;
  /**
   * Replaced on each successful POI search; list positions map onto it, shifted by one when the
   * header is present.
   */
  private List<AddressInfo> mList;
  private PoiAdapter adapter;
  private PoiSearch mPoiSearch = null;
  private PoiActivity activity;
  /**
   * Read from "request_type"; values 0 and 1 show the home and company header.
   */
  private int type;//页面类型
  private String token;
  /**
   * Stays null until addressQuery succeeds; searchCityPOIList uses the null check to decide
   * whether to query first.
   */
  private PoiHeaderView view;
  private LinearLayout ll_retry;
  /**
   * Created on the first tap and released in onDestroy.
   */
  private GeoCoder mSearch;//地址反编码类

  public static PoiListFragment newInstance(int type) {
    Bundle args = new Bundle();
    args.putInt("request_type", type);
    PoiListFragment fragment = new PoiListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override protected View bindXml(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_poi_list, container, false);
  }

  @Override protected void initView() {
    lv_poi = $(R.id.lv_poi);
    ll_retry = $(R.id.ll_retry);
  }

  @Override protected void initEvent() {
    lv_poi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddressInfo addr;
        //有家和公司地址的头部时，listview的position会有偏差
        if (type <= 1) {
          addr = mList.get(position - 1);
        } else {
          addr = mList.get(position);
        }

        //将选择的地址封装为LatLng，并反编码地址为AddressInfo
        LatLng latLng = new LatLng(addr.getLatitude(), addr.getLongitude());
        getDetailFromLatLng(latLng);
      }
    });
  }

  @Override protected void initData() {
    activity = (PoiActivity) getActivity();
    token = SpUtils.getSp().read("token", "");

    // Created only once and reused by every later search.
    if (mPoiSearch == null) {
      mPoiSearch = PoiSearch.newInstance();
      mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    // newInstance always sets this argument.
    type = getArguments().getInt("request_type");

    searchCityPOIList();
  }

  //加载数据失败
  public void loadFail() {
    ll_retry.setVisibility(View.VISIBLE);
    // A retry tap calls searchCityPOIList again, which repeats the header query for types 0 and 1
    // while view is still null.
    ll_retry.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        searchCityPOIList();//搜索poi
        ll_retry.setVisibility(View.GONE);
      }
    });
  }

  //检查结果
  private void checkResult(JSONObject jsonObject) {
    activity.getDialog().dismiss();
    try {
      int res = jsonObject.getInt("code");
      if (res == 0) {
        String data = jsonObject.getString("data");
        view = new PoiHeaderView(getActivity(), data);
        view.setListener(this);
        // With false as the last argument the header cannot be selected. Because view is now
        // non-null, the following searchCityPOIList call goes straight to doSearch.
        lv_poi.addHeaderView(view, null, false);
        searchCityPOIList();//搜索poi
      } else {
        tips(jsonObject.getString("desc"));
        // On a server failure the desc text is shown along with the retry bar.
        loadFail();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  //在指定城市搜索poi
  public void searchCityPOIList() {
    if (type <= 1) {//需要显示家和公司地址的头部
      //PoiHeaderView未初始化时，先查询家和公司的地址
      if (view == null) {
        activity.getDialog().show();
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        SoapComm soapComm = new SoapComm();
        soapComm.soapQuest(soapComm.toInputData("addressQuery", "transformdata", map), new Action1<JSONObject>() {
          @Override public void call(JSONObject jo) {
            checkResult(jo);
          }
        }, 1);
      } else {
        doSearch();
      }
    } else {//不显示头部，直接搜索
      doSearch();
    }
  }

  //poi搜索
  private void doSearch() {
    PoiCitySearchOption citySearchOption = new PoiCitySearchOption();
    String city = activity.getEtCity();//获取地区
    citySearchOption.city(city);

    String keyword = activity.getEtSearch().trim();//获取关键字
    // After trimming, a blank keyword is replaced by a default so the search always has a keyword.
    if (TextUtils.isEmpty(keyword)) {
      keyword = "站";//默认关键字
    }
    citySearchOption.keyword(keyword);
    // Only the first page of results is requested.
    citySearchOption.pageNum(0);
    mPoiSearch.searchInCity(citySearchOption);//根据地区和关键字搜索
  }

  @Override public void onDestroy() {
    //释放poi资源
    mPoiSearch.destroy();
    mPoiSearch = null;
    //释放地址反解析类资源
    if (mSearch != null) {
      mSearch.destroy();
      mSearch = null;
    }

    super.onDestroy();
  }

  @Override public void onGetPoiResult(PoiResult result) {
    // For a null result or no match the method shows a tip and returns, leaving the current list
    // in place.
    if (result == null
        || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
      tips("未找到结果");
      return;
    }
    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
      // A new list and adapter replace the previous results, and entries with a null info or
      // location are skipped.
      mList = new ArrayList<AddressInfo>();
      for (PoiInfo info : result.getAllPoi()) {
        AddressInfo addr = new AddressInfo();
        if (info == null || info.location == null) continue;
        addr.setAddress(info.name);
        addr.setDetails(info.address);
        addr.setLatitude(info.location.latitude);
        addr.setLongitude(info.location.longitude);
        addr.setCity(info.city);
        mList.add(addr);
      }
      adapter = new PoiAdapter(getContext(), mList, R.layout.item_poi);
      lv_poi.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
    // Builds "在" plus each suggested city followed by a comma, then "找到结果"; for cities A and B
    // this gives "在A,B,找到结果".
    if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

      // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
      String strInfo = "在";
      for (CityInfo cityInfo : result.getSuggestCityList()) {
        strInfo += cityInfo.city;
        strInfo += ",";
      }
      strInfo += "找到结果";
      tips(strInfo);
    }
  }

  @Override public void onGetPoiDetailResult(PoiDetailResult result) {

  }

  @Override public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

  }

  //接上activity中回调的数据
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The request code is the type passed to startActivityToSetAddress; HOME gets label 0 and
    // COMPANY gets label 1 before the address is saved.
    if (requestCode == PoiActivity.Type.HOME && resultCode == Activity.RESULT_OK) {
      AddressInfo home = (AddressInfo) data.getSerializableExtra("addr");
      home.setLabel(0);
      submit(home);
    }
    if (requestCode == PoiActivity.Type.COMPANY && resultCode == Activity.RESULT_OK) {
      AddressInfo company = (AddressInfo) data.getSerializableExtra("addr");
      company.setLabel(1);
      submit(company);
    }

  }

  //设置家或公司的地址
  private void submit(final AddressInfo info) {
    activity.getDialog().show();
    Map<String, Object> map = new HashMap<>();
    map.put("token", token);//校验的token
    // Label 0 is home and 1 is company. A null province, city or county is sent as an empty
    // string, while details is sent as it is.
    map.put("label", info.getLabel());//标志：0:家；1：公司
    map.put("long", info.getLongitude());//经度
    map.put("lat", info.getLatitude());//纬度
    map.put("province", info.getProvince() == null ? "" : info.getProvince());//省
    map.put("city", info.getCity() == null ? "" : info.getCity());//城市
    map.put("county", info.getCounty() == null ? "" : info.getCounty());//县
    map.put("details", info.getDetails());//详情地址
    SoapComm soapComm = new SoapComm();
    soapComm.soapQuest(soapComm.toInputData("editAddress", "setdata", map), new Action1<JSONObject>() {
      @Override public void call(JSONObject jo) {
        checkSubmitResult(jo, info);
      }
    });
  }

  //修改地址检查结果
  private void checkSubmitResult(JSONObject jsonObject, AddressInfo info) {
    activity.getDialog().dismiss();
    try {
      int res = jsonObject.getInt("code");
      if (res == 0) {
        tips("修改成功");
        // The header changes only after the server reports code 0.
        refreshUI(info);
      } else {
        tips(jsonObject.getString("desc"));
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  //修改完刷新ui
  private void refreshUI(AddressInfo info) {
    // Labels other than 0 and 1 leave the header unchanged.
    int label = info.getLabel();
    if (label == 0) {
      view.setHome(info);
    }
    if (label == 1) {
      view.setCompany(info);
    }
  }

  //展示设置地址页面
  @Override public void startActivityToSetAddress(int type) {
    Intent i = new Intent(getActivity(), PoiActivity.class);
    i.putExtra("request_type", type);
    // The type doubles as the request code so onActivityResult can tell which address came back.
    startActivityForResult(i, type);
  }

  @Override public void hasAddress(AddressInfo info) {
    // An address stored in the header is returned directly, with no reverse geocoding.
    activity.setAddress(info);//设置返回值
  }

  @Override public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

  }

  @Override public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

    // details joins district, street and street number, followed by the name of the first nearby
    // POI in parentheses marked "附近".
    if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
      List<PoiInfo> list = result.getPoiList();
      if (list != null && list.size() > 0) {

        //地址详情
        String details = result.getAddressDetail().district
            + result.getAddressDetail().street
            + result.getAddressDetail().streetNumber + "(" + list.get(0).name + "附近)";
        AddressInfo info = new AddressInfo();
        info.setProvince(result.getAddressDetail().province);
        info.setCity(result.getAddressDetail().city);
        info.setCounty(result.getAddressDetail().district);
        info.setDetails(details);
        info.setLatitude(result.getLocation().latitude);
        info.setLongitude(result.getLocation().longitude);
        activity.setAddress(info);//返回数据
      }
    } else {
      // The tip appears only for a null or failed result; a successful result with no POIs returns
      // nothing and shows nothing.
      tips("抱歉，未能找到结果");
    }
  }

  //根据LatLng获取地址详情
  private void getDetailFromLatLng(LatLng latLng) {
    // The geocoder is created on first use and reused for later taps.
    if (mSearch == null) {
      mSearch = GeoCoder.newInstance();
      mSearch.setOnGetGeoCodeResultListener(this);
    }
    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
  }
}
