package com.baidu.mapapi.search.geocode;

/**
 * A plain stand-in for Baidu's search SDK geocoder callback (the SDK is not served).
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
