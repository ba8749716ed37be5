/*
 * Shows a list of recorded videos, loads that list on a background thread and lets the user
 * delete, check and download entries. A request for a list is a LoadData placed by addNewTask in a
 * single pending slot. The loop in LoadDataRunnable takes it, builds a sorted list with
 * updateVideoList and posts it to myHandler, which hands it to the adapter on the UI thread and
 * wakes the loader. Adapter clicks and events from the host activity change the shared
 * recordDataList and selectedList, and ask for confirmation before deleting. onAttach must run
 * before any check event, and init creates the adapter before it starts the loader thread.
 */
package com.rendalin.lingtong.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent.TransEvent;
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
 * Both receives edit, select and delete events from the host activity through transferEvent and
 * sends selection events back to it through transListener.
 */
public class DriveVideoFragment extends BaseFragment implements FragmentTransListener {

	@ViewInject(R.id.main_listview)
	private ListView mListView;
	@ViewInject(R.id.no_file)
	private TextView noFile;
	private RecorderVideoListAdapter2 captureListAdapter;
	/**
	 * Shared manager used to read record lists, delete files and start or cancel downloads.
	 */
	private TermDataManager userDataManager = TermDataManager.getInstance();
	private List<RecordData> recordDataList = new ArrayList<RecordData>();
	/**
	 * Replaced on each load by a new array sized to the loaded list, which is then appended to
	 * thumbnailLists; deletes remove entries from thumbnailLists by the same index as
	 * recordDataList.
	 */
	private String[] thumbnailList = null;
	private List<String> thumbnailLists = new ArrayList<String>();
	/**
	 * Indices into recordDataList of checked rows; the contains checks before add keep each index
	 * at most once.
	 */
	private List<Integer> selectedList = new ArrayList<Integer>();
	List<ListRecorderData> listsnaps = new ArrayList<ListRecorderData>();
	/**
	 * Rebuilt on each load, mapping each record's path to its index in the sorted list.
	 */
	private Map<String, Integer> recordMap = null;
	/**
	 * Message codes for myHandler; it also handles the numeric codes 1032 to 1035 below.
	 */
	private static final int REFRESH_LISTVIEW = 100;
	private static final int REFRESH_LISTVIEW_PROGRESS = 101;
	private static final int ASYN_LISTDATA_SUCCESS = 102;
	private static final int SHOW_PROGRESS = 103;
	private static final int DIMISS_PROGRESS = 104;
	private FragmentTransListener transListener;
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ASYN_LISTDATA_SUCCESS:
				LoadData data = (LoadData) msg.obj;
				recordDataList = data.recordList;
				// The new list invalidates the old row indices, so the selection is dropped.
				selectedList.clear();
				captureListAdapter.setData(recordDataList);
				if (recordDataList.size() == 0) {
					noFile.setVisibility(View.VISIBLE);
				} else {
					noFile.setVisibility(View.GONE);
				}
				captureListAdapter.notifyDataSetChanged();
				// wake the loader thread waiting for this list to be applied
				synchronized (data.lock) {
					data.lock.notify();
				}
				break;
			case REFRESH_LISTVIEW:
				if (captureListAdapter != null) {
					captureListAdapter.notifyDataSetChanged();
				}
				break;
			case REFRESH_LISTVIEW_PROGRESS:
				captureListAdapter.setProgress((String) msg.obj,msg.arg1);
				break;
			// Asks for confirmation to delete row arg1; on confirm a worker thread deletes the
			// file through the manager, removes the row and its thumbnail entry, drops the index
			// from the selection and posts REFRESH_LISTVIEW.
			case 1032:
				final int position = msg.arg1;
				AlertTool.warn(getActivity().getApplicationContext(), "提示",
						"是否确认删除", "确认", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										doDeleteItemEvent(
												curSelectData.type,
												recordDataList
														.get(position)
														.getPlayFilePath());
										recordDataList.remove(position);
										thumbnailLists.remove(position);
										if (selectedList.contains(position)) {
											// The cast makes remove take the value, not the
											// element at that index.
											selectedList.remove((Integer) position);
										}
										myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
									}
								}).start();
							}
						}, "取消", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AlertTool.dismiss();
							}
						});
				break;
			case 1033:
				// Sets the checked flag of row arg1 from the Boolean in obj and mirrors it in
				// selectedList.
				recordDataList.get(msg.arg1).setChecked((Boolean) msg.obj);
				if ((Boolean) msg.obj) {
					if (!selectedList.contains(msg.arg1)) {
						selectedList.add(msg.arg1);
					}
				} else {
					selectedList.remove((Integer) msg.arg1);
				}
				break;
			case SHOW_PROGRESS:
				// obj carries the text, as sendMessage supplies; empty text shows no dialog.
				String content = msg.obj.toString();
				if (!TextUtils.isEmpty(content)) {
					initProgressDialog(content, getActivity());
				}
				break;
			case DIMISS_PROGRESS:
				dismissProgress();
				break;
			case 1034:
				// Marks the row as waiting and redraws it before asking the manager to download
				// its download path.
				recordDataList.get(msg.arg1).setWaitForDownload(true);
				captureListAdapter.notifyDataSetChanged();
				userDataManager.downloadEvent(recordDataList.get(msg.arg1)
						.getDownloadFilePath());
				break;
			case 1035:
				final int pos = msg.arg1;
				// On confirm, cancels the row's download and clears both its downloading and
				// waiting flags so the row no longer shows either state.
				AlertTool.warn(getResources().getString(R.string.warning_hint),
						getResources()
								.getString(R.string.cancel_download),
						getResources()
								.getString(R.string.ensure_hint),
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dlg, int which) {
								userDataManager.cancelDownload(recordDataList.get(
										pos).getDownloadFilePath());
								recordDataList.get(pos).setDownloading(false);
								recordDataList.get(pos).setWaitForDownload(
										false);
								captureListAdapter.notifyDataSetChanged();
							}

						},
						getResources()
								.getString(R.string.cancel),
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								AlertTool.dismiss();
							}
						});
				break;
			}
		}
	};

	private Thread asynDataThread = null;
	/**
	 * volatile so the loader thread sees the false written by onDestroy.
	 */
	private volatile boolean isRunning = true;
	/**
	 * Single pending request; a newer request replaces one the loader has not taken yet.
	 */
	private LoadData loadData = null;
	/**
	 * Holds the latest request, whose type decides which store the delete paths use.
	 */
	private LoadData curSelectData = new LoadData();
	/**
	 * Guards the hand-off of loadData and curSelectData between the UI and loader threads.
	 */
	private Object loadDataLock = new Object();

	@Override
	public View getView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(
				R.layout.fragment_custom_video_list, container,
				false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getActivity(), "RecorderEvent");
		// Every resume queues a phone-record list without first asking the manager to update.
		addNewTask(RecorderListType.PHONE_RECORD, false);
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clearing the flag before interrupting lets the loader leave its sleep or wait and then
		// exit the loop.
		isRunning = false;
		if (asynDataThread != null) {
			asynDataThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void init(View cootView) {
		// The adapter must exist before the loader starts, because the list message calls
		// captureListAdapter.setData.
		this.initAdapter();
		this.initDataThread();
		
	}

	private void initDataThread() {
		this.asynDataThread = new Thread(new LoadDataRunnable());
		this.asynDataThread.start();
	}

	private void initAdapter() {
		this.captureListAdapter = new RecorderVideoListAdapter2(
				getActivity().getApplication(), recordDataList, mListView, false);
		this.captureListAdapter.setItemClickListener(new ItemClickListener() {
			
			@Override
			public void clickEvent(ItemClickEvent clickEvent) {
				checkClickEvent(clickEvent);
			}

			@Override
			public void onClick(int position) {
			}
		});
		this.mListView.setAdapter(captureListAdapter);
	}
	
	protected void checkClickEvent(ItemClickEvent clickEvent) {
		// Null events and types other than DELETE and CHECKED are ignored.
		if(clickEvent!=null){
			switch(clickEvent.getItemClickEventType()){
			case DELETE:
				deleteVideo(clickEvent.getRecordData(),clickEvent.getPosition());
				break;
			case CHECKED:
				itemChecked(clickEvent.isChecked(), clickEvent.getPosition());
				break;
			}
		}
	}

	/**
	 * On confirm, the row is removed and the list refreshed right away, and only the file delete
	 * runs on a worker thread.
	 */
	private void deleteVideo(final RecordData recordData, final int position) {
		final int poi = position;
		AlertTool.warn(getActivity().getApplicationContext(),
				getResources().getString(
						R.string.warning_hint), getResources()
						.getString(R.string.ensure_delete),
				getResources()
						.getString(R.string.ensure_hint),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// The path is read before removal, because after the remove the index poi
						// refers to a different row.
						final String path = recordDataList.get(poi)
								.getPlayFilePath();
						recordDataList.remove(poi);
						thumbnailLists.remove(poi);
						if (selectedList.contains(poi)) {
							selectedList.remove((Integer) poi);
						}
						myHandler.sendEmptyMessage(REFRESH_LISTVIEW);
						new Thread(new Runnable() {

							@Override
							public void run() {
								doDeleteItemEvent(
										curSelectData.type,
										path);
							}
						}).start();
					}
				},
				getResources()
						.getString(R.string.cancel),
				new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertTool.dismiss();
					}
				});
	}
	private void itemChecked(boolean checked,int position){
		recordDataList.get(position).setChecked(checked);
		if (checked) {
			if (!selectedList.contains(position)) {
				selectedList.add(position);
			}
		} else {
			selectedList.remove((Integer) position);
		}
		FragmentTransEvent transEvent = new FragmentTransEvent();
		// Tells the host the next action: DESELECTALL once every row is selected, else
		// SELECTEDALL; with 3 rows and indices 0, 1 and 2 selected the sizes match, so DESELECTALL
		// is sent.
		transEvent.setTransEvent(selectedList.size() == recordDataList.size() ? 
				TransEvent.DESELECTALL : TransEvent.SELECTEDALL);
		// transListener is the activity stored in onAttach.
		transListener.transferEvent(transEvent);
	}

	private void addTask(LoadData loadData) {
		// The loader polls this slot every 100 ms, so a new request is taken within about that
		// time after the current load ends.
		synchronized (loadDataLock) {
			this.loadData = loadData;
			this.curSelectData = loadData;
		}
	}

	private void addNewTask(RecorderListType eventType, boolean isUpdateData) {
		LoadData data = new LoadData();
		data.setType(eventType);
		data.setUpdateData(isUpdateData);
		addTask(data);
	}

	/**
	 * Runs on the loader thread and builds a new, sorted list. The UI sees it only once
	 * ASYN_LISTDATA_SUCCESS hands it to the adapter.
	 */
	private void updateVideoList(LoadData data) {
		// Starts from the list on screen, so a type other than the two below only re-sorts the
		// current rows.
		List<RecordData> recordDataList = this.recordDataList;
		if (data.getType() == RecorderListType.TERM_RECORD) {
			// true reads the term-side records, false the phone-side records.
			recordDataList = userDataManager.getRecordList(null, true);
		} else if (data.getType() == RecorderListType.PHONE_RECORD) {
			recordDataList = userDataManager.getRecordList(null, false);
		}
		recordDataList = CollectionUtils.sortListByRecordData(recordDataList);
		data.recordList = recordDataList;
		thumbnailList = new String[recordDataList.size()];
		String[] remoteFileList = new String[recordDataList.size()];
		for (int i = 0; i < recordDataList.size(); i++) {
			RecordData recordData = recordDataList.get(i);
			remoteFileList[i] = recordData.getPlayFilePath();
		}
		if (null != thumbnailList && 0 < thumbnailList.length) {
			thumbnailLists.addAll(Arrays.asList(thumbnailList));
		}
		int size = recordDataList.size();
		recordMap = new HashMap<String, Integer>();
		for (int i = 0; i < size; i++) {
			String path = null;
			RecordData reocrdData = recordDataList.get(i);
			// The play path is preferred and the download path is the fallback; a record with
			// neither is stored under a null key, and for repeated paths the last index wins.
			if (reocrdData.getPlayFilePath()!=null
					|| reocrdData.getDownloadFilePath()!=null) {
				path = reocrdData.getPlayFilePath();
				if (path == null) {
					path = reocrdData.getDownloadFilePath();
				}
			}
			recordMap.put(path, Integer.valueOf(i));
		}
	}


	/**
	 * Multi-row delete: an empty selection only shows a toast; otherwise, after confirmation, a
	 * worker thread deletes each selected index and then queues a reload.
	 */
	private void deleteVideo() {
		if (selectedList.size() == 0) {
			ToastUtils.showToast(getResources().getString(
					R.string.select_record_empty));
		} else {
			AlertTool.warn(getActivity(),
					getResources().getString(R.string.warning_hint),
					getResources().getString(R.string.ensure_delete),
					getResources().getString(R.string.ensure_hint),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									selectedList = CollectionUtils
											.sortList(selectedList);
									for (int position : selectedList) {
										doDeleteItemEvent(
												curSelectData.type,
												recordDataList.get(position)
														.getPlayFilePath());
										recordDataList.remove(position);
										thumbnailLists.remove(position);
									}
									selectedList.clear();
									// The reload rebuilds the list from the manager, so the screen
									// reflects the deletions through ASYN_LISTDATA_SUCCESS.
									addNewTask(RecorderListType.PHONE_RECORD,
											false);
								}
							}).start();
						}
					}, getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertTool.dismiss();
						}
					});
		}
	}

	/**
	 * Posts a String with the given code, for example SHOW_PROGRESS with the dialog text.
	 */
	protected void sendMessage(String content, int what) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = content;
		msg.sendToTarget();
	}

	private void doDeleteItemEvent(RecorderListType listType, String pathName) {
		// Keeps the text after the last slash, e.g. "/a/b/c.mp4" gives "c.mp4"; with no slash,
		// lastIndexOf gives -1 and the whole path is kept.
		String videoName = pathName.substring(pathName.lastIndexOf("/") + 1,
				pathName.length());
		RecorderListType type = listType;
		// Types other than TERM_RECORD and PHONE_RECORD delete nothing.
		if (type == RecorderListType.TERM_RECORD) {
			userDataManager.deleteVideo(videoName, true, false);
		} else if (type == RecorderListType.PHONE_RECORD) {
			userDataManager.deleteVideo(videoName, false, false);
		}
	}

	/**
	 * One load request and its result; lock is a per-request monitor used only for the hand-off
	 * between the loader and the handler.
	 */
	public class LoadData {
		private Object lock = new Object();
		private List<RecordData> recordList;
		private RecorderListType type;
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

	/**
	 * Takes the pending request and clears the slot; when there is none it sleeps 100 ms,
	 * otherwise it optionally refreshes the manager, builds the list, and waits for the UI thread
	 * to apply it before taking the next request.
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
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;

				} else {
					if (curLoadData.isUpdateData) {
						TermDataManager.getInstance().updateVideoList(true);
					}
					updateVideoList(curLoadData);
					// wait until the UI thread has applied the list, at most 5 seconds
					synchronized (curLoadData.lock) {
						// The message is sent while lock is held; the handler cannot notify until
						// wait releases the lock, so the notify cannot come before the wait.
						Message msg = myHandler.obtainMessage();
						msg.what = ASYN_LISTDATA_SUCCESS;
						msg.obj = curLoadData;
						msg.sendToTarget();
						try {
							curLoadData.lock.wait(5000);
						} catch (InterruptedException e) {
							// An interrupt from onDestroy ends up here or in the sleep above, and
							// the loop then rechecks isRunning.
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void transferEvent(FragmentTransEvent transEvent) {
		// EDIT_OUT also unchecks every row; SELEC_TERM queues a phone-record reload, and DELETE
		// removes the checked rows.
		if(transEvent.getTransEvent()!=null)
			switch(transEvent.getTransEvent()){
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
				addNewTask(RecorderListType.PHONE_RECORD, false);
				break;
			default:
				break;
			}
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement FragmentTransListener; any failure of the cast is
		// rethrown as a ClassCastException naming the activity.
		try{
			transListener = (FragmentTransListener) activity;
		}catch(Exception e){
			throw new ClassCastException(activity.toString()
		+"must implement FragmentTransListener");
		}
		super.onAttach(activity);
	}
	
	private void setEidtMode(boolean isEditMode){
		if (captureListAdapter != null) {
			captureListAdapter.setEditMode(isEditMode);
		}
	}
	
	private void setAllSelected(boolean isAllSelected){
		// Rebuilds the selection from scratch: with true it holds every index from 0 to size-1,
		// with false it stays empty, and every row's checked flag is set to match.
		selectedList.clear();
		int size = recordDataList.size();
		for (int i = 0; i < size; i++) {
			recordDataList.get(i).setChecked(isAllSelected);
			if(isAllSelected){
				if (!selectedList.contains(i)) {
					selectedList.add(i);
				}
			}
		}
		if(captureListAdapter!=null)
			captureListAdapter.notifyDataSetInvalidated();
	}
}
