/*
 * Wraps the AMap location client in a singleton that starts continuous high-accuracy positioning
 * every 2000 ms as soon as the instance exists. Each successful fix updates the cached latitude,
 * longitude, city code, city name and last location, then passes the location on to registered
 * TINaviCallback receivers. When the city code changes, it reloads operator data through initHttp
 * and posts a MapChange to TDataRecvManager so views can refresh. selfSetCityCode pins the city
 * code so that later fixes no longer overwrite it.
 */
package com.calsavan.calltaxi.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.calsavan.baselibs.tools.TTools;
import com.calsavan.baselibs.widgets.ToastUtils;
import com.calsavan.calltaxi.logic.TDataRecvManager;
import com.calsavan.calltaxi.logic.THandlerHttp;
import com.calsavan.calltaxi.model.http.server.THGetHttpInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class TMapUtil {
    //高德地图SDK静态类变量
    public static final int RES_SUCCESS = 1000;//服务成功码
    
    public static float DEF_FD = 15;//默认缩放级别
    
    /**
     * Created eagerly when the class loads, so positioning starts the first time TMapUtil is
     * touched; TGlobalData.context must already be set by then.
     */
    private static TMapUtil ins = new TMapUtil();
    
    //当前坐标纬度和精度
    private double lat = 0;
    
    private double lon = 0;
    
    //当前所在城市的城市代码
    private String cityCode = "";
    
    //当前所在城市的城市名称
    private String cityName = "";
    
    private AMapLocation location = null;
    
    /**
     * Set only by selfSetCityCode and never cleared in this class; once true, fixes no longer
     * change cityCode or trigger the city-change refresh.
     */
    private boolean updBySelf =false;
    
    //高德地图定位
    public AMapLocationClient mLocationClient = null;
    //安卓定位模式类
    private AMapLocationClientOption mLocationOption = null;
    
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        
        @Override
        public void onLocationChanged(AMapLocation location) {
            if(location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
                lat = location.getLatitude();
                lon = location.getLongitude();
                if(!updBySelf && !TTools.isNull(location.getCityCode())){
                    // cityCode starts as "", so the first fix with a non-empty code always counts
                    // as a change and triggers initHttp and a MapChange.
                    if(!cityCode.equals(location.getCityCode())){
                        cityCode = location.getCityCode();
                        
                        //更新完成当前城市获取运营商数据
                        initHttp();
                        
                        //当前所在区域发生改变时，通知刷新UI界面
                        MapChange mapChange = new MapChange();
                        mapChange.setIsChanged(1);
                        TDataRecvManager.getInstance().noticeView(mapChange);
                    }
                }
                
                // Unlike the block above, this also copies a null or empty city code from the fix.
                if (!updBySelf) {
                    cityCode = location.getCityCode();
                }
                cityName = location.getCity();
                TMapUtil.this.location = location;
                TTools.javaDeb("gps_service", lat+","+lon+"city code : "+cityCode);
                notifiReciver(TINaviCallback.NAVI_CB_CURR_POS,location);
            } else {
                // Runs on every failed fix, so with the 2000 ms interval the toast can repeat
                // every two seconds while positioning keeps failing.
                String s = "定位出现异常，请检查您的网络和GPS是否打开:";
                ToastUtils.getInstance().showToast(s);
                if(location != null){
                    s += location.getErrorCode()+","+location.getErrorInfo();
                }
                TTools.javaErr(s);
            }
            
        }
    };
    
    public String getCityName() {
        return cityName;
    }
    
    
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    
    
    public AMapLocation getLocation() {
        return this.location;
    }

    public double getLat() {
        return lat;
    }
    
    public void setLat(double lat) {
        this.lat = lat;
    }
    
    public double getLon() {
        return lon;
    }
    
    
    public void setLon(double lon) {
        this.lon = lon;
    }
    
    
    public String getCityCode() {
        return cityCode;
    }
    
    
    /**
     * Unlike setCityCode, this also sets updBySelf, so later location fixes leave the chosen code
     * in place.
     */
    public void selfSetCityCode(String cityCode){
        this.cityCode = cityCode;
        updBySelf = true;
    }
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
    
    public static synchronized TMapUtil getInstance(){
        if(ins == null){
            ins = new TMapUtil();
        }
        return ins;
    }
    
    private TMapUtil(){
        //初始化定位
        mLocationClient = new AMapLocationClient(TGlobalData.context);
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // 设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        // 设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        // 设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mLocationClient.setLocationListener(aMapLocationListener);
        //启动定位
        mLocationClient.startLocation();
    }
    
    //监听列表状态
    private ArrayList<TINaviCallback> cbs = new ArrayList<TINaviCallback>();
    
    public interface TINaviCallback {
        public final static int NAVI_CB_CURR_POS = 0;//实时位置获取
        
        public void onTUpdate(int type, Object obj);

        public void onTResume();
        public void onTDestory();
        public void onTPause();
    }
    
    public void init(){
        cbs.clear();
    }

    public ArrayList<TINaviCallback> getCbs() {
        return cbs;
    }
    
    /**
     * Ignores null and duplicate receivers, so registering the same callback twice still delivers
     * each update once.
     */
    public void addReciver(TINaviCallback naviCb){
        try{
            if(naviCb != null && !cbs.contains(naviCb)){
                cbs.add(naviCb);
            }
        } catch(Exception e){
            TTools.javaErr(e);
        }
    }
    public void removeReciver(TINaviCallback naviCb){
        try{
            if(naviCb != null && cbs.contains(naviCb)){
                cbs.remove(naviCb);
            }
        } catch(Exception e){
            TTools.javaErr(e);
        }
    }
    /**
     * Dispatch stops at the first null entry, and an exception from any receiver ends the loop and
     * is logged, so receivers after it miss that update.
     */
    private void notifiReciver(int type,Object obj) {
        try {
            if(cbs != null){
                for(TINaviCallback cb : cbs){
                    if (cb != null) {
                        cb.onTUpdate(type,obj);
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            TTools.javaErr(e);
        }
    }
    
    /**
     * Only when TGlobalData.isDC is true does this pass a fixed JSON response string to
     * THandlerHttp.handleJsonRes for parsing as THGetHttpInfo; no network request is made here.
     */
    public void initHttp(){
        if(true == TGlobalData.isDC){
            String res = "{\"msg\":\"t0011\",\"result\":\"" +
            		"eyJhbGlwYXkiOjEsImFyZWFDb2RlIjoiMDg5OCIsImNhbGxUYXhpRmVlIjoiNS4wIiwiY2FySGVhZCI6IueQvEIiLCJkZWxpdmVyeVVybCI6IiIsImRpc0NvdW50IjowLCJmZWVkYmFja1VybCI6IiIsImZsYWciOjEsImlvc1VwZGF0ZU1zZyI6IiIsImlvc1VybCI6IiIsImlvc1ZlciI6IiIsIm11bGl0VGF4aVR5cGUiOjAsIm5ldENhciI6MSwibmV0Q2FyVXJsIjoiIiwib3JkZXJGbGFnIjowLCJwYXlGbGFnIjoxLCJwb3N0YWdlVXJsIjoiIiwic2VydmljZXRlbCI6IjA4OTg5Njc4OSIsInNoYXJlQ29udGVudCI6IuS4ieS6muaZuuaFp+WfjuW4giIsInNoYXJlVGF4aUZsYWciOjEsInNoYXJlVGl0bGUiOiLkuInkuprmmbrmhafln47luIIiLCJzaGFyZVVybCI6IiIsInNpZ24iOiIzRTREMjlDNzlBNDY0QTc3MDZCREJEMzQzRDE1QzNGOSIsInNpdGUiOiJodHRwczovL3N5em5qdC5jbjo0MTAwMS9PcmRlclNydi9wYXNzZW5nZXJBcHAiLCJ0YXhzdXAiOjAsInZhbGV0RHJpdmVyIjoxLCJ3eHBheSI6MSwieXFtIjowfQ==" +
            		"\",\"success\":true}";
            try {
                THandlerHttp.getInstance().handleJsonRes(res, THGetHttpInfo.class);
            } catch (Exception e) {
                TTools.javaErr(e);
            }
        }
        
    }
    /**
     * 地图显示变化
     */
    public class MapChange implements Serializable{
        private static final long serialVersionUID = 4222667071446799622L;
        
        /**
         * Set to 1 by the location listener when it detects a new city code; obj is never filled
         * in this class.
         */
        private int isChanged = 0;
        private Object obj = null;
        
        public int getIsChanged() {
            return isChanged;
        }
        public void setIsChanged(int isChanged) {
            this.isChanged = isChanged;
        }
        public Object getObj() {
            return obj;
        }
        public void setObj(Object obj) {
            this.obj = obj;
        }
        @Override
        public String toString() {
            return "MapUtils [isChanged=" + isChanged + ", obj=" + obj + "]";
        }
    }
}
