/*
 * Shows the captured videos held by TermDataManager as a list, with edit-mode selection, deletion,
 * sharing, download progress and a street address for each video. A background loader thread takes
 * at most one pending reload request at a time. For each request it rebuilds snapDataList and
 * recordMap, then posts ASYN_LISTDATA_SUCCESS to MyHandler and waits on the request's lock until
 * refreshAdapter, on the handler's thread, hands the list to the adapter and notifies it.
 * refreshAdapter also starts a thread that fills in missing addresses. It takes them from the
 * local address store or asks the GeoCoder, matching each answer to its video through the gpsRows
 * queue and the mSearch monitor. Reload requests come from init, SnapDataUpdateEvent, deletions
 * and the download callbacks. Edit commands arrive from the host activity through transferEvent.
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
import com.torneto.service.service.termdata.DownloadProgressListener;
import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.ShareVideoTool;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.CollectionUtils;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.adapter.CaptureVideoListAdapter;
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

/**
 * Implements FragmentTransListener so the host activity can push edit commands in, and
 * DownloadProgressListener so downloads can refresh rows; the host activity itself is also held as
 * a FragmentTransListener for events sent back.
 */
public class SnapVideoFragment extends BaseFragment implements FragmentTransListener, DownloadProgressListener {
    @ViewInject(R.id.main_listview)
    private ListView captureListView;
    private CaptureVideoListAdapter captureListAdapter;
    /**
     * Replaced with a new list on every load rather than changed in place; selectedList and
     * recordMap hold positions in this list.
     */
    private List<ExpandSnapData> snapDataList = new ArrayList<>();
    private Context context;
    private TermDataManager userDataManager;
    /**
     * Maps a file path to its row position; it stays null until the first load finishes, which
     * transferred checks before use.
     */
    private Map<String, Integer> recordMap = null;
    // The videos waiting for an address, in the order their queries went out.
    private final Queue<SnapData> gpsRows = new ConcurrentLinkedQueue<SnapData>();

    // 刷新状态
    private static final int REFRESH_DATA_LIST = 100;
    private static final int REFRESH_LISTVIEW_PROGRESS = 101;
    // 异步加载列表数据完成
    private static final int ASYN_LISTDATA_SUCCESS = 102;
    // 显示进度
    private static final int SHOW_PROGRESS = 1003;
    // 关闭进度
    private static final int DISMISS_PROGRESS = 1004;
    // 通信接口
    private FragmentTransListener transListener;
    // 百度地图查询经纬度返回
    GeoCoder mSearch = null;
    // 编辑模式下，选中列表
    private List<Integer> selectedList = new ArrayList<>();
    /**
     * Held by updateVideoList, deleteVideoWithoutDialog, checkItemChecked and setAllSelected while
     * they change or walk selectedList.
     */
    private final Object selectedLock = new Object();
    // 提示View
    @ViewInject(R.id.no_file)
    private TextView noFile;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * fragment; the loader, lookup and share callbacks post here to get work onto that thread.
     */
    MyHandler myHandler = new MyHandler(this);

    private Thread asynDataThread = null;
    /**
     * Cleared in onDestroy; both the loader loop and the address lookup loop test it and stop.
     */
    private volatile boolean isRunning = true;
    /**
     * Only SNAP_VIDEO is ever requested, and the loader reloads the same video list whatever the
     * type.
     */
    private static enum ListType {
	SNAP_VIDEO, SNAP_PHOTO,
    }

    /**
     * A single slot: a new request overwrites one not yet taken, so a burst of requests becomes a
     * single reload.
     */
    private LoadData loadData = null;
    private Object loadDataLock = new Object();

    class LoadDataRunnable implements Runnable {
	@Override
	public void run() {
	    while (isRunning) {
	    	LoadData curLoadData = null;
		    // Take and clear the slot under the lock, so a request stored after this point is kept
		    // for the next turn.
		    synchronized(loadDataLock) {
		        curLoadData = loadData;
		        loadData = null;
		    }
		    if(curLoadData == null){
		    	// With nothing pending, the thread polls again every 100 ms.
		    	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    	continue;
		    }
	
		    updateVideoList();		  
		    
		    // The message is sent while this thread holds the lock, so refreshAdapter cannot enter
		    // its synchronized block and notify until wait() has released it; the notify cannot be
		    // lost before the wait starts.
		    synchronized(curLoadData.lock){		    	
		        Message msg1 = myHandler.obtainMessage();
		        msg1.what = ASYN_LISTDATA_SUCCESS;
		        msg1.obj = curLoadData;
		        msg1.sendToTarget();
		        
		        // 最多等待5s
		        try {
		        	// If the handler never answers, the loop goes on after 5 s and serves the next
		        	// request anyway.
		        	curLoadData.lock.wait(5000);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		    }
	    }
	}
    }

    /**
     * One reload request; its lock object is the meeting point between the loader thread and
     * refreshAdapter.
     */
    public class LoadData {
    	private Object lock = new Object();
    	private ListType type;

		public ListType getType() {
		    return type;
		}
		public void setType(ListType type) {
		    this.type = type;
		}
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
	return inflater.inflate(R.layout.fragment_capture_video, container, false);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// The loader notices this on its next loop check, at most about 100 ms later when idle.
	isRunning = false;
	if (mSearch != null) {
	    mSearch.destroy();
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// Registered on every resume and removed in onPause, so SnapDataUpdateEvent triggers reloads
	// only while the fragment is resumed.
	registerSnapDataUpdateEventProcessor();
	MobclickAgent.onEvent(getActivity(), "SnapVideo");
    }

    @Override
    public void onPause() {
	super.onPause();
	// Passing null removes this fragment as download listener; it is registered again only when
	// the host sends SELECT_FRAGMENT.
	TermDataManager.getInstance().registerDownloadProgressListener(null);
	Service.getInstance().deRegisterServiceEventProcessor(SnapDataUpdateEvent.class);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
	super.onHiddenChanged(hidden);
    }

    @Override
    public void init(View view) {
	context = getActivity().getApplicationContext();
	userDataManager = TermDataManager.getInstance();
	initAdapter();
	initBaiduMap();
	initDataThread();
    }

    private void initBaiduMap() {
	mSearch = GeoCoder.newInstance();
	// 逆编码反回查询地址
	mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
	    @Override
	    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Answers come in the order the queries went out, so the head of the queue is the video
		// this answer is for, even when it comes after the timeout or the list was reloaded.
		SnapData row = gpsRows.poll();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
		    return;
		} else {
		    // notify() runs first, but the waiter cannot continue until this block exits.
		    synchronized (mSearch) {
			mSearch.notify();
					try {
					    ReverseGeoCodeResult.AddressComponent add = result.getAddressDetail();
					    // The parts are joined with no separator, in order province, city,
					    // district, street, street number.
					    String address = add.province + add.city + add.district + add.street + add.streetNumber;
					    row.setLocation(address);
					    captureListAdapter.notifyDataSetChanged();
	
					    AddressEntitiy recordAddress = new AddressEntitiy();
					    recordAddress.setAddressPath(row.getFilePath());
					    recordAddress.setAddressContent(address);
					    // Saved under the video's file path, so a later transformGPS finds it
					    // through Service.getAddress and sends no new query for that video.
					    Service.getInstance().insertRecorderAddress(recordAddress);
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

    private void initAdapter() {	
	// The adapter gets myHandler and the list as it is now; each finished load passes the new list
	// through setData.
	captureListAdapter = new CaptureVideoListAdapter(context, myHandler, snapDataList);
	captureListView.setAdapter(captureListAdapter);
    }

    private void initDataThread(){
        // 启动线程，异步读取存在本地的视频数据
        asynDataThread = new Thread(new LoadDataRunnable());
        asynDataThread.start();
    	// The request only fills the slot, so it does not matter whether the thread has begun
    	// polling yet.
    	addNewTask(ListType.SNAP_VIDEO);
    }
    
    private void registerSnapDataUpdateEventProcessor(){
    	Service.getInstance().registerServiceEventProcessor(SnapDataUpdateEvent.class, new ServiceEventProcessor() {
			
			@Override
			public void process(ServiceEvent event) {
				addNewTask(ListType.SNAP_VIDEO);
			}
			
			@Override
			public Class<? extends ServiceEvent> expectedEventType() {
				return SnapDataUpdateEvent.class;
			}
		});
    }
    
    private void addNewTask(ListType listType) {
		LoadData loadData = new LoadData();
		loadData.setType(listType);
		addTask(loadData);
    }
    
    private void addTask(LoadData loadData){
	    synchronized(loadDataLock){
			this.loadData = loadData;
	    }        
    }

    /**
     * Sharing goes ahead only if both paths are non-empty and both files exist; otherwise a toast
     * is shown.
     */
    public void shareVideo(String videoPath, String thumbnailPath) {
        ShareVideoTool tool = new ShareVideoTool();
        File videoFile = TextUtils.isEmpty(videoPath)?null:new File(videoPath);
        File thumbnailFile = TextUtils.isEmpty(thumbnailPath)?null:new File(thumbnailPath);
		
        if (videoFile != null && thumbnailFile != null && videoFile.exists() && thumbnailFile.exists()) {
	        tool.share(videoFile, thumbnailFile,
	                getResources().getString(top.zibin.luban.R.string.app_name),
	                getResources().getString(R.string.share_content_hint),
	                ShareVideoTool.Target.QQ,
	                new ShareVideoTool.ResultHandler() {
	    
	                    @Override
	                    public void onFailure(ShareVideoTool.FailCode failCode) {
	                        // Failure text is sent as a 10000 message, which MyHandler shows as a
	                        // toast.
	                        Logger.log("share fail, failCode:%s", failCode);
	                        Message msg = myHandler.obtainMessage();
	    	            	msg.what = 10000;
	    	            	msg.obj = "文件准备失败，请重新操作";
	    	            	msg.sendToTarget();
	                        dismissProgress();
	                    }
	    
	                    @Override
	                    public void onSucceed(String url) {
	                    	Logger.log("share succeed, url:%s", url);
	                    	dismissProgress();
	                    	try {
		                        // The uploaded video's URL is shared together with the local
		                        // thumbnail; any exception here becomes a share_error toast
		                        // instead of a crash.
		                        ShareManager shareManager = new ShareManager();
		                        shareManager.shareImage(getActivity(), thumbnailPath, url);
	                    	} catch (Exception ex) {
	                    		ex.printStackTrace();
		                        Message msg = myHandler.obtainMessage();
			    	            msg.what = 10000;
			    	            msg.obj = getResources().getString(R.string.share_error);
			    	            msg.sendToTarget();	
				    	    }
	                    }
	    
	                    @Override
	                    public void onStartUpload() {
	                        // The progress dialog opened here is closed by dismissProgress in both
	                        // onFailure and onSucceed.
	                        initProgressDialog(getResources().getString(
	                                R.string.perpare_upload_file), getActivity());
	                    }
	                });
        } else {
			ToastUtils.showToast("文件不存在");
        }
    }

    /**
     * Runs on the loader thread: fetches and sorts the videos, wraps each as an unchecked
     * ExpandSnapData, then marks the rows whose positions are in selectedList.
     */
    private void updateVideoList() {
		List<SnapData> list = userDataManager.getSnapVideoList();
		list = CollectionUtils.sortListBySnapDatas(list);
		snapDataList = new ArrayList<>();
		for(SnapData snapData : list){
		    ExpandSnapData recordData = new ExpandSnapData();
		    recordData.setSnapData(snapData);
		    snapDataList.add(recordData);
		}
		// 更新编辑模式下记录的选择项
		synchronized (selectedLock) {
		int selectedListSize = selectedList.size();
		if (selectedListSize != 0) {
		    for (int i = 0; i < selectedListSize; i++) {
				int selectedIndex = selectedList.get(i);
				// Positions past the new end are skipped but stay in selectedList; for example,
				// with {0, 5} selected and 3 rows loaded, only row 0 is checked.
				if (selectedIndex < snapDataList.size()) {
				    snapDataList.get(selectedIndex).setChecked(true);
				}
		    }
		}
		}
		// Despite its name this only rebuilds recordMap; the adapter gets the list later in
		// refreshAdapter.
		updateAdapterData();
    }

    // 逐条查询视频的地址：先查本地缓存，没有则通过百度逆地理编码获取
    private void transformGPS(final List<ExpandSnapData> snapDataList) {
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		int count = 1;
		int size = snapDataList.size();
		for (int i = 0; i < size; i++) {
		    final SnapData recordData = snapDataList.get(i).getSnapData();
		    if (count > 99 || !isRunning) {
				break;
		    }
		    if(!TextUtils.isEmpty(recordData.getLocation())){
		    	continue;
		    }
		    List<AddressEntitiy> addressList = Service.getInstance().getAddress(recordData.getFilePath());
		    // A stored address needs no network query; the REFRESH_DATA_LIST message carries a
		    // null obj, so refreshData only redraws the list and shows no failure toast.
		    if(addressList != null && addressList.size() != 0){
				recordData.setLocation(addressList.get(0).getAddressContent());
				Message msg = myHandler.obtainMessage();
				msg.what = REFRESH_DATA_LIST;
				msg.arg1 = i;
				msg.sendToTarget();
				count++;
		    }else{
				// Y is taken as latitude and X as longitude; a value that is not a number makes
				// parseDouble throw NumberFormatException, which ends this thread.
				LatLng ptCenter = new LatLng(Double.parseDouble(recordData.getY()), Double.parseDouble(recordData.getX()));
				// Queued before the query, because the listener writes the result into this video.
				gpsRows.add(recordData);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
				try {
				    synchronized(mSearch){
				    	// Waits at most 3 s per query; count rises whether or not an answer came
				    	// in time.
				    	mSearch.wait(3000);
					count++;
				    }
				} catch (InterruptedException e) {
				    e.printStackTrace();
				}
		    }
		}
	    }
	}).start();
    }


    /**
     * Example: rows for paths a, b, c give {a:0, b:1, c:2}; if a path appears twice, its later
     * position wins.
     */
    private void updateAdapterData(){
        int recordSize = snapDataList.size();
        recordMap = new HashMap<String, Integer>();
        for(int i = 0; i < recordSize; i++) {
    	    ExpandSnapData recordData = snapDataList.get(i);
    	    String recordFilePath = recordData.getSnapData().getFilePath();
    	    recordMap.put(recordFilePath, i);
        }
    }


    /**
     * Deletes by position, highest to lowest after sorting, using snapDataList as it stands, then
     * clears the selection, reloads and tells the host that nothing is selected.
     */
    private void deleteVideoWithoutDialog() {
        if (selectedList.size() == 0) {
            showToast(getResources().getString(R.string.select_video_empty));
            return;
        }
        // The progress dialog is shown and closed through queued messages, not called directly.
        sendMessage(getResources().getString(R.string.deleting), SHOW_PROGRESS);
        synchronized (selectedLock) {
        selectedList = CollectionUtils.sortList(selectedList);
        for (int i = 0; i < selectedList.size(); i++) {
        	userDataManager.deleteSnapData(snapDataList.get(selectedList.get(i)).getSnapData());
        }
        selectedList.clear();
        }
        myHandler.sendEmptyMessage(DISMISS_PROGRESS);

        addNewTask(ListType.SNAP_VIDEO);
        // 通知实现类，无选中项
        FragmentTransEvent event = new FragmentTransEvent();
        event.setTransEvent(FragmentTransEvent.TransEvent.NOSELECTED);
        transListener.transferEvent(event);
    }

    private void sendMessage(String msgInfo, int messageWhat) {
        Message msg = myHandler.obtainMessage();
        msg.what = messageWhat;
        msg.obj = msgInfo;
        msg.sendToTarget();
    }

    /**
     * An empty text opens no dialog.
     */
    public void showProgress(Message msg) {
        String progressDialogInfo = msg.obj.toString();
        if (!TextUtils.isEmpty(progressDialogInfo)) {
            initProgressDialog(progressDialogInfo, getActivity());
        }
    }

    // 实现FragmentTransListener接口方法，接收到父类消息
    @Override
    public void transferEvent(FragmentTransEvent event) {
        // 父类的通知，展示编辑状态
        if (event.getTransEvent() != null) {
            // A null event type is ignored; SELECT_FRAGMENT registers this fragment for download
            // progress again.
            switch (event.getTransEvent()) {
	            //进入编辑状态
	            case EDIT_IN:
	                setEidtMode(true);
	                break;
	            //退出编辑状态
	            case EDIT_OUT:
	                setEidtMode(false);
	                setAllSelected(false);
	                break;
	            //选择全部项
	            case SELECTEDALL:
	                setAllSelected(true);
	                break;
	            //取消全部项选择
	            case DESELECTALL:
	                setAllSelected(false);
	                break;
	            //删除选中项
	            case DELETE:
	                deleteVideoWithoutDialog();
	                break;
	            
	            case SELECT_FRAGMENT:
	            	TermDataManager.getInstance().registerDownloadProgressListener(this);
	            break;
	            default:
	                break;
            }
        }
    }

    /**
     * obj carries the file name and arg1 the percentage, as posted by transferred.
     */
    public void refreshProgress(Message msg) {
        String filename = msg.obj.toString();
        int progress = msg.arg1;
        if (captureListAdapter != null) {
            captureListAdapter.setProgress(filename, progress);
        }
    }

    public void refreshData(Message msg) {
	// 记录同步完后刷新列表
	if (captureListAdapter != null) {
	    // obj is null for an address update; a Boolean false adds a download_failed toast before
	    // the redraw.
	    if ((msg.obj != null) && (!(Boolean) msg.obj)) {
		// 同步失败提示
		showToast(getResources().getString(R.string.download_failed));
	    }
	    captureListAdapter.notifiy();
	}
    }

    /**
     * arg1 is the row position and obj its new checked state as a Boolean.
     */
    public void checkItemChecked(Message msg) {
	snapDataList.get(msg.arg1).setChecked((Boolean) msg.obj);
	if ((Boolean) msg.obj) {
	    if (!selectedList.contains(msg.arg1)) {
		synchronized (selectedLock) {
		    selectedList.add(msg.arg1);
		}
	    }
	} else {
	    synchronized (selectedLock) {
		// Integer.valueOf makes remove() drop the matching value; a plain int would select
		// List.remove(int) and drop by position instead.
		selectedList.remove(Integer.valueOf(msg.arg1));
	    }
	}
	// 通知实现类，全选状态
	FragmentTransEvent event = new FragmentTransEvent();
	// For example, with 3 rows and all 3 selected the host gets DESELECTALL; an empty list with
	// nothing selected also gives 0 == 0 and DESELECTALL.
	if (selectedList.size() == snapDataList.size()) {
	    event.setTransEvent(FragmentTransEvent.TransEvent.DESELECTALL);
	} else {
	    event.setTransEvent(FragmentTransEvent.TransEvent.SELECTEDALL);
	}
	transListener.transferEvent(event);
    }

    public void deleteItemVideo(Message msg) {
	// arg1 is the row position whose delete was asked for.
	final int position = msg.arg1;
	// The delete uses the video at that row in snapDataList when the dialog opened.
	final SnapData snapData = snapDataList.get(position).getSnapData();
	AlertTool.warn(getActivity().getApplicationContext(), getResources().getString(R.string.warning_hint), getResources().getString(R.string.ensure_delete), getResources().getString(R.string.ensure_hint), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    	userDataManager.deleteSnapData(snapData);
	    	// Confirming deletes the video and queues a reload; cancelling only closes the dialog.
	    	addNewTask(ListType.SNAP_VIDEO);
	    }
	}, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		AlertTool.dismiss();
	    }
	});
    }

    public void refreshAdapter(Message msg) {
		// Runs on the handler's thread as the second half of each load.
		captureListAdapter.setData(snapDataList);
		noFile.setVisibility(snapDataList.size() == 0 ? View.VISIBLE : View.GONE);
		// Each finished load starts another lookup thread over the new list.
		transformGPS(snapDataList);
		LoadData loadData = (LoadData) msg.obj;
		// Waking the loader here lets it take the next request without waiting out its 5 s limit.
		synchronized(loadData.lock){
		    loadData.lock.notify();		    
		}
    }

    private void setEidtMode(boolean isEidtMode) {
	if (captureListAdapter != null) {
	    captureListAdapter.setEditMode(isEidtMode);
	}
    }

    /**
     * The selection is rebuilt from scratch: true puts every position 0..n-1 in selectedList and
     * checks every row, false leaves both empty.
     */
    private void setAllSelected(boolean isAllSelected) {
	synchronized (selectedLock) {
	selectedList.clear();
	int listSnapDatas = snapDataList.size();
	for (int i = 0; i < listSnapDatas; i++) {
	    snapDataList.get(i).setChecked(isAllSelected);
	    if (isAllSelected && !selectedList.contains(i)) {
		selectedList.add(i);
	    }
	}
	}
	if (captureListAdapter != null) {
	    // Invalidating redraws every row so the checkboxes match the new state.
	    captureListAdapter.notifyDataSetInvalidated();
	}
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive; once it
     * is collected, messages are dropped.
     */
    static class MyHandler extends Handler {
	private final WeakReference<SnapVideoFragment> mainActivityReference;

	public MyHandler(SnapVideoFragment activity) {
	    mainActivityReference = new WeakReference<SnapVideoFragment>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
	    SnapVideoFragment curActivity = mainActivityReference.get();
	    if (curActivity != null) {
		switch (msg.what) {
		case REFRESH_LISTVIEW_PROGRESS:
		    curActivity.refreshProgress(msg);
		    break;
		case REFRESH_DATA_LIST:
		    curActivity.refreshData(msg);
		    break;

		case ASYN_LISTDATA_SUCCESS:
		    curActivity.refreshAdapter(msg);
		    break;
		case SHOW_PROGRESS:
		    curActivity.showProgress(msg);
		    break;
		case DISMISS_PROGRESS:
		    curActivity.dismissProgress();
		    break;
		case 1033:
		    curActivity.checkItemChecked(msg);
		    break;
		case 1032:
		    curActivity.deleteItemVideo(msg);
		    break;
		// obj carries the toast text for this code.
		case 10000:
		    {
			String info = msg.obj.toString();			
			curActivity.showToast(info);
		    }
		    break;
                case 1042:
                    // obj carries the SnapData whose video and thumbnail are shared.
                    SnapData snapData = (SnapData) msg.obj;
                    curActivity.shareVideo(snapData.getFilePath(), snapData.getThumbnailFilePath());
                    break;

		default:
		    break;
		}
	    }
	}
    }

    @Override
    public void onAttach(Activity activity) {
	// 通信接口的实例化，要求实现类必须集成通信接口
	try {
	    // The host activity must implement FragmentTransListener; any other activity causes a
	    // ClassCastException here.
	    transListener = (FragmentTransListener) activity;
	} catch (Exception e) {
	    throw new ClassCastException(activity.toString() + "must implement mbtnListener");
	}
	super.onAttach(activity);
    }

	@Override
	public void started(String fileName) {
		// While hidden, a new download does not reload the list.
		if(!isHidden()){	
			//刷新列表
		    addNewTask(ListType.SNAP_VIDEO);
		}
	}

	@Override
	public void transferred(String fileName, int percent, int speed) {
	    // Progress is posted only for files that are in the currently loaded list and only while
	    // the fragment is visible.
	    if (!isHidden() && recordMap != null && recordMap.containsKey(fileName)) {
			Message msg = myHandler.obtainMessage();
			msg.what = REFRESH_LISTVIEW_PROGRESS;
			msg.obj = fileName;
			msg.arg1 = percent;
			msg.sendToTarget();
		}
	}

	@Override
	public void completed(final String remoteFilePath, final boolean succeed, String localFilePath) {
	    // When visible, a finished download reloads the list, after a download_failed toast if it
	    // did not succeed.
	    if(!isHidden()){
	    	//如果文件传输错误，则提示错误信息
			if (!succeed) {
			    Message msg = myHandler.obtainMessage();
			    msg.what = 10000;
			    msg.obj = getResources().getString(R.string.download_failed);
			    msg.sendToTarget();
			}
			
			addNewTask(ListType.SNAP_VIDEO);
		}
	}
}
