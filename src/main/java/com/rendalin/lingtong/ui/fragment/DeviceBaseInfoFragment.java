/*
 * Shows one device's base details (codes, state, machine type, fleet, rail name and status,
 * current address), lets the user flip the alarm switch, and opens the related edit and map
 * screens. Service.getDeviceInfo stores its result in the shared field data and posts
 * REFRESH_BASE_INFO to ViewHandler, which fills the views on the handler's thread. The
 * reverse-geocoded address arrives the same way as REFRESH_ADDRESS. Flipping the switch sends
 * setRailWarningSwitch, and the handler then either updates the rail status text or puts the
 * switch back. The fetch runs again on resume, when the fragment is shown again and on an
 * unbind-device event.
 */
package com.rendalin.lingtong.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetDeviceInfoData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.service.result.GetDeviceHttpResult;
import com.torneto.service.util.Logger;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.BaseFragment;
import com.rendalin.lingtong.ui.activity.DeviceHistoryLocationActivity2;
import com.rendalin.lingtong.ui.activity.DeviceLocationActivity;
import com.rendalin.lingtong.ui.activity.ModifyMachineSerialActivity;
import com.rendalin.lingtong.ui.activity.ModifyMachineTypeActivity;
import com.rendalin.lingtong.ui.activity.RailSettingActivity;
import com.rendalin.lingtong.ui.devicestatus.ui.FleetsActivity;
import com.rendalin.lingtong.ui.devicestatus.ui.MaintenanceRecordActivity;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransEvent;
import com.rendalin.lingtong.ui.fragmentmanager.FragmentTransListener;
import com.rendalin.lingtong.ui.util.CalculateWorkTimeAndOilConsumption;
import com.rendalin.lingtong.ui.util.RailMapUtil;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.rendalin.lingtong.ui.util.map.SearchGeoCodeKey;
import com.rendalin.lingtong.ui.view.SwitchButton;

/**
 * 设备基本信息fragment
 */

public class DeviceBaseInfoFragment extends BaseFragment implements FragmentTransListener {

	@ViewInject(R.id.textview_device_code_content)
	private TextView codeContentTextView;		// 设备编码
	@ViewInject(R.id.textview_machine_code_content)
	private TextView machineCodeContentTextView;		// 机身码
	@ViewInject(R.id.textview_device_wifi_name_content)
	private TextView wifiNameContentTextView;	// WIFI名称
	@ViewInject(R.id.textview_device_status_content)
	private TextView statusContentTextView;		// 设备状态
	@ViewInject(R.id.textview_device_mechanical_type_content)
	private TextView mechanicalTypeContentTextView;		// 设备机型
	@ViewInject(R.id.textview_device_mechanical_kind_content)
	private TextView mechanicalKindContentTextView;		// 设备机大类
	@ViewInject(R.id.textview_device_current_location_content)
	private TextView currentLocationContentTextView;	// 设备当前位置
	@ViewInject(R.id.textview_device_belong_location_content)
	private TextView belongLocationContentTextView;		// 设备归属地区
	@ViewInject(R.id.textview_device_service_detail_content)
	private TextView serviceDetailContentTextView;		// 设备服务信息详情
	@ViewInject(R.id.textview_device_rail_status_content)
	private TextView railStatusContentTextView;		    // 围栏状态
	@ViewInject(R.id.textview_device_mechanical_status_content)
	private TextView mechanicalStatusContentTextView;		// 设备机身状态
	@ViewInject(R.id.textview_device_setting_rail_content)
	private TextView settingRailContentTextView;		// 围栏名称
	@ViewInject(R.id.textview_device_setting_rail_arrow)
	private TextView deviceRailTextView;		// 围栏设置提示
	@ViewInject(R.id.alarm_info_tip_btn)
	private SwitchButton warningSwitchBtn;                 // 报警开关
    @ViewInject(R.id.rl_fleet_)
    private RelativeLayout rl_fleet_;    // 车队
    @ViewInject(R.id.view_fleet_)
    private View view_fleet_;    // 车队分割线
    @ViewInject(R.id.textview_fleet_content)
    private TextView textview_fleet_content;    //车队名称


	/**
	 * Created once in initView. Every network and geocode callback reaches the views only through
	 * this handler, never directly.
	 */
	private ViewHandler viewHandler;
	/**
	 * Created lazily on the first refresh and then reused. Its listener forwards each non-null
	 * address as a REFRESH_ADDRESS message.
	 */
	private SearchGeoCodeKey searchGeoCodeKey;
	/**
	 * Last device info fetched. It stays null until the first successful fetch, so the click paths
	 * and setWarningSwitch check it before use.
	 */
	private GetDeviceInfoData data;
	/**
	 * When the launching intent carries "car_id", that value is kept for every fetch; otherwise,
	 * or when it is empty, the selected terminal's car id replaces it on each fetch.
	 */
	private String car_id;
	private boolean carIdFromIntent = false;
	/**
	 * Degrees after dividing the raw location strings by 1E6, for example "31230416" becomes
	 * 31.230416. A value of 0 is treated as "no position" when the map screens are opened.
	 */
	private double lat = 0, lon = 0;
	/**
	 * Set to true once a location has been parsed. The shown code only ever sets it to true.
	 */
	private boolean findLatLng = false;
    /**
     * Compared against the rail type to choose the "in" or "out" label appended to the rail name.
     */
    private String rail_in = "1";
    private String rail_out = "2";

	/**
	 * Message codes for ViewHandler. Each must be distinct, because handleMessage switches on
	 * them.
	 */
	private final int REFRESH_BASE_INFO = 0x3E9;		// 刷新信息
	private final int REFRESH_ADDRESS = 0x3EA;			// 刷新地址
	private final int MODIFY_WARNING_FAILED = 0x3EB;			// 修改报警失败
	private final int MODIFY_WARNING_SUCCESS = 0x3EC;		// 修改报警成功
    private final int TO_MODIFY_FLEET = 0x3ED;          //修改车队

	@Override
	public View getView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
		// Passing false inflates without attaching, leaving the attachment to the caller.
		return layoutInflater.inflate(R.layout.fragment_device_base_info, viewGroup, false);
	}

	@Override
	public void init(View root) {
		initView();
	}

	private void initView() {
		if (viewHandler == null)
			viewHandler = new ViewHandler();
		
		// Each change of the switch is passed to setWarningSwitch with the new checked state.
		warningSwitchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton buttonView, boolean isChecked)
			{
				switch(buttonView.getId())
				{
				case R.id.alarm_info_tip_btn:
					if (isChecked)
						setWarningSwitch(true);
					else
						setWarningSwitch(false);
					break;
				}
			}
		});

        // The fleet row and its divider are shown only when the user type equals one of these two
        // strings exactly, trailing space included. For other users the layout's own visibility
        // stays.
        if("business_Members ".equals(APPSPManager.getUser_type()) || "businesses".equals(APPSPManager.getUser_type())){
            rl_fleet_.setVisibility(View.VISIBLE);
            view_fleet_.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onResume()
    {
		super.onResume();

		// The launching activity's extras are read on every resume, so carIdFromIntent is set
		// before the fetch below decides which car id to use.
		if(getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null){
			if(getActivity().getIntent().getExtras().containsKey("car_id")) {
				car_id = getActivity().getIntent().getExtras().getString("car_id");
				carIdFromIntent = true;
			}
		}

		getDeviceBaseInfo();
	}

	private void getDeviceBaseInfo() {
		// With no selected terminal, nothing is requested and the views keep whatever they last
		// showed.
		if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {

			// For example, if the intent gave "" for car_id, the selected terminal's car id is
			// used instead.
			if (!carIdFromIntent || TextUtils.isEmpty(car_id))
				car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();

			// The result is stored in data and a message is posted, rather than views being set
			// inside this callback.
			Service.getInstance().getDeviceInfo(car_id, new ServiceResultProcessor() {
				@Override
				public void process(ServiceResult serviceResult) {
					if (serviceResult != null) {
						// Null results, results of another type, or results with no device info
						// are dropped silently, so data keeps its previous value.
						if (serviceResult instanceof GetDeviceHttpResult) {
							GetDeviceHttpResult result = (GetDeviceHttpResult)serviceResult;
							if (result.getDeviceInfoData() != null) {
								if (result.getDeviceInfoData() instanceof GetDeviceInfoData) {
									data = result.getDeviceInfoData();
									viewHandler.sendEmptyMessage(REFRESH_BASE_INFO);
								}
							}
						}
					}
				}
			});
		}
	}

	@OnClick({R.id.layout_modify_machine_code, R.id.layout_machine_type, R.id.layout_device_setting_rail, R.id.layout_rail_status_watch,
			             R.id.layout_current_location_map_model, R.id.layout_device_location_history, R.id.service_detail_operation, R.id.rl_fleet_})
	private void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.service_detail_operation:
				startActivity(new Intent(getActivity(), MaintenanceRecordActivity.class));
				break;

			case R.id.layout_modify_machine_code:
                // The user-type check comes first, so a business member gets this toast even if
                // they own the terminal. Non-owners of the selected terminal are stopped next.
                if ("business_Members ".equals(APPSPManager.getUser_type())) {
                    ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.error_modify));
                    return;
                }

                if (Service.getInstance().getTermManager().getSelectedTerminal() != null
                        && !Service.getInstance().getTermManager().getSelectedTerminal().isOwner()) {
					((BaseActivity)getActivity()).showToast(getResources().getString(R.string.error_modify3));
					return;
				}
				// Without fetched data the serial screen is not opened.
				if (data != null)
					startActivity(new Intent(getActivity(), ModifyMachineSerialActivity.class).putExtra("serial", data.getMachine_serial()));
				break;

			case R.id.layout_machine_type:
                if ("business_Members ".equals(APPSPManager.getUser_type())) {
                    ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.error_modify1));
                    return;
                }

                if (Service.getInstance().getTermManager().getSelectedTerminal() != null
                        && !Service.getInstance().getTermManager().getSelectedTerminal().isOwner()) {
					((BaseActivity)getActivity()).showToast(getResources().getString(R.string.error_modify4));
					return;
				}

				// Unlike the serial case, this screen opens even when data is null; it then
				// receives only car_id.
				Intent intent = new Intent(getActivity(), ModifyMachineTypeActivity.class);
				if (data != null) {
					intent.putExtra("type1", data.getMachineType1());
					intent.putExtra("type2", data.getMachineType2());
					intent.putExtra("type3", data.getMachineType3());
					intent.putExtra("type4", data.getMachineModule());
					intent.putExtra("remarks", data.getRemarks());
				}
				intent.putExtra("car_id",car_id);
				startActivity(intent);
				break;

			case R.id.rl_fleet_:
                if ("business_Members ".equals(APPSPManager.getUser_type())) {
                    ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.error_modify2));
                    return;
                }
                if (Service.getInstance().getTermManager().getSelectedTerminal() != null
                        && !Service.getInstance().getTermManager().getSelectedTerminal().isOwner()) {
                    ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.error_modify5));
                    return;
                }
                // Started for result with TO_MODIFY_FLEET, so onActivityResult can show the fleet
                // name the user picked.
                Intent intentFleet = new Intent(getActivity(),FleetsActivity.class);
                intentFleet.putExtra("DeviceBaseInfoFragment", "DeviceBaseInfoFragment");
                startActivityForResult(intentFleet, TO_MODIFY_FLEET);
                break;

			case R.id.layout_device_setting_rail:
				startActivity(new Intent(getActivity(), RailSettingActivity.class).putExtra("car_id", car_id));
				break;

			case R.id.layout_rail_status_watch:
				Intent intentRail = new Intent(getActivity(), DeviceLocationActivity.class);
				// Position extras are added only after a location was parsed and neither
				// coordinate is exactly 0; otherwise the map screen gets just the car id and rail
				// flags.
				if (findLatLng && lat != 0 && lon != 0)
				{
					intentRail.putExtra("lat", lat)
					          .putExtra("lon", lon)
					          .putExtra("location", currentLocationContentTextView.getText().toString());
				}
				if (data != null)
					intentRail.putExtra("railStateInvalid", data.isRailStatusValid());
				// withrail true is what separates this entry from the plain location entry below,
				// which sends no rail flags.
				intentRail.putExtra("car_id", car_id)
				          .putExtra("withrail", true);
				startActivity(intentRail);
				break;

			case R.id.layout_current_location_map_model:
				// Same position extras as the rail entry, but with no rail validity flag and no
				// withrail.
				Intent intentLocation = new Intent(getActivity(), DeviceLocationActivity.class);
				if (findLatLng && lat != 0 && lon != 0)
				{
					intentLocation.putExtra("lat", lat)
					      .putExtra("lon", lon)
						  .putExtra("location", currentLocationContentTextView.getText().toString());
				}

                intentLocation.putExtra("car_id", car_id);
				startActivity(intentLocation);
				break;

			case R.id.layout_device_location_history:
				startActivity(new Intent(getActivity(), DeviceHistoryLocationActivity2.class).putExtra("car_id", car_id));
				break;
		}
	}

	/**
	 * Maps the requested on/off to the state strings supplied by data. With no data or no selected
	 * terminal, no request is sent and the switch stays where the user left it.
	 */
	private void setWarningSwitch(final boolean open) {
		String state;
		if (data == null) {
			Logger.verbose(" data = null");
			return;
		}
            
			if (open)
				state = data.getWARNING_SW_OPEN();
			else
				state = data.getWARNING_SW_CLOSE();
			
			if (Service.getInstance().getTermManager().getSelectedTerminal() != null)
			{

				// Here car_id is filled only when it is empty, unlike getDeviceBaseInfo, which
				// also replaces it when it did not come from the intent.
				if (TextUtils.isEmpty(car_id))
					car_id = Service.getInstance().getTermManager().getSelectedTerminal().getCar_id();

				Service.getInstance().setRailWarningSwitch(car_id, state, new ServiceResultProcessor() {
					@Override
					public void process(ServiceResult serviceResult) {
						if (serviceResult != null) {
							if (serviceResult instanceof GeneralRailHttpResult) {
								GeneralRailHttpResult result = (GeneralRailHttpResult)serviceResult;
								// Success means the result code equals that result's own
								// RESULT_OK. Any other code posts MODIFY_WARNING_FAILED, which
								// puts the switch back to the state in data.
								if (result != null && result.getRESULT_OK() == result.getResultCode())
									viewHandler.sendEmptyMessage(MODIFY_WARNING_SUCCESS);
								else
									viewHandler.sendEmptyMessage(MODIFY_WARNING_FAILED);
							}
						}
					}
				});
			}
	}

	/**
	 * Runs on the handler's thread. The getString(String) overload below turns null fields into
	 * empty text before each setText.
	 */
	private void refreshBaseInfo() {
		if (data != null) {
			codeContentTextView.setText(getString(data.getDeviceCode()));
			machineCodeContentTextView.setText(getString(data.getMachine_serial()));

			if (Service.getInstance().getTermManager().getSelectedTerminal() != null)
				wifiNameContentTextView.setText(getString(Service.getInstance().getTermManager().getSelectedTerminal().getWifiName()));

            // The state text turns yellow only when it equals the online_hint string exactly; any
            // other state is grey.
            if (getResources().getString(R.string.online_hint).equals(data.getDeviceState()))
                statusContentTextView.setTextColor(getResources().getColor(R.color.yellow_view));
            else
                statusContentTextView.setTextColor(getResources().getColor(R.color.grey_text));

			// A state equal to the no_maidong string is shown as blank text.
			if(!getResources().getString(R.string.no_maidong).equals(getString(data.getDeviceState())))
				statusContentTextView.setText(getString(data.getDeviceState()));
			else
                statusContentTextView.setText("");

			mechanicalTypeContentTextView.setText(getString(data.getMachineType1()));
			mechanicalKindContentTextView.setText(getString(data.getMachineModule()));
			
			// The switch is set only when data reports open or closed. If it reports neither, the
			// switch keeps its current position.
			if (data.isWarningOpen())
			{
				warningSwitchBtn.setChecked(true);
			} else if (data.isWarningClose())
			{
				warningSwitchBtn.setChecked(false);
			}

            if("business_Members ".equals(APPSPManager.getUser_type()) || "businesses".equals(APPSPManager.getUser_type())){
                rl_fleet_.setVisibility(View.VISIBLE);
                view_fleet_.setVisibility(View.VISIBLE);
                // An empty or null fleet name is shown as the signal_zero string instead.
                if (TextUtils.isEmpty(data.getMotrocade_name()))
                    textview_fleet_content.setText(getResources().getString(R.string.signal_zero));
                else
                    textview_fleet_content.setText(data.getMotrocade_name());
            }

			// Rail status text appears only when warnings are on and a rail exists; otherwise it
			// is cleared and set to green.
			if (data.isWarningOpen() && data.getRail() != null) {
				// Traced: state "1" fails this test and passes the next one, giving red "invalid".
				// Any other state, "2" included, gives green "valid".
				if (!"1".equals(data.getRail().getState())) {
					railStatusContentTextView.setTextColor(Color.GREEN);
					railStatusContentTextView.setText(getResources().getString(R.string.rail_status_valid));
				} else if (!"2".equals(data.getRail().getState())) {
					railStatusContentTextView.setTextColor(Color.RED);
					railStatusContentTextView.setText(getResources().getString(R.string.rail_status_invalid));
				} else {
					railStatusContentTextView.setTextColor(Color.GREEN);
					railStatusContentTextView.setText("");
				}
			} else {
				railStatusContentTextView.setTextColor(Color.GREEN);
				railStatusContentTextView.setText("");
			}

			// For example, name "A" with type "1" becomes "A(" plus rail_type_in plus ")". With no
			// rail, the rail name view keeps its previous text.
			if (data.getRail() != null) {
				String railNameType = "";
				if (data.getRail() != null && data.getRail().getName() != null)
					railNameType += data.getRail().getName();
				if (data.getRail() != null && data.getRail().getType() != null) {
					if (data.getRail().getType().equals(rail_in))
						railNameType += "(" + getResources().getString(R.string.rail_type_in) + ")";
					else if (data.getRail().getType().equals(rail_out))
						railNameType += "(" + getResources().getString(R.string.rail_type_out) + ")";
				}
				if (!railNameType.isEmpty())
					settingRailContentTextView.setText(railNameType);
				else
					settingRailContentTextView.setText(railNameType);
			}
			// This runs after the status was set above. When the rail name text is empty, the hint
			// says not set and the status is cleared again.
			if (settingRailContentTextView.getText().toString() != null && !settingRailContentTextView.getText().toString().isEmpty())
				deviceRailTextView.setText(getResources().getString(R.string.rail_modify));
			else {
				deviceRailTextView.setText(getResources().getString(R.string.rail_not_set));
                railStatusContentTextView.setText("");
            }
			
			if (searchGeoCodeKey == null)
			{
				searchGeoCodeKey = new SearchGeoCodeKey(new SearchGeoCodeKey.SearchGeoCodeListener() {
					@Override
					public void onProcess(String address) {
						if (address != null) {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("address", address);
							msg.setData(bundle);
							msg.what = REFRESH_ADDRESS;
							viewHandler.sendMessage(msg);
						}
					}
				});
			}
			
			// A missing or empty latitude or longitude clears the address only. The lat, lon and
			// findLatLng fields are left unchanged.
			if (data.getLocation() == null || data.getLocation().getLat() == null
				|| data.getLocation().getLat().isEmpty() || data.getLocation().getLon() == null || data.getLocation().getLon().isEmpty()) {
				currentLocationContentTextView.setText("");
			} else {
				lat = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(data.getLocation().getLat()) / 1E6;
				lon = CalculateWorkTimeAndOilConsumption.getInstance().getDoubleFromString(data.getLocation().getLon()) / 1E6;

				// The converted coordinate is used only for the address lookup. lat and lon keep
				// the unconverted values that are passed to the map screens.
				LatLng latLng = RailMapUtil.getInstance().gpsLatLngTransForm(new LatLng(lat, lon));
				Logger.verbose("设备位置" + lat + " , " + lon);
				searchGeoCodeKey.searchGeoCodeKey(latLng.latitude, latLng.longitude);

				findLatLng = true;
			}
		}
	}

	/**
	 * Runs after the server accepted the change. It reads the switch's checked state rather than
	 * data, because data is not fetched again. A rail state equal to data's RAIL_STATE_WARNING
	 * shows red "invalid"; any other shows green "valid".
	 */
	private void afterWarningChanged() {
		if (warningSwitchBtn.isChecked() && data.getRail() != null)
		{
			if (!data.getRAIL_STATE_WARNING().equals(data.getRail().getState())) {
				railStatusContentTextView.setTextColor(Color.GREEN);
				railStatusContentTextView.setText(getResources().getString(R.string.rail_status_valid));
			} else {
				railStatusContentTextView.setTextColor(Color.RED);
				railStatusContentTextView.setText(getResources().getString(R.string.rail_status_invalid));
			}
		} else {
			railStatusContentTextView.setTextColor(Color.GREEN);
			railStatusContentTextView.setText("");
		}

        // Same hint and clearing rule as at the end of refreshBaseInfo, so the status stays blank
        // while no rail name is shown.
        if (settingRailContentTextView.getText().toString() != null && !settingRailContentTextView.getText().toString().isEmpty())
            deviceRailTextView.setText(getResources().getString(R.string.rail_modify));
        else {
            deviceRailTextView.setText(getResources().getString(R.string.rail_not_set));
            railStatusContentTextView.setText("");
        }
	}

	/**
	 * Each case checks getActivity() first, so a message that arrives after the fragment is
	 * detached does not touch resources or views.
	 */
	class ViewHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case REFRESH_BASE_INFO:
                    if (getActivity() != null) {
                        refreshBaseInfo();
                    }
					break;
				case REFRESH_ADDRESS:
					if (getActivity() != null) {
						if (msg.getData() != null && msg.getData().containsKey("address"))
							currentLocationContentTextView.setText(msg.getData().getString("address"));
					}
					break;
				case MODIFY_WARNING_FAILED:
					if (getActivity() != null)
						setWarningError();
					break;
				case MODIFY_WARNING_SUCCESS:
					if (getActivity() != null)
						afterWarningChanged();
					break;
			}
		}
	}
	
	/**
	 * Overloads Fragment.getString(int) by parameter type and maps null to "", so the TextViews
	 * never receive null.
	 */
	private String getString(String string) {
		return string == null ? "" : string;
	}
	
	/**
	 * Shows the failure toast and moves the switch back to the state held in data. If data reports
	 * neither open nor closed, the switch stays as the user left it.
	 */
	private void setWarningError() {
		ToastUtils.showToast(getResources().getString(R.string.modify_failed));
		if (data != null)
		{
			if (data.isWarningOpen()) {
				warningSwitchBtn.setChecked(true);
			} else if (data.isWarningClose()) {
				warningSwitchBtn.setChecked(false);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case TO_MODIFY_FLEET:
				if (Activity.RESULT_OK == resultCode) {
					if(data!=null){
						String fleetName = data.getExtras().getString("name");
						textview_fleet_content.setText(fleetName);
					}
				}
				break;
		}
	}

	@Override
	public void transferEvent(FragmentTransEvent event) {
		// Fetches again only while the fragment is visible and the event is UNBIND_DEVICE; other
		// events are ignored.
		if (event != null && isVisible() && event.getTransEvent() == FragmentTransEvent.TransEvent.UNBIND_DEVICE)
			getDeviceBaseInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Fetches again only when the fragment becomes shown; hiding it does nothing.
		if (!hidden) {
			getDeviceBaseInfo();
		}
	}
}
