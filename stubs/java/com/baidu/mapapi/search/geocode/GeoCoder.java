// Stands in for Baidu search SDK's GeoCoder: reverse geocodes to the nearest place of baidu-places.csv, answering on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                PlaceData.Place nearest = null;
                for (PlaceData.Place place : PlaceData.places()) {
                    if (option.location != null && (nearest == null
                            || DistanceUtil.getDistance(option.location, place.location)
                            < DistanceUtil.getDistance(option.location, nearest.location))) {
                        nearest = place;
                    }
                }
                if (nearest == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    result.address = nearest.address();
                    result.location = option.location;
                    result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
                    result.addressDetail.province = nearest.province;
                    result.addressDetail.city = nearest.city;
                    result.addressDetail.district = nearest.district;
                    result.addressDetail.street = nearest.street;
                    result.addressDetail.streetNumber = nearest.streetNumber;
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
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
