/*
 * Shows the device's snapshot photos as a list grouped by day, with an edit mode for selecting and
 * deleting them. A background thread watches a single pending-task slot guarded by loadDataLock,
 * which onResume, a delete returning from the gallery, a SELEC_TERM event and finished deletions
 * all fill. The thread loads the sorted photo list, posts it to MyHandler and waits while the main
 * thread rebuilds the flat snapDataList and the per-day gridSnapListData from it. Selection is
 * kept as indices into the flat list, and the host activity drives edit mode, select-all and
 * delete through transferEvent while item changes are reported back through transListener.
 */
package com.rendalin.lingtong.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.event.SnapDataUpdateEvent;
import com.torneto.service.service.termdata.ExpandSnapData;
import com.torneto.service.service.termdata.ListSnapData;
import com.torneto.service.service.termdata.SnapData;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.util.CollectionUtils;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class PhotoFragment extends BaseFragment implements FragmentTransListener {
	/**
	 * Maps each file path to its formatted date text, rebuilt from scratch on every reload; a
	 * repeated path keeps the date of its last occurrence.
	 */
	private Map<String, String> snapDataMap = new HashMap<String, String>();
	/**
	 * One wrapper per snap in sorted order; its index is the position carried in adapter messages
	 * and stored in selectedList.
	 */
	private List<ExpandSnapData>snapDataList=new ArrayList<ExpandSnapData>(); 
	private Context context;
	/**
	 * Positions into snapDataList, so it is cleared whenever that list is rebuilt or the edit mode
	 * changes.
	 */
	private List<Integer> selectedList = new ArrayList<Integer>();
	private FragmentTransListener transListener;

	private TermDataManager userDataManager;
	public static final int GOTO_IMAGEACTIVITY = 1001;
	private static final int ASYN_LISTDATA_SUCCESS = 1000;
	private static final int RESULT_CODE_IMAGEACTIVITY = 1002;
	/**
	 * Handler built with no looper argument, so it binds to the thread that constructs the
	 * fragment, where refreshAdapter then touches the views.
	 */
	private MyHandler myHandler = new MyHandler(this);
	@ViewInject(R.id.main_listview)
	private ListView captureListView;
	private CaptureImgListAdapter captureListAdapter;
	private Thread asynDataThread = null;
	/**
	 * Volatile so the worker thread sees the stop set in onDestroy.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Single-slot queue: a new task replaces one the worker has not taken yet, so a burst of
	 * requests collapses into one reload.
	 */
	private LoadData loadData = null;
	private Object loadDataLock = new Object();
	/**
	 * Per-day groups handed to the adapter; each reload replaces the list object, so the adapter
	 * must be given the new one.
	 */
	private List<ListSnapData> gridSnapListData = new ArrayList<ListSnapData>();
	private List<SnapData> allSnapData=new ArrayList<SnapData>();
	@ViewInject(R.id.no_file)
	private TextView noFile;

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_photo, container, false);
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// The loop exits at its next check; the interrupt wakes it from the 100 ms sleep or the 5
		// s wait so that check comes soon.
		isRunning = false;
		if (asynDataThread != null) asynDataThread.interrupt();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getActivity(), "SnapPhoto");
		addNewTask(ListType.SNAP_PHOTO);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_CODE_IMAGEACTIVITY:
			// -1 is Activity.RESULT_OK; the list is reloaded only when the gallery reports that it
			// deleted images.
			if(resultCode==-1){
				boolean isDeleteImageOperate=data.getBooleanExtra("isDeleteImageOperate", false);
				if(isDeleteImageOperate){
					addNewTask(ListType.SNAP_PHOTO);
				}
			}
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		TermDataManager.getInstance().registerDownloadProgressListener(null);
		Service.getInstance().deRegisterServiceEventProcessor(SnapDataUpdateEvent.class);
	}

	
	@Override
	public void init(View view) {
		// The application context is used for the adapter and the gallery intent, so neither holds
		// the activity.
		context = this.getActivity().getApplicationContext();
		initAdapter();
		initDataThread();
	}

	private void initDataThread() {
		userDataManager = TermDataManager.getInstance();
		// The worker is started once per fragment instance; a later init call reuses it.
		if (asynDataThread == null) {
			asynDataThread = new Thread(new LoadDataRunnable());
			asynDataThread.start();
		}
	}

	private enum ListType {
		SNAP_VIDEO, SNAP_PHOTO
	}

	private void initAdapter() {
		captureListAdapter = new CaptureImgListAdapter(context,
				captureListView, myHandler, gridSnapListData);
		captureListView.setAdapter(captureListAdapter);
	}

	/**
	 * 打开图片浏览页面
	 */
	public void checkPhoto(Message msg) {
		Bundle bundle = msg.getData();
		Intent intent = new Intent(context, PhotoGalleryActivity.class);
		intent.putExtra("postion", bundle.getInt("postion"));
		intent.putExtra("imagelist", bundle.getSerializable("imagelist"));
		// Started with RESULT_CODE_IMAGEACTIVITY so onActivityResult can tell this result apart
		// and reload after deletions.
		startActivityForResult(intent, RESULT_CODE_IMAGEACTIVITY);
	}

	public void listItemChecked(Message msg) {
		boolean isChecked = (Boolean) msg.obj;
		// Boxed to Integer so the remove call below removes that value rather than the element at
		// that index; with [3, 0] selected, unchecking 0 leaves [3].
		Integer position = msg.arg1;
		snapDataList.get(msg.arg1).setChecked(isChecked);
		if (isChecked) {
			if (!selectedList.contains(position)) {
				selectedList.add(position);
			}
		} else {
			selectedList.remove(position);
		}
		FragmentTransEvent event = new FragmentTransEvent();
		// Tells the host the state of its select-all control: with 3 of 3 items selected it sends
		// DESELECTALL, with fewer it sends SELECTEDALL.
		event.setTransEvent((selectedList.size() == snapDataList.size() ? FragmentTransEvent.TransEvent.DESELECTALL
				: FragmentTransEvent.TransEvent.SELECTEDALL));
		transListener.transferEvent(event);
	}

	public void refreshAdapter(Message msg) {
		// Runs on the handler's thread with the list the worker just loaded.
		LoadData data = (LoadData) msg.obj;
		updateVideoList(data.list);
		captureListAdapter.setData(gridSnapListData);
		noFile.setVisibility(gridSnapListData.size()==0?View.VISIBLE:View.GONE);
		// The worker sent this message while holding the same lock and only releases it in wait,
		// so this block cannot run before the worker waits and the notify is never lost.
		synchronized (data.lock) {
			data.lock.notify();
		}
	}

	private static class MyHandler extends Handler {

		/**
		 * A weak reference so queued messages do not keep the fragment alive; once it is
		 * collected, messages are dropped.
		 */
		private final WeakReference<PhotoFragment> mainActivityReference;

		public MyHandler(PhotoFragment activity) {
			mainActivityReference = new WeakReference<PhotoFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PhotoFragment curActivity = mainActivityReference.get();
			if (curActivity != null) {
				switch (msg.what) {
				case ASYN_LISTDATA_SUCCESS:
					curActivity.refreshAdapter(msg);
					break;
				// 列表适配器发来的提示文字
				case 10000:
					String toastContent = msg.obj.toString();
					curActivity.showToast(toastContent);
					break;
				// 列表项勾选状态变化
				case 10001:
					curActivity.listItemChecked(msg);
					break;
				case GOTO_IMAGEACTIVITY:
					curActivity.checkPhoto(msg);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Replaces any task still pending; the worker picks it up within about 100 ms.
	 */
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
		// Guards the hand-off of the slot with the worker, which reads and empties it under the
		// same lock.
		synchronized (loadDataLock) {
			this.loadData = loadData;
		}
	}

	/**
	 * Worker loop: takes the newest pending task, loads and sorts the snaps off the main thread,
	 * then hands them to the UI thread and blocks until it has rebuilt the lists from them. With
	 * nothing pending it polls every 100 ms.
	 */
	class LoadDataRunnable implements Runnable {
		@Override
		public void run() {
			while (isRunning) {
				LoadData curLoadData = null;
				synchronized (loadDataLock) {
					curLoadData = loadData;
					loadData = null;
				}
				if (curLoadData == null) {
					try {
						Thread.sleep(100);
						continue;
					} catch (InterruptedException e) {
						// An interrupted sleep falls through to the loop condition, which ends the
						// loop once onDestroy has cleared isRunning.
						e.printStackTrace();
					}
				} else {
					// 更新数据
					curLoadData.setList(CollectionUtils.sortListBySnapDatas(userDataManager.getSnapPhotoList()));
					// 通知更新界面
					synchronized (curLoadData.lock) {
						Message msg = myHandler.obtainMessage();
						msg.what = ASYN_LISTDATA_SUCCESS;
						msg.obj = curLoadData;
						msg.sendToTarget();
						try {
							// Releases the lock while waiting; after 5 s without a notify, for
							// example when the fragment is gone, the worker moves on anyway.
							curLoadData.lock.wait(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	/**
	 * 更新数据
	 */
	private void updateVideoList(List<SnapData> list) {
		// The old selection is cleared because its positions refer to the previous list.
		allSnapData=list;
		snapDataList=new ArrayList<ExpandSnapData>();
		selectedList.clear();
		for (int i = 0; i < allSnapData.size(); i++) {
			SnapData snap=allSnapData.get(i);
			ExpandSnapData expandSnapData=new ExpandSnapData();
			expandSnapData.setSnapData(snap);
			snapDataList.add(expandSnapData);
		}
		updateAdapterData();
	}

	/**
	 * 更新adapterda data
	 */
	private void updateAdapterData() {
		gridSnapListData = new ArrayList<ListSnapData>();
		snapDataMap = new HashMap<String, String>();
		ListSnapData tempListSnap = null;
		int lastDay = -1;
		String path = null;
		List<ExpandSnapData> templist = new ArrayList<ExpandSnapData>();
		int snapDataSize = snapDataList.size();
		int position = -1;
		Calendar curCalendar = Calendar.getInstance();
		// Groups neighbouring items by year and day of year, so the input must already be sorted by
		// time.
		// For example, items dated 5 Mar, 5 Mar and 4 Mar give two groups holding positions 0 and
		// 1, then 2.
		for (int i = 0; i < snapDataSize; i++) {
			ExpandSnapData expandSnapData= snapDataList.get(i) ;
			SnapData snapData=expandSnapData.getSnapData();
			expandSnapData.setPosition(i);
			curCalendar.setTime(snapData.getDate());
			// Day key year * 1000 + day of year; day 65 of year Y gives Y*1000+65, and since a day
			// of year never exceeds 366, keys from different days never collide.
			int curDay = curCalendar.get(Calendar.YEAR) * 1000 + curCalendar.get(Calendar.DAY_OF_YEAR);
			String dateText=StringUtil.formatDate2SimplifyDate(snapData.getDate());
			path = snapData.getFilePath();
			if (curDay != lastDay) {
				position++;
				templist = new ArrayList<ExpandSnapData>();
				tempListSnap = new ListSnapData();
				tempListSnap.setDate(dateText);
				templist.add(expandSnapData);
				tempListSnap.setSnapDatas(templist);
				gridSnapListData.add(tempListSnap);
				lastDay = curDay;
			} else {
				// The same day as the previous item appends to the current group, which is the
				// last one added.
				tempListSnap = gridSnapListData.get(position);
				templist = tempListSnap.getSnapDatas();
				tempListSnap.setDate(dateText);
				templist.add(expandSnapData);
				tempListSnap.setSnapDatas(templist);
				gridSnapListData.set(position, tempListSnap);
			}
			snapDataMap.put(path, dateText);
		}
	}
	
	/**
	 * 设置编辑模式
	 */
	private void setEidtMode(boolean isEditMode) {
		// With no adapter yet, neither the mode nor the selection changes.
		if (captureListAdapter != null) {
			captureListAdapter.setEditMode(isEditMode);
			selectedList.clear();
		}
	}

	/**
	 * 删除图片
	 */
	private void deletePhoto(){
		// An empty selection shows a hint instead of the confirmation dialog.
		if (selectedList.size() == 0) {
			showToast(getResources().getString(
					R.string.select_photo_empty));
		} else {
			AlertTool.warn(getActivity(),
					getResources().getString(R.string.warning_hint),
					getResources().getString(R.string.ensure_delete),
					getResources().getString(R.string.ensure_hint),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The snaps are taken on the main thread, where the lists are rebuilt,
							// so a reload cannot shift the indices under the delete.
							final List<SnapData> toDelete = new ArrayList<SnapData>();
							for (int i = 0; i < selectedList.size(); i++) {
								toDelete.add(snapDataList.get(selectedList.get(i)).getSnapData());
							}
							selectedList.clear();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Deletion runs off the main thread, then a reload is queued
									// so the list shows what remains.
									for (SnapData snapData : toDelete) userDataManager.deleteSnapData(snapData);
									addNewTask(ListType.SNAP_PHOTO);
								}
							}).start();
						}
					}, getResources().getString(R.string.cancel),
					dialogClickListener);
		}
	}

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
			case DELETE:
				deletePhoto();
				break;
			case SELEC_TERM:
				addNewTask(ListType.SNAP_PHOTO);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// The host activity must implement FragmentTransListener; otherwise attaching fails
			// with a ClassCastException naming the activity.
			transListener = (FragmentTransListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implement FragmentTransListener");
		}
		super.onAttach(activity);
	}

	/**
	 * One reload request: the worker fills list, and lock is the monitor on which it waits for the
	 * main thread to finish the rebuild.
	 */
	public class LoadData {
		private ListType type;
		private Object lock = new Object();
		private List<SnapData> list=null;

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
	
	/**
	 * 全选
	 */
	private void setAllSelected(boolean isAllSelected) {
		selectedList.clear();
		int gridCount=gridSnapListData.size();
		// The groups hold the same wrapper objects as snapDataList, so setting the flag here also
		// updates the flat list.
		for (int i = 0; i < gridCount; i++) {
			int snapCount=gridSnapListData.get(i).getSnapDatas().size();
			for (int j = 0; j < snapCount; j++) {
				gridSnapListData.get(i).getSnapDatas().get(j).setChecked(isAllSelected);
			}
		}
		int snapSize=snapDataList.size();
		for (int i = 0; i < snapSize; i++) {
			// Selecting adds every position 0 to n-1; clearing leaves the list empty.
			if (isAllSelected) {
				selectedList.add(i);
			}
		}
		if (captureListAdapter != null) {
			// Makes the list redraw every row with the new check state.
			captureListAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Cancel button of the delete dialog, which only closes it through AlertTool.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AlertTool.dismiss();
		}
	};

}
