// Stands in for Baidu search SDK's PoiSearch: finds the keyword in the names and addresses of baidu-places.csv, answering on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(final PoiCitySearchOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = new PoiResult();
                result.allPoi = new ArrayList<PoiInfo>();
                for (PlaceData.Place place : PlaceData.places()) {
                    if (result.allPoi.size() < option.pageCapacity && PlaceData.sameCity(place.city, option.city)
                            && (place.name + place.address()).contains(option.keyword)) {
                        PoiInfo info = new PoiInfo();
                        info.name = place.name;
                        info.location = place.location;
                        result.allPoi.add(info);
                    }
                }
                if (result.allPoi.isEmpty()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /** Answers not yet delivered are dropped. */
    public void destroy() {
        listener = null;
    }
}
