package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for Baidu's search SDK reverse-geocode answer (the SDK is not served).
 */
public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province, city, district, street, streetNumber;
    }

    final List<PoiInfo> poiList = new ArrayList<>();
    final AddressComponent address = new AddressComponent();
    LatLng location;

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public AddressComponent getAddressDetail() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }
}
