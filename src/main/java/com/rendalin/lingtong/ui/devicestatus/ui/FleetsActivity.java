/*
 * Lists fleets fetched from the service plus a fixed local entry with id "0". Tapping a row
 * normally returns its name and id to the caller. When the caller sent a non-null
 * "DeviceBaseInfoFragment" extra, the tap instead asks for confirmation and moves the selected
 * terminal's car to that fleet through setMachine, returning only the name. init starts the fetch
 * in initView before setData builds the local entry, which the fetch callback appends. Callbacks
 * reach the UI through myHandler.
 */
package com.rendalin.lingtong.ui.devicestatus.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetMotorcadeData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.service.result.SetMachineHttpResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.devicestatus.adapter.FleetsAdapter;
import com.rendalin.lingtong.ui.util.AlertTool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_select_fleet)
public class FleetsActivity extends TitleViewActivity {
	@ViewInject(R.id.list_tpye1)
	private ListView list_tpye1;

	private static final int REFRESH_DATA = 1004;
	private static final int MODIFY_FLEET_SUCCESS = 1005;
	private static final int MODIFY_FLEET_ERROR = 1006;

	/**
	 * Row positions match the adapter built from this same list, which onItemClick relies on when
	 * indexing by position.
	 */
	private List<GetMotorcadeData> listTemp;
	private String name;
	/**
	 * Set on each tap and read by the confirm dialog's setMachine call.
	 */
	private String fleet_id;
	private FleetsAdapter adapter;
	/**
	 * The fixed local entry that getMotorcade appends after the fetched fleets.
	 */
	private GetMotorcadeData data;

	@Override
	public void init() {
		initTileBar();
		initView();
		setData();
	}

	private void initTileBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.fleet));
	}

	private void initView() {
		getMotorcade();
		list_tpye1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// name and fleet_id are saved in fields because the dialog callback and the
				// MODIFY_FLEET_SUCCESS handler read them later.
				name = listTemp.get(position).getName();
				fleet_id = listTemp.get(position).getId();
				adapter.setDefSelect(name);
				// The mode depends only on whether a non-null "DeviceBaseInfoFragment" extra is
				// present; its value is never read.
				if (getIntent() != null && getIntent().getExtras() != null
						&& getIntent().getExtras().containsKey("DeviceBaseInfoFragment")
						&& getIntent().getExtras().get("DeviceBaseInfoFragment") != null) {
					AlertTool.warn(FleetsActivity.this,
							getResources().getString(R.string.warning_hint),
							getResources().getString(R.string.fleets_message) + name,
							getResources().getString(R.string.ensure_hint),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									setMachine(fleet_id);
								}

							}, getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									AlertTool.dismiss();
								}
							});

				} else {
					// The launching intent is reused as the result. AddDeviceActivity reads "name"
					// for its fleet text and "id" as fleet_id.
					Intent mIntent = getIntent();
					mIntent.putExtra("name", name);
					mIntent.putExtra("id", fleet_id);
					setResult(RESULT_OK, mIntent);
					FleetsActivity.this.finish();
				}
			}

		});
	}

	private void setData() {
		data = new GetMotorcadeData();
		// The local entry is sent to the server with id "0" like any other fleet.
		data.setId("0");
		data.setName("未分组");
	}

	private void getMotorcade() {
		Service.getInstance().getMotorcade(new ServiceResultProcessor() {

			@Override
			public void process(ServiceResult result) {
				if (result != null && (result instanceof GeneralRailHttpResult)) {
					GeneralRailHttpResult mResult = (GeneralRailHttpResult) result;
					if (mResult.getRESULT_OK() == mResult.getResultCode()) {
						// A non-empty list replaces listTemp; an empty or failed response leaves
						// it as it was.
						if (mResult.getGeneralHttpDatasList() != null
								&& mResult.getGeneralHttpDatasList() != null
								&& mResult.getGeneralHttpDatasList().size() != 0) {
							listTemp = (List<GetMotorcadeData>) mResult.getGeneralHttpDatasList();
						}

					} else {
						// Code 10000 is the generic error the handler shows as a toast.
						sendMessage(10000,
								getResources().getString(R.string.fleets_error_type));
					}
					// Every GeneralRailHttpResult, on success or error, ends with the local entry
					// appended, so the list then has at least one row.
					if (listTemp == null) {
						listTemp = new ArrayList<GetMotorcadeData>();
					}
					listTemp.add(data);
					myHandler.sendEmptyMessage(REFRESH_DATA);

				}
			}
		});
	}

	private void setMachine(String motorcade_id) {
		// Only the fleet changes: the car id comes from the service's selected terminal and
		// license, model and number are sent empty.
		Service.getInstance().setMachine(
				Service.getInstance().getTermManager().getSelectedTerminal().getCar_id(), "", "",
				"", motorcade_id, new ServiceResultProcessor() {

					@Override
					public void process(ServiceResult result) {
						if (result != null && (result instanceof SetMachineHttpResult)) {
							SetMachineHttpResult mResult = (SetMachineHttpResult) result;
							// As in AddDeviceActivity, code 0 means success.
							if (mResult.getResultCode() == 0) {
								sendMessage(MODIFY_FLEET_SUCCESS, getResources().getString(
										R.string.modify_fleets_success_type));
							} else {
								sendMessage(10000,
										getResources().getString(R.string.modify_fleets_error_type));
							}
						}else{
							// A null or unexpected result is also reported as failure here, unlike
							// the fetch, which ignores it.
							sendMessage(10000,
									getResources().getString(R.string.modify_fleets_error_type));
						}
					}
				});
	}

	private class MyHandler extends Handler {
		private final WeakReference<FleetsActivity> activityReference;

		public MyHandler(FleetsActivity activity) {
			activityReference = new WeakReference<FleetsActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			FleetsActivity curActivity = activityReference.get();
			if (curActivity != null) {
				switch (msg.what) {
				case REFRESH_DATA:
					// After the callback appends the local entry the list is never empty, so the
					// adapter is set whenever a result arrived.
					if (listTemp != null && listTemp.size() > 0) {
						adapter = new FleetsAdapter(FleetsActivity.this, listTemp);
						list_tpye1.setAdapter(adapter);
					}
					break;
				case MODIFY_FLEET_SUCCESS:
					BaseActivity.showToast(msg.obj);
					// In this mode only "name" is returned; the fleet change has already been
					// saved on the server.
					Intent mIntent = getIntent();
					mIntent.putExtra("name", name);
					setResult(RESULT_OK, mIntent);
					FleetsActivity.this.finish();
					break;
				case 10000:
					BaseActivity.showToast(msg.obj);
					break;
				default:
					break;
				}
			}
		}
	}

	private MyHandler myHandler = new MyHandler(this);

	/* SEND Message* */
	private void sendMessage(int what, Object obj) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}
}
