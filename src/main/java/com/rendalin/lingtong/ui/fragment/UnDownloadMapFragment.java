/*
 * Shows the Baidu offline-map city catalogue as a national entry, a hot-city list, a grouped
 * all-cities list, live search results and the current city. Each entry is tagged with its
 * download state. One LOAD_MAP_DATA message drives a full rebuild: the handler re-reads the
 * engine's update info into downloadCityMap, then rebuilds each list from it and pushes it to its
 * adapter. The message is posted on resume, after the national status click and from transferMK. A
 * location client finds the position once, reverse geocoding turns it into curCityName, and that
 * name selects the current-city list; init must run before any message arrives, because it creates
 * mOffline.
 */
package com.rendalin.lingtong.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BMapMKListener;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.adapter.LocalExpandableMapAdapter;
import com.rendalin.lingtong.ui.adapter.OfflineMapAdapter;
import com.rendalin.lingtong.ui.entity.MyMKOLSearchRecord;
import com.rendalin.lingtong.ui.entity.MyMKOLSearchRecord.MKDownloadType;
import com.rendalin.lingtong.ui.entity.MyOfflineMapEntitiy;
import com.rendalin.lingtong.ui.util.map.BMapUtil;
import com.rendalin.lingtong.ui.view.MyExpandableListView;
import com.rendalin.lingtong.ui.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未下载离线地图
 */
public class UnDownloadMapFragment extends BaseFragment implements BMapMKListener,MKOfflineMapListener,OnGetGeoCoderResultListener{
	/**
	 * Message code that means "rebuild every list"; the adapters are given myHandler as well, so
	 * they can post it too.
	 */
	public static final int LOAD_MAP_DATA = 1000;
	@ViewInject(R.id.elv_map_all_city)
	private MyExpandableListView allCityListView;
	@ViewInject(R.id.tv_map_national_status)
	private TextView nationalStatus;
	@ViewInject(R.id.tv_map_national)
	private TextView nationalName;
	@ViewInject(R.id.tv_map_national_size)
	private TextView nationalSize;
	@ViewInject(R.id.lv_map_hot_city)
	private MyListView hotCity;
	@ViewInject(R.id.lv_map_cur_city)
	private MyListView curCity;
	@ViewInject(R.id.lv_map_search_city)
	private MyListView searchCity;
	@ViewInject(R.id.et_map_search)
	private EditText searchEditText;
	@ViewInject(R.id.rl_map_search)
	private RelativeLayout searchLayout;
	@ViewInject(R.id.ly_map_offline)
	private LinearLayout offlineLayout;

	/**
	 * Application context from getActivity() in init, shared by the adapters and the location
	 * client.
	 */
	private Context context;
	/**
	 * Offline map engine, created and registered with this fragment as listener in init; every
	 * analysis method queries it, so a LOAD_MAP_DATA handled before init would hit null.
	 */
	private MKOfflineMap mOffline = null;
	private LocalExpandableMapAdapter allCityAdapter;
	private OfflineMapAdapter hotCityAdapter;
	private OfflineMapAdapter searchAdapter;
	private OfflineMapAdapter curAdapter;
	/**
	 * Stays null until a load finds at least one city group; the national status click passes it
	 * to cityStatusOnClickEvent as it stands.
	 */
	private MyMKOLSearchRecord national;
	private List<MyMKOLSearchRecord> hotCityList = new ArrayList<MyMKOLSearchRecord>();
	private List<MyOfflineMapEntitiy> offlineCityList = new ArrayList<MyOfflineMapEntitiy>();
	private List<MyMKOLSearchRecord> searchCityList = new ArrayList<MyMKOLSearchRecord>();
	private List<MyMKOLSearchRecord> curCityList = new ArrayList<MyMKOLSearchRecord>();
	/**
	 * Latest getAllUpdateInfo result; when it is null or empty every list entry is marked
	 * UNDEFINED without consulting downloadCityMap.
	 */
	private List<MKOLUpdateElement> downloadCityList = new ArrayList<MKOLUpdateElement>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer,MKDownloadType> downloadCityMap = new HashMap<Integer,MKDownloadType>();
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	private GeoCoder mSearch = null;
	/**
	 * Null until a reverse geocode succeeds, so until then analysisCurrentCity skips the
	 * current-city list.
	 */
	private String curCityName;
	/**
	 * Lets only the first location fix start a reverse geocode; the fixes that follow every second
	 * are dropped.
	 */
	private boolean isFirstEnter = true;

	/**
	 * Handler 获取离线地图数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_MAP_DATA:
				// The download states must be read first, because every analysis method below
				// looks cities up in downloadCityMap.
				downloadCityList = mOffline.getAllUpdateInfo();
				analysisDownloadMap(downloadCityList);			//解析已下载的离线地图数据
				// The search is re-run with the box's current text so shown results pick up new
				// download states.
				analysisSearchCity(searchEditText.getText().toString());
				refreshSearchCity(searchCityList);

				analysisAllOfflineCity();						//解析离线地图数据
				refreshAllOfflineCity(offlineCityList);

				analysisHotCityData();							//解析热门城市数据
				refreshHotCity(hotCityList);

				// Must follow analysisAllOfflineCity, since the national entry is taken from
				// offlineCityList.
				analysisNationalCity();							//解析全国地图数据
				refreshNationalCity(national);

				analysisCurrentCity(curCityName);				//解析当前所在城市数据
				refreshCurrentCity(curCityList);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public View getView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.fragment_map_undownload, parent, false);
	}

	@Override
	public void init(View v) {
		context = getActivity().getApplicationContext();
		//初始化离线地图类
		mOffline = new MKOfflineMap();
		// Registers this fragment for onGetOfflineMapState callbacks; the adapters below receive
		// this same engine.
		mOffline.init(this);

		initView();
		initAdapter();
		initLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so states changed elsewhere appear when the fragment returns.
		myHandler.sendEmptyMessage(LOAD_MAP_DATA);		//刷新列表
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//关闭并释放资源
		mLocClient.stop();
		//释放检索对象
		mSearch.destroy();
		//释放离线地图
		myHandler.removeMessages(LOAD_MAP_DATA);
		mOffline.destroy();
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box shows the offline lists; any text hides them and the search panel
				// appears only when the search returned at least one city.
				if(s.length() <= 0){
					offlineLayout.setVisibility(View.VISIBLE);
				}else {
					offlineLayout.setVisibility(View.GONE);
				}
				String cityName = s.toString();
				analysisSearchCity(cityName);
				refreshSearchCity(searchCityList);
				if(searchCityList != null && searchCityList.size() > 0){
					searchLayout.setVisibility(View.VISIBLE);
				}else {
					searchLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * 初始化Adapter
	 */
	private void initAdapter(){
		// All four adapters share myHandler and mOffline and are given the fragment's own list
		// objects, which the analysis methods clear and refill in place.
		allCityAdapter = new LocalExpandableMapAdapter(context, myHandler, mOffline, offlineCityList);
		allCityListView.setAdapter(allCityAdapter);

		hotCityAdapter = new OfflineMapAdapter(context,myHandler,mOffline,hotCityList);
		hotCity.setAdapter(hotCityAdapter);

		searchAdapter = new OfflineMapAdapter(context,myHandler,mOffline,searchCityList);
		searchCity.setAdapter(searchAdapter);

		curAdapter = new OfflineMapAdapter(context,myHandler,mOffline,curCityList);
		curCity.setAdapter(curAdapter);
	}

	/**
	 * 初始化定位
	 */
	private void initLocation(){
		// 定位初始化
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 1000 ms in bd09ll coordinates; only the first fix is used.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * 刷新全国城市数据
	 * @param mkolSearchRecord
	 */
	private void refreshNationalCity(MyMKOLSearchRecord mkolSearchRecord){
		// Null before the first load that finds city groups; the labels are then left unchanged.
		if(mkolSearchRecord != null){
			nationalName.setText(mkolSearchRecord.getMkolSearchRecord().cityName);
			nationalSize.setText(BMapUtil.formatDataSize(Long.valueOf(mkolSearchRecord.getMkolSearchRecord().dataSize)));
			nationalStatus.setText(getCityStatus(mkolSearchRecord));
		}
	}

	/**
	 * 获取地图下载状态
	 * @param tmp
	 * @return
	 */
	private String getCityStatus(MyMKOLSearchRecord tmp){
		String result;
		// UNDEFINED and any unlisted state both show the plain download label.
		switch (tmp.getMkDownloadType()) {
		case UNDEFINED:
			result = getResources().getString(R.string.download);
			break;
		case WAITING:
			result = getResources().getString(R.string.wait_download);
			break;
		case FINISHED:
			result = getResources().getString(R.string.downloaded);
			break;
		case DOWNLOADING:
			result = getResources().getString(R.string.downloading);
		break;
		case SUSPENDED:
			result = getResources().getString(R.string.pause);
		break;
		default:
			result = getResources().getString(R.string.download);
		break;
		}
		return result;
	}

	/**
	 * 按钮点击事件
	 * @param tmp
	 */
	protected void cityStatusOnClickEvent(MyMKOLSearchRecord tmp){
		// UNDEFINED and SUSPENDED start the download, DOWNLOADING pauses it, and WAITING or
		// FINISHED do nothing; the caller reloads afterwards to show the new state.
		switch (tmp.getMkDownloadType()) {
		case UNDEFINED://显示数据未下载的
			mOffline.start(tmp.getMkolSearchRecord().cityID);
			break;
		case DOWNLOADING://显示数据进度，暂停下载
			mOffline.pause(tmp.getMkolSearchRecord().cityID);
			break;
		case SUSPENDED://开始下载
			mOffline.start(tmp.getMkolSearchRecord().cityID);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新热门城市数据
	 * @param list
	 */
	private void refreshHotCity(List<MyMKOLSearchRecord> list){
		// Each refresh re-hands the list and engine to its adapter before notifying, so the
		// adapter always points at current data.
		if(list != null){
			hotCityAdapter.setDataList(list);
			hotCityAdapter.setMKOfflineMap(mOffline);
			hotCityAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新离线地图城市数据
	 * @param list
	 */
	private void refreshAllOfflineCity(List<MyOfflineMapEntitiy> list){
		if(list != null){
			allCityAdapter.setDataList(list);
			allCityAdapter.setMKOfflineMap(mOffline);
			allCityAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新搜索城市数据
	 * @param list
	 */
	private void refreshSearchCity(List<MyMKOLSearchRecord> list){
		if(list != null){
			searchAdapter.setDataList(list);
			searchAdapter.setMKOfflineMap(mOffline);
			searchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新当前所在城市数据
	 * @param list
	 */
	private void refreshCurrentCity(List<MyMKOLSearchRecord> list){
		if(list != null){
			curAdapter.setDataList(list);
			curAdapter.setMKOfflineMap(mOffline);
			curAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 解析热门城市数据
	 */
	private void analysisHotCityData(){
		// Cleared first so repeated loads do not append duplicates; a null hot-city result leaves
		// the list empty.
		hotCityList.clear();
		ArrayList<MKOLSearchRecord> hotCityListData = mOffline.getHotCityList();
		if(hotCityListData != null){
			for (MKOLSearchRecord record : hotCityListData) {
				MyMKOLSearchRecord data = new MyMKOLSearchRecord();
				data.setMkolSearchRecord(record);
				// A city with no download entry, or any city while nothing has been downloaded, is
				// marked UNDEFINED.
				if(downloadCityList != null && downloadCityList.size() != 0){
					if(downloadCityMap.containsKey(record.cityID)){
						data.setMkDownloadType(downloadCityMap.get(record.cityID));
					}else {
						data.setMkDownloadType(MKDownloadType.UNDEFINED);
					}
				}else {
					data.setMkDownloadType(MKDownloadType.UNDEFINED);
				}
				hotCityList.add(data);
			}
		}
	}

	/**
	 * 解析已下载离线地图数据
	 * @param downloadList
	 */
	protected void analysisDownloadMap(List<MKOLUpdateElement> downloadList){
		// The map is cleared on every pass, so a null list leaves no states behind.
		downloadCityMap.clear();
		if(downloadList != null){
			for (MKOLUpdateElement record : downloadList) {
				MKDownloadType type = MKDownloadType.UNDEFINED;
				// Status codes map as 0 UNDEFINED, 1 DOWNLOADING, 2 WAITING, 3 SUSPENDED, 4
				// FINISHED; any other value keeps UNDEFINED, so an element with status 3 for city
				// id 5 stores 5 to SUSPENDED.
				switch (record.status) {
				case 0:
					type = MKDownloadType.UNDEFINED;
					break;
				case 1:
					type = MKDownloadType.DOWNLOADING;
					break;
				case 2:
					type = MKDownloadType.WAITING;
					break;
				case 3:
					type = MKDownloadType.SUSPENDED;
					break;
				case 4:
					type = MKDownloadType.FINISHED;
					break;
				default:
					break;
				}
				// If two elements share a cityID the later one overwrites the earlier.
				downloadCityMap.put(record.cityID, type);
			}
		}
	}

	/**
	 * 解析全国城市数据
	 */
	protected void analysisNationalCity(){
		if(offlineCityList != null && offlineCityList.size() > 0){
			// Takes the first child of the first group; because analysisAllOfflineCity gives every
			// childless record a one-element child list of itself, get(0) on that list cannot be
			// empty.
			national = offlineCityList.get(0).getCityList().get(0);
			// State is looked up directly in downloadCityMap, so an empty download list simply
			// finds nothing and yields UNDEFINED.
			if(downloadCityMap.containsKey(national.getMkolSearchRecord().cityID)){
				national.setMkDownloadType(downloadCityMap.get(national.getMkolSearchRecord().cityID));
			}else {
				national.setMkDownloadType(MKDownloadType.UNDEFINED);
			}
		}
	}

	/**
	 * 解析全部离线地图城市数据
	 */
	protected void analysisAllOfflineCity(){
		// Rebuilt from scratch each load; if the engine returns null the grouped list stays empty
		// and the national entry keeps its previous value.
		offlineCityList.clear();
		ArrayList<MKOLSearchRecord> allOfflineCityList = mOffline.getOfflineCityList();
		if(allOfflineCityList != null){
			// tempList is the same list object, so the child lists set below are written into the
			// records the engine returned.
			List<MKOLSearchRecord> tempList = allOfflineCityList;
			int size = allOfflineCityList.size();
			for (int i = 0; i < size; i++) {
				MKOLSearchRecord record = allOfflineCityList.get(i);
				// A record with no children becomes a group holding only itself, e.g. a standalone
				// city shows as a group of one entry named after it.
				if(record.childCities == null){
					ArrayList<MKOLSearchRecord> childList = new ArrayList<MKOLSearchRecord>();
					childList.add(record);
					tempList.get(i).childCities = childList;
				}
			}
			for (MKOLSearchRecord record : tempList) {
				MyOfflineMapEntitiy entitiy = new MyOfflineMapEntitiy();
				entitiy.setCityName(record.cityName);
				List<MyMKOLSearchRecord> list = new ArrayList<MyMKOLSearchRecord>();
				// Every record has non-null childCities after the loop above, so this inner loop
				// is always reached.
				for (MKOLSearchRecord child : record.childCities) {
					MyMKOLSearchRecord data = new MyMKOLSearchRecord();
					data.setMkolSearchRecord(child);
					if(downloadCityList != null && downloadCityList.size() != 0){
						if(downloadCityMap.containsKey(child.cityID)){
							data.setMkDownloadType(downloadCityMap.get(child.cityID));
						}else {
							data.setMkDownloadType(MKDownloadType.UNDEFINED);
						}
					}else {
						data.setMkDownloadType(MKDownloadType.UNDEFINED);
					}
					list.add(data);
				}
				entitiy.setCityList(list);
				offlineCityList.add(entitiy);
			}
		}
	}

	/**
	 * 解析搜索城市结果数据
	 * @param cityName
	 */
	protected void analysisSearchCity(String cityName){
		// Called from the handler and on every keystroke; an empty string is passed straight to
		// searchCity.
		searchCityList.clear();
		ArrayList<MKOLSearchRecord> resultData = mOffline.searchCity(cityName);
		if(resultData != null){
			for (MKOLSearchRecord record : resultData) {
				MyMKOLSearchRecord data = new MyMKOLSearchRecord();
				data.setMkolSearchRecord(record);
				if(downloadCityList != null && downloadCityList.size() != 0){
					if(downloadCityMap.containsKey(record.cityID)){
						data.setMkDownloadType(downloadCityMap.get(record.cityID));
					}else {
						data.setMkDownloadType(MKDownloadType.UNDEFINED);
					}
				}else {
					data.setMkDownloadType(MKDownloadType.UNDEFINED);
				}
				searchCityList.add(data);
			}
		}
	}

	/**
	 * 解析当前所在城市数据
	 * @param cityName
	 */
	protected void analysisCurrentCity(String cityName){
		// With no city name yet the list is neither cleared nor rebuilt, so earlier contents
		// remain.
		if(!TextUtils.isEmpty(cityName)){
			curCityList.clear();
			// Every record searchCity returns for the city name becomes an entry, so the
			// current-city list can hold several cities.
			ArrayList<MKOLSearchRecord> resultData = mOffline.searchCity(cityName);
			if(resultData != null){
				for (MKOLSearchRecord record : resultData) {
					MyMKOLSearchRecord data = new MyMKOLSearchRecord();
					data.setMkolSearchRecord(record);
					if(downloadCityList != null && downloadCityList.size() != 0){
						if(downloadCityMap.containsKey(record.cityID)){
							data.setMkDownloadType(downloadCityMap.get(record.cityID));
						}else {
							data.setMkDownloadType(MKDownloadType.UNDEFINED);
						}
					}else {
						data.setMkDownloadType(MKDownloadType.UNDEFINED);
					}
					curCityList.add(data);
				}
			}
		}
	}

	@OnClick({R.id.tv_map_national_status})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.tv_map_national_status:
			// If no load has found a national entry yet, national is still null when passed here.
			cityStatusOnClickEvent(national);
			// Reload so the status label reflects the start or pause just issued.
			myHandler.sendEmptyMessage(LOAD_MAP_DATA);		//刷新列表
			break;
		default:
			break;
		}
	}

	/**
	 * 根据城市名称搜索离线地图
	 * @param cityName
	 * @return
	 */
	public List<MKOLSearchRecord> search(String cityName){
		// Returns raw engine records without the download states the lists carry.
		return mOffline.searchCity(cityName);
	}
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Only download-progress events are handled; the value arriving as state is passed to
		// getUpdateInfo and the lists are not reloaded here.
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
			// 处理下载进度更新提示
			mOffline.getUpdateInfo(state);
			break;
		default:
			break;
		}
	}
	@Override
	public void transferMK(MKOfflineMap mkOfflineMap) {
		// Reloads all lists when notified through BMapMKListener.
		myHandler.sendEmptyMessage(LOAD_MAP_DATA);			//刷新列表
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored without clearing isFirstEnter, so the next non-null fix still
			// starts the geocode.
			if (location == null)
				return;
			LatLng ptCenter = new LatLng((location.getLatitude()),
	                (location.getLongitude()));
			if(isFirstEnter){
				isFirstEnter = false;
				if(ptCenter != null){
					//反Geo搜索
			        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
			                .location(ptCenter));
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * 获取地址信息
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Forward geocoding results are never acted on beyond this check.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
	}

	/**
	 * 解析地址信息
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A failed lookup leaves curCityName unchanged; a successful one stores the city and
		// rebuilds the current-city list directly, and later LOAD_MAP_DATA passes reuse that name.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
		}else {
	        ReverseGeoCodeResult.AddressComponent add = result.getAddressDetail();
	        curCityName = add.city;
			analysisCurrentCity(curCityName);
			refreshCurrentCity(curCityList);
		}
	}

}
