/*
 * Lists the selected terminal's track reports and fills in their missing start and end addresses
 * by reverse geocoding. Service events are turned into MyHandler messages; when a report finishes
 * processing, its index is queued as an AddressTask. A background ParserAddressRunnable drains the
 * queue, takes the first and last coordinates, and issues a GeoCoder request for each. It then
 * blocks on mSearch until the geocode callback writes the address and calls notify. The worker and
 * callback share currentGPSposition and isStartPoint. onDestroy stops the worker by clearing
 * isQueueRunning and interrupting it before destroying mSearch.
 */
package com.rendalin.lingtong.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.ServiceEventProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.trackreport.TrackReport;
import com.torneto.service.service.trackreport.TrackReportEvent;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.TrackReportDetailActivity;
import com.rendalin.lingtong.ui.adapter.TrackReportAdapter;
import com.rendalin.lingtong.ui.util.map.BMapUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackReportFragment extends BaseFragment{
	
	/**
	 * Message codes for MyHandler, so event-driven UI work runs on the handler's thread.
	 */
	private static final int REFRESH_UI          = 1000;
	private static final int PARSER_ADDRESS      = 1001;
	private static final int INIT_ADAPTER        = 1002;
	
	@ViewInject(R.id.main_listview)
	private ListView mainListView;
	
	@ViewInject(R.id.no_history_hint)
	private LinearLayout noHistoryHint;
	
	@ViewInject(R.id.upgrade_term_hint)
	private TextView     upgradeTermHint;
	
	
	private TrackReportAdapter mAdapter;
	/**
	 * Besides issuing searches, this object is the monitor the worker waits on and the geocode
	 * callback notifies.
	 */
	private GeoCoder mSearch = null; // 搜索模块
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	private MyHandler myHandler = new MyHandler(this);
	
	private Thread addressThread;
	/**
	 * Set by the worker before each request and read by the callback to pick setStartPoint or
	 * setEndPoint.
	 */
	private boolean isStartPoint = true;
	/**
	 * List index of the report being geocoded; the callback writes its address into this index.
	 */
	private int currentGPSposition;//当前界面所在GPS的位置
	/**
	 * Lets the first onScroll that shows rows start processing without waiting for a scroll to
	 * stop; refreshAdapter and INIT_ADAPTER reset it.
	 */
	private boolean isFirstEnter = true;
	/**
	 * Latest values from onScroll, reused when the scroll state becomes idle.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;//进入页面的时候，要去根据模型去生成相应的地址
	
	/**
	 * Worker loop condition; volatile so the clear in onDestroy is seen by the worker thread.
	 */
	private volatile boolean isQueueRunning = true;
	
	
	private ReentrantLock addressTaskLock = new ReentrantLock();
	private volatile AddressTask currentAddressTask = null;
	
	/**
	 * Filled on the handler thread and drained by the worker thread.
	 */
	private ConcurrentLinkedQueue<AddressTask> addressTaskQueue = new ConcurrentLinkedQueue<>();
	
	
	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.fragment_track_report,parent,false);
	}

	@Override
	public void init(View view) {
		initAddressThread();
		initView();
		initAdpater();
		initBaiduMap();
	}
	
	private void initAddressThread(){
		addressThread = new Thread(new ParserAddressRunnable());
		addressThread.start();
	}
	
	/**
	 * isHasData is true when the list is empty, so zero reports shows the hint and hides the list.
	 */
	private void initView(){
		//判断轨迹报告列表是否没有数据
		boolean isHasData  = Service.getInstance().getTrackReportManager().getTrackReportList().size() == 0;
		noHistoryHint.setVisibility(isHasData ? View.VISIBLE : View.GONE);
		mainListView.setVisibility(isHasData ? View.GONE : View.VISIBLE);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		registerTrackReportEventProcessor();
		checkSelectedTermType();
	}
	//POPULAR 型号的终端只显示升级提示，不进行地址解析
	private void checkSelectedTermType(){
		// With no selected terminal, neither branch runs and visibility is left unchanged.
		TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
		if(termInfo != null){
			if(termInfo.getTermVariety() ==  TermInfo.TermVariety.POPULAR){
				noHistoryHint.setVisibility(View.GONE);
				mainListView.setVisibility(View.GONE);
				upgradeTermHint.setVisibility(View.VISIBLE);
			} else {
				upgradeTermHint.setVisibility(View.GONE);
				initView();
				refreshAdapter();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterDownloadProcessor();
		unRegisterTrackReportEventProcessor();
		// Clearing the flag and then interrupting wakes the worker from sleep or from
		// mSearch.wait(); both exceptions are caught, and the worker re-checks the flag and exits.
		isQueueRunning = false;
		addressThread.interrupt();
		mSearch.destroy();
	}
	
	private void initAdpater(){
		// The adapter starts from a copy of the manager's list; refreshAdapter later passes the
		// manager's list directly.
		List<TrackReport> list = new ArrayList<>(Service.getInstance().getTrackReportManager().getTrackReportList());
		mAdapter = new TrackReportAdapter(getActivity().getApplicationContext(),list);
        mainListView.setAdapter(mAdapter);
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as an index into the manager's list, so adapter ids must
				// equal list positions.
				onListItemClick((int)id);
			}
		});
        
        mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only an idle list triggers processing of the visible rows; any movement cancels
				// downloads in progress.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					processTrackReport(mFirstVisibleItem,mVisibleItemCount);
                } else {
                	Service.getInstance().getTrackReportManager().cancelDownload();
                }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstVisibleItem = firstVisibleItem;
                mVisibleItemCount = visibleItemCount;
                // Fires once after entry or refresh, as soon as rows are visible and the manager
                // holds reports.
                if(TrackReportFragment.this.isFirstEnter&& visibleItemCount >  0 &&
                		Service.getInstance().getTrackReportManager().getTrackReportList() !=null && 
                		Service.getInstance().getTrackReportManager().getTrackReportList().size() > 0){
                	processTrackReport(firstVisibleItem, visibleItemCount);
                	TrackReportFragment.this.isFirstEnter = false;
                }
			}
		});
	}
	
	/**
	 * Processes visible rows but stops at the list end: with first=8, count=5 and size 10, it
	 * handles 8 and 9, then breaks at 10.
	 */
	private void processTrackReport(int firstVisibleItem,int  visibleItemCount){
		//根据界面的信息来加载相应的GPS的信息再进行地址的解析
        for(int i = firstVisibleItem;i<firstVisibleItem + visibleItemCount;i++){
        	if(i < Service.getInstance().getTrackReportManager().getTrackReportList().size()){
        		Service.getInstance().getTrackReportManager().processTrackReport(i);
        	} else {
        		break;
        	}
        }
	}
	
	private void initBaiduMap(){
		mSearch = GeoCoder.newInstance();
	    mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
	    	@Override
	    	public void onGetGeoCodeResult(GeoCodeResult result) {
	    	}

	    	@Override
	    	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	    	    // Holding the monitor makes notify legal, and the finally block notifies even on
	    	    // an error result or the early return, so the waiting worker is released.
	    	    synchronized (mSearch) {
	    	    	try{
		    	    	if (result == null
			    	            || result.error != SearchResult.ERRORNO.NO_ERROR) {
			    	            return;
			    	        }
		    	    	ReverseGeoCodeResult.AddressComponent add = result.getAddressDetail();
		    	    	String address = (add.province + add.city + add.district + add.street + add.streetNumber );
		    	    	// currentGPSposition and isStartPoint were set by the worker before it
		    	    	// made the request that produced this result.
		    	    	if(isStartPoint){
		    	    		(Service.getInstance().getTrackReportManager().getTrackReportList().get(currentGPSposition)).setStartPoint(address);
		    	    	} else {
		    	    		(Service.getInstance().getTrackReportManager().getTrackReportList().get(currentGPSposition)).setEndPoint(address);
		    	    	}
		    	    	forceRefresh();
	    	    	}catch(Exception e){
	    	    		e.printStackTrace();
	    	    	}finally{
	    	    		// 唤醒正在等待解析结果的地址解析线程
	    	    		mSearch.notify();
	    	    	}
	    	    }
	    	}
	    });	
	}
	
	/**
	 * Resetting isFirstEnter makes the next onScroll with visible rows process them again.
	 */
	private void refreshAdapter(){
		this.isFirstEnter = true;
		mAdapter.setData(Service.getInstance().getTrackReportManager().getTrackReportList());
		mainListView.invalidateViews();
	}
	
	private void onListItemClick(int position){
		TrackReport trackReport = Service.getInstance().getTrackReportManager().getTrackReportList().get(position);
		// Only reports whose state is EXIST_ON_LOCAL open the detail screen; any other state shows
		// a toast instead.
		if(trackReport.getReportState() != TrackReport.ReportState.EXIST_ON_LOCAL){
			showToast("数据处理中");
		} else {
			Intent intent = new Intent(getActivity(),TrackReportDetailActivity.class);
			// The detail activity receives the index under the extra key "position".
			intent.putExtra("position",position);
			startActivity(intent);
		}
	}
	
	private void registerTrackReportEventProcessor(){
		Service.getInstance().registerServiceEventProcessor(TrackReportEvent.class, new ServiceEventProcessor() {
			
			@Override
			public void process(ServiceEvent serviceEvent) {
				final TrackReportEvent event = (TrackReportEvent)serviceEvent;
				switch (event.getEventType()) {
				case HAS_NEW_DATA:
					myHandler.sendEmptyMessage(REFRESH_UI);
					break;
				case PARSER_FINISH:
					// The position is boxed into obj and unboxed in MyHandler with an (int) cast.
					Message msg = myHandler.obtainMessage();
					msg.what = PARSER_ADDRESS;
					msg.obj = event.getPosition();
					msg.sendToTarget();
					break;
				case CHANGE_TERM:
					myHandler.sendEmptyMessage(INIT_ADAPTER);
					break;
				default:
					break;
				}
			}
			
			@Override
			public Class<? extends ServiceEvent> expectedEventType() {
				return TrackReportEvent.class;
			}
		});
	}

	private void unRegisterTrackReportEventProcessor(){
		Service.getInstance().deRegisterServiceEventProcessor(TrackReportEvent.class);
	}
	//当退出界面的时候需要取消这个注册
	private void unRegisterDownloadProcessor(){
		// Registering null clears the manager's download processor.
		Service.getInstance().getTrackReportManager().registerDownloadProcessor(null);
	}
	
	/**
	 * Holds the fragment weakly so queued messages do not keep it alive; once it is collected,
	 * messages are ignored.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<TrackReportFragment> mainActivityReference;

		public MyHandler(TrackReportFragment activity) {
			mainActivityReference = new WeakReference<TrackReportFragment>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TrackReportFragment curActivity = mainActivityReference.get();
			if (curActivity != null) {
				switch (msg.what) {
				case 10000:
					// Shows whatever obj holds as a toast.
					String toastContent = msg.obj.toString();
					curActivity.showToast(toastContent);
					break;
				case REFRESH_UI:
					curActivity.initView();
					curActivity.refreshAdapter();
					break;
				case PARSER_ADDRESS:
					int position = (int) msg.obj;
					//加入解析地址的任务队列
					curActivity.addParserAddressTask(position);
					// Redraws the rows so the report's updated state shows before its addresses
					// arrive.
					curActivity.forceRefresh();
					break;
				case INIT_ADAPTER:
					curActivity.isFirstEnter = true;
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * The same position may be queued more than once; a later run skips fields that are already
	 * filled.
	 */
	private void addParserAddressTask(int position){
		AddressTask task = new AddressTask();
		task.setPosition(position);
		this.addressTaskQueue.add(task);
	}
	
	private void forceRefresh(){
		mainListView.invalidateViews();
	}
	
	//============================ 解析地址的任务队列 ===========================
	class ParserAddressRunnable implements Runnable{

		@Override
		public void run() {
			while(TrackReportFragment.this.isQueueRunning){
				TrackReportFragment.this.addressTaskLock.lock();
				// The lock serialises polling with the write to currentAddressTask; the queue
				// itself is already thread-safe.
				TrackReportFragment.this.currentAddressTask = addressTaskQueue.poll();
				TrackReportFragment.this.addressTaskLock.unlock();
				if(currentAddressTask==null){
					try {
						// Polls about every 100 ms while the queue is empty.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					parserAddress();
				}
			}
		}
		
		private void parserAddress(){
			AddressTask trackTask = null;
			if(currentAddressTask instanceof AddressTask){
				trackTask = currentAddressTask;
			}
			if(trackTask != null){
				List<TrackReport> list = Service.getInstance().getTrackReportManager().getTrackReportList();
				// An empty list drops the task.
				if(list == null || list.size() == 0 ){
					return ;
				}
				currentGPSposition = trackTask.getPosition();
				TrackReport data = Service.getInstance().getTrackReportManager().getTrackReportList().get(trackTask.getPosition());
				String startPoint = data.getStartPoint();
				String endPoint   = data.getEndPoint();
				// Only empty fields are geocoded, so reports with both addresses cost no request.
				if (TextUtils.isEmpty(startPoint)) {
					isStartPoint = true;
					String point = null;
					try {
						point = data.getCoordinates().getCoordinates().get(0);
						// Matches two decimals joined by "-", each with an optional sign and a
						// required dot: "116.39-39.91" gives lon 116.39 (group 1) and lat 39.91
						// (group 4), "-0.5--1.25" gives -0.5 and -1.25, and integers without a dot
						// do not match.
						String regEx="((-)?(\\d*\\.)\\d+)-((-)?(\\d*\\.)\\d+)"; 
						Pattern pattern = Pattern.compile(regEx);
						Matcher matcher = pattern.matcher(point);   
						if (matcher.find()){
							String lon = matcher.group(1);
							String lat = matcher.group(4);
							LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
							// Converts the GPS coordinate into the map library's coordinate
							// system; a null result skips the request.
							latLng = BMapUtil.GPSToBaiduMapGPS(latLng);
							// The request is sent while holding the monitor, so the callback
							// cannot notify before wait() releases it; otherwise the worker could
							// miss the notify and block forever.
							synchronized (mSearch) {
								if(latLng != null){
									mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng)); // 经纬度搜索
									// 等待逆地理编码回调返回结果
									mSearch.wait();
								}
							}
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// Skips the end-point request if the fragment was destroyed during the start-point
				// wait.
				if (!TrackReportFragment.this.isQueueRunning) {
					return;
				}
				if (TextUtils.isEmpty(endPoint)) {// 对于终点地址的信息解析
					isStartPoint = false;
					String point = null;
					try {
						// The end address comes from the last coordinate, and the start address
						// from the first.
						point = data.getCoordinates().getCoordinates().get(data.getCoordinates().getCoordinates().size()-1);
						String regEx="((-)?(\\d*\\.)\\d+)-((-)?(\\d*\\.)\\d+)"; 
						Pattern pattern = Pattern.compile(regEx);
						Matcher matcher = pattern.matcher(point);   
						if (matcher.find()){
							String lon = matcher.group(1);
							String lat = matcher.group(4);
							LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
							latLng = BMapUtil.GPSToBaiduMapGPS(latLng);
							synchronized (mSearch) {
								if(latLng != null){
									mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng)); //经纬度搜索
									mSearch.wait();
								}
							}
						}
					} catch(Exception e){
						e.printStackTrace();
					}
				}	
			}
		}
	}
	
	/**
	 * One queued geocoding job, identified only by its index in the manager's report list.
	 */
	class AddressTask{
		
		private int position;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}
		
	}

}
