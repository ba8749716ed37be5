/*
 * Screen that lists saved recordings from phone or vehicle storage, shown either as a list
 * fragment or a map fragment in one container. init reads the "isEvent" flag, adds both fragments,
 * wires the storage radio group, fills the title and path items, and finally selects vehicle
 * storage. transListener always points at the fragment being shown, and each toolbar action (edit,
 * select all, delete, mode switch) is packed into a FragmentTransEvent and passed to it. Fragments
 * call back through transferEvent to end edit mode, report the selected position, or update the
 * select-all label.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.PresentAuthority;
import com.torneto.service.service.termdata.TermDataManager;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.adapter.SpinnerAdapter;
import com.rendalin.lingtong.ui.fragment.RecorderListFragment;
import com.rendalin.lingtong.ui.fragment.RecorderMapFragment;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent.TransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.fragmentmanager.RecorderListType;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：车辆录像
 */
@ContentView(R.layout.activity_recorder_by_car)
public class RecorderByCarActivity extends BaseActivity implements
		FragmentTransListener {
	//退出
	@ViewInject(R.id.closed)
	private ImageView back;
	//编辑
	@ViewInject(R.id.edit)
	private TextView edit;
	//地图与列表模式
	@ViewInject(R.id.model)
	private ImageView recorderModel;
	//录像存储
	@ViewInject(R.id.main_radiogroup)
	private RadioGroup mainRadioGroup;
	//删除、全选/全不选
	@ViewInject(R.id.operation_layout)
	private LinearLayout operationLayout;
	//Fragment管理类
	private FragmentManager fragmentManager;
	//Fragment事务管理类
	private FragmentTransaction fragmentTransaction;
	//录像列表
	private RecorderListFragment listFragment;
	//地图列表
	private RecorderMapFragment mapFragment;
	//录像类型
	@ViewInject(R.id.path_title)
	private TextView recorderType;
	//录像列表，手机存储，车辆存储
	private List<String> recorderList;
	//录像列表Pop
	private PopupWindow recorderPathPop;
	//事件转发者
	private FragmentTransListener transListener;
	//当前选中的条目
	private int curFragmentSelectedPos=0;
	//是否是编辑状态
	private boolean isCheckBoxMode = false;
	
	//是否是地图模式
	private boolean isMapModel = false;
	//是否是event录像
	private boolean isEvent = false;
	
	//全选
	@ViewInject(R.id.select_all)
	private Button select; 
	
	
	@Override
	public void init() {
		// Read first because the list fragment's constructor and every later list-type choice
		// (EVENT versus RECORD) depend on this flag.
		isEvent = getIntent().getBooleanExtra("isEvent", false);
		initTitleBar();
		// initFragment must run before initView and initData, since changeRecordStorage uses
		// listFragment, mapFragment and transListener, which are set only there.
		initFragment();
		initView();
		initRecorderPath();
		initData();
	}
	//标题
	private void initTitleBar() {
	}
	/**
	 * 初始化fragment
	 */
	private void initFragment() {
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		listFragment = new RecorderListFragment(isEvent);
		mapFragment = new RecorderMapFragment();
		// Both fragments are added to the same container and both shown; the later showFragment
		// call from changeRecordStorage hides the map one.
		fragmentTransaction.add(R.id.content_recorder, mapFragment)
				.add(R.id.content_recorder, listFragment)
				.show(mapFragment).show(listFragment)
				.commit();
		// Until a mode switch, events go to the list fragment.
		transListener = listFragment;
	}
	//初始化view
	private void initView() {
		/****
		 * 设置录像分类：本地录像或者车辆存储录像
		 * **/
		mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Local storage asks for phone recordings and remote storage for vehicle
				// recordings; any other id is ignored.
				switch (checkedId) {
				case R.id.local_storage: //本地存储
					changeRecordStorage(true);
					break;
				case R.id.remote_storage: //远程存储
					changeRecordStorage(false);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Start on vehicle storage, which also resets edit mode and shows the list fragment before
		// the list type is sent.
		changeRecordStorage(false);
		FragmentTransEvent event = new FragmentTransEvent();
		if (isEvent) {
			event.setRecorderListType(RecorderListType.TERM_EVENT); // 默认请求车辆存储错误录像
		}else {
			event.setRecorderListType(RecorderListType.TERM_RECORD); // 默认请求车辆存储的正常录像
		}
		event.setTransEvent(TransEvent.POSITION);
		event.setSelectPosition(curFragmentSelectedPos); // 当前地图选择位置传递
		// transListener is pointed at the map fragment only for this one POSITION event, then set
		// back so toolbar actions keep reaching the list.
		transListener = mapFragment;
		transListener.transferEvent(event);
		transListener = listFragment;
	}
	/**
	 * 改变录像存储：手机或者车辆
	 * **/
	private void changeRecordStorage(boolean isLocalStorage){
		// 数据恢复
		hideOperation();	// 取消编辑操作
		// Called both on first load and on each storage change, so edit mode is cancelled and the
		// edit button shown again before the new list loads.
		edit.setVisibility(View.VISIBLE);
		
		recorderModel.setImageResource(R.drawable.icon_map_model);
		
		PresentAuthority mapAuthority = AuthorityManager.getInstance()
				.canShowGPS();
		// The mode button is visible only when the GPS authority is visible and vehicle storage is
		// chosen; for example, visible authority with local storage gives INVISIBLE, and with
		// vehicle storage gives VISIBLE.
		recorderModel.setVisibility(mapAuthority.isVisible()?isLocalStorage?View.INVISIBLE:View.VISIBLE:View.INVISIBLE);
		
		isMapModel = false; // 切换到list模式，map模式则不可编辑
		// showFragment also makes the list fragment the transListener, so the CHANGE_RECORD_TYPE
		// event below reaches the list.
		showFragment(listFragment);
		
		FragmentTransEvent event = new FragmentTransEvent();
		if (isEvent) {
			event.setRecorderListType(isLocalStorage?RecorderListType.PHONE_EVENT:RecorderListType.TERM_EVENT);
		}else {
			event.setRecorderListType(isLocalStorage?RecorderListType.PHONE_RECORD:RecorderListType.TERM_RECORD);
		}
		event.setTransEvent(TransEvent.CHANGE_RECORD_TYPE);
		transListener.transferEvent(event);
	}
	/**
	 * 录像路径初始化
	 */
	private void initRecorderPath() {
		// The header shows the event title or the driving-video title depending on isEvent.
		recorderType.setText(isEvent?getResources().getString(R.string.event):getResources().getString(R.string.drive_video));
		String[] mItems = getResources().getStringArray(R.array.RecorderPath);
		recorderList = new ArrayList<String>();
		// The path entries from the RecorderPath array are copied into a mutable list for the
		// popup adapter.
		for (String content : mItems) {
			recorderList.add(content);
		}
		
		recorderModel.setImageResource(R.drawable.icon_map_model);
		
		PresentAuthority mapAuthority = AuthorityManager.getInstance()
				.canShowGPS();
		// Here the mode button depends only on the GPS authority; changeRecordStorage, called
		// afterward from initData, also hides it for local storage.
		recorderModel.setVisibility(mapAuthority.isVisible()?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * 点击事件处理
	 * @param view 被点击的控件
	 */
	@OnClick({2131623953, 2131623976, 2131624038, 2131624061, 2131624079, 2131623971})
	private void OnClick(View view) {
		// Each branch hands off to one helper; ids not listed fall through unhandled.
		switch (view.getId()) {
		// 编辑点击事件
		case R.id.edit:
			setEdit();
			break;
		case R.id.closed:
			finish();
			break;
		// 删除点击事件
		case R.id.delete:
			deleteRecorder();
			break;
		// 全选 or 反选
		case R.id.select_all:
			// 全选
			selectAll();
			break;
		// 列表与地图切换
		case R.id.model:
			setModel();
			break;
		default:
			break;
		}
	}
	/**录像列表***/
	protected void setRecorderPath() {
		// Builds a list of storage paths shown in a popup; picking an item resets edit and map
		// mode much as changeRecordStorage does.
		ListView listview = new ListView(this);
		final SpinnerAdapter adapter = new SpinnerAdapter(getApplicationContext(), recorderList);

		listview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listview.setBackgroundResource(R.color.main_background);
		listview.setSelector(R.drawable.selector_custom_view);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				recorderPathPop.dismiss();
				// 数据恢复
				hideOperation(); // 取消编辑操作
				edit.setVisibility(View.VISIBLE);
				
				recorderModel.setImageResource(R.drawable.icon_map_model);
				PresentAuthority mapAuthority = AuthorityManager.getInstance().canShowGPS();
				// Item 0 is taken as phone storage, so the map button is hidden for it or whenever
				// GPS authority is not visible.
				if(position == 0 || !mapAuthority.isVisible()) {
					recorderModel.setVisibility(View.INVISIBLE);					
				} else {
					recorderModel.setVisibility(View.VISIBLE);
				}
				
				isMapModel = false; // 切换到list模式，map模式则不可编辑
				showFragment(listFragment);
				
				FragmentTransEvent event = new FragmentTransEvent();
				if (isEvent) {
					event.setRecorderListType(position == 0?RecorderListType.PHONE_EVENT:RecorderListType.TERM_EVENT);
				}else {
					event.setRecorderListType(position == 0?RecorderListType.PHONE_RECORD:RecorderListType.TERM_RECORD);
				}
				// This event carries only the list type; the receiving list fragment is set by
				// showFragment just above.
				transListener.transferEvent(event);
				
			}
		});
		// The popup is created after the list is ready so it can be dismissed from inside the item
		// click handler.
		recorderPathPop = makePopupWindow(getApplicationContext(), listview);
		recorderPathPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	
	//显示fragment
	private void showFragment(Fragment fragment){
		// A new transaction is begun each time because a committed one cannot be reused.
		fragmentTransaction = fragmentManager.beginTransaction();
		hideFragments(fragmentTransaction);
		fragmentTransaction.show(fragment);
		fragmentTransaction.commit();
		// Whatever fragment is shown becomes the target of later toolbar events.
		transListener = (FragmentTransListener) fragment;
	}
	//隐藏fragment
	private void hideFragments(FragmentTransaction ft) {
		// Null checks let this run even if a fragment has not been created yet.
		if(mapFragment != null ) {
			ft.hide(mapFragment);
		}
		
		if(listFragment != null ) {
			ft.hide(listFragment);
		}
	}

	/**
	 * 删除模式下时点击删除事件
	 */
	private void deleteRecorder() {
		// DELETE is sent only from the confirm button; cancel just closes the dialog and leaves
		// the selection alone.
		AlertTool.warn(getApplicationContext(), getResources().getString(R.string.warning_hint),
				getResources().getString(R.string.ensure_delete), getResources().getString(R.string.ensure_hint),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FragmentTransEvent event = new FragmentTransEvent();
						event.setTransEvent(TransEvent.DELETE);
						transListener.transferEvent(event);
						// After deleting, the button label goes back to select-all.
						select.setText(getResources().getString(R.string.select_all));
					}
				}, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AlertTool.dismiss();
					}
				});
	}
	/**全选***/
	private void selectAll() {
		// The button's current label decides the direction: if it reads select-all, this tap
		// selects everything and the label flips to deselect-all; otherwise the reverse.
		boolean isAllSelect = TextUtils.equals(select.getText().toString(),getResources().getString(R.string.select_all))?true:false;
		FragmentTransEvent event = new FragmentTransEvent();
		if (isAllSelect) {
			event.setTransEvent(TransEvent.SELECTEDALL);
			select.setText(getResources().getString(R.string.deselect_all));
		} else {
			event.setTransEvent(TransEvent.DESELECTALL);
			select.setText(getResources().getString(R.string.select_all));
		}
		
		transListener.transferEvent(event);
	}
	/**
	 * 地图模式，列表模式切换
	 */
	private void setModel() {
		
		// Flips between map and list mode; showMapModel does the actual switch.
		if (isMapModel) {
			isMapModel = false;
			showMapModel(isMapModel);
			
		}else {
			isMapModel = true;
			showMapModel(isMapModel);
		}		
	}
	/**显示地图模式***/
	private void showMapModel(boolean isShown){
		// EDIT_OUT goes to the fragment being left, before transListener is moved, so it exits its
		// checkbox state.
		FragmentTransEvent event = new FragmentTransEvent();
		event.setTransEvent(TransEvent.EDIT_OUT);
		transListener.transferEvent(event);
		if (isShown) {
			fragmentTransaction = fragmentManager.beginTransaction();
			hideFragments(fragmentTransaction);
			fragmentTransaction.show(mapFragment);
			fragmentTransaction.commit();
			transListener = mapFragment;
		}else {
			fragmentTransaction = fragmentManager.beginTransaction();
			hideFragments(fragmentTransaction);
			fragmentTransaction.show(listFragment);
			fragmentTransaction.commit();
			transListener = listFragment;
		}
		hideOperation();
		//选中某一条时spinner的切换的事件传递
		FragmentTransEvent event1 = new FragmentTransEvent();
		event1.setTransEvent(TransEvent.POSITION);
		event1.setSelectPosition(curFragmentSelectedPos);
		// The position event always uses a vehicle-storage list type, TERM_EVENT or TERM_RECORD by
		// isEvent.
		event1.setRecorderListType(isEvent?RecorderListType.TERM_EVENT:RecorderListType.TERM_RECORD); // 默认车辆录像
		transListener.transferEvent(event1);
		
		// Editing is offered only in list mode, and the mode icon shows the mode a tap would
		// switch to.
		edit.setVisibility(!isShown?View.VISIBLE:View.INVISIBLE);
		recorderModel.setImageResource(!isShown?R.drawable.icon_map_model:R.drawable.icon_list_model);
	}
	
	/***设置编辑模式**/
	private void setEdit() {
		// In edit mode, hideOperation clears isCheckBoxMode and the label; otherwise edit mode is
		// entered and the label becomes cancel.
		if (isCheckBoxMode) {
			edit.setText(getResources().getString(R.string.edit));
			hideOperation();
			FragmentTransEvent event = new FragmentTransEvent();
			event.setTransEvent(TransEvent.EDIT_OUT);
			transListener.transferEvent(event);
		}else {
			edit.setText(getResources().getString(R.string.cancel));
			showOperation();
			isCheckBoxMode = true;
			FragmentTransEvent event = new FragmentTransEvent();
			event.setTransEvent(TransEvent.EDIT_IN);
			transListener.transferEvent(event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// stopVa while this screen is visible; onPause starts it again when the screen loses
		// focus.
		TermDataManager.getInstance().stopVa();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TermDataManager.getInstance().startVa();
	}
	/**退出编辑状态**/
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// On back press, an open operation layout is closed and the fragment told to leave edit
		// mode, consuming the key; any other key or state takes the normal path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (operationLayout.getVisibility() == View.VISIBLE ) {
				hideOperation();
				FragmentTransEvent transEvent = new FragmentTransEvent();
				transEvent.setTransEvent(TransEvent.EDIT_OUT);
				transListener.transferEvent(transEvent);
				ret = true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public void transferEvent(FragmentTransEvent event) {
		// Callbacks from fragments; events with no TransEvent are ignored.
		if (event.getTransEvent() != null) {
			switch (event.getTransEvent()) {
			case EDIT_OUT:
				hideOperation();
				break;
			case POSITION:
				// The position kept here is sent back with each map/list switch.
				curFragmentSelectedPos = event.getSelectPosition();
				break;
			case SELECTEDALL:
				// After the fragment reports all selected, setSelectAll(false) sets the label back
				// to the select-all text; DESELECTALL sets it to deselect-all.
				setSelectAll(false);
				break;
			case DESELECTALL:
				setSelectAll(true);
				break;
			default:
				break;
			}
		}
	}
	private void setSelectAll(boolean isAll){
	
		// true shows the deselect-all text and false the select-all text.
		select.setText(isAll?getResources().getString(R.string.deselect_all):getResources().getString(R.string.select_all));
	}
	/**显示删除、全选布局**/
	private void showOperation() {
		// Entering edit mode always starts with the select-all label.
		setSelectAll(false);
		
		operationLayout.setVisibility(View.VISIBLE);
		operationLayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_in_from_bottom));
	}
	/**隐藏删除、全选布局**/
	private void hideOperation() {
		// Hiding also ends checkbox mode and restores the edit label, so callers need not reset
		// them.
		operationLayout.setVisibility(View.GONE);
		operationLayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_bottom));
		isCheckBoxMode = false;
		edit.setText(getResources().getString(R.string.edit));
	}
	private PopupWindow makePopupWindow(Context context, ListView listview) {
		PopupWindow window = new PopupWindow(context);
		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.addView(listview);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		window.setContentView(linearLayout);
		// The popup is half the screen width, using a right shift by one; for a 1080-pixel screen
		// that gives 540.
		window.setWidth(ScreenUtils.getScreenWidth(getApplicationContext()) >> 1);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable with outside touches off, so the popup keeps input until an item is picked.
		window.setFocusable(true);
		window.setTouchable(true); 
		window.setOutsideTouchable(false); 
		return window;
	}
}
