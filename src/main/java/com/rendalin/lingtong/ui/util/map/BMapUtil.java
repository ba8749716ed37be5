package com.rendalin.lingtong.ui.util.map;

import android.location.Location;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.rendalin.lingtong.ui.util.CommonUtils;
import com.rendalin.lingtong.ui.util.RailMapUtil;

import java.util.List;

/**
 * 百度地图工具：GPS坐标转百度坐标、多点适配视野、离线包大小文字
 */
public class BMapUtil {

    /**
     * Null in gives null out.
     */
    public static LatLng GPSToBaiduMapGPS(Location location) {
        return location == null ? null : GPSToBaiduMapGPS(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    public static LatLng GPSToBaiduMapGPS(LatLng latLng) {
        return RailMapUtil.getInstance().gpsLatLngTransForm(latLng);
    }

    /**
     * Centres the map on the points' bounding box at a zoom that shows them all.
     */
    public static void fitPoints(List<LatLng> points, BaiduMap baiduMap) {
        RailMapUtil.getInstance().setZoom(baiduMap, points);
    }

    /**
     * Offline-map package sizes are in bytes.
     */
    public static String formatDataSize(long size) {
        return CommonUtils.convertFileSize(size);
    }
}
