package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * A plain stand-in for Baidu's geocoder (its cloud is not here): a reverse geocode answers with the
 * address of the nearest place in {@link Places} and the places near the point, nearest first;
 * with none within reach, RESULT_NOT_FOUND.
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        List<Places.Place> near = option.location == null ? null : Places.near(option.location);
        if (near == null || near.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            Places.Place p = near.get(0);
            result.address.province = p.province;
            result.address.city = p.city;
            result.address.district = p.district;
            result.address.street = p.street;
            result.address.streetNumber = p.number;
            for (Places.Place q : near) result.poiList.add(q.poi());
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
