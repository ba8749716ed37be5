/*
 * Shows snap photos in a list grouped by day, with selection, deletion and per-file download
 * progress. A background loader thread polls a single pending-task slot, fetches and sorts the
 * snap list, and hands it to the UI thread through MyHandler. It then waits until refreshAdapter
 * has rebuilt the grouped lists and notified it. Lifecycle callbacks, service update events,
 * download callbacks and finished deletions all request a reload by replacing that slot, so
 * requests made before the loader takes one collapse into a single reload. Edit, select-all and
 * delete commands come from the parent activity through transferEvent, and selection changes are
 * reported back to it.
 */
package com.rendalin.lingtong.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.event.SnapDataUpdateEvent;
import com.torneto.service.service.termdata.DownloadProgressListener;
import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.ListSnapData;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.CollectionUtils;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.PhotoGalleryActivity;
import com.rendalin.lingtong.ui.adapter.CaptureImgListAdapter;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnapPhotoFragment extends BaseFragment implements FragmentTransListener, DownloadProgressListener {

    /**
     * Message codes handled by MyHandler; besides these, the handler also routes 10000 to a toast
     * and 10001 to checkItemChecked.
     */
    private static final int ASYN_LISTDATA_SUCCESS = 1000;
    public static final int GOTO_IMAGEACTIVITY = 1001;

    private static final int REFRESH_LISTVIEW_PROGRESS = 101;
    private static final int REFRESH_LIST_ITEM_COMPLETE = 102;
    /**
     * Request code passed to startActivityForResult for the gallery and matched again in
     * onActivityResult.
     */
    private static final int RESULT_CODE_IMAGEACTIVITY = 1002;
    private static final int SHOW_PROGRESS = 1003;
    private static final int DISMISS_PROGRESS = 1004;


    @ViewInject(R.id.no_file)
    private TextView noFile;
    @ViewInject(R.id.main_listview)
    private ListView captureListView;

    private Context context;
    private CaptureImgListAdapter captureListAdapter;
    private FragmentTransListener parentTransListener;

    private TermDataManager userDataManager;
    /**
     * Maps each snap's file path to the formatted date label of its day group; rebuilt by
     * updateAdapterData and used to route progress updates to the right group.
     */
    private Map<String, String> snapDataMap = new HashMap<String, String>();
    /**
     * One wrapper per snap in sorted order; the indices in selectedList and in 10001 messages
     * refer to positions in this list.
     */
    private List<ExpandSnapData> snapDataList = new ArrayList<ExpandSnapData>();
    /**
     * Indices into snapDataList that are currently checked; kept free of duplicates by
     * checkItemChecked.
     */
    private List<Integer> selectedList = new ArrayList<Integer>();
    private MyHandler myHandler = new MyHandler(this);
    private Thread asynDataThread = null;
    /**
     * Volatile so the loader thread sees the stop flag set by onDestroy on the UI thread.
     */
    private volatile boolean isRunning = true;
    /**
     * Single pending reload request, guarded by loadDataLock; a newer request overwrites an older
     * one that the loader has not taken yet.
     */
    private LoadData loadData = null;
    private Object loadDataLock = new Object();

    private List<ListSnapData> gridSnapListData = new ArrayList<ListSnapData>();
    private List<SnapData> allSnapData = new ArrayList<SnapData>();


    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_snap_photo, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the loader's while loop, and the interrupt wakes it early from
        // its 100 ms sleep or its 5 s wait on a task lock.
        isRunning = false;
        if (asynDataThread != null) asynDataThread.interrupt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so service update events only trigger reloads
        // while the fragment is resumed.
        registerSnapDataUpdateEventProcessor();
        MobclickAgent.onEvent(getActivity(), "SnapPhoto");
        // Every resume queues a fresh reload so the list reflects changes made while the fragment
        // was paused.
        addNewTask(ListType.SNAP_PHOTO);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RESULT_CODE_IMAGEACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery reports deletions through this extra; the list is reloaded only
                    // when an image was actually deleted there.
                    boolean isImageDeleted = data.getBooleanExtra("isDeleteImageOperate", false);
                    if (isImageDeleted) addNewTask(ListType.SNAP_PHOTO);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The download listener itself is registered only when a SELECT_FRAGMENT event arrives in
        // transferEvent, so after a pause progress updates stop until that event comes again.
        TermDataManager.getInstance().registerDownloadProgressListener(null);
        Service.getInstance().deRegisterServiceEventProcessor(SnapDataUpdateEvent.class);
    }

    @Override
    public void init(View view) {
        context = getActivity();
        // The adapter gets myHandler so it can post messages back to this fragment, and the
        // initial empty group list.
        captureListAdapter = new CaptureImgListAdapter(context, captureListView, myHandler, gridSnapListData);
        captureListView.setAdapter(captureListAdapter);
        userDataManager = TermDataManager.getInstance();
        // The null check keeps repeated init calls from starting a second loader; userDataManager
        // is assigned before the start call, so the loader sees it set.
        if (asynDataThread == null) {
            asynDataThread = new Thread(new LoadDataRunnable());
            asynDataThread.start();
        }
    }

    public void showProgress(Message msg){
        String content=msg.obj.toString();
        // An empty or blank-free empty message text is ignored and no dialog is shown.
        if(!TextUtils.isEmpty(content)){
            initProgressDialog(content,getActivity());
        }

    }


    private enum ListType {
        SNAP_VIDEO, SNAP_PHOTO
    }

    private void registerSnapDataUpdateEventProcessor() {
        Service.getInstance().registerServiceEventProcessor(SnapDataUpdateEvent.class, new ServiceEventProcessor() {
            @Override
            public void process(ServiceEvent event) {
                addNewTask(ListType.SNAP_PHOTO);
            }

            @Override
            public Class<? extends ServiceEvent> expectedEventType() {
                return SnapDataUpdateEvent.class;
            }
        });
    }


    public void checkItemChecked(Message msg) {
        // arg1 is an index into snapDataList and obj a Boolean checked state.
        snapDataList.get(msg.arg1).setChecked((boolean) msg.obj);
        if ((boolean) msg.obj) {
            if (!selectedList.contains(msg.arg1)) selectedList.add(msg.arg1);
        } else selectedList.remove((Integer) msg.arg1);
        FragmentTransEvent event = new FragmentTransEvent();
        // When every snap is selected the parent receives DESELECTALL, otherwise SELECTEDALL; for
        // example 3 of 3 selected gives DESELECTALL, 2 of 3 gives SELECTEDALL.
        event.setTransEvent(selectedList.size() == allSnapData.size() ? FragmentTransEvent.TransEvent.DESELECTALL : FragmentTransEvent.TransEvent.SELECTEDALL);
        parentTransListener.transferEvent(event);
    }

    public void gotoImageActivity(Message msg) {
        Bundle bundle = msg.getData();
        Intent intent = new Intent(context, PhotoGalleryActivity.class);
        intent.putExtra("postion", bundle.getInt("postion"));
        intent.putExtra("imagelist", bundle.getSerializable("imagelist"));
        // The result code comes back to onActivityResult, which reloads the list if the gallery
        // deleted an image.
        startActivityForResult(intent, RESULT_CODE_IMAGEACTIVITY);
    }

    public void refreshAdapterProgress(Message msg) {
        String path = msg.obj.toString();
        int percent = msg.arg1;
        // Translates the file path into its day-group label; a path not present in the map gives
        // null, which is passed on to the adapter as is.
        String gridTag = snapDataMap.get(path);
        if (captureListAdapter != null) captureListAdapter.setProgress(gridTag, path, percent);
    }


    public void refreshAdapter(Message msg) {
        LoadData data = (LoadData) msg.obj;
        // Runs on the UI thread with the list the loader has just fetched and sorted.
        updateVideoList(data.list);
        // updateAdapterData replaces gridSnapListData with a new list object, so the adapter must
        // be handed the new reference or it keeps showing the old groups.
        captureListAdapter.setData(gridSnapListData);
        noFile.setVisibility(gridSnapListData.size() == 0 ? View.VISIBLE : View.GONE);
        // The loader sent this message while holding data.lock and released it only by calling
        // wait, so this block cannot run before the loader waits and the notify cannot be lost.
        synchronized (data.lock) {
            data.lock.notify();
        }
    }

    private void addNewTask(ListType listType) {
        LoadData data = new LoadData();
        data.setType(listType);
        addTask(data);
    }

    protected void addNewTask(ListType listType, List<SnapData> list) {
        LoadData data = new LoadData();
        data.setType(listType);
    }

    private void addTask(LoadData loadData) {
        synchronized (loadDataLock) {
            // Only the newest request survives; the loader thread takes and clears the slot under
            // the same lock.
            this.loadData = loadData;
        }
    }


    private void updateVideoList(List<SnapData> list) {
        // Selection is reset because old indices would no longer match the rebuilt list.
        allSnapData = list;
        snapDataList = new ArrayList<ExpandSnapData>();
        selectedList.clear();
        // wrap each snap so it can carry selection state
        for (SnapData snapData : allSnapData) {
            ExpandSnapData data = new ExpandSnapData();
            data.setSnapData(snapData);
            snapDataList.add(data);
        }
        updateAdapterData();
    }

    /**
     * Groups the sorted snaps into one ListSnapData per day. A new group starts whenever
     * the year or DAY_OF_YEAR differs from the previous snap, so grouping relies on same-day snaps being
     * adjacent. For example, snaps on days 120, 120 and 119 give two groups at positions 0 and 1.
     */
    private void updateAdapterData() {
        // Fresh collections are built instead of clearing the old ones, which leaves the adapter's
        // previous list untouched until refreshAdapter passes the new one.
        gridSnapListData = new ArrayList<ListSnapData>();
        snapDataMap = new HashMap<String, String>();
        int lastDay = -1;
        int snapDataSize = snapDataList.size();
        Calendar curCalendar = Calendar.getInstance();
        int position = -1;
        for (int i = 0; i < snapDataSize; i++) {
            ExpandSnapData expandSnapData = snapDataList.get(i);
            SnapData snapData = expandSnapData.getSnapData();
            // The position recorded on each wrapper is its index in snapDataList, the same index
            // space used by selectedList.
            expandSnapData.setPosition(i);
            curCalendar.setTime(snapData.getDate());
            // Day-of-year never exceeds 366, so year times 1000 plus day is unique per calendar
            // day; day 45 of year Y gives Y*1000+45, while day 45 of year Y+1 gives a value 1000
            // higher.
            int curDay = curCalendar.get(Calendar.YEAR) * 1000 + curCalendar.get(Calendar.DAY_OF_YEAR);
            String data = StringUtil.formatDate2SimplifyDate(snapData.getDate());
            String path = snapData.getFilePath();

            if (curDay != lastDay) {
                List<ExpandSnapData> tempList = new ArrayList<ExpandSnapData>();
                ListSnapData tempListSnap = new ListSnapData();
                position = position + 1;
                tempListSnap.setDate(data);
                tempList.add(expandSnapData);
                tempListSnap.setSnapDatas(tempList);
                gridSnapListData.add(tempListSnap);
                lastDay = curDay;
            } else {
                // position always points at the last group added, which holds the current day's
                // snaps.
                ListSnapData tempListSnap = gridSnapListData.get(position);
                List<ExpandSnapData> templist = tempListSnap.getSnapDatas();
                tempListSnap.setDate(data);
                templist.add(expandSnapData);
                tempListSnap.setSnapDatas(templist);
                gridSnapListData.set(position, tempListSnap);
            }

            // A duplicate file path keeps only the label of its last occurrence.
            snapDataMap.put(path, data);

        }
    }


    private void setEidtMode(boolean isEditMode) {
        if (captureListAdapter != null) captureListAdapter.setEditMode(isEditMode);
    }

    @OnClick({})
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private void deletePhoto() {
        if (selectedList.size() == 0) {
            showToast(getResources().getString(R.string.select_photo_empty));
        } else {
            sendMessage(getResources().getString(R.string.deleting), SHOW_PROGRESS);
            // The selected snaps are copied out before the selection is cleared, so the background
            // thread deletes exactly what was selected when the command came in.
            final List<SnapData> toDelete = new ArrayList<SnapData>();
            for (int i = 0; i < selectedList.size(); i++) {
                toDelete.add(snapDataList.get(selectedList.get(i)).getSnapData());
            }
            selectedList.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Deletion runs off the UI thread; afterwards the progress dialog is closed
                    // through the handler and a reload is queued so the list drops the deleted
                    // snaps.
                    for (SnapData snapData : toDelete) userDataManager.deleteSnapData(snapData);
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS);
                    addNewTask(ListType.SNAP_PHOTO);
                }
            }).start();
        }
    }

    private void sendMessage(String content,int what){
        // Posting through the handler puts the dialog on the handler's thread even when this is
        // called from elsewhere.
        Message msg= myHandler.obtainMessage();
        msg.what=what;
        msg.obj=content;
        msg.sendToTarget();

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
                    // Leaving edit mode also clears every checked flag and the selected indices.
                    setAllSelected(false);
                    break;
                case SELECTEDALL:
                    setAllSelected(true);
                    break;
                case DESELECTALL:
                    setAllSelected(false);
                    break;
                case DELETE:
                    deletePhoto();
                    break;
                case SELECT_FRAGMENT:
                    // Download progress callbacks reach this fragment only after the parent sends
                    // this event.
                    TermDataManager.getInstance().registerDownloadProgressListener(this);
                    break;
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        try {
            // A parent that does not implement FragmentTransListener makes attachment fail with a
            // ClassCastException carrying the activity's description.
            parentTransListener = (FragmentTransListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + "must implement mbtnListener");
        }
        super.onAttach(activity);

    }


    private void setAllSelected(boolean isAllSelected) {
        // Cleared first so that selecting all afterwards adds each index exactly once.
        selectedList.clear();
        int gridSize = gridSnapListData.size();
        for (int i = 0; i < gridSize; i++) {
            int itemCount = gridSnapListData.get(i).getSnapDatas().size();
            for (int j = 0; j < itemCount; j++)
                ((ExpandSnapData) gridSnapListData.get(i).getSnapDatas().get(j)).setChecked(isAllSelected);
        }
        int snapSize = snapDataList.size();
        for (int i = 0; i < snapSize; i++)
            if (isAllSelected) selectedList.add(i);
        // Invalidation makes the list view redraw every row with the new checked flags.
        if (captureListAdapter != null) captureListAdapter.notifyDataSetInvalidated();

    }


    @Override
    public void started(String remoteFilePath) {
        // Hidden fragments ignore download callbacks; a download starting triggers a reload so the
        // new entry appears.
        if (!isHidden()) {
            addNewTask(ListType.SNAP_PHOTO);
        }
    }

    @Override
    public void transferred(String remoteFilePath, int percent, int speed) {
        if (!isHidden()) {
            // Progress is posted to the handler so the adapter is updated on the handler's thread
            // rather than the caller's.
            Message msg = myHandler.obtainMessage();
            msg.what = REFRESH_LISTVIEW_PROGRESS;
            msg.obj = remoteFilePath;
            msg.arg1 = percent;
            msg.sendToTarget();
        }
    }

    @Override
    public void completed(String remoteFilePath, boolean succeed, String localFilePath) {
        if (!isHidden()) {
            // A failed download shows a toast through message 10000; success or failure, the list
            // is then reloaded.
            if (!succeed) {
                Message msg = myHandler.obtainMessage();
                msg.what = 10000;
                msg.obj = getResources().getString(R.string.download_failed);
                msg.sendToTarget();
            }
            addNewTask(ListType.SNAP_PHOTO);
        }
    }


    private static class MyHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages for it are still queued;
         * messages arriving after that are dropped.
         */
        private final WeakReference<SnapPhotoFragment> mainActivityReference;

        public MyHandler(SnapPhotoFragment activity) {
            mainActivityReference = new WeakReference<SnapPhotoFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SnapPhotoFragment curActivity = mainActivityReference.get();
            if (curActivity != null) {
                switch (msg.what) {
                    case REFRESH_LISTVIEW_PROGRESS:
                        curActivity.refreshAdapterProgress(msg);
                        break;
                    case ASYN_LISTDATA_SUCCESS:
                        curActivity.refreshAdapter(msg);
                        break;

                    case GOTO_IMAGEACTIVITY:
                        curActivity.gotoImageActivity(msg);
                        break;
                    case 10000:
                        String toastContent = msg.obj.toString();
                        curActivity.showToast(toastContent);
                        break;

                    case 10001:
                        curActivity.checkItemChecked(msg);
                        break;

                    case SHOW_PROGRESS:
                        curActivity.showProgress(msg);
                        break;

                    case DISMISS_PROGRESS:
                        curActivity.dismissProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Background loader that fetches snaps for list rebuilding. It polls the single task slot every 100 ms,
     * loads and sorts the snaps off the UI thread, then blocks until the UI thread has rebuilt the
     * lists from them, or for at most 5 s.
     */
    class LoadDataRunnable implements Runnable {
        /**
         * A single loaded list is handed over per cycle, so reloads queued during a wait are
         * picked up as one task on the next pass.
         */
        public void run() {
            while (isRunning) {
                LoadData curLoadData;
                synchronized (loadDataLock) {
                    curLoadData = loadData;
                    loadData = null;
                }
                if (curLoadData == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Fetching and sorting happen outside any lock, so new requests can still be
                // queued meanwhile.
                curLoadData.setList(CollectionUtils.sortListBySnapDatas(userDataManager.getSnapPhotoList()));
                // update ui
                synchronized (curLoadData.lock) {
                    Message msg = myHandler.obtainMessage();
                    msg.what = ASYN_LISTDATA_SUCCESS;
                    msg.obj = curLoadData;
                    msg.sendToTarget();
                    try {
                        // The 5 s timeout keeps the loader from blocking forever if the UI thread
                        // never handles the message.
                        curLoadData.lock.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class LoadData {
        private ListType type;
        /**
         * Each task has its own lock, used only for the handshake between the loader and
         * refreshAdapter.
         */
        private Object lock = new Object();
        /**
         * Filled by the loader thread and read by refreshAdapter on the UI thread after the
         * message is delivered.
         */
        private List<SnapData> list = null;

        public ListType getType() {
            return type;
        }

        public void setType(ListType type) {
            this.type = type;
        }

        public void setList(List<SnapData> list) {
            this.list = list;
        }
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any dialog button simply closes the dialog currently shown by AlertTool.
            AlertTool.dismiss();
        }
    };


}
