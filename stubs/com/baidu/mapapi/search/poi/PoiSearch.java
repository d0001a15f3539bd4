package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for Baidu's POI search (its cloud is not here): a city search answers with the
 * places of {@link Places} in that city whose name contains the keyword, ten to a page; when only
 * other cities have such places, AMBIGUOUS_KEYWORD with those cities; else RESULT_NOT_FOUND.
 */
public class PoiSearch {
    static final int PAGE = 10;
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        List<Places.Place> found = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (Places.Place p : Places.ALL) {
            if (keyword.isEmpty() || !p.name.contains(keyword)) continue;
            if (Places.inCity(p, option.city)) found.add(p);
            else if (!others.contains(p.city)) others.add(p.city);
        }
        int from = option.pageNum * PAGE;
        if (!found.isEmpty() && from < found.size()) {
            for (Places.Place p : found.subList(from, Math.min(found.size(), from + PAGE))) result.allPoi.add(p.poi());
        } else if (found.isEmpty() && !others.isEmpty()) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            for (String c : others) {
                CityInfo info = new CityInfo();
                info.city = c;
                result.suggestCityList.add(info);
            }
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
