package com.baidu.mapapi.search.poi;

/**
 * A plain stand-in for Baidu's search SDK POI callback (the SDK is not served).
 */
public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
