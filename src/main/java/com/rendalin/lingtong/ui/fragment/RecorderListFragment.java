/*
 * Shows a date strip and a pull-to-refresh list of recordings or events read from TermDataManager,
 * with single-row actions (download, cancel, delete, check) and multi-row selection and delete.
 * Loading runs on one background thread. It polls a single-slot task, rebuilds timeList and
 * recordDataList, then posts ASYN_LISTDATA_SUCCESS to MyHandler and waits on the task's lock until
 * the UI thread has rebound the adapters. MyHandler moves work onto the UI thread, whether it
 * comes from worker threads, adapter row actions or download callbacks. The download callbacks
 * find their row through recordMap by remote path. Row selection is kept as indices in
 * selectedList, and edit, select, delete, date and list-type events flow to and from the hosting
 * activity through FragmentTransListener.
 */
package com.rendalin.lingtong.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneto.service.service.termdata.DownloadProgressListener;
import com.torneto.service.service.termdata.RecordData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.CollectionUtils;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.adapter.HorizontalListViewAdapter;
import com.rendalin.lingtong.ui.adapter.RecorderVideoListAdapter;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.fragmentmanager.RecorderListType;
import com.rendalin.lingtong.ui.pullrefreshview.PullToRefreshBase;
import com.rendalin.lingtong.ui.pullrefreshview.PullToRefreshListView;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.HorizontalListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 视频录像、监控列表
 */
public class RecorderListFragment extends BaseFragment implements DownloadProgressListener, FragmentTransListener {
    /**
     * Message "what" codes dispatched by MyHandler; the adapter's own row-action codes share the
     * same switch, so new codes must differ from those case labels.
     */
    private static final int REFRESH_LISTVIEW = 100;
    private static final int REFRESH_LISTVIEW_PROGRESS = 101;
    private static final int ASYN_LISTDATA_SUCCESS = 102;
    private static final int ASYN_HORLISTDATA_SUCCESS = 103;
    private static final int SHOW_PROGRESS = 104;
    private static final int DISMISS_PROGRESS = 105;

    /**
     * Top strip of dates; tapping one selects which day's rows the list below shows.
     */
    @ViewInject(R.id.horizon_listview)
    private HorizontalListView hListView;
    private HorizontalListViewAdapter hListViewAdapter;
    @ViewInject(R.id.list_video_record)
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    @ViewInject(R.id.no_file)
    private TextView noFile;
    @ViewInject(R.id.txt_deleteall)
    private TextView selectedHint;

    /**
     * Index into timeList of the date whose rows are shown; updateVideoList resets it to 0 when it
     * points past the end of the list.
     */
    private int curTimeSelectedPosition = 0;

    private TermDataManager termDataManager = TermDataManager.getInstance();
    private RecorderVideoListAdapter recodVideoListAdapter;
    /**
     * Rows of the current date; updateVideoList replaces the whole list on the worker thread, and
     * deletes edit it in place on the UI thread. Indices held in selectedList and recordMap point
     * into this list.
     */
    private List<RecordData> recordDataList = new ArrayList<RecordData>();

    /**
     * Number of non-event rows, counted only when isMixedData is set; checkItem compares the
     * selection size against it because event rows in such a list are never added to selectedList.
     */
    private int mixedRecordDataSize = 0;


    /**
     * Maps each row's play path to its row index so that download callbacks, which carry only the
     * remote path, can find their row; null until the first load completes.
     */
    private Map<String, Integer> recordMap = null;
    private String[] thumbnailList = null;
    /**
     * Kept index-aligned with recordDataList, so every delete removes the same index from both
     * lists.
     */
    private List<String> thumbnailLists = new ArrayList<String>();
    private List<Date> timeList = new ArrayList<Date>();
    /**
     * Indices of checked rows; checkItem and setAllSelected add an index only if it is not already
     * present.
     */
    private List<Integer> selectedList = new ArrayList<Integer>();

    private Thread asynDataThread = null;
    /**
     * Loop condition of LoadDataRunnable; onDestroy clears it, so the worker exits after its
     * current sleep or wait ends.
     */
    private boolean isRunning = true;
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Fixed at construction; a POSITION event loads TERM_EVENT when this is true and TERM_RECORD
     * otherwise.
     */
    private boolean isEvent = false;
    /**
     * Set in updateHListView, and true only for TERM_RECORD; in such a list, event rows cannot be
     * deleted or bulk-selected.
     */
    private boolean isMixedData = false;

    public RecorderListFragment(boolean isEvent) {
        this.isEvent = isEvent;
    }

    private PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(int state) {
            // Only refresh state 0 reloads from the device; any other state is ignored.
            if (state == 0) {
                getNewestRecoderData();
            }
        }
    };

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_recorder_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and replaced with null in onPause, so download progress reaches this
        // fragment only while it is resumed.
        TermDataManager.getInstance().registerDownloadProgressListener(this);
        MobclickAgent.onEvent(getActivity(), "RecorderList");
    }

    @Override
    public void onPause() {
        super.onPause();
        // 注销下载监听，下载开始、进行中、结束不再回调
        TermDataManager.getInstance().registerDownloadProgressListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the LoadDataRunnable loop; a worker blocked in its 5-second wait still finishes
        // that wait first.
        isRunning = false;
    }


    @OnClick({R.id.delete})
    public void onClick(View view) {
        switch (view.getId()) {
            // 删除选中文件事件
            case R.id.delete:
                deleteRecorder();
                break;
        }
    }


    /********************
     * 消息响应事件
     **********************/
    public void refreshListViewProgress(Message msg) {
        // The adapter is created in initUI; the guard covers messages that arrive before init.
        if (recodVideoListAdapter != null) {
            recodVideoListAdapter.setProgress((String) msg.obj, msg.arg1);
        }
    }

    public void refreshListView() {
        if (recodVideoListAdapter != null) {
            recodVideoListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 开始下载指定item
     *
     * @param msg
     */
    public void downloadItem(Message msg) {
        // msg.arg1 is the row index sent by the adapter. The row is flagged as waiting and redrawn
        // before the download is requested; started() later marks it as downloading by looking it
        // up in recordMap.
        recordDataList.get(msg.arg1).setWaitForDownload(true);
        recodVideoListAdapter.notifyDataSetChanged();

        RecordData data = recordDataList.get(msg.arg1);
        // The download call is chosen by the row's own event flag rather than the list type,
        // because a mixed list holds both kinds of row.
        if (data.isEvent()) {
            termDataManager.downloadEvent(recordDataList.get(msg.arg1).getDownloadFilePath());
        } else {
            termDataManager.downloadRecord(recordDataList.get(msg.arg1).getDownloadFilePath());
        }
    }

    /**
     * 删除指定item
     *
     * @param msg
     */
    public void deleteItem(Message msg) {
        // The position is captured before the dialog opens. The file is then deleted on a new
        // thread, and the list edits are posted back to the UI thread.
        final int position = msg.arg1;
        RecordData selectedData = recordDataList.get(position);
        // 混合列表中，不能对事件视频进行删除操作
        if (isMixedData && selectedData.isEvent()) {
            showToast(getResources().getString(R.string.can_not_delete_event));
            return;
        }
        // 删除提示框
        AlertTool.warn(getActivity().getApplicationContext(),
                // 警告...
                getResources().getString(R.string.warning_hint),
                // 确定要删除？
                getResources().getString(R.string.ensure_delete),
                // 确定
                getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendMessage(getResources().getString(R.string.deleting), SHOW_PROGRESS);
                                // The type comes from curSelectData when the user confirms, so it
                                // matches the list shown at that moment.
                                doDeleteItemEvent(curSelectData.getType(), recordDataList.get(position).getPlayFilePath());
                                myHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                // After removing the row, every stored index above it shifts down
                                // by one. For example, deleting row 2 with selectedList [1, 4]
                                // leaves [1, 3]; recordMap entries shift the same way, and the
                                // entry for row 2 is dropped.
                                recordDataList.remove(position);
                                thumbnailLists.remove(position);
                                if (selectedList.contains(position)) {
                                    selectedList.remove((Integer) position);
                                }
                                for (int i = 0; i < selectedList.size(); i++) {
                                    if (selectedList.get(i) > position) {
                                        selectedList.set(i, selectedList.get(i) - 1);
                                    }
                                }
                                if (recordMap != null) {
                                    Iterator<Map.Entry<String, Integer>> iterator = recordMap.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<String, Integer> entry = iterator.next();
                                        if (entry.getValue() == position) {
                                            iterator.remove();
                                        } else if (entry.getValue() > position) {
                                            entry.setValue(entry.getValue() - 1);
                                        }
                                    }
                                }

                                myHandler.sendEmptyMessage(DISMISS_PROGRESS);

                                // When the date's last row is gone, the date index steps back one
                                // (3 → 2, 2 → 1, but 1 → 0), and the reload also rebuilds the date
                                // strip, since that date may no longer exist.
                                if (recordDataList.size() == 0) {
                                    if (curTimeSelectedPosition - 1 > 0) {
                                        curTimeSelectedPosition = --curTimeSelectedPosition;
                                    } else {
                                        curTimeSelectedPosition = 0;
                                    }
                                    addNewTask(curSelectData.getType(), true);
                                } else {
                                    // Rows remain, so a redraw of the current list is enough.
                                    myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                                }
                                    }
                                });
                            }
                        }).start();
                    }
                }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 关闭确认框
                        AlertTool.dismiss();

                    }
                });
    }

    /**
     * 取消下载指定的item
     *
     * @param msg
     */
    public void cancelDownload(Message msg) {
        // The row index is captured for the dialog callback. The cancel runs on a worker thread
        // that clears both download flags so the row returns to idle, then asks for a redraw.
        final int pos = msg.arg1;
        // 取消下载提示框
        AlertTool.warn(
                // 警告...
                getResources().getString(R.string.warning_hint),
                // 是否确定要取消下载？
                getResources().getString(R.string.cancel_download),
                // 确定
                getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                termDataManager.cancelDownload(recordDataList.get(pos).getDownloadFilePath());
                                recordDataList.get(pos).setDownloading(false);
                                recordDataList.get(pos).setWaitForDownload(false);

                                myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
                            }
                        }).start();


                    }
                }, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 关闭确认框
                        AlertTool.dismiss();
                    }
                });
    }

    /**
     * 选择指定的item
     *
     * @param msg
     */
    public void checkItem(Message msg) {
        int checkPostion = msg.arg1;
        // msg.obj carries the new checked state as a Boolean from the adapter.
        boolean check = ((boolean) msg.obj);
        recordDataList.get(checkPostion).setChecked(check);

        if (check) {
            if (!selectedList.contains(checkPostion)) {
                selectedList.add(checkPostion);
            }
        } else {
            selectedList.remove((Integer) checkPostion);
        }
        FragmentTransEvent event = new FragmentTransEvent();

        Logger.log("selectedList size:[%s], mixedRecordDataSize:[%s], recordDataList:[%s]", selectedList.size(), mixedRecordDataSize, recordDataList.size());
        // Tells the parent DESELECTALL when every selectable row is checked, otherwise
        // SELECTEDALL. For example, in a mixed list of 5 rows with 3 recordings, checking those 3
        // sends DESELECTALL.
        event.setTransEvent(selectedList.size() == (isMixedData ? mixedRecordDataSize : recordDataList.size()) ? FragmentTransEvent.TransEvent.DESELECTALL : FragmentTransEvent.TransEvent.SELECTEDALL);
        parentTransListener.transferEvent(event);
    }

    /**
     * 刷新item列表
     *
     * @param msg
     */
    public void asynListDataSuccess(Message msg) {
        // Stops the pull indicator whether the load came from a pull or from any other task.
        mPullToRefreshListView.onRefreshComplete();
        LoadData data = (LoadData) msg.obj;
        try {
            if (data.isFreshHorizontalList) {
                hListViewAdapter.setData(timeList);
                if (timeList != null && timeList.size() > 0) {
                    int selectIndex = curTimeSelectedPosition;
                    hListViewAdapter.setSelectIndex(selectIndex);
                }
                hListViewAdapter.notifyDataSetChanged();
			}

            // Rebinds to the list object that updateVideoList just created, because that method
            // replaces the reference instead of filling the old list.
            recodVideoListAdapter.setData(recordDataList, curSelectData.getType(), isMixedData);
            //如果没有文件，显示提示
            noFile.setVisibility(recordDataList.size() == 0 ? View.VISIBLE : View.GONE);
            recodVideoListAdapter.notifyDataSetChanged();
            // Wakes the worker waiting in LoadDataRunnable. If this point is not reached, for
            // example after an exception above, the worker resumes only after its 5-second
            // timeout.
            synchronized(data.lock) {
            	data.lock.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * 刷新横向列表
     */
    public void asynHorlistDataSuccess() {
        // Runs on the UI thread after updateHListView has replaced timeList on the worker thread.
        hListViewAdapter.setData(timeList);
        if (timeList != null && timeList.size() > 0) {
            hListViewAdapter.setSelectIndex(curTimeSelectedPosition);
        }
        hListViewAdapter.notifyDataSetChanged();
    }

    /**
     * 显示加载提示框
     *
     * @param msg
     */
    public void showProgress(Message msg) {
        // An empty text shows no dialog.
        String content = msg.obj.toString();
        if (!TextUtils.isEmpty(content)) {
            initProgressDialog(content, getActivity());
        }
    }

    /**
     * 删除选中
     */
    private void deleteRecorder() {
        // With nothing selected, only a toast is shown and nothing is deleted.
        if (selectedList.size() == 0) // 提示没有选择任何文件
        {
            ToastUtils.showToast(getResources().getString(R.string.select_record_empty_toast));
        } else {
            // 显示等待删除提示信息框
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendMessage(getResources().getString(R.string.deleting), SHOW_PROGRESS);
                    // Positions are sorted largest first, so each removal leaves lower positions
                    // in place. A position at or past the current list end is skipped. Rows are
                    // removed on the UI thread.
                    selectedList = CollectionUtils.sortList(selectedList);
                    for (final int position : selectedList) {

                        // Files are deleted here on the worker thread, while row removal is posted
                        // to the handler. The posts run in the order they were sent, so the
                        // descending order still keeps each posted index valid.
                        if (position < recordDataList.size()) {
                            doDeleteItemEvent(curSelectData.getType(), recordDataList.get(position).getPlayFilePath());
                            myHandler.post(new Runnable() {
                                @Override
                                public void run() {
                            recordDataList.remove(position);
                            thumbnailLists.remove(position);
                                }
                            });
                        }
                    }
                    // Each posted removal has already captured its own position, so clearing the
                    // selection here does not affect them.
                    selectedList.clear();
                    // Posted after every removal post, so it runs once the rows are gone. The
                    // reload rebuilds the date strip only when the list has become empty.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                    refreshListView();
                    if (recordDataList.size() == 0) {
                        // 时间列表要刷新
                        if (curTimeSelectedPosition - 1 > 0) {
                            curTimeSelectedPosition = --curTimeSelectedPosition;
                        } else {
                            curTimeSelectedPosition = 0;
                        }
                        addNewTask(curSelectData.getType(), true);
                    } else {
                        addNewTask(curSelectData.getType(), false);
                    }
                        }
                    });
                    // Sent after the posts above through the same handler queue, so the progress
                    // dialog closes after they run.
                    myHandler.sendEmptyMessage(DISMISS_PROGRESS);

                }
            }).start();
        }
    }

    /**
     * Can be called from any thread; the message is handled on the looper of the thread that
     * created myHandler, which is the thread that constructed the fragment.
     */
    private void sendMessage(String content, int what) {
        Message msg = myHandler.obtainMessage();
        msg.what = what;
        msg.obj = content;
        msg.sendToTarget();
    }

    /**
     * The file name is the text after the last '/', e.g. "a/b/c.mp4" gives "c.mp4"; with no slash,
     * lastIndexOf returns -1 and the whole path is used.
     */
    private void doDeleteItemEvent(RecorderListType listType, String pathName) {
        // 删除视频
        String videoName = pathName.substring(pathName.lastIndexOf("/") + 1, pathName.length());

        RecorderListType type = listType;
        // The first flag is true for terminal lists and the second is true for event lists; a type
        // matching no branch deletes nothing.
        if (type == RecorderListType.TERM_RECORD)//删除终端录像
        {
            termDataManager.deleteVideo(videoName, true, false);
        } else if (type == RecorderListType.PHONE_RECORD) {
            termDataManager.deleteVideo(videoName, false, false);
        } else if (type == RecorderListType.TERM_EVENT) {
            termDataManager.deleteVideo(videoName, true, true);
        } else if (type == RecorderListType.PHONE_EVENT) {
            termDataManager.deleteVideo(videoName, false, true);
        }
    }


    /****
     * 数据请求逻辑
     ********/
    private void initUI() {
        // 顶部的时间列表
        hListViewAdapter = new HorizontalListViewAdapter(getActivity(), timeList);
        hListView.setAdapter(hListViewAdapter);
        // Only a tap on a different date does anything: edit mode ends, the rows for that date are
        // queued without rebuilding the strip, and the parent gets EDIT_OUT and then POSITION.
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                if (curTimeSelectedPosition != arg2) {
                    hListViewAdapter.setSelectIndex(arg2);
                    hListViewAdapter.notifyDataSetChanged();
                    setEidtMode(false);
                    curTimeSelectedPosition = arg2;

                    // 后台加载
                    addNewTask(curSelectData.getType(), false);


                    // 通知顶层退出编辑状态
                    FragmentTransEvent event = new FragmentTransEvent();
                    event.setTransEvent(FragmentTransEvent.TransEvent.EDIT_OUT);
                    parentTransListener.transferEvent(event);

                    //通知顶层当前选中的位置
                    FragmentTransEvent event1 = new FragmentTransEvent();
                    event1.setSelectPosition(arg2);
                    event1.setTransEvent(FragmentTransEvent.TransEvent.POSITION);
                    parentTransListener.transferEvent(event1);


                }
            }
        });

        mListView = mPullToRefreshListView.getRefreshableView();
        // The adapter gets myHandler so that its row actions come back as the 1032–1035 messages
        // dispatched below.
        recodVideoListAdapter = new RecorderVideoListAdapter(getActivity(), myHandler, recordDataList, mListView, curSelectData.getType());
        mListView.setAdapter(recodVideoListAdapter);

        mPullToRefreshListView.setOnRefreshListener(mOnrefreshListener);
    }

    /**
     * 获取最新的录像数据
     */
    private void getNewestRecoderData() {
        // Refreshes the device lists off the UI thread. The date strip is rebuilt only if no dates
        // are loaded yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 更新所有录像和事件
                TermDataManager.getInstance().updateVideoList(false);
                if (timeList == null || timeList.size() == 0) {
                    addNewTask(curSelectData.getType(), true);
                } else {
                    addNewTask(curSelectData.getType(), false);
                }
            }
        }).start();

    }


    // 数据加载任务
    private Object loadDataLock = new Object();
    /**
     * A single pending slot: a new task overwrites one the worker has not yet taken, so only the
     * latest request is loaded.
     */
    private LoadData loadData = null;
    /**
     * The most recent task, whose type UI-thread code treats as the current list type; its type
     * stays null until the first task is added.
     */
    private LoadData curSelectData = new LoadData();

    // 添加任务
    private void addTask(LoadData loadData) {
        // Both fields are set under the lock, and the worker reads and clears loadData under the
        // same lock, so a task is taken only once.
        synchronized (loadDataLock) {
            this.loadData = loadData;
            this.curSelectData = loadData;
        }
    }

    /**
     * 新建加载任务并交给后台线程
     *
     * @param listType         列表类型
     * @param isHorizontalList 是否同时刷新时间列表
     */
    private void addNewTask(RecorderListType listType, boolean isHorizontalList) {
        // Each request gets a new LoadData, and so its own lock for the worker's wait and notify
        // handshake.
        LoadData data = new LoadData();
        data.setType(listType);
        data.setFreshHorizontalList(isHorizontalList);
        this.addTask(data);
    }

    /**
     * Runs on the worker thread and depends on timeList from updateHListView; with no dates
     * loaded, the list becomes empty.
     */
    private void updateVideoList(LoadData data) {
        // 从数据库中读取出视频列表
        if (timeList != null && timeList.size() != 0) {
            // Clamps a stale index, e.g. index 5 with only 3 dates becomes 0.
            curTimeSelectedPosition = curTimeSelectedPosition < timeList.size() ? curTimeSelectedPosition : 0;
            Date tempDate = timeList.get(curTimeSelectedPosition);
            if (data.type == RecorderListType.TERM_RECORD) {
                recordDataList = termDataManager.getAllRecordList(tempDate, true);
            } else if (data.type == RecorderListType.PHONE_RECORD) {
                recordDataList = termDataManager.getAllRecordList(tempDate, false);
            } else if (data.type == RecorderListType.TERM_EVENT) {
                recordDataList = termDataManager.getEventList(tempDate, true);
                if (recordDataList != null) {
                    recordDataList.clear();
                }
            } else if (data.type == RecorderListType.PHONE_EVENT) {
                recordDataList = termDataManager.getEventList(tempDate, false);
                if (recordDataList != null) {
                    recordDataList.clear();
                }
            }

            // Sorted before any indices are built, so recordMap and mixedRecordDataSize follow the
            // displayed order.
            recordDataList = CollectionUtils.sortListByRecordData(recordDataList);

            thumbnailList = new String[recordDataList.size()];
            String[] remoteFileList = new String[recordDataList.size()];
            int size = recordDataList.size();
            // Reset for each load; it stays 0 unless isMixedData is set.
            mixedRecordDataSize = 0;
            for (int i = 0; i < size; i++) {
                RecordData recordData = recordDataList.get(i);
                remoteFileList[i] = recordData.getPlayFilePath();
                if (isMixedData && !recordData.isEvent()) {
                    mixedRecordDataSize++;
                }
            }

            Logger.log("begin download thumbnail");

            thumbnailLists = new ArrayList<String>();
            if (thumbnailList.length > 0) {
                thumbnailLists.addAll(Arrays.asList(thumbnailList));
            }
            // 远程路径到列表位置的映射，供下载回调使用
            recordMap = new HashMap<String, Integer>();
            // The key is the row's play path, or null when both of its paths are null; a later row
            // with the same key overwrites the earlier index.
            for (int i = 0; i < size; i++) {
                String path = null;
                RecordData recordData = recordDataList.get(i);
                if (recordData.getPlayFilePath() != null || recordData.getDownloadFilePath() != null) {
                    path = recordData.getPlayFilePath();
                    if (path == null) {
                        path = recordData.getPlayFilePath();
                    }
                }
                recordMap.put(path, i);
            }

        } else {
            recordDataList = new ArrayList<>();
        }
    }

    /**
     * Runs on the worker thread before updateVideoList, which reads the timeList and isMixedData
     * set here; tasks that do not ask for a strip refresh leave both unchanged.
     */
    public void updateHListView(LoadData data) {
        if (data.isFreshHorizontalList()) {
            if (data.type == RecorderListType.TERM_RECORD) {
                isMixedData = true;
                timeList = termDataManager.getAllRecordDateList(true);
            } else if (data.type == RecorderListType.PHONE_RECORD) {
                isMixedData = false;
                timeList = termDataManager.getRecordDateList(false);
            } else if (data.type == RecorderListType.TERM_EVENT) {
                isMixedData = false;
                timeList = termDataManager.getEventDateList(true);
                if (timeList != null) {
                    timeList.clear();
                }
            } else if (data.type == RecorderListType.PHONE_EVENT) {
                isMixedData = false;
                timeList = termDataManager.getEventDateList(false);
                if (timeList != null) {
                    timeList.clear();
                }
            }

            timeList = CollectionUtils.sortListByData(timeList);
            // The strip adapter is updated on the UI thread through the handler, not from this
            // thread.
            myHandler.sendEmptyMessage(ASYN_HORLISTDATA_SUCCESS);
        }
    }

    /**
     * Polls the task slot every 100 ms until isRunning is cleared, and handles one task at a time.
     */
    class LoadDataRunnable implements Runnable {
        @Override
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

                // Order matters: the date list and mixed flag must be ready before the rows are
                // read.
                updateHListView(curLoadData);
                updateVideoList(curLoadData);

                // 等待界面刷新完成后再处理下一个任务
                synchronized(curLoadData.lock){
                Message msg = myHandler.obtainMessage();
                msg.what = ASYN_LISTDATA_SUCCESS;
                msg.obj = curLoadData;
                msg.sendToTarget();
                try {
                	// The 5-second cap lets the worker continue even if the UI thread never
                	// notifies.
                	curLoadData.lock.wait(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                }
            }
        }
    }

    /**
     * One load request, with its list type, its strip-refresh flag and its own monitor for the
     * worker/UI handshake.
     */
    public class LoadData {
        private RecorderListType type;
        private Object lock = new Object();

        public RecorderListType getType() {
            return type;
        }

        public void setType(RecorderListType type) {
            this.type = type;
        }

        private boolean isFreshHorizontalList = false;

        public boolean isFreshHorizontalList() {
            return isFreshHorizontalList;
        }

        public void setFreshHorizontalList(boolean freshHorizontalList) {
            isFreshHorizontalList = freshHorizontalList;
        }
    }

    @Override
    public void init(View view) {
        // Adapters must exist before the worker can post results for them to rebind.
        initUI();
        initDataThread();
    }

    private void initDataThread() {
        asynDataThread = new Thread(new LoadDataRunnable());
        asynDataThread.start();
    }


    @Override
    public void started(String remoteFilePath) {
        // Callbacks are ignored while the fragment is hidden, before the first load, or for paths
        // not shown in this list.
        if (recordDataList != null && recordMap != null && !isHidden()) {
            Integer location = recordMap.get(remoteFilePath);
            if (location != null) {
                recordDataList.get(recordMap.get(remoteFilePath)).setDownloading(true);
                myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
            }
        }
    }

    @Override
    public void transferred(String remoteFilePath, int percent, int speed) {
        // Only the percentage is forwarded; the speed is not used.
        if (recordDataList != null && !isHidden() && recordMap != null && recordMap.containsKey(remoteFilePath)) {
            Message msg = myHandler.obtainMessage();
            msg.what = REFRESH_LISTVIEW_PROGRESS;
            msg.obj = remoteFilePath;
            msg.arg1 = percent;
            msg.sendToTarget();
        }
    }

    /**
     * 下载完成监听函数
     *
     * @param remoteFilePath    远程文件的下载地址
     * @param fileDownLoadValue 是否下载成功
     * @param localFilePath     本地文件路径
     */
    @Override
    public void completed(String remoteFilePath, boolean fileDownLoadValue, String localFilePath) {
        // Both download flags are cleared and the row records whether the file now exists locally;
        // the handler only redraws, ignoring msg.obj.
        if (recordDataList != null && recordMap != null && !isHidden() && recordMap.containsKey(remoteFilePath)) {
            recordDataList.get(recordMap.get(remoteFilePath)).setDownloading(false);
            recordDataList.get(recordMap.get(remoteFilePath)).setWaitForDownload(false);
            recordDataList.get(recordMap.get(remoteFilePath)).setExistOnLocal(fileDownLoadValue);

            Message msg = myHandler.obtainMessage();
            msg.what = REFRESH_LISTVIEW;
            msg.obj = fileDownLoadValue;
            msg.sendToTarget();
        }
    }


    private FragmentTransListener parentTransListener;

    @Override
    public void onAttach(Activity activity) {
        try {
            // The host activity must implement FragmentTransListener; otherwise a
            // ClassCastException is thrown before super.onAttach runs.
            parentTransListener = (FragmentTransListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + "must implement mbtnListener");
        }
        super.onAttach(activity);
    }

    // 主Fragment通知过来的事件
    @Override
    public void transferEvent(FragmentTransEvent event) {
        // Events without a type are ignored.
        if (event.getTransEvent() != null) {
            switch (event.getTransEvent()) {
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

                case DELETE:    //删除选中文件
                    deleteRecorder();
                    break;

                case POSITION:
                    int pos = event.getSelectPosition();
                    // A position past the end of the date list falls back to 0, e.g. position 4
                    // with 2 dates gives 0. The list type comes from isEvent, not from
                    // curSelectData.
                    if (pos >= timeList.size()) {
                        pos = 0;
                    }
                    curTimeSelectedPosition = pos;
                    addNewTask(isEvent ? RecorderListType.TERM_EVENT : RecorderListType.TERM_RECORD, true);
                    break;

                case CHANGE_RECORD_TYPE: // 切换录像类型
                    // 取消详细信息下载
                    TermDataManager.getInstance().cancelDownloadVideoDesc(true);
                    // 去掉编辑状态
                    setEidtMode(false);

                    addNewTask(event.getRecorderListType(), true);
                    break;
            }
        }
    }

    /**
     * 设置列表是否可编辑
     *
     * @param isEditMode
     */
    private void setEidtMode(boolean isEditMode) {
        if (recodVideoListAdapter != null) {
            recodVideoListAdapter.setEditMode(isEditMode);
        }// 编辑模式
    }


    // 选择所有数据
    private void setAllSelected(boolean isAllSelected) {
        // The selection is rebuilt from scratch. Every row gets the checked flag, but in a mixed
        // list only non-event indices enter selectedList.
        selectedList.clear();
        int listSnapDatas = recordDataList.size();
        for (int i = 0; i < listSnapDatas; i++) {
            recordDataList.get(i).setChecked(isAllSelected);
            if (isAllSelected)
                if (isMixedData) {
                    if (!recordDataList.get(i).isEvent() && !selectedList.contains(i)) {
                        selectedList.add(i);
                    }
                } else {
                    if (!selectedList.contains(i)) {
                        selectedList.add(i);
                    }
                }
        }
        if (recodVideoListAdapter != null) {
            recodVideoListAdapter.notifyDataSetInvalidated();
        }
        // When nothing ends up selected, the parent is told SELECTEDALL.
        if (selectedList.size() == 0) {
            // 没有选中项时，通知顶层显示全选
            FragmentTransEvent event = new FragmentTransEvent();
            event.setTransEvent(FragmentTransEvent.TransEvent.SELECTEDALL);
            parentTransListener.transferEvent(event);
        }
    }

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive; messages arriving
     * after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<RecorderListFragment> mainActivityReference;

        public MyHandler(RecorderListFragment activity) {
            mainActivityReference = new WeakReference<RecorderListFragment>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            RecorderListFragment curActivity = mainActivityReference.get();
            if (curActivity != null) {
                switch (msg.what) {
                    case REFRESH_LISTVIEW:
                        curActivity.refreshListView();
                        break;

                    case REFRESH_LISTVIEW_PROGRESS:
                        curActivity.refreshListViewProgress(msg);
                        break;

                    case ASYN_LISTDATA_SUCCESS:
                        curActivity.asynListDataSuccess(msg);
                        break;

                    case ASYN_HORLISTDATA_SUCCESS:
                        curActivity.asynHorlistDataSuccess();
                        break;

                    // 以下为列表适配器发来的消息：删除、选择、下载、取消下载
                    case 1032:
                        curActivity.deleteItem(msg);
                        break;

                    case 1033:
                        curActivity.checkItem(msg);
                        break;

                    case 1034:
                        curActivity.downloadItem(msg);
                        break;

                    case 1035:
                        curActivity.cancelDownload(msg);
                        break;

                    case SHOW_PROGRESS:
                        curActivity.showProgress(msg);
                        break;

                    case DISMISS_PROGRESS:
                        curActivity.dismissProgress();
                        break;

                }
            }
        }
    }
}
