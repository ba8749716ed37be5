/*
 * Draws polygon areas, device markers, circles and travel paths on a Baidu map, moves the camera
 * to fit them, and converts coordinates between GPS (WGS-84), GCJ-02 and Baidu coordinates. Server
 * coordinates arrive as strings of integer micro-degrees. They are parsed and divided by
 * 1,000,000, optionally passed through the SDK's GPS-to-Baidu converter, and collected into LatLng
 * lists. Those lists are then drawn and handed to setZoom, which derives a bounding box and zoom
 * and ends in setUserMapCenter. The map, marker lists and overlays are passed in and owned by the
 * caller, who takes them off again with removeOverlay. The static methods at the end are plain
 * arithmetic converters that do not touch the map SDK.
 */
package com.rendalin.lingtong.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.torneto.service.service.data.GetRailData;
import com.torneto.service.service.data.GetRailHistoryLocationsData;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.view.MapPopMarkerContentView4Rail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Title:单例
 * Description:百度地图工具类
 *
 */
public class RailMapUtil {

    /**
     * Filled by getInstance. The class keeps no other per-instance state, so the single object
     * only groups the drawing methods.
     */
    private static RailMapUtil railMapUtil;
    /**
     * Value of π used by the offset functions and by transform. It is public and non-final, so an
     * assignment anywhere changes every conversion.
     */
    public static double pi = 3.141592653589793;
    /**
     * Scale applied to coordinates inside the small sine and cosine perturbations of gcj02_To_Bd09
     * and bd09_To_Gcj02.
     */
    public static double x_pi = 52.35987755982988;

    // 提供返回单例对象的静态方法
    public static RailMapUtil getInstance() {
        // Created on first call; each later call returns the same object.
        if (railMapUtil == null) {
            railMapUtil = new RailMapUtil();
        }
        return railMapUtil;
    }

    /**
     * 设置地图中心点
     *
     * @param mBaiduMap
     * @param lat
     * @param lon
     * @param zoom
     */
    public void setUserMapCenterWithBitmap(BaiduMap mBaiduMap, double lat, double lon, float zoom) {
        // A pin marker is added at the new center on every call. The returned overlay is not kept,
        // so repeated calls leave several pins that stay until they are removed from the map by
        // other means.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        LatLng cenpt = new LatLng(lat, lon);
        //定义Marker覆盖物选项
        OverlayOptions options = new MarkerOptions()
                .position(cenpt)
                .icon(bitmap)
                .zIndex(9)
                .draggable(false);
        //在地图上添加Marker覆盖物
        mBaiduMap.addOverlay(options);
        //设定中心点坐标
        //定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder()
                .target(cenpt)
                .zoom(zoom)
                .build();
        //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        //改变地图状态
        if (mBaiduMap != null) {
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    /**
     * 设置地图中心点
     *
     * @param mBaiduMap
     * @param lat
     * @param lon
     * @param zoom
     */
    public void setUserMapCenter(BaiduMap mBaiduMap, double lat, double lon, float zoom) {
        // Does nothing when the map is null. Otherwise the camera is set directly, without
        // animation, to the point at the given zoom.
        if (mBaiduMap != null) {
            LatLng cenpt = new LatLng(lat, lon);
            //设定中心点坐标
            //定义地图状态
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(cenpt)
                    .zoom(zoom)
                    .build();
            //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            //改变地图状态
            if (mBaiduMap != null) {
                mBaiduMap.setMapStatus(mMapStatusUpdate);
            }
        }
    }

    /**
     * 移除图层
     *
     * @param overlay
     * @param markerList
     */
    public void removeOverlay(Overlay overlay, List<Marker> markerList) {
        // Either argument may be null and is then skipped. The list is cleared after its markers
        // are removed, so the caller can refill the same list. The caller's own reference to the
        // overlay is left as is.
        if (overlay != null) {
            overlay.remove();
        }
        if (markerList != null) {
            for (Marker marker : markerList) {
                marker.remove();
            }
            markerList.clear();
        }
    }

    /**
     * Converts a GPS point to Baidu map coordinates with the SDK converter. Null input returns
     * null rather than throwing.
     */
    public LatLng gpsLatLngTransForm(LatLng sourceLatLng) {
        if (null == sourceLatLng) {
            return null;
        }
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * 百度坐标转换为GPS坐标
     * @param sourceLatLng
     * @return
     */
    public static LatLng convertBaiduToGPS(LatLng sourceLatLng) {
        // Runs the forward GPS-to-Baidu conversion on the Baidu point itself and reflects it:
        // result = 2·source − forward(source). Because the shift varies slowly over short
        // distances, this approximates the inverse. Example: if forward adds 0.006 to latitude
        // 39.915, the result is 39.909. The input is not null-checked.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        LatLng desLatLng = converter.convert();
        // 保留6位精度
        double latitude = 2 * sourceLatLng.latitude - desLatLng.latitude;
        double longitude = 2 * sourceLatLng.longitude - desLatLng.longitude;
        // Each value is rounded half up to six decimals, which is about 0.1 m of latitude.
        BigDecimal bdLatitude = new BigDecimal(latitude).setScale(6, BigDecimal.ROUND_HALF_UP);
        BigDecimal bdLongitude = new BigDecimal(longitude).setScale(6, BigDecimal.ROUND_HALF_UP);

        return new LatLng(bdLatitude.doubleValue(), bdLongitude.doubleValue());
    }

    /**
     * @param latLonList
     * @param trans      true 表示进行了转换
     */
    public void getLatLngList(BaiduMap mBaiduMap, List<GetRailData.Location> markerListTemp, List<LatLng> latLonList, boolean trans) {
        // Nothing is drawn or moved if any argument is null. Points are appended to latLonList,
        // which is not cleared, so entries already in it also take part in the camera fit at the
        // end.
        if (null != mBaiduMap && null != markerListTemp && null != latLonList) {
            for (GetRailData.Location location : markerListTemp) {
                // Entries lacking either coordinate string are skipped silently.
                if (null == location || null == location.getLat() || location.getLat().isEmpty() || null == location.getLon() || location.getLon().isEmpty()) {
                    continue;
                }
                // Values are integer micro-degrees: 24000000 becomes 24.0. The string parsing is
                // done by getDoubleFromString.
                double lat_ = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(location.getLat()) / 1000000;
                double lon_ = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(location.getLon()) / 1000000;
                // When trans is true, the point is converted from GPS to Baidu coordinates before
                // it is added; otherwise the value is added as given.
                if (trans) {
                    latLonList.add(gpsLatLngTransForm(new LatLng(lat_, lon_)));
                } else {
                    latLonList.add(new LatLng(lat_, lon_));
                }
            }
            // The camera is fitted once, after all points are added.
            setZoom(mBaiduMap, latLonList);
        }
    }

    /**
     * @param latLonList
     * @param trans      true 表示进行了转换
     */
    public void getlatLangList(BaiduMap mBaiduMap, String latlonTemp, List<LatLng> latLonList, boolean trans) {
        // Parses one "lat,lon" string in micro-degrees, appends the point and refits the camera on
        // the whole list. Calling it once per point widens the view to cover all points so far. If
        // the map is null, setZoom does nothing.
        if (null != latlonTemp && null != latLonList) {
            // A string without a comma makes loc[1] throw ArrayIndexOutOfBoundsException, and a
            // non-numeric part makes Double.valueOf throw NumberFormatException. Unlike
            // getLatLngList, no bad input is skipped.
            String[] loc = latlonTemp.split(",");
            String lat = loc[0];
            String lon = loc[1];
            double locLat = Double.valueOf(lat) / 1000000;
            double locLon = Double.valueOf(lon) / 1000000;
            if (trans) {
                latLonList.add(gpsLatLngTransForm(new LatLng(locLat, locLon)));
            } else {
                latLonList.add(new LatLng(locLat, locLon));
            }
            Logger.verbose(latLonList.toString());
            setZoom(mBaiduMap, latLonList);
        } else {
            Logger.verbose("null == latlonTemp || null == latLonList");
        }
    }

    /**
     * @param center 经纬度 24000000,203000000
     * @return
     */
    public LatLng stringToLatlng(String center) {
        // Null or empty input returns null. With the example from the tag, "24000000,203000000"
        // gives latitude 24.0 and longitude 203.0. No coordinate conversion is applied, and the
        // same parse exceptions as getlatLangList can occur.
        if (TextUtils.isEmpty(center)) {
            return null;
        }
        String[] loc = center.split(",");
        String lat = loc[0];
        String lon = loc[1];
        double locLat = Double.valueOf(lat) / 1000000;
        double locLon = Double.valueOf(lon) / 1000000;
        return new LatLng(locLat, locLon);
    }

    /**
     * @param context
     * @param type    设备类型
     * @return
     */
    public BitmapDescriptor getBitmap(Context context, String type) {
        // Picks a device type's small marker icon by exact, case-sensitive comparison with
        // localized string resources, so the type text must match the app's current language.
        // Checks run in order and the first match wins. Null, blank and unrecognized types all
        // fall back to the wajueji icon.
        if (null != type && !type.trim().isEmpty()) {
            if (type.equals(context.getResources().getString(R.string.yaluji))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_yaluji_small);
            }

            if (type.equals(context.getResources().getString(R.string.wajueji))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_wajueji_small);
            }

            if (type.equals(context.getResources().getString(R.string.tuituji))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_tuituji_small);
            }

            if (type.equals(context.getResources().getString(R.string.jiaobanyunshuche))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_jiaobanyunshuche_small);
            }

            if (type.equals(context.getResources().getString(R.string.xuanwazuan))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_xuanwazuan_small);
            }

            if (type.equals(context.getResources().getString(R.string.bengche))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_bengche_small);
            }

            if (type.equals(context.getResources().getString(R.string.zhuangzaiji))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_zhuangzaiji_small);
            }

            if (type.equals(context.getResources().getString(R.string.qizhongji))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_qizhongji_small);
            }

            if (type.equals(context.getResources().getString(R.string.liqingtanpuji))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_liqingtanpuji_small);
            }

            if (type.equals(context.getResources().getString(R.string.feigongluzixieche))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_feigongluzixieche_small);
            }

            if (type.equals(context.getResources().getString(R.string.chuanbo))) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_vessel_small);
            }

            return BitmapDescriptorFactory.fromResource(R.drawable.icon_wajueji_small);
        } else {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_wajueji_small);
        }
    }

    /**
     * 适配多个点，计算zoom和中心点
     *
     * @param latLonList
     */
    public void setZoom(BaiduMap mBaiduMap, List<LatLng> latLonList) {
        // Fits the camera to the points. It computes the bounding box, centers on the box's
        // midpoint and picks a zoom from its diagonal. Does nothing when the map or the list is
        // null.
        if (null != mBaiduMap && null != latLonList) {
            double maxLng;
            double minLng;
            double maxLat;
            double minLat;
            // An empty list, or one whose first entry is null, shows a fixed wide view at zoom 5
            // instead.
            if (null != latLonList && latLonList.size() > 0 && null != latLonList.get(0)) {
                maxLng = latLonList.get(0).longitude;
                minLng = latLonList.get(0).longitude;
                maxLat = latLonList.get(0).latitude;
                minLat = latLonList.get(0).latitude;
                for (LatLng latLng : latLonList) {
                    // Null entries are skipped. A latitude or longitude of exactly 0 never lowers
                    // the minimum, so for positive coordinates a zero value does not stretch the
                    // box down to 0. The maxima are not filtered this way.
                    if (null != latLng) {
                        if (latLng.latitude > maxLat) {
                            maxLat = latLng.latitude;
                        }
                        if (latLng.longitude > maxLng) {
                            maxLng = latLng.longitude;
                        }
                        if (latLng.latitude < minLat && (0 != latLng.latitude)) {
                            minLat = latLng.latitude;
                        }
                        if (latLng.longitude < minLng && (0 != latLng.longitude)) {
                            minLng = latLng.longitude;
                        }
                    }
                }
                // Example: longitudes 116.30 and 116.40 give a center longitude of 116.35.
                double cenLng = (maxLng + minLng) / 2;
                double cenLat = (maxLat + minLat) / 2;
                int zoom;
                // A single point gives zoom 14, since its box has no size. The count includes null
                // entries, so [p, null] goes through getZoom with a zero-size box, which yields
                // 19.
                if (1 == latLonList.size()) {
                    zoom = 14;
                } else {
                    zoom = getZoom(maxLng, minLng, maxLat, minLat);
                }
                Logger.verbose("zoom" + zoom);
                setUserMapCenter(mBaiduMap, cenLat, cenLng, zoom);
            } else {
                setUserMapCenter(mBaiduMap, 35.563611, 103.388611, 5f);
            }
        }
    }

    /**
     * 适配多个点，计算zoom和中心点，zoom不超过max
     */
    public void setZoom(BaiduMap mBaiduMap, List<LatLng> latLonList, int max) {
        // Works like the two-argument setZoom, except that a single point uses zoom 13 and any
        // result above max is lowered to max. drawPath passes 19.
        if (null != mBaiduMap && null != latLonList) {
            double maxLng;
            double minLng;
            double maxLat;
            double minLat;
            if (null != latLonList && latLonList.size() > 0 && null != latLonList.get(0)) {
                maxLng = latLonList.get(0).longitude;
                minLng = latLonList.get(0).longitude;
                maxLat = latLonList.get(0).latitude;
                minLat = latLonList.get(0).latitude;
                for (LatLng latLng : latLonList) {
                    if (null != latLng) {
                        if (latLng.latitude > maxLat) {
                            maxLat = latLng.latitude;
                        }
                        if (latLng.longitude > maxLng) {
                            maxLng = latLng.longitude;
                        }
                        if (latLng.latitude < minLat && (0 != latLng.latitude)) {
                            minLat = latLng.latitude;
                        }
                        if (latLng.longitude < minLng && (0 != latLng.longitude)) {
                            minLng = latLng.longitude;
                        }
                    }
                }
                double cenLng = (maxLng + minLng) / 2;
                double cenLat = (maxLat + minLat) / 2;
                int zoom;
                if (1 == latLonList.size()) {
                    zoom = 13;
                } else {
                    zoom = getZoom(maxLng, minLng, maxLat, minLat);
                }
                Logger.verbose(" " + zoom);
                // Only an upper bound is applied. Example: two identical points give 19 from
                // getZoom, and with max 17 the view uses 17.
                if (zoom > max) {
                    zoom = max;
                }
                setUserMapCenter(mBaiduMap, cenLat, cenLng, zoom);
            } else {
                setUserMapCenter(mBaiduMap, 35.563611, 103.388611, 5f);
            }
        }
    }

    /**
     * 根据两个地理坐标计算返回合适级别的缩放级别
     *
     * @param maxLng
     * @param minLng
     * @param maxLat
     * @param minLat
     * @return
     */
    public int getZoom(double maxLng, double minLng, double maxLat, double minLat) {
        // Thresholds in meters, compared with the diagonal distance. The index of the first
        // threshold strictly greater than the distance picks the zoom, so a distance of exactly
        // 500 moves on to the next entry.
        int zoom[] = {10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000, 10000000};
        LatLng pointA = new LatLng(maxLat, maxLng);
        LatLng pointB = new LatLng(minLat, minLng);
        // Distance in meters between opposite corners of the bounding box.
        double distance = DistanceUtil.getDistance(pointA, pointB);
        int i;
        for (i = 0; i < zoom.length; i++) {
            if (zoom[i] - distance > 0) {
                Logger.verbose(" i " + i);
                // Indexes 0 to 4 give 19 − i, 5 to 8 give 21 − i, and 9 and up give 22 − i.
                // Examples: 15 m → i 1 → 18; 300 m → i 5 → 16; 30,000 m → i 12 → 10.
                if (i > 4 && i <= 8) {
                    return (19 - i) + 2;
                }
                if (i > 8) {
                    return (19 - i) + 3;
                }
                return 19 - i;
            }
        }
        // Reached only for distances of 10,000,000 m or more, or NaN.
        return 13;
    }

    /**
     * 根据中心点和半径设置地图中心和缩放级别
     *
     * @param center
     * @param radius
     */
    public void setZoom(BaiduMap mBaiduMap, LatLng center, double radius) {
        // Centers on the point with a zoom derived from the radius. A latitude of exactly 0 is
        // treated as no position and shows the fixed wide view at zoom 5. A null map or null
        // center does nothing.
        if (null != mBaiduMap && null != center) {
            if (0 != center.latitude) {
                int zoom = getZoom(radius);
                setUserMapCenter(mBaiduMap, center.latitude, center.longitude, zoom);
            } else {
                setUserMapCenter(mBaiduMap, 35.563611, 103.388611, 5f);
            }
        }
    }

    /**
     * 根据距离计算缩放级别
     *
     * @param distance
     */
    private int getZoom(double distance) {
        // Takes the radius in meters; the first threshold above it, at index i, gives zoom 20 − i.
        // Examples: 800 m → 1000 at i 4 → 16; 30 m → i 0 → 20. Radii of 10,000,000 m or more give
        // 13.
        int zoom[] = {50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000, 10000000};
        for (int i = 0; i < zoom.length; i++) {
            if (zoom[i] - distance > 0) {
                Logger.verbose("" + i);
                return (18 - i) + 2;
            }
        }
        return 13;
    }


    /**
     * 比例尺级别  图片
     * 展示经纬度
     *
     * @param latLngList
     * @param bitmap
     * @param drag
     */
    public void drawPic4Distribute(List<LatLng> latLngList, BitmapDescriptor bitmap, boolean drag, BaiduMap mBaiduMap, List<Marker> markerList) {
        // Adds one marker per non-null point, all with the same icon, and records each in
        // markerList so removeOverlay can take them off later. It then refits the camera on all
        // points. Nothing happens if any argument is null.
        if (null != latLngList && null != bitmap && null != mBaiduMap && null != markerList) {
            for (LatLng latLng : latLngList) {
                if (null != latLng) {
                    OverlayOptions options = new MarkerOptions()
                            .position(latLng)
                            .icon(bitmap)
                            .zIndex(9)
                            .draggable(drag);
                    Marker marker = (Marker) (mBaiduMap.addOverlay(options));
                    markerList.add(marker);
                }
            }
            setZoom(mBaiduMap, latLngList);
        }
    }

    /**
     * 比例尺级别  图片
     * 展示经纬度
     *
     * @param latLng
     * @param type
     */
    public OverlayOptions drawPic4Distribute(Context context, LatLng latLng, String type) {
        BitmapDescriptorFactory.fromResource(R.drawable.icon_wajueji_small);
        // Returns null for a null point. The caller adds the options to the map itself, so no
        // marker is tracked here.
        MarkerOptions options = null;
        if (null != latLng) {
            BitmapDescriptor bitmap = getBitmap(context, type);
            options = new MarkerOptions()
                    .position(latLng)
                    .icon(bitmap)
                    .zIndex(9)
                    .draggable(false);
        }
        return options;
    }

    /**
     * 比例尺级别  图片
     * 展示经纬度
     *
     * @param latLngList
     * @param drag
     * @param typeList
     */
    public void drawPic4Distribute(Context context, List<LatLng> latLngList, boolean drag, BaiduMap mBaiduMap, List<Marker> markerList, List<String> typeList) {
        // typeList is read by the same index as latLngList, so it must be at least as long or
        // get(i) throws IndexOutOfBoundsException. Markers go into markerList as in the
        // single-icon overload.
        if (null != latLngList && null != mBaiduMap && null != markerList && null != typeList) {
            BitmapDescriptorFactory.fromResource(R.drawable.icon_wajueji_small);
            for (int i = 0; i < latLngList.size(); i++) {
                LatLng latLng = latLngList.get(i);
                BitmapDescriptor bitmap = getBitmap(context, typeList.get(i));
                if (null != latLng) {
                    OverlayOptions options = new MarkerOptions()
                            .position(latLng)
                            .icon(bitmap)
                            .zIndex(9)
                            .draggable(drag);
                    Marker marker = (Marker) (mBaiduMap.addOverlay(options));
                    markerList.add(marker);
                }
            }
            setZoom(mBaiduMap, latLngList);
        }
    }

    /**
     * 比例尺级别  图片
     * 展示经纬度
     *
     * @param
     */
    public Overlay drawPic4RailSetting(List<GetRailData.Location> markerListTemp, BaiduMap mBaiduMap) {
        // Returns null when no polygon is drawn: a null map or list, or fewer than three entries.
        // The three-entry count is taken before getLatLngList drops entries without coordinates.
        Overlay overlay = null;
        if (null == mBaiduMap) {
            return overlay;
        }
        if (null != markerListTemp && markerListTemp.size() >= 3) {
            List<LatLng> latLonList = new ArrayList<>();
            // Converts from GPS to Baidu coordinates and, as a side effect, refits the camera on
            // the polygon's points.
            getLatLngList(mBaiduMap, markerListTemp, latLonList, true);
            // Translucent light-blue fill with a width-5 translucent green border; the colors are
            // ARGB with alpha 0xAA.
            OverlayOptions polygonOption = new PolygonOptions()
                    .points(latLonList)
                    .fillColor(0xAAC0EAF3)
                    .stroke(new Stroke(5, 0xAA00FF00));
            overlay = mBaiduMap.addOverlay(polygonOption);
        }
        return overlay;
    }

    /**
     * 比例尺级别  图片
     * 展示经纬度
     *
     * @param latLng
     * @param outside
     * @param marker
     * @param bitmap
     * @return the marker drawn, to be passed in as marker next time; the given marker when nothing
     * is drawn
     */
    public Marker drawPic4Location(LatLng latLng, boolean outside, Marker marker, BitmapDescriptor bitmap, Context context, BaiduMap mBaiduMap, String content) {
        // If any argument is null, nothing changes and the given marker is returned, so the caller
        // keeps tracking the old one.
        if (null == latLng || null == bitmap || null == context || null == mBaiduMap || null == content) {
            return marker;
        }
        // The previous marker is removed first, so only one location marker is on the map at a
        // time.
        if (null != marker) {
            marker.remove();
        }
        OverlayOptions options = new MarkerOptions()
                .position(latLng)
                .icon(bitmap)
                .zIndex(9)
                .draggable(false);
        Marker markerElse = (Marker) (mBaiduMap.addOverlay(options));
        // Moves the camera to the point at zoom 13 before the window opens.
        setUserMapCenter(mBaiduMap, latLng.latitude, latLng.longitude, 13);
        Logger.verbose(" 围栏中心点坐标lat : " + latLng.latitude + " lon : " + latLng.longitude);
        // The outside flag is passed to the popup view along with the text.
        MapPopMarkerContentView4Rail contentView = new MapPopMarkerContentView4Rail(context, content, outside);
        // The window's vertical offset is the pixel height of the icon_gcoding image, not of the
        // passed icon. The negative value lifts the window above the point, and the decoded bitmap
        // is used only for its height.
        Bitmap bitmapTemp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_gcoding);
        InfoWindow mInfoWindow = new InfoWindow(contentView, latLng, -bitmapTemp.getHeight());
        // 显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
        return markerElse;
    }

    /**
     * Draws the same polygon as drawPic4RailSetting, including the camera refit.
     */
    public Overlay drawPic4Rail(List<GetRailData.Location> markerListTemp, BaiduMap mBaiduMap) {
        Overlay overlay = null;
        if (null == markerListTemp || null == mBaiduMap) {
            return overlay;
        }
        if (null != markerListTemp && markerListTemp.size() >= 3) {
            List<LatLng> latLonList = new ArrayList<>();
            getLatLngList(mBaiduMap, markerListTemp, latLonList, true);
            OverlayOptions polygonOption = new PolygonOptions()
                    .points(latLonList)
                    .fillColor(0xAAC0EAF3)
                    .stroke(new Stroke(5, 0xAA00FF00));
            overlay = mBaiduMap.addOverlay(polygonOption);
        }
        return overlay;
    }

    /**
     * 比例尺级别  图片
     * 展示经纬度
     *
     * @param
     */
    public Overlay drawPic4Edit(List<Marker> markerListTemp, BaiduMap mBaiduMap) {
        // Builds the polygon from the markers' current positions, so after markers move, removing
        // the old overlay and calling this again redraws the shape. Unlike the other polygon
        // methods, it does not move the camera. The three-entry check counts markers before null
        // ones are dropped.
        Overlay overlay = null;
        if (null == markerListTemp || null == mBaiduMap) {
            return overlay;
        }
        if (null != markerListTemp && markerListTemp.size() >= 3) {
            List<LatLng> latLonList = new ArrayList<>();
            for (Marker marker : markerListTemp) {
                if (null != marker && null != marker.getPosition()) {
                    latLonList.add(marker.getPosition());
                }
            }
            OverlayOptions polygonOption = new PolygonOptions()
                    .points(latLonList)
                    .fillColor(0xAAC0EAF3)
                    .stroke(new Stroke(5, 0xAA00FF00));
            overlay = mBaiduMap.addOverlay(polygonOption);
        }
        return overlay;
    }

    /**
     * 比例尺级别   圆
     * 警戒半径
     *
     * @param center
     * @param radius
     */
    public Overlay drawCircle(BaiduMap mBaiduMap, LatLng center, int radius) {
        //构造CircleOptions对象
        CircleOptions mCircleOptions = new CircleOptions().center(center)
                .radius(radius)
                .fillColor(0xAAC0EAF3)
                .stroke(new Stroke(5, 0xAA00FF00));
        //在地图上显示圆
        return mBaiduMap.addOverlay(mCircleOptions);
    }

    /**
     * Turns history records into Baidu-coordinate points. Micro-degree strings are scaled, and
     * records with a null coordinate or a parsed value of exactly 0 are skipped. Every remaining
     * point is converted from GPS. A null or empty input returns null rather than an empty list.
     */
    public List<LatLng> dataToLatlng(List<GetRailHistoryLocationsData> dataList) {
        if (null != dataList && dataList.size() > 0) {
            List<LatLng> list = new ArrayList<>();
            for (GetRailHistoryLocationsData data : dataList) {
                if (null == data || null == data.getLat() || null == data.getLon()) {
                    continue;
                }
                double lat_ = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(data.getLat()) / 1000000;
                double lon_ = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(data.getLon()) / 1000000;
                if (0d == lat_ || 0d == lon_) {
                    continue;
                }
                list.add(gpsLatLngTransForm(new LatLng(lat_, lon_)));
            }
            return list;
        }
        return null;
    }

    /**
     * The returned overlay is always null, because nothing is assigned to it. The visible effect
     * is that getlatLangList appends the parsed point to latLonList and refits the camera.
     */
    public Overlay drawLatlang(BaiduMap mBaiduMap, String latlonTemp, List<LatLng> latLonList, boolean trans) {
        Overlay overlay = null;
        if (null == mBaiduMap || null == latlonTemp || null == latLonList) {
            Logger.verbose("null == mBaiduMap || null == latlonTemp || null == latLonList");
            return overlay;
        }
        getlatLangList(mBaiduMap, latlonTemp, latLonList, trans);
        return overlay;
    }

    /**
     * @param mBaiduMap
     * @param dataList
     * @param markerList
     * @param bitmap_
     * @return
     */
    public Polyline drawPath(BaiduMap mBaiduMap, List<LatLng> dataList, List<Marker> markerList, BitmapDescriptor bitmap_) {
        // Returns the polyline, or null when the list or map is null, or the list has fewer than
        // two points.
        Polyline mPolyline = null;
        if (null != dataList && null != mBaiduMap) {
            // With two or more points, the line is drawn at z-index 3, below the markers at 9, and
            // the camera fits all points with zoom capped at 19.
            if (dataList.size() > 1) {
                //绘制线
                OverlayOptions ooPolyline = new PolylineOptions().width(8)
                        .color(0xAA7EE9CD).points(dataList);
                mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
                mPolyline.setZIndex(3);
                setZoom(mBaiduMap, dataList, 19);
                //绘制点
                for (int i = 0; i < dataList.size(); i++) {
                    LatLng latLng = dataList.get(i);
                    if (null == latLng) {
                        continue;
                    }
                    if (i == 0) {
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_current_location);
                        OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9).draggable(false);
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        markerList.add(marker);
                    } else if (i == dataList.size() - 1) {
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_end_location);
                        OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9).draggable(false);
                        Marker marker = (Marker) mBaiduMap.addOverlay(options);
                        markerList.add(marker);
                    }
                }
            } else if (1 == dataList.size()) {
                // A single point gets only the end icon and centers the view at zoom 19.
                LatLng latLng = dataList.get(0);
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_end_location);
                OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9).draggable(false);
                Marker marker = (Marker) mBaiduMap.addOverlay(options);
                getInstance().setUserMapCenter(mBaiduMap, latLng.latitude, latLng.longitude, 19f);
                markerList.add(marker);
            }
        }
        return mPolyline;
    }

    /**
     * Latitude part of the GCJ-02 offset. Here x is longitude − 105 and y is latitude − 35, as
     * passed by transform. The polynomial plus sine terms give an offset that transform then
     * scales into degrees.
     */
    public static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Longitude counterpart of transformLat, with the same x and y inputs. All of its sine terms
     * depend on x only.
     */
    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Shifts a GPS point to GCJ-02 using the same arithmetic as gps84_To_Gcj02. Points outside the
     * outOfChina box come back unchanged. The result order is {latitude, longitude}.
     */
    public static double[] transform(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Converts the offsets to degrees. Latitude is divided by the meridian radius of curvature
        // a(1−e²)/(1−e²sin²φ)^1.5, and longitude by the parallel's radius a·cosφ/√(1−e²sin²φ),
        // each scaled by 180/π.
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = lat + dLat;
        double mgLon = lon + dLon;
        return new double[]{mgLat, mgLon};
    }

    /**
     * Squared eccentricity and semi-major axis in meters of the ellipsoid used by transform and
     * gps84_To_Gcj02 to turn offsets into degrees.
     */
    public static double eccentricitySquared = 0.006693421622965943;
    public static double semiMajorAxis = 6378245.0;

    /**
     * 判断是否在国内，不在国内则不做偏移
     *
     * @param lat
     * @param lon
     * @return
     */
    public static boolean outOfChina(double lat, double lon) {
        // A rectangle of longitude 72.004–137.8347 and latitude 0.8293–55.8271, not a border test.
        // Any point inside it is shifted, and callers return any point outside it unchanged. A
        // point exactly on an edge counts as inside.
        if (lon < 72.004 || lon > 137.8347)
            return true;
        if (lat < 0.8293 || lat > 55.8271)
            return true;
        return false;
    }

    /***
     * GPS------高德/google地图
     *
     * @param wgLat wgLon
     * @return
     */
    public static double[] gps84_To_Gcj02(double wgLat, double wgLon) {

        if (outOfChina(wgLat, wgLon)) {
            return new double[]{wgLat, wgLon};
        } else {
            double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
            double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
            double radLat = wgLat / 180.0 * pi;
            double magic = Math.sin(radLat);
            magic = 1 - eccentricitySquared * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * pi);
            dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);
            double mgLat = wgLat + dLat;
            double mgLon = wgLon + dLon;
            return new double[]{mgLat, mgLon};
        }
    }

    /**
     * 高德------GPS
     *
     * @param gcj_lat , gcj_lon
     * @return
     */
    public static double[] gcj02_To_Gps84(double gcj_lat, double gcj_lon) {
        // Inverts by reflection, as convertBaiduToGPS does: the forward shift is applied at the
        // GCJ-02 point and subtracted, result = 2·g − forward(g). The error is how much the shift
        // changes across the offset distance. The output order is {latitude, longitude}.
        double[] gps = transform(gcj_lat, gcj_lon);
        double lontitude = gcj_lon * 2 - gps[1];
        double latitude = gcj_lat * 2 - gps[0];
        return new double[]{latitude, lontitude};
    }

    /**
     * 高德------百度
     *
     * @param gcj_lat , gcj_lon
     * @return
     */
    public static double[] gcj02_To_Bd09(double gcj_lat, double gcj_lon) {
        // Baidu's shift in polar form. The radius and angle of (lon, lat) each get a small
        // perturbation scaled by x_pi, then fixed offsets of 0.0065 longitude and 0.006 latitude
        // are added.
        double x = gcj_lon, y = gcj_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double tempLon = z * Math.cos(theta) + 0.0065;
        double tempLat = z * Math.sin(theta) + 0.006;
        // Returned as {latitude, longitude}, the same order as the other converters, whatever the
        // array's name.
        double gps[] = {tempLat, tempLon};
        return gps;
    }

    /**
     * 百度------高德
     *
     * @param bd_lat , bd_lon
     * @return
     */
    public static double[] bd09_To_Gcj02(double bd_lat, double bd_lon) {
        // Reverses gcj02_To_Bd09: the fixed offset is removed first, then the perturbations are
        // applied with the opposite sign. They are evaluated at the shifted point, so a round trip
        // matches only approximately.
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        double tempLon = z * Math.cos(theta);
        double tempLat = z * Math.sin(theta);
        double gps[] = {tempLat, tempLon};
        return gps;
    }

    /**
     * gps--百度坐标
     *
     * @param bd_lat
     * @param bd_lon
     * @return
     */
    public static double[] gps84_To_bd09(double bd_lat, double bd_lon) {
        // The arguments are GPS coordinates whatever their names say: they go straight into
        // gps84_To_Gcj02, and the GCJ-02 result is then moved to Baidu coordinates.
        double gcj02[] = gps84_To_Gcj02(bd_lat, bd_lon);
        double bd09[] = gcj02_To_Bd09(gcj02[0], gcj02[1]);
        return bd09;
    }

    /**
     * 百度坐标--gps
     *
     * @param lat
     * @param lng
     * @return
     */
    public static double[] bd09_To_gps84(double lat, double lng) {
        // Two approximate steps, Baidu to GCJ-02 and then GCJ-02 to GPS, each passing {latitude,
        // longitude} arrays. The final values are rounded to six decimals.
        double[] gcj02 = bd09_To_Gcj02(lat, lng);
        double[] gps84 = gcj02_To_Gps84(gcj02[0], gcj02[1]);
        gps84[0] = retain6(gps84[0]);
        gps84[1] = retain6(gps84[1]);
        return gps84;
    }

    /**
     * Rounds half up to six decimals by going through text. Locale.ROOT keeps '.' as the decimal
     * separator; under a locale that writes a comma, Double.valueOf could not parse the string.
     * Example: 1.23456789 → "1.234568" → 1.234568.
     */
    private static double retain6(double num) {
        String result = String.format(Locale.ROOT, "%.6f", num);
        return Double.valueOf(result);
    }
}
