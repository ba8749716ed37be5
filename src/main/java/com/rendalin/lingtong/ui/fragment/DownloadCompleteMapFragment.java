/*
 * Shows the device's offline map cities in two lists. One holds cities that are downloading,
 * waiting or suspended, and the other holds finished cities, both filled from the MKOfflineMap
 * update records. Every reload goes through the Handler's LOAD_MAP_DATA message, which re-reads
 * all records, splits them by status and pushes the results into the two adapters. The
 * MAP_OPERATION_* messages read a city ID from arg1 and queue a reload when the SDK call succeeds.
 * init must run before any message is handled, because it creates mOffline and both adapters, and
 * onDestroyView drops queued messages before releasing mOffline.
 */
package com.rendalin.lingtong.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BMapMKListener;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.adapter.DownloadingMapAdapter;
import com.rendalin.lingtong.ui.adapter.LocalMapAdapter;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.MyListView;
import com.rendalin.lingtong.ui.view.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class DownloadCompleteMapFragment extends BaseFragment implements MKOfflineMapListener, BMapMKListener {

    private Context context;

    @ViewInject(R.id.tv_map_cancel)
    private TextView tv_map_cancel;// 全部取消

    @ViewInject(R.id.tv_map_pause)
    private TextView tv_map_pause;// 全部暂停

    @ViewInject(R.id.lv_map_downloading_city)
    private MyListView lv_map_downloading_city;// 离线地图下载进度条列表

    @ViewInject(R.id.tv_map_delete)
    private TextView tv_map_delete;// 删除全部

    @ViewInject(R.id.lv_map_complete_city)
    private MyListView lv_map_complete_city; // 已下载地图列表

    @ViewInject(R.id.switch_map_auto_download)
    private SwitchView switch_map_auto_download; // 自动下载开关

    private MKOfflineMap mOffline = null; // 离线地图对象
    /**
     * Holds -1 when no city is being reported; onGetOfflineMapState sets it and getDownloadCityID
     * reads it.
     */
    private int curCityID = -1;//当前下载城市id

    /**
     * Replaced by the SDK result on every LOAD_MAP_DATA, so it may be null when the SDK has no
     * records.
     */
    private ArrayList<MKOLUpdateElement> localMapList = new ArrayList<>();//离线城市列表
    /**
     * This list object and downloadingMapList are created once and only cleared and refilled in
     * place, so the adapters built over them in initAdapter keep pointing at current contents.
     */
    private List<MKOLUpdateElement> completeMapList = new ArrayList<>();
    private List<MKOLUpdateElement> downloadingMapList = new ArrayList<>();

    private LocalMapAdapter localMapAdapter;
    private DownloadingMapAdapter downloadingMapAdapter;

    /**
     * Message codes for myHandler; each value is distinct, so one switch can tell loads, per-city
     * operations and plain redraws apart.
     */
    public static final int LOAD_MAP_DATA = 1000;

    public static final int MAP_OPERATION_CANLE = 1001;
    public static final int MAP_OPERATION_PAUSE = 1002;
    public static final int MAP_OPERATION_DELETE = 1003;
    public static final int MAP_OPERATION_START = 1004;

    public static final int REFRESH_DOWNLOADING_MAP_LIST = 1005;
    public static final int REFRESH_COMPLETE_MAP_LIST = 1006;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_MAP_DATA:
                    // The null check below is needed because this result is not assumed to be
                    // non-empty.
                    localMapList = mOffline.getAllUpdateInfo();
                    downloadingMapList.clear();
                    completeMapList.clear();
                    if (localMapList != null) {
                        for (MKOLUpdateElement element : localMapList) {
                            // Any status other than these four is dropped, so such a city appears
                            // in neither list.
                            switch (element.status) {
                                case MKOLUpdateElement.DOWNLOADING :
                                case MKOLUpdateElement.WAITING:
                                case MKOLUpdateElement.SUSPENDED:
                                    downloadingMapList.add(element);
                                    break;
                                case MKOLUpdateElement.FINISHED:
                                    completeMapList.add(element);
                                    break;
                            }
                        }
                    }
                    // After init both adapters exist, so these calls take the setDataList branch
                    // with the same list objects.
                    refreshDownloading(downloadingMapList);
                    refreshComplete(completeMapList);
                    break;

                case MAP_OPERATION_CANLE:
                    // On success a reload is queued rather than editing lists here; on failure
                    // only a toast is shown and the lists keep their old contents.
                    if (mOffline.remove(msg.arg1)) {
                        myHandler.sendEmptyMessage(LOAD_MAP_DATA);
                    } else {
                        ToastUtils.showToast(getResources().getString(R.string.cancel_fail));
                    }

                    break;
                case MAP_OPERATION_PAUSE:
                    if (mOffline.pause(msg.arg1)) {
                        myHandler.sendEmptyMessage(LOAD_MAP_DATA);
                    } else {
                        ToastUtils.showToast(getResources().getString(R.string.pause_fail));
                    }
                    break;
                // Uses the same remove call as MAP_OPERATION_CANLE; only the failure message
                // differs.
                case MAP_OPERATION_DELETE:
                    if (mOffline.remove(msg.arg1)) {
                        myHandler.sendEmptyMessage(LOAD_MAP_DATA);
                    } else {
                        ToastUtils.showToast(getResources().getString(R.string.delete_fail));
                    }
                    break;
                case MAP_OPERATION_START:
                    if (mOffline.start(msg.arg1)) {
                        myHandler.sendEmptyMessage(LOAD_MAP_DATA);
                    } else {
                        ToastUtils.showToast(getResources().getString(R.string.start_fail));
                    }
                    break;
                // Redraws from the current list contents without asking the SDK again.
                case REFRESH_DOWNLOADING_MAP_LIST:
                    downloadingMapAdapter.notifyDataSetChanged();
                    break;
                case REFRESH_COMPLETE_MAP_LIST:
                    localMapAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_map_download_complete, container, false);
    }

    @Override
    public void init(View view) {
        // The application context, not the activity, is what the adapters and AlertTool receive.
        context = getActivity().getApplicationContext();

        mOffline = new MKOfflineMap();
        // Registers this fragment as the listener, so SDK progress arrives in
        // onGetOfflineMapState.
        mOffline.init(this);

        // The switch starts off, and its listener is empty, so toggling it changes nothing else.
        switch_map_auto_download.setSwitchStatus(false);

        switch_map_auto_download.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean open) {

            }
        });
        // The adapters must exist before the first load, or refreshComplete and refreshDownloading
        // would create them again.
        initAdapter();
        myHandler.sendEmptyMessage(LOAD_MAP_DATA);
    }

    private void initAdapter() {
        localMapAdapter = new LocalMapAdapter(context, myHandler, completeMapList);
        lv_map_complete_city.setAdapter(localMapAdapter);
        downloadingMapAdapter = new DownloadingMapAdapter(context, myHandler, downloadingMapList);
        lv_map_downloading_city.setAdapter(downloadingMapAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clearing queued messages first keeps a pending LOAD_MAP_DATA from calling into mOffline
        // after it is set to null.
        myHandler.removeCallbacksAndMessages(null);
        if (mOffline != null) {
            mOffline.destroy();
            mOffline = null;
        }
        super.onDestroyView();
    }

    // 监听点击
    @OnClick({R.id.tv_map_cancel, R.id.tv_map_pause, R.id.tv_map_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_map_cancel:
                cancelAllDownloadingMap();
                break;
            case R.id.tv_map_pause:
                pauseAllDownloadingMap();
                break;

            case R.id.tv_map_delete:
                deleteAllMap();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then removes each city in downloadingMapList.
     */
    private void cancelAllDownloadingMap() {
        AlertTool.warn(context, getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.ensure_cancel_all),
                getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each remove result is ignored; the list is not changed during the loop,
                        // because the reload is only queued and runs after this click handler
                        // returns.
                        for (MKOLUpdateElement mapItem : downloadingMapList) {
                            mOffline.remove(mapItem.cityID);
                        }
                        // One reload after all removals, instead of one per city.
                        myHandler.sendEmptyMessage(LOAD_MAP_DATA);
                    }
                }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertTool.dismiss();
                    }
                });
    }

    /**
     * Same flow as cancelAllDownloadingMap, but pauses each downloading city, so the cities stay
     * in the downloading list as suspended after the reload.
     */
    private void pauseAllDownloadingMap() {
        AlertTool.warn(context, getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.ensure_pause_all),
                getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (MKOLUpdateElement mapItem : downloadingMapList) {
                            mOffline.pause(mapItem.cityID);
                        }
                        myHandler.sendEmptyMessage(LOAD_MAP_DATA);
                    }
                }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertTool.dismiss();
                    }
                });
    }

    /**
     * Removes only finished cities; downloading ones are left untouched.
     */
    private void deleteAllMap() {
        AlertTool.warn(context, getResources().getString(R.string.warning_hint), getResources().getString(R.string.ensure_delete_all),
                getResources().getString(R.string.affirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (MKOLUpdateElement mapItem : completeMapList) {
                            mOffline.remove(mapItem.cityID);
                        }
                        myHandler.sendEmptyMessage(LOAD_MAP_DATA);
                    }
                }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertTool.dismiss();
                    }
                });
    }

    /**
     * A non-null list either builds the adapter or swaps its data; a null list replaces the data
     * with an empty list, which needs localMapAdapter to exist already.
     */
    protected void refreshComplete(List<MKOLUpdateElement> completeList) {
        if (completeList != null) {
            if (localMapAdapter == null) {
                localMapAdapter = new LocalMapAdapter(context, myHandler, completeList);
                lv_map_complete_city.setAdapter(localMapAdapter);
            } else {
                localMapAdapter.setDataList(completeList);
                localMapAdapter.notifyDataSetChanged();
            }
        } else {
            localMapAdapter.setDataList(new ArrayList<MKOLUpdateElement>());
            localMapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rules as refreshComplete for the downloading adapter; the null path needs
     * downloadingMapAdapter to be set.
     */
    protected void refreshDownloading(List<MKOLUpdateElement> downloadingList) {
        if (downloadingList != null) {
            if (downloadingMapAdapter == null ) {
                downloadingMapAdapter = new DownloadingMapAdapter(context, myHandler, downloadingList);
                lv_map_downloading_city.setAdapter(downloadingMapAdapter);
            } else {
                downloadingMapAdapter.setDataList(downloadingList);
                downloadingMapAdapter.notifyDataSetChanged();
            }
        } else {
            downloadingMapAdapter.setDataList(new ArrayList<MKOLUpdateElement>());
            downloadingMapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only TYPE_DOWNLOAD_UPDATE is handled, and for it state is used as a city ID: for example
     * state 42 looks up the record for city 42, stores 42 in curCityID and queues a reload.
     */
    @Override
    public void onGetOfflineMapState(int type, int state) {
        switch (type) {
        case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
            MKOLUpdateElement update = mOffline.getUpdateInfo(state);
            if (update != null) {
                curCityID = update.cityID;
                myHandler.sendEmptyMessage(LOAD_MAP_DATA);
            } else {
                // No record for that ID resets the current city to -1 and skips the reload.
                curCityID = -1;
            }
            break;
        }
    }

    @Override
    public void transferMK(MKOfflineMap mkOffLineMap) {
        myHandler.sendEmptyMessage(LOAD_MAP_DATA);
    }

    /**
     * Returns the last city reported by a download update, or -1 if none is known.
     */
    public int getDownloadCityID() {
        return curCityID;
    }
}
