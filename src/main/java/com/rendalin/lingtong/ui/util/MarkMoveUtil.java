/*
 * Moves a map marker along a list of coordinates on a background thread, stepping a small fixed
 * distance along each segment and posting each position to a UI handler. setMarkMove places the
 * marker and builds the moving Runnable. startMove runs that Runnable on a new thread or resumes a
 * paused one, pauseThread and resumeThread switch the shared swatch state that the thread waits on
 * through a lock object, and onDestroy sets jump so the thread quits. The instance is a lazily
 * created singleton, so the state, the task and the speed carry over between routes. It also
 * offers step counting, heading angle and route length helpers.
 */
package com.rendalin.lingtong.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.torneto.service.util.Logger;
import com.rendalin.lingtong.ui.activity.DeviceHistoryLocationActivity2;

import io.vov.vitamio.R;

import java.util.List;

public class MarkMoveUtil {
    private static MarkMoveUtil markMoveUtil;
    /**
     * Step length in degrees along a segment; a smaller value gives more, finer steps.
     */
    private static final double DISTANCE = 0.00001;  //标点每次移动的距离
    /**
     * Read by the moving thread before every sleep; setTime_interval changes it.
     */
    private int time_interval = 40;//每步间隔(毫秒)
    /**
     * Volatile so the moving thread sees changes made on the UI thread.
     */
    private volatile int swatch = -1;//-1未开始 0正在移动 1 暂停 2 完毕
    private volatile int jump = -1;  // -1 未跳转 0跳转历史记录

    /**
     * The current task. A running task that finds a newer one here stops, so calling setMarkMove
     * again ends the old walk.
     */
    volatile Runnable moveRunnable;

    public static MarkMoveUtil getInstance() {
        if (markMoveUtil == null)
            markMoveUtil = new MarkMoveUtil();
        return markMoveUtil;
    }


    /**
     * 添加移动点标
     *
     * @param mBaiduMap
     * @param latlngs
     * @param mHandler
     */
    public void setMarkMove(BaiduMap mBaiduMap, List<LatLng> latlngs, DeviceHistoryLocationActivity2.ViewHandler mHandler, Polyline mPolyline, Context context, String type) {
        // If the map, the points or the handler is null, nothing is added; an empty point list
        // throws at get(0).
        if (mBaiduMap == null || latlngs == null || mHandler == null)
            return;
        BitmapDescriptor bitmap = RailMapUtil.getInstance().getBitmap(context,type);
        // A flat marker centred on the first point, using the icon RailMapUtil returns for this
        // type.
        OverlayOptions markerOptions = new MarkerOptions().flat(true).anchor(0.5f, 0.5f).icon(bitmap).position(latlngs.get(0)).yOffset(-40);
        Marker mMoveMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
        // Clears a stop request left by an earlier onDestroy; the walk still needs startMove to
        // begin.
        jump = -1;
        moveLooper(latlngs, mBaiduMap, mMoveMarker, mHandler);
    }

    /**
     * 跟据点取线AB点画移动底点
     *
     * @param
     * @param mHandler
     */
    private void moveLooper(final List<LatLng> latlngs, final BaiduMap mBaiduMap, final Marker mMoveMarker, final Handler mHandler) {
        // Runs on the thread startMove creates. The walk happens only if swatch is 0 when the task
        // starts; each segment is then walked step by step.
        moveRunnable = new Runnable() {
            @Override
            public void run() {


                if (swatch == 0) {
                    for (int i = 0; i < latlngs.size() - 1; i++) {
                        // Spins through onPause, which blocks on the lock while paused, and
                        // re-checks the state after each wake-up.
                        while (swatch == 1) {
                            onPause();//暂停
                        }
                        if (jump == 0) {//跳转历史记录
                            // Drops pending position posts and messages, so the marker does not
                            // move after the stop.
                            mHandler.removeCallbacksAndMessages(null);
                            Logger.verbose("swatch结束1");
                            return;//直接退出循环
                        }
                        // A newer task built by setMarkMove or drawPolyLine has replaced this one,
                        // so this one quits.
                        if (moveRunnable != this)
                            return;
                        // A segment is skipped unless the state is still moving.
                        if (swatch == 0) {//仅在移动中时移动
                            LatLng startPoint;
                            LatLng endPoint;

                            if (i == latlngs.size() - 2)
                                Logger.verbose(" i=" + i + "最后一个坐标 " + latlngs.get(latlngs.size() - 1).latitude + " || " + latlngs.get(latlngs.size() - 1).longitude);
                            startPoint = latlngs.get(i);
                            endPoint = latlngs.get(i + 1);
                            mMoveMarker.setPosition(startPoint);//画起点图标
                            double slope = getSlope(startPoint, endPoint);   //算斜率
                            //是否是反序（是这录 纬度要逆序加 否则正序加
                            boolean isReverse = (startPoint.latitude > endPoint.latitude);
                            double intercept = getInterception(slope, startPoint);  //算截距
                            // The sign makes j = j - xMoveDistance climb on a northward segment
                            // and fall on a southward one.
                            double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);

                            // A forward walk runs while j <= end latitude and a reverse walk while
                            // j > end latitude. For example, start 30.0, end 30.00002 and same
                            // longitude give a step of 0.00001, so j takes two or three values
                            // depending on floating rounding.
                            for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                                while (swatch == 1) {
                                    onPause();//暂停
                                }
                                if (jump == 0) {//跳转历史记录
                                    mHandler.removeCallbacksAndMessages(null);
                                    Logger.verbose("swatch结束2");
                                    return;//直接退出循环
                                }
                                if (moveRunnable != this)
                                    return;
                                LatLng finalLatLng;
                                // Both cases avoid dividing by the slope: a vertical segment keeps
                                // its longitude, and slope 0 would divide by zero.
                                if (slope == Double.MAX_VALUE || slope == 0) {
                                    finalLatLng = new LatLng(j, startPoint.longitude);
                                } else {
                                    // Solves latitude = slope * longitude + intercept for the
                                    // longitude at latitude j.
                                    finalLatLng = new LatLng(j, (j - intercept) / slope);
                                }

                                // The marker moves on the handler's thread; this thread only
                                // computes positions.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mBaiduMap != null) {
                                            mMoveMarker.setPosition(finalLatLng); //移动图标
                                        }
                                    }
                                });
                                try {
                                    // Message 2001 goes out once per step, so the total matches
                                    // the count from moveLooper(List).
                                    mHandler.sendEmptyMessage(2001);
                                    Thread.sleep(getTime_interval());//图标移动线程 休眠一个间隔
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            //最后一个点 录制完毕 swatch=2
                            if (i == latlngs.size() - 2 && moveRunnable == this) {
                                swatch = 2;
                                Logger.verbose(" swatch = 2");
                            }
                        }
                    }
                }
            }
        };
    }


    /**
     * 计算移动总步数
     *
     * @param latlngs
     * @return
     */
    public int moveLooper(List<LatLng> latlngs) {
        // Repeats the task's stepping without moving anything, so the result equals the number of
        // steps one full run makes. Fewer than two points gives 0.
        int timeTotalzise = 0;
        for (int i = 0; i < latlngs.size() - 1; i++) {
            LatLng startPoint = latlngs.get(i);
            LatLng endPoint = latlngs.get(i + 1);
            double slope = getSlope(startPoint, endPoint);   //算斜率
            //是否是反序（是这录 纬度要逆序加 否则正序加
            boolean isReverse = (startPoint.latitude > endPoint.latitude);
            double xMoveDistance = isReverse ? getXMoveDistance(slope) : -1 * getXMoveDistance(slope);
            for (double j = startPoint.latitude; !((j > endPoint.latitude) ^ isReverse); j = j - xMoveDistance) {
                timeTotalzise = timeTotalzise + 1;
            }
        }

        return timeTotalzise;
    }


    /**
     * 启动轨迹
     */
    public void startMove() {
        // Under the lock, the check and the state change cannot interleave with resumeThread or
        // onPause. From -1 or 2 a new thread runs the current moveRunnable; from 0 or 1 the call
        // only wakes a waiting thread. With no task built yet, the thread has nothing to run.
        synchronized (object) {
            //未开始 暂停 完毕 重新启动
            if (swatch == -1 || swatch == 2) {//swatch=-1未开始 swatch=2结束 开始新的线程
                swatch = 0;
                Logger.verbose("  swatch = 0");
                new Thread(moveRunnable).start();
            } else { // 启动线程 swatch=0  swatch=1
                resumeThread();
            }
        }
    }


    /**
     * 设置轨迹运动速度
     *
     * @param x
     */
    public void setTime_interval(int x) {
        // 0 gives 80 ms; otherwise the interval is 40 / x in integer division, so 1 gives 40, 2
        // gives 20, 3 gives 13, and any x above 40 gives 0, with no pause between steps.
        if (x == 0)
            time_interval = 80;
        else {
            time_interval = 40 / x;
        }
    }

    private int getTime_interval() {
        Logger.verbose("速度" + time_interval);
        return time_interval;
    }

    /**
     * 重启线程，唤读状态线程
     */
    public void resumeThread() {
        synchronized (object) {
            // The notify and the state change both happen under the lock, so a woken thread can
            // only leave wait after swatch is already 0, and the loop around onPause then exits.
            object.notify();
            swatch = 0;
            Logger.verbose(" swatch = 0");
        }
    }


    /**
     * 暂停线程，让线程进入等锁状态
     */
    public void pauseThread() {
        // Only a moving walk can pause; the states -1 and 2 stay as they are.
        if (swatch == 0) {
            swatch = 1;
            Logger.verbose(" swatch = 1");

        }
    }


    /**
     * The lock shared by startMove, resumeThread and onPause.
     */
    private final Object object = new Object();

    // 暂停线程（同步对象锁机制）
    private void onPause() {
        synchronized (object) {
            try {
                // Checking again under the lock keeps a resume that lands between the caller's
                // check and this point from being missed.
                if (swatch == 1)
                    object.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    public void onDestroy() {
        try {
            // Set first, so the woken thread sees the stop request at its next check and returns.
            jump = 0;//跳转历史记录
            resumeThread();//唤醒线程
            // Leaves the state at not started, so the next startMove launches a new thread.
            swatch = -1;//未开始
            Logger.verbose( " swatch = -1");
        } catch (Exception e) {
            swatch = -1;//未开始
            e.printStackTrace();
        }
    }

    public int isMoveing() {
        // Returns the raw state code: -1, 0, 1 or 2.
        return swatch;
    }


    /**
     * 画移动底线
     *
     * @param latlngs
     * @param mBaiduMap
     * @param mHandler
     */
    private void drawPolyLine(final List<LatLng> latlngs, final BaiduMap mBaiduMap, final Handler mHandler) {
        // Adds a red line of width 10 through all the points and a marker at the first point with
        // zIndex 9, then builds the moving task without starting it.
        PolylineOptions polylineOptions = new PolylineOptions().points(latlngs)
                .width(10)
                .color(Color.RED);
        Polyline polyline = (Polyline) mBaiduMap.addOverlay(polylineOptions);


//画移动点
        OverlayOptions markerOptions = new MarkerOptions().zIndex(9)
                .icon(BitmapDescriptorFactory.fromResource(com.fenlezo.zhihuihezi.R.drawable.icon_track_moving)).position(latlngs.get(0));
        //将点标加到地图上
        Marker mMoveMarker = (Marker) mBaiduMap.addOverlay(markerOptions);

        moveLooper(latlngs, mBaiduMap, mMoveMarker, mHandler);

    }

    /**
     * 获取选中线段AB点的夹角
     *
     * @param startIndex 起始点索引
     * @param mPolyline  路线
     * @return 角度
     */
    private double getAngle(int startIndex, Polyline mPolyline) {
        // startIndex must have a following point; otherwise a RuntimeException is thrown.
        if ((startIndex + 1) >= mPolyline.getPoints().size()) {
            throw new RuntimeException("index out of bonds");
        }
        LatLng startPoint = mPolyline.getPoints().get(startIndex);
        LatLng endPoint = mPolyline.getPoints().get(startIndex + 1);
        return getAngle(startPoint, endPoint);
    }


    /**
     * 计算AB点的夹角
     *
     * @param fromPoint
     * @param toPoint
     * @return
     */
    private double getAngle(LatLng fromPoint, LatLng toPoint) {
        double slope = getSlope(fromPoint, toPoint);
        // For the same longitude, the result is 0 when heading to a higher latitude and 180
        // otherwise.
        if (slope == Double.MAX_VALUE) {
            if (toPoint.latitude > fromPoint.latitude) {
                return 0;
            } else {
                return 180;
            }
        }
        float deltAngle = 0;
        // When the latitude change and the slope have opposite signs, the segment heads toward
        // lower longitude and 180 is added. For example, slope 1 heading to a higher latitude
        // gives atan 45°, so 45 - 90 = -45, and the reverse direction gives 135.
        if ((toPoint.latitude - fromPoint.latitude) * slope < 0) {
            deltAngle = 180;
        }
        double radio = Math.atan(slope);
        double angle = 180 * (radio / Math.PI) + deltAngle - 90;
        return angle;
    }


    /**
     * 算截距
     *
     * @param slope
     * @param point
     * @return
     */
    private double getInterception(double slope, LatLng point) {

        // The b in latitude = slope * longitude + b, with latitude as y and longitude as x.
        double interception = point.latitude - slope * point.longitude;
        return interception;
    }

    /**
     * 算斜率
     *
     * @param fromPoint
     * @param toPoint
     * @return
     */
    private double getSlope(LatLng fromPoint, LatLng toPoint) {
        // A segment with the same longitude returns Double.MAX_VALUE as a sentinel that the other
        // helpers test for.
        if (toPoint.longitude == fromPoint.longitude) {
            return Double.MAX_VALUE;
        }
        double slope = ((toPoint.latitude - fromPoint.latitude) / (toPoint.longitude - fromPoint.longitude));
        return slope;

    }

    /**
     * 算非Y轴方向的移动的距离
     *
     * @param slope
     * @return
     */
    private double getXMoveDistance(double slope) {
        // Horizontal and vertical segments use the full DISTANCE as the step.
        if (slope == Double.MAX_VALUE || slope == 0) {
            return DISTANCE;
        }
        // The latitude share of a DISTANCE-long step along the line, DISTANCE·|k|/√(1+k²); for
        // example, slope 1 gives about 0.0000071.
        return Math.abs((DISTANCE * slope) / Math.sqrt(1 + slope * slope));
    }

    /**
     * 计算路线的距离
     *
     * @param list
     * @return
     */
    public double getListDistance(List<LatLng> list) {
        double listDistance = 0;
        // Sums the distances between consecutive points in meters; an empty or one-point list
        // gives 0.
        for (int i = 0; i < list.size() - 1; i++) {
            LatLng startPoint = list.get(i);
            LatLng endPoint = list.get(i + 1);
            listDistance = listDistance + getDistance(startPoint, endPoint);

        }
        return listDistance;
    }


    /***
     * 计算2个经纬点之间的距离
     *
     * @param d1
     * @param d2
     * @return
     */
    private double getDistance(LatLng d1, LatLng d2) {
        double EARTH_RADIUS = 6371.0;
        double m = 1000;
        double z = 0;
        if (d1 != null && d2 != null) {
            // A null point, or one with a zero latitude or longitude, adds 0.
            if (d1.latitude != 0d && d1.longitude != 0d) {
                if (d2.latitude != 0d && d2.longitude != 0d) {
                    // radLat holds the longitudes and radLong the latitudes, in radians, as the
                    // cosine formula below uses them.
                    double radLat1 = (Math.PI / 180.0 * d1.longitude);
                    double radLat2 = (Math.PI / 180.0 * d2.longitude);
                    double radLong1 = (Math.PI / 180.0 * d1.latitude);
                    double radLong2 = (Math.PI / 180.0 * d2.latitude);
                    // Spherical law of cosines on a 6371 km sphere. Math.min keeps rounding above
                    // 1 from making acos return NaN, and the next line turns kilometers into
                    // meters.
                    z = EARTH_RADIUS * Math.acos(Math.min(1.0, Math.sin(radLong1) * Math.sin(radLong2) + Math.cos(radLong1) * Math.cos(radLong2) * Math.cos(radLat2 - radLat1)));
                    z = z * m;
                }
            }
        }
        return z;
    }
}
