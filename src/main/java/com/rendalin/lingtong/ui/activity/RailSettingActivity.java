/*
 * Shows the server's saved geofence rails in a list and on a map, and binds the chosen one to the
 * selected terminal's car with an in/out type and a valid time window. On each resume, getLocation
 * fetches every rail into dataListTemp and posts REFRESH_DATA, which copies the rails into the
 * adapter's dataList. It then calls getBindedLocationNew, which fetches the rail already bound to
 * the device and posts REFRESH_SELECTED_RAIL to draw it and check it in the list. Every service
 * callback only posts a message code, and ViewHandler does the UI work. The time label is set
 * either by the local picker popup or by ChooseTimeActivity, and bindRailDevice reads the list
 * selection, the radio group and that label when sending the binding.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.data.GetRailData;
import com.torneto.service.service.param.SetDeviceRailParam;
import com.torneto.service.service.param.SetRailParam2;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.adapter.LocationRailListAdapter;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.RailMapUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.view.MyListView;
import com.rendalin.lingtong.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_rail_setting)
public class RailSettingActivity extends TitleViewActivity {

	private final String TAG = RailSettingActivity.class.getSimpleName();

	@ViewInject(R.id.title_view)
	private TitleBarView titleBarView;

	@ViewInject(R.id.mapView)
	private FrameLayout mapViewLayout;

	@ViewInject(R.id.tetxview_valid_time)
	private TextView validTimeTextView;

	@ViewInject(R.id.rail_listview)
	private MyListView railListView;

	@ViewInject(R.id.layout_param)
	private LinearLayout paramLayout;

	@ViewInject(R.id.radiogroup_rail_type)
	private RadioGroup railTypeRadioGroup;

	@ViewInject(R.id.radiobtn_in) private RadioButton railTypeInBtn;

	@ViewInject(R.id.radiobtn_out) private RadioButton railTypeOutBtn;

	/**
	 * The adapter's checked index is the selection that bindRailDevice sends, and -1 means no rail
	 * is chosen.
	 */
	private LocationRailListAdapter adapter;

	private BaiduMap mBaiduMap;
	private BaiduMapOptions mapOptions;
	private TextureMapView mapView;

	/**
	 * dataList is the instance handed to the adapter. dataListTemp is replaced wholesale by each
	 * successful fetch and copied into dataList by refreshView.
	 */
	private List<GetRailData> dataList = new ArrayList<>();
	private List<GetRailData> dataListTemp = new ArrayList<>();
	private List<GetRailData> selectedRail = new ArrayList<>();

	/**
	 * Set from the "car_id" intent extra on every resume, otherwise filled lazily from the
	 * selected terminal.
	 */
	private String car_id;

	private PopListener popListener;
	private View popView;
	private PopupWindow popupWindow;
	private ViewHolder viewHolder;

    private PopupWindow alertPopupWindow;

    private ViewHandler viewHandler;

	BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

	/**
	 * The one circle currently drawn. circleOptions and removeOverlay remove it before it is
	 * replaced or cleared.
	 */
	Overlay overlay ;
	private List<Marker> markerList = new ArrayList<Marker>();

	/**
	 * These bounds size the picker label arrays: 23 - 0 + 1 = 24 hour labels and 59 - 0 + 1 = 60
	 * minute labels.
	 */
	private int maxHour = 23;
	private int minHour = 0;
	private int maxMinute = 59;
	private int minMinute = 0;

	/**
	 * Cleared by onActivityResult so that the following onResume skips the reload. Otherwise
	 * refreshView would reset a freshly chosen time back to all day.
	 */
	private boolean refreshAfterOnresume = true;

	/**
	 * Server codes for the rail type. REFRESH_SELECTED_RAIL compares against the same literals "1"
	 * and "2".
	 */
	private String rail_in = "1";
	private String rail_out = "2";

	/**
	 * The request code and the expected result code are both 2001.
	 */
	private final int CHOOSE_TIME_REQUEST = 2001;
	private final int CHOOSE_TIME_RESPONSE_SUCCESS = 2001;

	/**
	 * Caches the popup's pickers and buttons so that findViewById runs only once per inflated
	 * popView.
	 */
	class ViewHolder {
		private TextView cancelTextView;
		private TextView affirmTextView;

		private NumberPicker numberPickerFirstHour;
		private NumberPicker numberPickerFirstMinute;
		private NumberPicker numberPickerSecondHour;
		private NumberPicker numberPickerSecondMinute;
	}

	/**
	 * The handler and adapter must exist before any service call posts to them, and mapView must
	 * exist before onResume forwards lifecycle calls to it.
	 */
	@Override
	public void init() {
		super.init();
		initTitleBar();
		initView();
		initMap();
	}

	/**
	 * Runs every UI update that service callbacks request by message code, on the thread that
	 * created the handler.
	 */
	class ViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REFRESH_DATA:
					refreshView();
					break;
				case MODIFY_SUCCESS:
					ToastUtils.showToast(getResources().getString(R.string.rail_set_success));
					finish();
					break;
				case MODIFY_FAILED:
					BaseActivity.showToast(msg.obj);
					break;
				// Reloading through getLocation also clears the list check and the drawn circle
				// before the fresh list arrives.
				case DELETE_SUCCESS:
					getLocation();
					ToastUtils.showToast(getResources().getString(R.string.rail_delete_success));
					break;
				case DELETE_FAILED:
					ToastUtils.showToast(getResources().getString(R.string.rail_delete_failed));
					break;
				case REFRESH_LIST:
					adapter.notifyDataSetChanged();
					break;
				// data is the rail the server reports as bound to the device. The loop does not
				// break, so the last entry with a matching id wins. If no id matches, position
				// stays -1 and clears the list check.
				case REFRESH_SELECTED_RAIL:
					if (data != null) {
						circleOptions(data);
						int position = -1;
						if (dataList != null && dataList.size() > 0) {
							for(int i = 0; i < dataList.size();i++){
								GetRailData railData = dataList.get(i);
								if (railData != null && railData.getId() != null &&
										railData.getId().equals(data.getId())) {
									position = i;
									Logger.verbose("" + position);
								}
							}
							adapter.setCheckedIndex(position);
							viewHandler.sendEmptyMessage(REFRESH_LIST);
						}
						Logger.verbose(data.getType());
						// A type other than "1" or "2" leaves the radio group as it was.
						if ("1".equals(data.getType())) {
							railTypeInBtn.setChecked(true);
						} else if ("2".equals(data.getType())) {
							railTypeOutBtn.setChecked(true);
						}
					}
					break;
				// Posted after a manual pick, so a newly chosen rail starts as "out" and all day.
				case INIT_TYPE_AND_TIME:
					railTypeOutBtn.setChecked(true);
					validTimeTextView.setText(getResources().getString(R.string.rail_all_the_day));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Builds the adapter and listeners once. Later calls only redraw the list.
	 */
	private void initListView() {
		if (adapter == null) {
			adapter = new LocationRailListAdapter(this, dataList, true);
			railListView.setAdapter(adapter);
			railListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Once refreshView has run, dataListTemp holds the same entries as dataList,
					// so this position indexes both.
					circleOptions(dataListTemp.get(position));
					adapter.setCheckedIndex(position);
					viewHandler.sendEmptyMessage(REFRESH_LIST);
					viewHandler.sendEmptyMessage(INIT_TYPE_AND_TIME);
				}
			});
			adapter.setDeleteListener(new LocationRailListAdapter.DeleteClickListener() {
				@Override
				public void onclick(int position) {
					beforeDeleteRail(position);
				}
			});
			adapter.setEditListener(new LocationRailListAdapter.EditClickListener() {
				@Override
				public void onclick(int position) {
					beforeEditRail(position);
				}
			});
		} else adapter.notifyDataSetChanged();
	}

	/**
	 * The warning text depends on isState(): a rail in use gets rail_delete_rail_hint, any other
	 * gets the unused-rail hint. Only the affirm button goes on to deleteRail.
	 */
	private void beforeDeleteRail(final int position) {
		AlertTool.warn(
				this,
				getResources().getString(R.string.warning_hint),
				dataList.get(position).isState() ? getResources().getString(R.string.rail_delete_rail_hint) :
						getResources().getString(R.string.rail_delete_unused_rail_hint),
				getResources().getString(R.string.affirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertTool.dismiss();
						deleteRail(position);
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

	/**
	 * Sends the rail's name and id through setRailNew. A non-OK code posts DELETE_FAILED, and a
	 * null or other result type posts nothing.
	 */
	private void deleteRail(int position) {
		SetRailParam2 param = new SetRailParam2();
		param.setRail_name(dataList.get(position).getRail_name());
		param.setRail_id(dataList.get(position).getId());
		Service.getInstance().setRailNew(
				param,
				new ServiceResultProcessor() {
					@Override
					public void process(ServiceResult serviceResult) {
						if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
							final GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
							if (result.getRESULT_OK() == result.getResultCode()) {
								viewHandler.sendEmptyMessage(DELETE_SUCCESS);
							} else {
								viewHandler.sendEmptyMessage(DELETE_FAILED);
							}
						}
					}
				}
		);
	}

	/**
	 * Only a rail whose isState() is true asks for confirmation. Others open the editor at once.
	 */
	private void beforeEditRail(final int position) {
		if (dataList.get(position).isState()) {
			AlertTool.warn(
					this,
					getResources().getString(R.string.warning_hint),
					getResources().getString(R.string.rail_edit_rail_hint),
					getResources().getString(R.string.affirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AlertTool.dismiss();
							editRail(position);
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
		} else editRail(position);
	}
	/**
	 * The editor gets the rail id as "id". On return, onResume reloads the list, because
	 * refreshAfterOnresume is still true.
	 */
	private void editRail(int position) {
		Intent intent = new Intent(this, EditRailActivity.class);
		intent.putExtra("id", dataList.get(position).getId());
		startActivity(intent);
	}

	/**
	 * Refills dataList in place rather than reassigning it, since that instance is the one given
	 * to the adapter. The time label is reset to all day at the same time.
	 */
	private void refreshView() {
		validTimeTextView.setText(getResources().getString(R.string.rail_all_the_day));
		dataList.clear();
		if (dataListTemp != null) {
			dataList.addAll(dataListTemp);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears the map and the check first, then requests every rail with a null parameter.
	 */
	private void getLocation() {
		removeOverlay();
		if (adapter != null) {
			adapter.setCheckedIndex(-1);
		}
		Service.getInstance().getRail(
				null,
				new ServiceResultProcessor() {
					@Override
					public void process(ServiceResult serviceResult) {
						if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
							final GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
							if (result.getRESULT_OK() == result.getResultCode() &&
									result.getGeneralHttpDatasList() != null) {
								dataListTemp = (List<GetRailData>) result.getGeneralHttpDatasList();
							}
						}
						// REFRESH_DATA is posted even when the fetch fails, so the list redraws
						// from the previous dataListTemp.
						if (viewHandler != null) {
							viewHandler.sendEmptyMessage(REFRESH_DATA);
						}
						// The bound-rail request starts only after REFRESH_DATA is queued, so its
						// REFRESH_SELECTED_RAIL is handled after the list has been refilled and
						// its id can be matched.
						getBindedLocationNew();
					}
				}
		);
	}

	/**
	 * Holds the last bound rail that was found. A later fetch with no rows leaves it unchanged.
	 */
	private GetRailData data;
	/**
	 * Does nothing when no terminal is selected, and uses only the first row the server returns.
	 */
	private void getBindedLocationNew() {
		if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
			if (TextUtils.isEmpty(car_id)) {
				car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();
			}
			Service.getInstance().getDeviceRail(
					car_id,
					new ServiceResultProcessor() {
						@Override
						public void process(ServiceResult serviceResult) {
							if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
								final GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
								if (result.getRESULT_OK() == result.getResultCode() &&
										result.getGeneralHttpDatasList() != null &&
										result.getGeneralHttpDatasList().size() > 0) {
									data = (GetRailData) result.getGeneralHttpDatasList().get(0);
									if (viewHandler != null) {
										viewHandler.sendEmptyMessage(REFRESH_SELECTED_RAIL);
									}
								}
							}
						}
					}
			);
		}
	}

	/**
	 * Checks run in order: rail chosen, type chosen, time label non-empty. The first failure shows
	 * its toast and stops. car_id is left unset when no terminal is selected.
	 */
	private void bindRailDevice() {
		if (adapter != null) {
			if (-1 == adapter.getCheckedIndex()) {
				ToastUtils.showToast(getResources().getString(R.string.rail_not_choose_rail));
			} else if (-1 == railTypeRadioGroup.getCheckedRadioButtonId()) {
				ToastUtils.showToast(getResources().getString(R.string.rail_not_choose_type));
			} else if (validTimeTextView.getText() == null || validTimeTextView.getText().toString().isEmpty()) {
				ToastUtils.showToast(getResources().getString(R.string.rail_not_choose_time));
			} else {
				SetDeviceRailParam param = new SetDeviceRailParam();
				if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
					if (TextUtils.isEmpty(car_id)) {
						car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();
					}
					param.setCar_id(car_id);
				}
				param.setRail_id(dataList.get(adapter.getCheckedIndex()).getId());
				if (R.id.radiobtn_in == railTypeRadioGroup.getCheckedRadioButtonId()) {
					param.setRail_type(rail_in);
				} else if (R.id.radiobtn_out == railTypeRadioGroup.getCheckedRadioButtonId()) {
					param.setRail_type(rail_out);
				}
				// The chosen window as shown, "HH:mm-HH:mm" (the next-day label dropped); all day is 00:00-00:00.
				String[] span = validTimeTextView.getText().toString()
						.replace(getResources().getString(R.string.rail_next_day), "").split("-");
				// For example, "22:30-" plus the next-day label plus "06:15" becomes
				// "22:30-06:15", giving start 22:30 and end 06:15. The all-day text has no "-", so
				// it splits into one piece and both ends become "00:00".
				param.setStart_at(span.length == 2 ? span[0] : "00:00");
				param.setEnd_at(span.length == 2 ? span[1] : "00:00");

				Service.getInstance().setDeviceRail(
						param,
						new ServiceResultProcessor() {
							@Override
							public void process(ServiceResult serviceResult) {
								if (serviceResult != null && serviceResult instanceof GeneralRailHttpResult) {
									final GeneralRailHttpResult result = (GeneralRailHttpResult) serviceResult;
									if (result.getRESULT_OK() == result.getResultCode()) {
										// On success the handler shows a toast and finishes the
										// activity.
										viewHandler.sendEmptyMessage(MODIFY_SUCCESS);
									} else {
										// The server's message travels as msg.obj, and
										// MODIFY_FAILED shows it as a toast.
										sendMessage(MODIFY_FAILED, result.getMessage());
									}
								}
							}
						}
				);
			}
		}
	}

	/**
	 * Message codes for ViewHandler. All eight values, 1001 to 1008, are distinct.
	 */
	private final int REFRESH_DATA = 1001;
	private final int MODIFY_SUCCESS = 1002;
	private final int MODIFY_FAILED = 1003;
	private final int REFRESH_LIST = 1004;
	private final int DELETE_SUCCESS = 1005;
	private final int DELETE_FAILED = 1006;
	private final int REFRESH_SELECTED_RAIL = 1007;
	private final int INIT_TYPE_AND_TIME = 1008;

	/**
	 * Takes a pooled Message from the handler, attaches a payload and queues it.
	 */
	private void sendMessage(int what, Object object) {
		Message msg = viewHandler.obtainMessage();
		msg.what = what;
		msg.obj = object;
		msg.sendToTarget();
	}

	/**
	 * The previous circle is removed even when the new rail cannot be drawn, so at most one circle
	 * is ever shown.
	 */
	private void circleOptions(GetRailData data) {

		if (overlay != null) {
			overlay.remove();
		}
		if (TextUtils.isEmpty(data.getRadius()) ){
			Logger.verbose("data.getRadius() = null");
		} else {
			try{
				// The radius string is scaled by 1000 before drawing, so "2" is drawn with radius
				// 2000. A decimal string such as "1.5" makes Integer.valueOf throw, and the catch
				// below logs it.
				int radius = Integer.valueOf(data.getRadius()) * 1000;
				// center is "lat,lon" in millionths of a degree
				String[] loc = data.getCenter().split(",");
				// If center has no comma, loc[1] throws and the catch logs it, leaving no circle.
				String lat = loc[0];
				String lon = loc[1];

				// For example, center "39900000,116400000" gives 39.9 and 116.4.
				double locLat = Double.valueOf(lat) / 1000000;
				double locLon = (Double.valueOf(lon) / 1000000);

				LatLng center = new LatLng(locLat, locLon);

				// The point is converted through gpsLatLngTransForm before drawing, and the zoom
				// is then fitted to the same center and radius.
				LatLng BDLatlng = RailMapUtil.getInstance().gpsLatLngTransForm(center);

				overlay = RailMapUtil.getInstance().drawCircle(mBaiduMap, BDLatlng, radius);

				RailMapUtil.getInstance().setZoom(mBaiduMap, BDLatlng, radius);

			} catch (Exception e){
				Logger.verbose("circleOptions failed: radius = " + data.getRadius() + ", center = " + data.getCenter() + ", " + e);
			}
		}
	}
	/**
	 * Clearing markerList after removal keeps a second call from removing the same markers again.
	 */
	private void removeOverlay() {
		if (overlay != null) {
			overlay.remove();
		}
		for (Marker marker : markerList) {
			marker.remove();
		}
		markerList.clear();
	}

	/**
	 * The map view follows the activity lifecycle. Because onActivityResult runs before onResume,
	 * a result from ChooseTimeActivity skips exactly one reload.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("car_id")) {
			car_id = getIntent().getExtras().getString("car_id");
		}
		if (refreshAfterOnresume) getLocation();
		refreshAfterOnresume = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * The flag is cleared for every result, whatever its request code and even without data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshAfterOnresume = false;
		switch (requestCode) {
			case CHOOSE_TIME_REQUEST:
				// The label changes only when ChooseTimeActivity returns 2001 together with a
				// non-null "time" string.
				if (CHOOSE_TIME_RESPONSE_SUCCESS == resultCode &&
						data != null && data.getExtras() != null &&
						data.getExtras().containsKey("time") &&
						data.getExtras().getString("time") != null) {
					validTimeTextView.setText(data.getExtras().getString("time"));
				}
				break;
			default:break;
		}
	}

	/**
	 * While alertPopupWindow is showing, any touch only dismisses it and is consumed.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (alertPopupWindow != null && alertPopupWindow.isShowing()) {
            alertPopupWindow.dismiss();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back press on key down dismisses the popup instead of leaving the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (null != alertPopupWindow && alertPopupWindow.isShowing()) {
                alertPopupWindow.dismiss();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Inflates the picker popup and its holder once, and re-applies picker ranges on every show.
     * The window is the screen width minus 50dp. The background dims to 0.7 while the popup shows
     * and returns to 1 on dismiss.
     */
    private void showPop() {
		if (popView == null) {
			popView = LayoutInflater.from(this).inflate(R.layout.pop_choose_time2, null);
			if (popListener == null) popListener = new PopListener();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.numberPickerFirstHour = (NumberPicker) popView.findViewById(R.id.numberpicker_first_hour);
				viewHolder.numberPickerFirstMinute = (NumberPicker) popView.findViewById(R.id.numberpicker_first_minute);
				viewHolder.numberPickerSecondHour = (NumberPicker) popView.findViewById(R.id.numberpicker_second_hour);
				viewHolder.numberPickerSecondMinute = (NumberPicker) popView.findViewById(R.id.numberpicker_second_minute);
				viewHolder.cancelTextView = (TextView) popView.findViewById(R.id.textview_cancel);
				viewHolder.affirmTextView = (TextView) popView.findViewById(R.id.textview_affirm);

				viewHolder.cancelTextView.setOnClickListener(popListener);
				viewHolder.affirmTextView.setOnClickListener(popListener);
			}
		}
		initNumberPicker();
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popView, (int) (getWindowWith() - dp2px(50)), ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					setBackgroundAlpha(1f);

				}
			});
			popupWindow.setFocusable(true);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	// 解决被输入法遮挡的问题
		}
		if (!popupWindow.isShowing()) {
			setBackgroundAlpha(0.7f);
			popupWindow.showAtLocation(titleBarView, Gravity.CENTER, 0, (int) dp2px(10));
		}
	}

	private void dismissPop() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * The minimum values stay at the NumberPicker default of 0, so the 24 and 60 labels map
	 * one-to-one onto the values 0..23 and 0..59.
	 */
	private void initNumberPicker() {
		viewHolder.numberPickerFirstHour.setMaxValue(maxHour);
		viewHolder.numberPickerSecondHour.setMaxValue(maxHour);
		String[] hourString = new String[maxHour - minHour + 1];

		dataChange(hourString, getResources().getString(R.string.rail_hour_), minHour);
		viewHolder.numberPickerFirstHour.setDisplayedValues(hourString);
		viewHolder.numberPickerSecondHour.setDisplayedValues(hourString);
		viewHolder.numberPickerFirstMinute.setMaxValue(maxMinute);
		viewHolder.numberPickerSecondMinute.setMaxValue(maxMinute);
		String[] minuteString = new String[maxMinute - minMinute + 1];
		dataChange(minuteString, getResources().getString(R.string.rail_min), minMinute);
		viewHolder.numberPickerFirstMinute.setDisplayedValues(minuteString);
		viewHolder.numberPickerSecondMinute.setDisplayedValues(minuteString);
	}

	private void setValue(int startH, int startM, int endH, int endM) {
		viewHolder.numberPickerFirstHour.setValue(startH);
		viewHolder.numberPickerFirstMinute.setValue(startM);
		viewHolder.numberPickerSecondHour.setValue(endH);
		viewHolder.numberPickerSecondMinute.setValue(endM);
	}

	/**
	 * Fills each slot with a zero-padded number plus the suffix, counting up from begin. For
	 * example, begin 0 with length 24 gives "00", "01" ... "23", each followed by the suffix.
	 * begin is a local copy, so the caller's value is untouched.
	 */
	private void dataChange(String[] stringArray, String string, int begin) {
		for(int i = 0; i < stringArray.length; i++){
			stringArray[i] = ((begin < 10 ? ("0" + begin) : begin) + string);
			begin ++;
		}
	}

	/**
	 * An end earlier than the start gets the next-day label, and an equal start and end means all
	 * day. For example, 22:30 to 06:15 shows "22:30-" plus the next-day label plus "06:15", and
	 * 08:00 to 08:00 shows the all-day text.
	 */
	private void setTime() {
		int startHour = viewHolder.numberPickerFirstHour.getValue();
		int startMinute = viewHolder.numberPickerFirstMinute.getValue();
		int endHour = viewHolder.numberPickerSecondHour.getValue();
		int endMinute = viewHolder.numberPickerSecondMinute.getValue();

		String startT = (startHour < 10 ? "0" : "") + startHour + ":" + (startMinute < 10 ? "0" : "") + startMinute;
		String endT = (endHour < 10 ? "0" : "") + endHour + ":" + (endMinute < 10 ? "0" : "") + endMinute;

		if (startHour > endHour) {
			validTimeTextView.setText(startT + "-" + getResources().getString(R.string.rail_next_day) + endT);
		} else if (startHour == endHour && startMinute > endMinute) {
			validTimeTextView.setText(startT + "-" + getResources().getString(R.string.rail_next_day) + endT);
		} else if (startHour == endHour && startMinute == endMinute) {
			validTimeTextView.setText(getResources().getString(R.string.rail_all_the_day));
		} else {
			validTimeTextView.setText(startT + "-" + endT);
		}
	}

	/**
	 * The map view is built in code with zoom controls off and placed in the frame layout.
	 * circleOptions draws on mBaiduMap.
	 */
	private void initMap() {
		mapOptions = new BaiduMapOptions().zoomControlsEnabled(false);
		mapView = new TextureMapView(RailSettingActivity.this, mapOptions);
		mapViewLayout.addView(mapView);
		mBaiduMap = mapView.getMap();
	}

	/**
	 * The title joins three fields of the selected terminal with "-", and the centre content gets
	 * 35dp margins on each side.
	 */
	private void initTitleBar() {
		initTitleView();
		initLeftBackView(null);
		if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
			TermInfo termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
			setCenterViewContent(termInfo.getMc_type3() + "-" + termInfo.getMc_module() + "-" + termInfo.getSerial());
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBarView.getCenterContent().getLayoutParams();
		params.leftMargin = (int) dp2px(35);
		params.rightMargin = (int) dp2px(35);
		titleBarView.getCenterContent().setLayoutParams(params);
	}

	/**
	 * Here textview_cancel finishes the activity. The valid-time label opens ChooseTimeActivity
	 * with its current text as "time", and the reply arrives in onActivityResult.
	 */
	@OnClick({R.id.textview_cancel, R.id.tetxview_valid_time, R.id.textview_use,R.id.textview_add_a_rail_model})
	private void onClick(View view) {
		switch (view.getId()) {
			case R.id.textview_cancel:
				finish();
				break;
			case R.id.textview_use:
				bindRailDevice();
				break;
			case R.id.textview_add_a_rail_model:
				Intent intent = new Intent(this, EditRailActivity.class);
				// needDeviceLocation tells EditRailActivity that a new rail is being created
				// rather than an existing id edited.
				intent.putExtra("needDeviceLocation", true);
				startActivity(intent);
				break;
			case R.id.tetxview_valid_time:
				startActivityForResult(new Intent(this, ChooseTimeActivity.class).putExtra("time", validTimeTextView.getText()), CHOOSE_TIME_REQUEST);
				break;
		}
	}

    /**
     * The handler is created before the list so that adapter callbacks and service replies always
     * have a target.
     */
    private void initView() {
		if (viewHandler == null)
			viewHandler = new ViewHandler();
        initListView();
    }

	/**
	 * Affirm closes the popup and then writes the picked window into the label through setTime.
	 * Cancel only closes it.
	 */
	class PopListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.textview_cancel:
					dismissPop();
					break;
				case R.id.textview_affirm:
					dismissPop();
					setTime();
					break;

			}
		}
	}

}
