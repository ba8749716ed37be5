package com.rendalin.lingtong.ui.util.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 根据百度坐标反查地址，结果交给监听器；查不到时传 null
 */
public class SearchGeoCodeKey implements OnGetGeoCoderResultListener {

    public interface SearchGeoCodeListener {
        void onProcess(String address);
    }

    private SearchGeoCodeListener listener;
    private GeoCoder mSearch;

    public SearchGeoCodeKey(SearchGeoCodeListener listener) {
        this.listener = listener;
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    public void searchGeoCodeKey(double lat, double lng) {
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lng)));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (listener != null) {
            listener.onProcess(result == null || result.error != SearchResult.ERRORNO.NO_ERROR ? null : result.getAddress());
        }
    }
}
