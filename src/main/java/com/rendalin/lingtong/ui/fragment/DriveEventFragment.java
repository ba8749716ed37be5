/*
 * Shows a list of recorded driving events, loads that list on a background thread, and lets the
 * user delete, select, download, or cancel the download of entries. Each addNewTask call puts a
 * LoadData request in a slot that the worker thread started in init polls. The worker builds the
 * list through TermDataManager, posts ASYN_LISTDATA_SUCCESS to myHandler, and waits on the
 * request's lock until the UI thread has applied the list. Adapter click events and
 * FragmentTransEvents from the host activity drive edit mode, selection and deletion.
 * recordDataList, thumbnailLists and selectedList are shared by these threads, and selectedList
 * holds row indices into recordDataList.
 */
package com.rendalin.lingtong.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torneto.service.service.termdata.ListRecorderData;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.CollectionUtils;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.adapter.ItemClickEvent;
import com.rendalin.lingtong.ui.adapter.ItemClickListener;
import com.rendalin.lingtong.ui.adapter.RecorderVideoListAdapter2;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.fragmentmanager.RecorderListType;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: DriveEventFragment
 * @Description: 驾驶事件
 */

public class DriveEventFragment extends BaseFragment implements
        FragmentTransListener {

    /**
     * Filled from the inflated layout through the xUtils ViewInject annotation; initAdapter
     * attaches the adapter to it.
     */
    @ViewInject(R.id.main_listview)
    private ListView mListView;
    /**
     * Made visible only when a freshly loaded list is empty, in the ASYN_LISTDATA_SUCCESS case.
     */
    @ViewInject(R.id.no_file)
    private TextView noFile;

    /**
     * Created in initAdapter; apart from REFRESH_LISTVIEW, the handler cases use it without a null
     * check, so those messages rely on init having run.
     */
    private RecorderVideoListAdapter2 captureListAdapter;

    /**
     * The host activity, cast in onAttach; itemChecked reports the select-all state back through
     * it.
     */
    private FragmentTransListener transListener;

    /**
     * Message codes handled by myHandler; the delete, check, download and cancel-download cases
     * use the literal codes 1032 to 1035.
     */
    private static final int REFRESH_LISTVIEW = 100;
    private static final int REFRESH_LISTVIEW_PROGRESS = 101;
    private static final int ASYN_LISTDATA_SUCCESS = 102;
    private static final int SHOW_PROGRESS = 103;
    private static final int DIMISS_PROGRESS = 104;

    private TermDataManager userDataManager = TermDataManager.getInstance();

    //record data
    private List<RecordData> recordDataList = new ArrayList<RecordData>();

    // 缩略图
    private String[] thumbnailList = null;
    /**
     * Kept index-aligned with recordDataList: updateVideoList rebuilds it with one slot per
     * record, and removeRow and the batch delete drop the same index from both lists.
     */
    private List<String> thumbnailLists = new ArrayList<String>();

    /**
     * Indices of checked rows in recordDataList; the contains check before each add keeps the
     * entries unique.
     */
    private List<Integer> selectedList = new ArrayList<Integer>();

    List<ListRecorderData> listsnaps = new ArrayList<ListRecorderData>();


    /**
     * Maps each record's play path, or its download path when the play path is null, to its row
     * index; rebuilt on every load, and a record with neither path is stored under a null key.
     */
    private Map<String, Integer> recordMap = null;

    /**
     * Created without a Looper argument, so it processes messages on the thread that constructs
     * the fragment, which is where every case below touches the adapter and views.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LISTVIEW:
                    if (captureListAdapter != null) {
                        captureListAdapter.notifyDataSetChanged();
                    }
                    break;
                case REFRESH_LISTVIEW_PROGRESS:
                    // arg1 carries the progress value and obj the key string the adapter uses to
                    // find the row.
                    captureListAdapter.setProgress((String) msg.obj, msg.arg1);
                    break;
                case ASYN_LISTDATA_SUCCESS:
                    // Rebinds the adapter to the list instance the worker just built, because
                    // updateVideoList replaces recordDataList rather than filling the old list.
                    LoadData loadData = (LoadData) msg.obj;
                    captureListAdapter.setData(recordDataList);
                    noFile.setVisibility(recordDataList.size() == 0 ? View.VISIBLE
                            : View.GONE);
                    captureListAdapter.notifyDataSetChanged();
                    // notify needs the lock's monitor to be held, and it wakes the worker waiting
                    // in LoadDataRunnable; without it the worker sits out the full five-second
                    // timeout.
                    synchronized (loadData.lock) {
                        loadData.lock.notify();
                    }
                    break;
                case SHOW_PROGRESS:
                    // obj has to be non-null here; sendMessage supplies the dialog text as a
                    // String.
                    String content = msg.obj.toString();
                    if (!TextUtils.isEmpty(content))
                        initProgressDialog(content, getActivity());
                    break;
                case DIMISS_PROGRESS:
                    dismissProgress();
                    break;
                // Asks for confirmation, then deletes the file for row arg1 off the UI thread and
                // posts removeRow back, using the position captured when the message arrived.
                case 1032:
                    final int position = msg.arg1;
                    AlertTool.warn(getActivity().getApplicationContext(), "提示", "是否确认删除", "确认",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            doDeleteItemEvent(curSelectData.type, recordDataList.get(position).getPlayFilePath());
                                            myHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    removeRow(position);
                                                }
                                            });
                                            // Queued after the posted removeRow, so the handler
                                            // removes the row before it refreshes the list.
                                            myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                                        }
                                    }).start();
                                }
                            }, "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertTool.dismiss();
                                }
                            });
                    break;
                // Sets the checked flag of row arg1 from the Boolean in obj and updates
                // selectedList; unlike itemChecked, it sends no select-all event to the host.
                case 1033:
                    recordDataList.get(msg.arg1).setChecked((Boolean) msg.obj);
                    if ((Boolean) msg.obj) {
                        if (!selectedList.contains(msg.arg1))
                            selectedList.add(msg.arg1);
                    } else {
                        // The cast makes List.remove(Object) drop the value rather than the
                        // element at that index: with [5, 2], removing (Integer) 2 leaves [5],
                        // while remove(2) would throw.
                        selectedList.remove((Integer) msg.arg1);
                    }
                    break;
                // Marks row arg1 as waiting and redraws the list before asking the manager to
                // download the row's download path.
                case 1034:
                    recordDataList.get(msg.arg1).setWaitForDownload(true);
                    captureListAdapter.notifyDataSetChanged();
                    userDataManager.downloadEvent(recordDataList.get(msg.arg1).getDownloadFilePath());
                    break;
                // After confirmation, cancels the download of row arg1 and clears both of its
                // download flags so the row no longer shows as pending.
                case 1035:
                    final int pos = msg.arg1;
                    AlertTool.warn(
                            getResources().getString(R.string.warning_hint),
                            getResources().getString(R.string.cancel_download),
                            getResources().getString(R.string.ensure_hint),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    userDataManager.cancelDownload(recordDataList.get(pos).getDownloadFilePath());
                                    recordDataList.get(pos).setDownloading(false);
                                    recordDataList.get(pos).setWaitForDownload(false);
                                    captureListAdapter.notifyDataSetChanged();
                                }
                            },
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    AlertTool.dismiss();
                                }
                            });
                    break;
            }
        }
    };


    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching; the container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_custom_video_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "RecorderEvent");
        // Queues a fresh PHONE_EVENT load on every resume, so the worker reloads the list each
        // time the fragment comes back to the foreground.
        addNewTask(RecorderListType.PHONE_EVENT, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the worker: its loop exits once the current thread no longer equals
        // asynDataThread, after finishing the iteration in progress, which can include a wait of
        // up to five seconds.
        asynDataThread = null;
        super.onDestroyView();
    }

    @Override
    public void init(View cootView) {
        initAdapter();
        initDataThread();
    }

    /**
     * volatile so the worker sees the reset made on the UI thread; the identity check in the loop
     * also ends an older worker if initDataThread replaces it.
     */
    private volatile Thread asynDataThread = null;

    private void initDataThread() {
        asynDataThread = new Thread(new LoadDataRunnable());
        asynDataThread.start();
    }

    private void initAdapter() {
        // The adapter starts with the same list instance; later loads rebind it through setData.
        captureListAdapter = new RecorderVideoListAdapter2(getActivity()
                .getApplication(), recordDataList, mListView, false);
        // Only clickEvent carries behaviour; the plain row click does nothing.
        captureListAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(int position) {

            }

            @Override
            public void clickEvent(ItemClickEvent event) {
                checkClickEvent(event);
            }
        });
        mListView.setAdapter(captureListAdapter);
    }

    /**
     * Ignores null events; event types other than DELETE and CHECKED fall through the switch with
     * no effect.
     */
    protected void checkClickEvent(ItemClickEvent event) {
        if (event == null)
            return;
        switch (event.getItemClickEventType()) {
            case DELETE:
                deleteVideo(event.getRecordData(), event.getPosition());
                break;
            case CHECKED:
                itemChecked(event.isChecked(), event.getPosition());
                break;
        }
    }

    /**
     * Drops row position from the lists and moves the selected positions above it down by one.
     * Runs on the UI thread, where the adapter reads the lists.
     */
    private void removeRow(int position) {
        // For example, deleting row 4 with selectedList [1, 4, 6] gives [1, 6] after the removal
        // and [1, 5] after the shift.
        recordDataList.remove(position);
        thumbnailLists.remove(position);
        // The deleted index is dropped first so that the loop below cannot shift it onto a
        // neighbouring row.
        if (selectedList.contains(position))
            selectedList.remove((Integer) position);
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i) > position)
                selectedList.set(i, selectedList.get(i) - 1);
        }
    }

    /**
     * Deletes a single row from the adapter's delete button; the path is read from recordDataList
     * at the given position, not from the recordData argument.
     */
    private void deleteVideo(RecordData recordData, final int position) {
        AlertTool.warn(getActivity().getApplicationContext(),
                getResources().getString(R.string.warning_hint),
                getResources().getString(R.string.ensure_delete),
                getResources().getString(R.string.ensure_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Reads the path on the UI thread when the user confirms, so the deletion
                        // thread does not touch the list.
                        final String playPath = recordDataList.get(position).getPlayFilePath();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doDeleteItemEvent(curSelectData.type, playPath);
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs only after the file deletion has finished, and both
                                        // the row removal and the refresh happen on the handler's
                                        // thread.
                                        removeRow(position);
                                        myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                                    }
                                });
                            }
                        }).start();
                    }
                },
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        AlertTool.dismiss();
                    }
                });
    }


    /**
     * Updates the row's flag and selectedList, then tells the host DESELECTALL when every row is
     * selected and SELECTEDALL otherwise; with three rows and two already selected, checking the
     * third makes 3 == 3 and sends DESELECTALL.
     */
    private void itemChecked(boolean isChecked, int position) {
        RecordData recordData = recordDataList.get(position);
        recordData.setChecked(isChecked);
        if (isChecked) {
            if (!selectedList.contains(position))
                selectedList.add(position);
        } else {
            selectedList.remove((Integer) position);
        }
        FragmentTransEvent transEvent = new FragmentTransEvent();
        transEvent.setTransEvent(selectedList.size() == recordDataList.size() ?
                FragmentTransEvent.TransEvent.DESELECTALL : FragmentTransEvent.TransEvent.SELECTEDALL);
        transListener.transferEvent(transEvent);
    }

    /**
     * Overwrites any request the worker has not yet taken, so only the latest one is loaded; it
     * also becomes curSelectData, whose type the deletions use.
     */
    private void addTask(LoadData loadData) {
        synchronized (loadDataLock) {
            this.loadData = loadData;
            curSelectData = loadData;
        }
    }


    /**
     * isUpdate true makes the worker call the manager's updateVideoList(true) before it reads the
     * event list.
     */
    private void addNewTask(RecorderListType type, boolean isUpdate) {
        LoadData loadData = new LoadData();
        loadData.setType(type);
        loadData.setUpdateData(isUpdate);
        addTask(loadData);
    }

    /**
     * Runs on the worker thread and builds a new list instance without touching the one the
     * adapter shows; a type other than TERM_EVENT or PHONE_EVENT keeps the current list and only
     * re-sorts it.
     */
    private void updateVideoList(LoadData loadData) {
        if (loadData.getType() == RecorderListType.TERM_EVENT) {
            recordDataList = userDataManager.getEventList(true);
        } else if (loadData.getType() == RecorderListType.PHONE_EVENT) {
            recordDataList = userDataManager.getEventList(false);
        }
        recordDataList = CollectionUtils.sortListByRecordData(recordDataList);
        // The array gets one slot per record, which keeps thumbnailLists index-aligned with
        // recordDataList.
        thumbnailList = new String[recordDataList.size()];
        final String[] remoteFileList = new String[recordDataList.size()];

        for (int i = 0; i < recordDataList.size(); i++) {
            RecordData recordData = recordDataList.get(i);
            remoteFileList[i] = recordData.getPlayFilePath();
        }

        thumbnailLists.clear();
        if (thumbnailList.length > 0) {
            thumbnailLists.addAll(Arrays.asList(thumbnailList));
        }

        int vlistlen = recordDataList.size();
        recordMap = new HashMap<String, Integer>();
        for (int i = 0; i < vlistlen; i++) {
            RecordData recordData = recordDataList.get(i);
            // Key by play path, falling back to the download path
            String fileName = null;
            // If both paths are null, fileName stays null and the record is keyed under null.
            if (recordData.getPlayFilePath() != null || recordData.getDownloadFilePath() != null) {
                fileName = recordData.getPlayFilePath();
                if (fileName == null)
                    fileName = recordData.getDownloadFilePath();
            }
            recordMap.put(fileName, i);
        }
    }

    /**
     * Runs the batch delete for the host's DELETE event: it shows a toast for an empty selection;
     * otherwise, after confirmation, it deletes on a worker thread, clears the selection and
     * queues a reload.
     */
    private void deleteVideo() {
        if (selectedList.size() == 0) {
            ToastUtils.showToast(getResources().getString(R.string.select_event_empty));
        } else {
            AlertTool
                    .warn(getActivity(),
                            getResources().getString(R.string.warning_hint),
                            getResources().getString(R.string.ensure_delete),
                            getResources().getString(R.string.ensure_hint),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectedList = CollectionUtils.sortList(selectedList);
                                            for (final int position : selectedList) {
                                                doDeleteItemEvent(curSelectData.type, recordDataList.get(position).getPlayFilePath());
                                                recordDataList.remove((position));
                                                thumbnailLists.remove((position));
                                            }
                                            selectedList.clear();
                                            // The reload rebuilds the list from the manager's
                                            // current events, so the screen reflects what is
                                            // actually left after deletion.
                                            addNewTask(RecorderListType.PHONE_EVENT, false);
                                        }
                                    }).start();
                                }
                            },
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    AlertTool.dismiss();
                                }
                            });
        }
    }

    /**
     * Sends the string payload with the given code, for example the dialog text with
     * SHOW_PROGRESS.
     */
    protected void sendMessage(String content, int what) {
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = content;
        msg.sendToTarget();
    }

    /**
     * Keeps only the part after the last '/': "/a/b/c.mp4" becomes "c.mp4", and a path with no
     * slash gives lastIndexOf -1, so substring(0) keeps the whole string. TERM_EVENT passes true
     * as the first flag and PHONE_EVENT false; any other type deletes nothing.
     */
    private void doDeleteItemEvent(RecorderListType type,
                                   String pathName) {
        String videoName=pathName.substring(pathName.lastIndexOf("/")+1,pathName.length());
        if (type == RecorderListType.TERM_EVENT) {
            userDataManager.deleteVideo(videoName, true, true);
        } else if (type == RecorderListType.PHONE_EVENT) {
            userDataManager.deleteVideo(videoName, false, true);
        }
    }

    /**
     * Handles commands from the host: EDIT_OUT also clears the selection, and SELEC_TERM queues a
     * PHONE_EVENT reload before falling into default.
     */
    @Override
    public void transferEvent(FragmentTransEvent transEvent) {
        if (transEvent.getTransEvent() == null)
            return;
        switch (transEvent.getTransEvent()) {
            case EDIT_IN:
                setEidtMode(true);
                break;
            case EDIT_OUT:
                setEidtMode(false);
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
            case SELEC_TERM:
                addNewTask(RecorderListType.PHONE_EVENT, false);
            default:
                break;
        }
    }

    /**
     * Fails with a ClassCastException when the activity does not implement FragmentTransListener,
     * so transListener is always the host once onAttach has returned.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            this.transListener = (FragmentTransListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + "must implement FragmentTransListener");
        }
        super.onAttach(activity);
    }

    private void setEidtMode(boolean isEdit) {
        if (captureListAdapter != null) {
            captureListAdapter.setEditMode(isEdit);
        }
    }

    /**
     * Rebuilds the selection from scratch: with three rows, true gives [0, 1, 2] and false gives
     * an empty list, and each row's checked flag is set to match.
     */
    private void setAllSelected(boolean isAllSelected) {
        selectedList.clear();
        int size = recordDataList.size();
        for (int i = 0; i < size; i++) {
            recordDataList.get(i).setChecked(isAllSelected);
            if (isAllSelected && !selectedList.contains(i))
                selectedList.add(i);
        }
        if (captureListAdapter != null)
            captureListAdapter.notifyDataSetInvalidated();
    }

    /**
     * One load request; each request has its own lock, which serves as the handshake monitor
     * between the worker and the UI thread.
     */
    public class LoadData {
        private RecorderListType type;
        private Object lock = new Object();
        private boolean isUpdateData = false;

        public RecorderListType getType() {
            return type;
        }

        public void setType(RecorderListType type) {
            this.type = type;
        }

        public boolean isUpdateData() {
            return isUpdateData;
        }

        public void setUpdateData(boolean isUpdateData) {
            this.isUpdateData = isUpdateData;
        }

    }

    private boolean isRunning = true;
    /**
     * The pending request slot, guarded by loadDataLock; null when nothing is queued.
     */
    private LoadData loadData = null;
    /**
     * Starts with a null type, so doDeleteItemEvent deletes nothing until addTask has replaced it.
     */
    private LoadData curSelectData = new LoadData();
    private Object loadDataLock = new Object();


    /**
     * Polls for a request and swaps it out of the slot under the lock, so each request is taken
     * exactly once.
     */
    class LoadDataRunnable implements Runnable {
        @Override
        public void run() {
            while (isRunning && Thread.currentThread() == asynDataThread) {
                LoadData curLoadData = null;
                synchronized (loadDataLock) {
                    curLoadData = loadData;
                    loadData = null;
                }
                if (curLoadData == null) {
                    try {
                        // 100 ms polling interval while no request is pending.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if (curLoadData.isUpdateData())
                    TermDataManager.getInstance().updateVideoList(true);
                updateVideoList(curLoadData);
                // Wait until the UI thread has applied the new list
                synchronized (curLoadData.lock) {
                    // The message is sent while this thread holds the lock, so the handler's
                    // synchronized block cannot reach notify until wait has released the monitor,
                    // and the wakeup is never lost.
                    Message msg = myHandler.obtainMessage();
                    msg.what = ASYN_LISTDATA_SUCCESS;
                    msg.obj = curLoadData;
                    msg.sendToTarget();
                    try {
                        // The five-second bound lets the worker move on if the handler never
                        // processes the message.
                        curLoadData.lock.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

}
