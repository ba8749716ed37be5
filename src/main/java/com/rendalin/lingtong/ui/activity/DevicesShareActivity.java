/*
 * Shows the share accounts of the currently selected terminal and lets the user add one or open
 * the share history. init builds the title bar, reads car_id and a heading from the selected
 * terminal, then queries the share list. The query callback moves to the UI thread, where it
 * creates the list adapter on the first load or swaps its data on later loads. Adapter button
 * clicks go through ViewHandler to close the list's swiped delete state. A result from the history
 * screen that carries a userId opens the second add-account step for that account.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.result.QueryDevicesShareListResult;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.adapter.SharedListViewAdapter;
import com.rendalin.lingtong.ui.view.SideslipListView;

@ContentView(R.layout.activity_devices_share)
public class DevicesShareActivity extends TitleViewActivity {

	@ViewInject(R.id.device_share_title)
	private TextView shareTitle;

	@ViewInject(R.id.device_share_list)
	private SideslipListView shareList;

	/**
	 * Stays empty when no terminal is selected, so the share-list query then runs with an empty
	 * id.
	 */
	private String car_id = "";

	private SharedListViewAdapter sharedListViewAdapter;

	/**
	 * Created in init before the list query starts, because the adapter's button callback posts
	 * TURN_NORMAL to it.
	 */
	private ViewHandler viewHandler;
	/**
	 * Message code that makes ViewHandler call turnNormal on the list.
	 */
	private final int TURN_NORMAL = 1001;

	@Override
	public void init() {
		super.init();
		if (viewHandler == null) {
			viewHandler = new ViewHandler();
		}
		initTitle();
		initView();

	}

	private void initTitle() {
		initTitleView();
		setCenterViewContent(getResources().getString(
				R.string.add_share_account_manager));
		initLeftBackView(null);
	}

	private void initView() {
		shareList.setCanSlip(true);
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 当前处于删除模式
				if (shareList.isAllowItemClick() && shareList.isDeleteShow()) {
					shareList.turnNormal();
				}

			}

		});
		if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
			car_id = Service.getInstance().getTermManager()
					.getSelectedTerminal().getCar_id();
		}

		if (Service.getInstance().getTermManager().getSelectedTerminal() != null) {
			try {
				// With a non-empty mc_type3 the heading is mc_type3-mc_module-serial, otherwise
				// mc_module-serial, followed by the title string. For example, "A", "B" and "7"
				// give "A-B-7" and then the title text. Any exception while building it leaves the
				// heading as the layout set it.
				if (!TextUtils.isEmpty(Service.getInstance()
						.getTermManager().getSelectedTerminal()
						.getMc_type3())) {
					shareTitle.setText(Service.getInstance()
							.getTermManager().getSelectedTerminal()
							.getMc_type3()
							+ "-"
							+ Service.getInstance().getTermManager()
									.getSelectedTerminal().getMc_module()
							+ "-"
							+ Service.getInstance().getTermManager()
									.getSelectedTerminal().getSerial()
							+ getResources().getString(
									R.string.add_share_account_title));
				} else {
					shareTitle.setText(Service.getInstance()
							.getTermManager().getSelectedTerminal()
							.getMc_module()
							+ "-"
							+ Service.getInstance().getTermManager()
									.getSelectedTerminal().getSerial()
							+ getResources().getString(
									R.string.add_share_account_title));
				}
			} catch (Exception e) {
			}
		}

		// Runs on every init, so the share list is fetched again each time the screen is set up.
		querySharedList();

	}

	public void querySharedList() {
		// Results of any other type, or without share data, are ignored and the list stays as it
		// was.
		Service.getInstance().queryDevicesShareList(car_id,
				new ServiceResultProcessor() {

					@Override
					public void process(ServiceResult serviceResult) {
						if (serviceResult instanceof QueryDevicesShareListResult) {
							final QueryDevicesShareListResult result = (QueryDevicesShareListResult) serviceResult;
							if (result != null
									&& result.getDeviceShareData() != null) {
								// Adapter creation and updates touch the list view, so they run on
								// the UI thread.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The first result creates the adapter bound to car_id and
										// registers the button listener. Later results replace the
										// item list on that same adapter and refresh it.
										if (sharedListViewAdapter == null) {
											sharedListViewAdapter = new SharedListViewAdapter(
													DevicesShareActivity.this,
													result.getDeviceShareData()
															.getItems(),
													car_id);
											shareList
													.setAdapter(sharedListViewAdapter);
											sharedListViewAdapter
													.notifyDataSetChanged();

											sharedListViewAdapter
													.setButtonOnClickListener(new SharedListViewAdapter.ButtonOnClickListener() {

														@Override
														public void onClickListener() {
															viewHandler
																	.sendEmptyMessage(TURN_NORMAL);
														}
													});
										} else {
											sharedListViewAdapter
													.setDataList(result
															.getDeviceShareData()
															.getItems());
											sharedListViewAdapter
													.notifyDataSetChanged();
										}

									}
								});

							}
						}

					}
				});
	}

	/**
	 * Created on the thread that runs init, so turnNormal runs there. The null check skips the
	 * call when the list view is absent.
	 */
	class ViewHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TURN_NORMAL:
				if (shareList != null) {
					shareList.turnNormal();
				}
				break;

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, from the history screen, is handled, and only for result code 1
		// with a non-null userId extra. That id is passed on as the "account" extra.
		switch (requestCode) {
		case 1:
			if (1 == resultCode) {
				if (data != null && data.hasExtra("userId")
						&& data.getStringExtra("userId") != null) {
					String userId = data.getStringExtra("userId");
					startActivity(new Intent(DevicesShareActivity.this,
							AddShareAccountStep2Activity.class).putExtra(
							"account", userId));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The add button opens AddShareAccountActivity directly. The history title opens
	 * DeviceShareHistoryActivity with request code 1, and its result comes back through
	 * onActivityResult.
	 */
	@OnClick({ R.id.add_share_account_add_btn, R.id.device_share_history_title })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_share_account_add_btn:
			startActivity(new Intent(DevicesShareActivity.this,
					AddShareAccountActivity.class));
			break;

		case R.id.device_share_history_title:
			startActivityForResult(new Intent(DevicesShareActivity.this,
					DeviceShareHistoryActivity.class), 1);
			break;

		default:
			break;
		}
	}

}
