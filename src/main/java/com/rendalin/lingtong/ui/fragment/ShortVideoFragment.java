/*
 * Shows the captured short videos in a list and handles deleting, sharing and selecting them. A
 * background loader thread takes the latest pending LoadData request, reads and sorts the videos,
 * and hands them to the UI thread through MyHandler. The loader then waits on that request's lock
 * until refreshData has rebuilt the list. refreshData also starts a thread that reverse-geocodes
 * each row's coordinates one at a time; it hands each row to the GeoCoder callback through a
 * queue. Edit, select-all and delete commands reach the fragment from its host activity through
 * transferEvent, and checkbox changes go back the same way.
 */
package com.rendalin.lingtong.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torneto.service.database.AddressEntitiy;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.event.SnapDataUpdateEvent;
import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.ShareVideoTool;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.CollectionUtils;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.adapter.CaptureVideoListAdapter2;
import com.rendalin.lingtong.ui.adapter.ItemClickEvent;
import com.rendalin.lingtong.ui.adapter.ItemClickListener;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.share.ShareManager;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ShortVideoFragment extends BaseFragment implements FragmentTransListener {

    // 数据列表重新渲染
    private static final int REFRESH_DATA_LIST = 1000;

    // 异步加载数据完成
    private static final int ASYN_LISTDATA_SUCCESS = 1002;

    /**
     * Makes handleMessage call notifyDataSetChanged on the adapter, with no reload of the data.
     */
    private static final int REFRESH_LISTVIEW = 1003;

    /**
     * The application context from getActivity(), set in init before initAdapter, which passes it
     * to the adapter.
     */
    private Context context;

    @ViewInject(R.id.main_listview)
    private ListView captureListView;

    private CaptureVideoListAdapter2 captureListAdapter;

    /**
     * Rows shown by the adapter. updateVideoList swaps in a new list object on each reload, so any
     * code that holds the old reference keeps reading the old rows.
     */
    private List<ExpandSnapData> snapDataList = new ArrayList<ExpandSnapData>();

    @ViewInject(value = R.id.no_file)
    private TextView noFile;

    private FragmentTransListener transListener;

    private TermDataManager userDataManager;

    /**
     * File path to row index, rebuilt by updateAdapterData after each reload; if two rows share a
     * path, the later index wins.
     */
    private Map<String, Integer> recordMap = null;

    /**
     * Created in initBaiduMap and destroyed in onDestroy. It is also the monitor that transformGPS
     * waits on and the geocode callback notifies.
     */
    GeoCoder mSearch = null;

    // 等待地址的视频，按查询顺序排列
    private final Queue<SnapData> gpsRows = new ConcurrentLinkedQueue<SnapData>();

    /**
     * Positions into snapDataList of the checked rows, kept free of duplicates by itemChecked and
     * setAllSelected.
     */
    private List<Integer> selectedList = new ArrayList<Integer>();

    MyHandler myHandler = new MyHandler(this);

    private Thread asynDataThread = null;

    /**
     * Read by the loader and geocode threads on every pass; onDestroy clears it so both loops
     * stop.
     */
    private volatile boolean isRunning = true;

    /**
     * Slot for the one pending load request. A newer request overwrites an older one that has not
     * been taken, so quick reloads collapse into one. Guarded by loadDataLock.
     */
    private LoadData loadData = null;

    private Object loadDataLock = new Object();

    /**
     * Only SNAP_VIDEO is queued in this class, and the loader reads the video list without looking
     * at the type.
     */
    private enum ListType {
        SNAP_VIDEO, SNAP_PHOTO
    }

    static class MyHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep a destroyed fragment alive;
         * handleMessage drops messages once it has been collected.
         */
        private final WeakReference<ShortVideoFragment> mainActivityReference;

        public MyHandler(ShortVideoFragment activity) {
            mainActivityReference = new WeakReference<ShortVideoFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShortVideoFragment curActivity = mainActivityReference.get();
            if (curActivity != null) {
                switch (msg.what) {

                    case REFRESH_DATA_LIST:
                        curActivity.refreshList(msg);
                        break;

                    case ASYN_LISTDATA_SUCCESS:
                        curActivity.refreshData(msg);
                        break;

                    case REFRESH_LISTVIEW:
                        if (curActivity.captureListAdapter != null) {
                            curActivity.captureListAdapter.notifyDataSetChanged();
                        }
                        break;

                    // 显示提示信息
                    case 10000:
                        String toastContent = msg.obj.toString();
                        curActivity.showToast(toastContent);
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * A share goes ahead only when both paths are non-empty and the video file exists. Otherwise
     * one toast explains why. An empty video path gives no_share_1. An existing video path with an
     * empty thumbnail path gives no_share_2. A non-empty thumbnail path with a video file that
     * does not exist gives no_share_3.
     */
    public void shareVideo(String videoPath, String thumbnailPath) {
        Logger.verbose("videoPath " + videoPath);
        Logger.verbose("thumbnailPath " + thumbnailPath);
        ShareVideoTool shareVideoTool = new ShareVideoTool();
        File video = TextUtils.isEmpty(videoPath) ? null : new File(videoPath);
        final File thumbnail = TextUtils.isEmpty(thumbnailPath) ? null : new File(thumbnailPath);
        // A final copy of the thumbnail path, so the onSucceed callback can capture it and share
        // the thumbnail with the upload URL.
        final String thumPath = thumbnailPath;
        if (video != null && thumbnail != null && video.exists()) {
            shareVideoTool.share(video, thumbnail, getResources().getString(top.zibin.luban.R.string.app_name),
                    getResources().getString(R.string.share_content_hint), ShareVideoTool.Target.QQ,
                    new ShareVideoTool.ResultHandler() {
                        @Override
                        public void onStartUpload() {
                            initProgressDialog(getResources().getString(R.string.perpare_upload_file), getActivity());
                        }

                        @Override
                        public void onSucceed(final String url) {
                            Logger.verbose("share :" + url);
                            dismissProgress();
                            try {
                                ShareManager manager = new ShareManager();
                                manager.shareImage(getActivity(),
                                        thumPath,
                                        url);
                            } catch (Exception e) {
                                // A failure to share the uploaded link is reported with the same
                                // share_error toast as a failed upload, posted through myHandler.
                                e.printStackTrace();
                                Message msg = myHandler.obtainMessage();
                                msg.what = 10000;
                                msg.obj = getResources().getString(R.string.share_error);
                                msg.sendToTarget();
                            }

                        }

                        @Override
                        public void onFailure(ShareVideoTool.FailCode failCode) {
                            Logger.verbose("FailCode " + failCode);
                            Message msg = myHandler.obtainMessage();
                            msg.what = 10000;
                            msg.obj = getResources().getString(R.string.share_error);
                            msg.sendToTarget();
                            // The progress dialog opened in onStartUpload is dismissed after the
                            // error toast is queued.
                            dismissProgress();
                        }
                    });
        } else {
            if (video == null) {
                ToastUtils.showToast(getResources().getString(R.string.no_share_1));
            } else {
                if (thumbnail == null) {
                    ToastUtils.showToast(getResources().getString(R.string.no_share_2));
                } else {
                    ToastUtils.showToast(getResources().getString(R.string.no_share_3));
                }
            }
        }

    }

    /**
     * Sent by the single-row delete once its row is gone. msg.obj is a Boolean when present; a
     * false value shows download_failed before the adapter is refreshed.
     */
    public void refreshList(Message msg) {
        if (captureListAdapter != null) {
            if (msg.obj != null) {
                // Unboxing cast; a non-Boolean obj would throw ClassCastException here.
                boolean bfailed = (boolean) msg.obj;
                if (!bfailed) {
                    showToast(getResources().getString(R.string.download_failed));
                }
            }

            captureListAdapter.notifiy();
        }
    }

    /**
     * Runs on the UI thread. It builds the list from the videos the loader read, gives it to the
     * adapter, starts the address lookup, and finally releases the loader waiting on this
     * LoadData's lock.
     */
    public void refreshData(Message msg) {
        LoadData data = (LoadData) msg.obj;
        // This must run before setData, because updateVideoList replaces the snapDataList
        // reference the adapter is given next.
        updateVideoList(data.list);
        captureListAdapter.setData(snapDataList);
        // Shows the no-file text only for an empty list: zero rows makes it VISIBLE, one or more
        // hides it.
        noFile.setVisibility(snapDataList.size() == 0 ? View.VISIBLE : View.GONE);
        // Geocoding starts after the adapter holds the new rows, so addresses that arrive are
        // written into the rows being shown.
        transformGPS(snapDataList);
        // The loader holds this lock from sending the message until it calls wait, so the UI
        // thread gets in only after the loader is waiting. The notify then wakes it before its
        // 5000 ms timeout.
        synchronized (data.lock) {
            data.lock.notify();
        }
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_custom_video_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loader and geocode loops after their current sleep, wait or item.
        isRunning = false;
        if (mSearch != null) {
            mSearch.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "SnapVideo");
        // Each resume queues a full reload, so changes made while the fragment was hidden appear.
        addNewTask(ListType.SNAP_VIDEO);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void init(View view) {
        // Order matters: the adapter needs context, and the GeoCoder must exist before the loader
        // can deliver rows to refreshData, which calls transformGPS.
        context = getActivity().getApplicationContext();
        userDataManager = TermDataManager.getInstance();
        initAdapter();
        initBaiduMap();
        initDataThread();
    }

    private void initAdapter() {
        captureListAdapter = new CaptureVideoListAdapter2(context, captureListView, snapDataList);
        captureListAdapter.setItemClickListener(new ItemClickListener() {

            @Override
            public void onClick(int position) {

            }

            @Override
            public void clickEvent(ItemClickEvent event) {
                checkClickEvent(event);
            }

        });
        captureListView.setAdapter(captureListAdapter);
    }

    /**
     * Routes adapter item events. A null event is ignored.
     */
    protected void checkClickEvent(ItemClickEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getItemClickEventType()) {
            case DELETE:
                deleteVideo(event.getSnapData(), event.getPosition());
                break;
            case SHARE:
                SnapData snapData = event.getSnapData();
                // Shares the tapped row's own files, so the selection is not consulted.
                shareVideo(snapData.getFilePath(), snapData.getThumbnailFilePath());
                break;
            case CHECKED:
                itemChecked(event.isChecked(), event.getPosition());
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the row's checked flag and selectedList in step, then tells the host which select-all
     * command its button should offer next.
     */
    private void itemChecked(boolean isChecked, int position) {
        snapDataList.get(position).setChecked(isChecked);
        if (isChecked) {
            if (!selectedList.contains(position)) {
                selectedList.add(position);
            }
        } else {
            selectedList.remove(Integer.valueOf(position));
        }

        FragmentTransEvent event = new FragmentTransEvent();
        // When every row is checked, the host is sent DESELECTALL, otherwise SELECTEDALL. With 3
        // rows, checking the third gives 3 == 3, so DESELECTALL.
        event.setTransEvent(selectedList.size() == snapDataList.size() ? FragmentTransEvent.TransEvent.DESELECTALL
                : FragmentTransEvent.TransEvent.SELECTEDALL);
        transListener.transferEvent(event);
    }

    private void initDataThread() {
        // A view created again (the album's pager) keeps the loader that is already running.
        if (asynDataThread == null) {
            asynDataThread = new Thread(new LoadDataRunnable());
            asynDataThread.start();
        }
    }

    private void initBaiduMap() {
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Answers come in the order the queries went out, so the head of the queue is the
                // video this answer is for, even when it comes late or the list was reloaded.
                SnapData row = gpsRows.poll();
                // The row is polled before the error check, so a failed answer still uses up its
                // queue entry. No notify is sent in that case, so the waiting thread runs out its
                // 3000 ms timeout.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // 详情查询失败
                    return;
                } else {
                    // Taking the monitor here waits until transformGPS is inside mSearch.wait. The
                    // notify lets it send the next query once this block ends.
                    synchronized (mSearch) {
                        mSearch.notify();
                        try {
                            ReverseGeoCodeResult.AddressComponent add = result.getAddressDetail();
                            // Joins the parts with no separators, for example province, city,
                            // district, street and number in that order.
                            String address = add.province + add.city + add.district + add.street + add.streetNumber;
                            row.setLocation(address);
                            captureListAdapter.notifyDataSetChanged();

                            AddressEntitiy entitiy = new AddressEntitiy();
                            entitiy.setAddressPath(row.getFilePath());
                            entitiy.setAddressContent(address);
                            // Stores the address under the video's file path for later use.
                            Service.getInstance().insertRecorderAddress(entitiy);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {

            }
        });
    }

    /**
     * On each SnapDataUpdateEvent from the service, queues a fresh video load, the same as
     * onResume.
     */
    protected void registerSnapDataUpdateEventProcessor() {
        Service.getInstance().registerServiceEventProcessor(SnapDataUpdateEvent.class,
                new ServiceEventProcessor() {
                    @Override
                    public void process(final ServiceEvent event) {
                        addNewTask(ListType.SNAP_VIDEO);
                    }

                    @Override
                    public Class<? extends ServiceEvent> expectedEventType() {
                        return SnapDataUpdateEvent.class;
                    }
                });
    }

    /**
     * Non-blocking: it only fills the pending slot, and the loader picks it up on its next poll,
     * within about 100 ms when idle.
     */
    private void addNewTask(ListType listType) {
        LoadData data = new LoadData();
        data.setType(listType);
        addTask(data);
    }

    private void addTask(LoadData loadData) {
        synchronized (loadDataLock) {
            this.loadData = loadData;
        }
    }

    /**
     * Called on the UI thread, from refreshData. It replaces snapDataList with rows for the sorted
     * videos the loader read; the new rows are unchecked, so the selection is cleared.
     */
    private void updateVideoList(List<SnapData> list) {
        // A fresh list, so the geocode thread of an earlier reload keeps its own rows and does not
        // see this one change.
        snapDataList = new ArrayList<ExpandSnapData>();
        selectedList.clear();
        for (SnapData snapData : list) {
            ExpandSnapData data = new ExpandSnapData();
            data.setSnapData(snapData);
            snapDataList.add(data);
        }
        updateAdapterData();
    }

    /**
     * Runs on its own thread. It requests one reverse geocode per row with usable coordinates, one
     * at a time: each waits up to 3000 ms for its answer, as in SnapVideoFragment.
     */
    private void transformGPS(final List<ExpandSnapData> snapDataList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop also stops when isRunning goes false, so a destroyed fragment sends no
                // more queries.
                for (int i = 0; i < snapDataList.size() && isRunning; i++) {
                    ExpandSnapData recordData = snapDataList.get(i);

                    double longitude = recordData.getSnapData().getLongitude();
                    double latitude = recordData.getSnapData().getLatitude();

                    // 4.9E-324 is Double.MIN_VALUE. Rows with a zero, Double.MIN_VALUE, negative
                    // or above-180 longitude or latitude are skipped. For example (116.4, 39.9) is
                    // queried and (-0.1, 51.5) is not.
                    if (longitude != 0 && latitude != 0 && longitude != 4.9E-324  && latitude != 4.9E-324) {

                        if (longitude < 0 || latitude < 0) {
                            continue;
                        } else {

                            if ((longitude > 180) || (latitude > 180)) {
                                continue;
                            } else {
                                LatLng ptCenter = new LatLng(latitude, longitude);
                                // 反Geo搜索
                                synchronized (mSearch) {
                                    // The row is queued before the query goes out, so the
                                    // callback's poll always finds the row its answer belongs to.
                                    gpsRows.add(recordData.getSnapData());
                                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                                    try {
                                        // wait releases the mSearch monitor, so the callback can
                                        // enter its synchronized block and notify. Without an
                                        // answer, the thread moves on after 3000 ms.
                                        mSearch.wait(3000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        continue;
                    }

                }
            }
        }).start();

    }

    /**
     * Indexes the current rows by file path. The map is replaced on each reload rather than
     * updated.
     */
    private void updateAdapterData() {
        int size = snapDataList.size();
        recordMap = new HashMap<String, Integer>();
        for (int i = 0; i < size; i++) {
            ExpandSnapData recordData = snapDataList.get(i);
            String path = recordData.getSnapData().getFilePath();
            recordMap.put(path, i);
        }
    }


    /**
     * Deletes every selected row after the user confirms. With no selection it only shows a toast.
     */
    private void deleteVideo() {
        if (selectedList.size() == 0) {
            showToast(getResources().getString(R.string.select_video_empty));
        } else {

            AlertTool.warn(getActivity(),
                    getResources().getString(R.string.warning_hint),
                    getResources().getString(R.string.ensure_delete),
                    getResources().getString(R.string.ensure_hint),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The videos are taken on the UI thread, where the list is rebuilt,
                            // so a reload cannot shift the positions under the delete. The
                            // selection is cleared so stale positions do not carry over to the
                            // reloaded list.
                            final List<SnapData> toDelete = new ArrayList<SnapData>();
                            for (int i = 0; i < selectedList.size(); i++) {
                                toDelete.add(snapDataList.get(selectedList.get(i)).getSnapData());
                            }
                            selectedList.clear();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (SnapData snapData : toDelete) {
                                        // Deletion runs on a worker thread, then a reload is
                                        // queued. The list is rebuilt from storage rather than
                                        // edited in place.
                                        userDataManager.deleteSnapData(snapData);
                                    }
                                    addNewTask(ListType.SNAP_VIDEO);
                                }
                            }).start();
                        }
                    },
                    getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertTool.dismiss();
                        }
                    }
            );
        }
    }

    /**
     * Deletes the single row at poi after confirmation. The dialog is built on the application
     * context, not the activity.
     */
    private void deleteVideo(final SnapData snapData, final int poi) {
        AlertTool.warn(getActivity().getApplicationContext(),
                getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.ensure_delete),
                getResources().getString(R.string.ensure_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                userDataManager.deleteSnapData(snapData);
                                // The row goes on the UI thread, where the adapter reads the list.
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removes by position, so poi must still be the index of
                                        // snapData in the current list when this runs.
                                        snapDataList.remove(poi);
                                        // The position is dropped from the selection as well, and
                                        // the positions below it move up by one.
                                        if (selectedList.contains(poi)) {
                                            selectedList.remove(Integer.valueOf(poi));
                                        }
                                        for (int i = 0; i < selectedList.size(); i++) {
                                            // Example: with selection [1, 4] and poi 2, the list
                                            // becomes [1, 3], so the entry still points at the
                                            // same video.
                                            if (selectedList.get(i) > poi) {
                                                selectedList.set(i, selectedList.get(i) - 1);
                                            }
                                        }

                                        // refreshList redraws the adapter; obj is left null, so no
                                        // download toast appears.
                                        myHandler.sendEmptyMessage(REFRESH_DATA_LIST);
                                    }
                                });
                            }
                        }).start();
                    }
                },
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertTool.dismiss();
                    }
                }
        );
    }

    @Override
    public void transferEvent(FragmentTransEvent event) {
        if (event.getTransEvent() != null) {
            switch (event.getTransEvent()) {
                case EDIT_IN:
                    setEidtMode(true);
                    break;

                case EDIT_OUT:
                    setEidtMode(false);
                    // Leaving edit mode also clears every check, so a later edit session starts
                    // with no selection.
                    setAllSelected(false);
                    break;
                case SELECTEDALL:
                    setAllSelected(true);
                    break;

                case DESELECTALL:
                    setAllSelected(false);
                    break;

                case DELETE:
                    deleteVideo();
                    break;
                // Switching terminal reloads the list for the new source.
                case SELEC_TERM:
                    addNewTask(ListType.SNAP_VIDEO);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // Taken before super.onAttach, so it is ready before any item event can call
            // itemChecked.
            transListener = (FragmentTransListener) activity;
        } catch (Exception e) {
            // Any failure of the cast is rethrown as a ClassCastException naming the activity.
            throw new ClassCastException(activity.toString() + "must implement FragmentTransListener");
        }
        super.onAttach(activity);
    }

    private void setEidtMode(boolean isEditMode) {
        if (captureListAdapter != null) {
            captureListAdapter.setEditMode(isEditMode);
        }
    }

    private void setAllSelected(boolean isAllSelected) {
        // Rebuilds the selection from scratch: all positions 0 to size-1 when selecting, none when
        // clearing.
        selectedList.clear();
        int size = snapDataList.size();
        for (int i = 0; i < size; i++) {
            snapDataList.get(i).setChecked(isAllSelected);
            if (isAllSelected && !selectedList.contains(i)) {
                selectedList.add(i);
            }
        }
        if (captureListAdapter != null) {
            // Invalidates rather than just notifying, so every row's checkbox is redrawn from its
            // checked flag.
            captureListAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Background loader. It polls every 100 ms for a pending LoadData, reads and sorts the videos
     * off the UI thread, then hands them to the handler. It waits for the UI thread to build the
     * list from them before taking the next request.
     */
    class LoadDataRunnable implements Runnable {
        public void run() {
            while (isRunning) {
                LoadData curLoadData = null;
                // Takes and clears the slot under the lock, so a request added later is kept for
                // the next pass and not lost.
                synchronized (loadDataLock) {
                    curLoadData = loadData;
                    loadData = null;
                }

                if (curLoadData != null) {
                    // Reading and sorting run here, off the UI thread.
                    curLoadData.list = CollectionUtils.sortListBySnapDatas(userDataManager.getSnapVideoList());

                    // The message is sent while this lock is held, so refreshData's synchronized
                    // block cannot run its notify before this thread is waiting.
                    synchronized (curLoadData.lock) {
                        Message msg = myHandler.obtainMessage();
                        msg.what = ASYN_LISTDATA_SUCCESS;
                        msg.obj = curLoadData;
                        msg.sendToTarget();

                        try {
                            // Waits at most 5000 ms; if the UI thread has not taken the data by
                            // then, the loader goes on to the next request anyway.
                            curLoadData.lock.wait(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // The idle poll interval, which sets how fast a new request is noticed.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One load request. The loader sets list, and refreshData reads it on the UI thread. lock
     * pairs the loader's wait with refreshData's notify for this request only.
     */
    public class LoadData {
        private ListType type;
        private Object lock = new Object();
        private List<SnapData> list;

        public LoadData() {
        }

        public ListType getType() {
            return type;
        }

        public void setType(ListType type) {
            this.type = type;
        }
    }

}
