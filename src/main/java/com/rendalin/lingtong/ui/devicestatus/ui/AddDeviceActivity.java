/*
 * Runs a form for adding a machine. The user picks a type, a brand and a model through picker
 * activities started for result and fills in the code fields; a fleet row is shown only for
 * "businesses" users. Each pick is kept both in the type1..type4 fields and in the matching text
 * view, and picking a higher level clears the text of the levels below it. The sure button checks
 * the four required texts and then calls setMachine. Service callbacks post to myHandler, which
 * opens AddDeviceSuccessActivity with the returned id on success. The type list is prefetched in
 * init, and a tap that arrives before the list does fetches it first and then repeats the tap.
 */
package com.rendalin.lingtong.ui.devicestatus.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.data.GetMachineTypeData;
import com.torneto.service.service.data.SetMachineData;
import com.torneto.service.service.result.GeneralRailHttpResult;
import com.torneto.service.service.result.SetMachineHttpResult;
import com.torneto.service.util.Logger;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.APPSPManager;
import com.rendalin.lingtong.ui.BaseActivity;
import com.rendalin.lingtong.ui.activity.TitleViewActivity;
import com.rendalin.lingtong.ui.util.AlertTool;

import io.vov.vitamio.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

@ContentView(com.fenlezo.zhihuihezi.R.layout.activity_add_device)
public class AddDeviceActivity extends TitleViewActivity {
	
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_sure)
	private TextView tv_sure;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_clean)
	private TextView tv_clean;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type1)
	private TextView tv_type1;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type2)
	private TextView tv_type2;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type3)
	private TextView tv_type3;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type4)
	private TextView tv_type4;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type5)
	private TextView tv_type5;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type6)
	private TextView tv_type6;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.rl_type6)
	private RelativeLayout rl_type6;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type_title1)
	private TextView tv_type_title1;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type_title2)
	private TextView tv_type_title2;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type_title3)
	private TextView tv_type_title3;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type_title4)
	private TextView tv_type_title4;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type_title5)
	private TextView tv_type_title5;
	@ViewInject(com.fenlezo.zhihuihezi.R.id.tv_type_title6)
	private TextView tv_type_title6;

	private static final int TO_SELECT_TYPE = 10015;
	private static final int TO_SELECT_BRAND = 10016;
	private static final int TO_SELECT_MODEL = 10017;

	/**
	 * Handler message codes. SELECT_TYPE is also the getMachineType mode that keeps the fetched
	 * list in listTemp; the TO_SELECT_TYPE mode keeps it too and then opens the type picker.
	 */
	private static final int SELECT_BRAND = 10018;
	private static final int SELECT_MODEL = 10019;
	private static final int SELECT_TYPE = 10020;
	private static final int ADD_DEVICE_SUCCESS = 10021;
	private static final int ADD_DEVICE_ERROR = 10022;
	private static final int TO_SELECT_FLEET = 10023;

	private String type1 = "";
	private String type2 = "";
	private String type3 = "";
	private String type4 = "";

	private String fleet_id="";
	private SetMachineData data;
	/**
	 * Top-level machine types from getMachineType. Clearing the form leaves this list in place, so
	 * the type picker reopens without fetching again.
	 */
	private List<GetMachineTypeData> listTemp;
	private List<GetMachineTypeData> listtype2;
	private List<GetMachineTypeData> listtype3;
	/**
	 * The id the model picker returns under "id". It is sent to the server as the model argument
	 * of setMachine.
	 */
	private String machineId;

	@OnClick({ com.fenlezo.zhihuihezi.R.id.rl_type1, com.fenlezo.zhihuihezi.R.id.rl_type2,
			com.fenlezo.zhihuihezi.R.id.rl_type3, com.fenlezo.zhihuihezi.R.id.rl_type6,
			com.fenlezo.zhihuihezi.R.id.tv_clean, com.fenlezo.zhihuihezi.R.id.tv_sure })
	public void onClick(View v) {
		switch (v.getId()) {
		case com.fenlezo.zhihuihezi.R.id.rl_type1: // 选择机械类型
			// With no list yet, the TO_SELECT_TYPE fetch stores the list and then posts
			// TO_SELECT_TYPE, and the handler re-enters this case. By then the list is filled, so
			// the else branch opens the picker.
			if (listTemp == null || listTemp.size() == 0) {
				getMachineType("", "", "", TO_SELECT_TYPE);
			} else {
				Intent intent = new Intent(this, SelectActivity.class);
				intent.putExtra("listTemp", (Serializable) listTemp);
				// The extra keys are shifted from the field names: "type" carries type1 and
				// "type1" carries type2, which matches the keys read back in onActivityResult.
				intent.putExtra("type", type1);
				intent.putExtra("type1", type2);
				startActivityForResult(intent, TO_SELECT_TYPE);
			}

			break;
		case com.fenlezo.zhihuihezi.R.id.rl_type2: // 选择品牌
			if(TextUtils.isEmpty(tv_type1.getText())){
		    AlertTool.mseeage(getResources().getString(com.fenlezo.zhihuihezi.R.string.device_message_type1));
			}else{
		    Intent intent1 = new Intent(this, SelectMakeActivity.class);
			intent1.putExtra("type2", type2);
			intent1.putExtra("type1", type1);
			// The current brand (type3) travels under "type4", and "type" 3 puts the shared picker
			// in brand mode.
			intent1.putExtra("type4", type3);
			intent1.putExtra("type", 3); //brand
			startActivityForResult(intent1, TO_SELECT_BRAND);
			}
			
			break;
		case com.fenlezo.zhihuihezi.R.id.rl_type3: // 选择型号
			if(TextUtils.isEmpty(tv_type1.getText())){
			    AlertTool.mseeage(getResources().getString(com.fenlezo.zhihuihezi.R.string.device_message_type1));
			}else if(TextUtils.isEmpty(tv_type2.getText())){
				AlertTool.mseeage(getResources().getString(com.fenlezo.zhihuihezi.R.string.device_message_type2));
			}else{
			Intent intent = new Intent(this, SelectMakeActivity.class);
			intent.putExtra("type2", type2);
			intent.putExtra("type1", type1);
			intent.putExtra("type3", type3);
			intent.putExtra("type4", type4);
			// "type" 4 puts the same picker in model mode, with the type, sub-type, brand and
			// current model as context.
			intent.putExtra("type", 4); //model
			startActivityForResult(intent, TO_SELECT_MODEL);
			}
			

			break;
		case com.fenlezo.zhihuihezi.R.id.rl_type6: // 选择车队
			Intent intent2 = new Intent(this, FleetsActivity.class);
			startActivityForResult(intent2, TO_SELECT_FLEET);
			break;
		case com.fenlezo.zhihuihezi.R.id.tv_clean: // clean button
			// finish() does not return from this method, so textViewStatus still runs after it.
			if("取消".equals(tv_clean.getText())){
				AddDeviceActivity.this.finish();
			}
			textViewStatus();

			break;
		case com.fenlezo.zhihuihezi.R.id.tv_sure: // sure button
			// Type, brand, model and the tv_type4 code are required. tv_type5 and the fleet may be
			// empty.
			if(TextUtils.isEmpty(tv_type1.getText())){
		    AlertTool.mseeage(getResources().getString(com.fenlezo.zhihuihezi.R.string.device_message_type1));
			}else if(TextUtils.isEmpty(tv_type2.getText())){
				AlertTool.mseeage(getResources().getString(com.fenlezo.zhihuihezi.R.string.device_message_type2));
			}else if(TextUtils.isEmpty(tv_type3.getText())){
				AlertTool.mseeage(getResources().getString(com.fenlezo.zhihuihezi.R.string.device_message_type3));
			}else if(TextUtils.isEmpty(tv_type4.getText())){
				AlertTool.mseeage(getResources().getString(com.fenlezo.zhihuihezi.R.string.device_message_type4));
			}else{
			// car_id is empty and the license comes from tv_type5. The model is the picker's
			// machineId rather than the shown model text, and fleet_id is empty unless a fleet was
			// picked.
			setMachine("", tv_type5.getText().toString(), machineId, tv_type4.getText()
					.toString().trim(), fleet_id);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void init() {
		initTileBar();
		setTextView();
		// This fetches the top-level type list with empty filters. The SELECT_TYPE mode stores
		// it.
		getMachineType("", "", "", SELECT_TYPE);
	}

	/*
	 * Info: init title
	 */
	private void initTileBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(com.fenlezo.zhihuihezi.R.string.add_device));
	}

	/**
	 * This toggles. If all five texts are empty, the button becomes "clear". Otherwise it wipes
	 * the texts (including tv_type6), the fleet id and the cached lists, and the button becomes
	 * "cancel".
	 */
	private void textViewStatus() {
		// tv_type6 is not part of this check, so a form with only a fleet picked counts as empty.
		// The wipe leaves type1..type4 and machineId as they were.
		if (TextUtils.isEmpty(tv_type1.getText()) && TextUtils.isEmpty(tv_type2.getText())
				&& TextUtils.isEmpty(tv_type3.getText()) && TextUtils.isEmpty(tv_type4.getText())
				&& TextUtils.isEmpty(tv_type5.getText())) {
			tv_clean.setText(getResources().getString(com.fenlezo.zhihuihezi.R.string.clear));
		} else {
			tv_type1.setText("");
			tv_type2.setText("");
			tv_type3.setText("");
			tv_type4.setText("");
			tv_type5.setText("");
			tv_type6.setText("");
			fleet_id = "";
			if (listtype2 != null && listtype2.size() > 0) {
             listtype2.clear();
			}
			if (listtype3 != null && listtype3.size() > 0) {
             listtype3.clear();
			}
			tv_clean.setText(getResources().getString(com.fenlezo.zhihuihezi.R.string.cancel));
		}
	}

	private void setTextView() {

		// Only "businesses" users see the fleet row. For everyone else fleet_id stays "" in the
		// submit.
		if ("businesses".equals(APPSPManager.getUser_type())) {
			rl_type6.setVisibility(View.VISIBLE);
		} else {
			rl_type6.setVisibility(View.GONE);
		}
		// The titles of the four required fields get a red asterisk as a font tag, which
		// Html.fromHtml renders.
		String title1 = getResources().getString(com.fenlezo.zhihuihezi.R.string.rail_device_mechanical_type) + "<font color=\"#e73d1a\">*</font>：";
		String title2 = getResources().getString(com.fenlezo.zhihuihezi.R.string.brand)+ "<font color=\"#e73d1a\">*</font>：";
		String title3 = getResources().getString(com.fenlezo.zhihuihezi.R.string.model)+ "<font color=\"#e73d1a\">*</font>：";
		String title4 = getResources().getString(com.fenlezo.zhihuihezi.R.string.rail_machine_code) + "<font color=\"#e73d1a\">*</font>：";
		tv_type_title1.setText(Html.fromHtml(title1));
		tv_type_title2.setText(Html.fromHtml(title2));
		tv_type_title3.setText(Html.fromHtml(title3));
		tv_type_title4.setText(Html.fromHtml(title4));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without RESULT_OK leaves every selection unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_BRAND:
				if (data != null) {
					type3 = data.getExtras().getString("type");
					tv_clean.setText(getResources().getString(com.fenlezo.zhihuihezi.R.string.clear));
					// If the shown brand already contains the picked one (for example "Foo" picked
					// again), the model text is kept. Otherwise the brand is replaced and the
					// model is blanked, so a model chosen under another brand is not shown.
					if(!tv_type2.getText().toString().contains(type3)){
					tv_type2.setText(type3);
					tv_type3.setText("");
					}
				}
				break;
			case TO_SELECT_MODEL:
				if (data != null) {
					// The model text and machineId are both taken from this result, and submit
					// uses machineId.
					type4 = data.getExtras().getString("type");
					tv_type3.setText(type4);
					tv_clean.setText(getResources().getString(com.fenlezo.zhihuihezi.R.string.clear));
					machineId=data.getExtras().getString("id");
Logger.verbose("machineId "+machineId);
				}
				break;
			case TO_SELECT_FLEET:
				if (data != null) {
					tv_type6.setText(data.getExtras().getString("name"));
					tv_clean.setText(getResources().getString(com.fenlezo.zhihuihezi.R.string.clear));
					// FleetsActivity returns the fleet id under "id"
					fleet_id=data.getExtras().getString("id");
				}
				break;
			case TO_SELECT_TYPE:
				if (data != null) {
					type1 = data.getExtras().getString("type");
					type2 = data.getExtras().getString("type1");
					tv_clean.setText(getResources().getString(com.fenlezo.zhihuihezi.R.string.clear));
					// tv_type1 shows "type1  sub-type", for example "A  B". Picking sub-type B
					// again keeps the brand and model. Any other pick replaces the text and blanks
					// both lower levels.
					if(!tv_type1.getText().toString().contains(type2)){
					tv_type1.setText(type1+"  "+type2);
					tv_type2.setText("");
					tv_type3.setText("");
					}
				}

				break;
			default:
				break;
			}
		}
	}

	private void getMachineType(String type, String type1, String type2, final int pos) {
		Service.getInstance().getMachineType(type, type1, type2, new ServiceResultProcessor() {

			@Override
			public void process(ServiceResult result) {
				// Results that are null or of another type are ignored.
				if (result != null && (result instanceof GeneralRailHttpResult)) {
					GeneralRailHttpResult mResult = (GeneralRailHttpResult) result;
					if (mResult.getRESULT_OK() == mResult.getResultCode()) {
						// An empty list ends the callback without a message, so a tap waiting on
						// TO_SELECT_TYPE gets no picker.
						if (mResult.getGeneralHttpDatasList() == null
								|| mResult.getGeneralHttpDatasList().size() == 0) {
							return;
						}

						// Only the two type modes store the list. The other pos values are
						// dropped.
						switch (pos) {
						case SELECT_TYPE:
						case TO_SELECT_TYPE:
							listTemp = (List<GetMachineTypeData>) mResult.getGeneralHttpDatasList();
							myHandler.sendEmptyMessage(pos);
							break;
						default:
							break;
						}
					} else {
						sendMessage(10000,
								getResources().getString(com.fenlezo.zhihuihezi.R.string.device_error_type));
					}
				}

			}
		});
	}

	private void setMachine(String car_id, String license, String model, String number,
			String motorcade_id) {
		Service.getInstance().setMachine(car_id, license, model, number, motorcade_id,
				new ServiceResultProcessor() {

					@Override
					public void process(ServiceResult result) {
						if (result != null && (result instanceof SetMachineHttpResult)) {
							SetMachineHttpResult mResult = (SetMachineHttpResult) result;
							// Unlike getMachineType, success here is result code 0.
							if (mResult.getResultCode() == 0) {
								// data is stored before the message is posted, because the handler
								// reads data.getId() when it opens the success screen.
								data = mResult.getSetMachineData();
								myHandler.sendEmptyMessage(ADD_DEVICE_SUCCESS);
							} else {
								// The server's own message travels as msg.obj and is shown as a
								// toast.
								sendMessage(ADD_DEVICE_ERROR, mResult.getMessage());
							}
						}

					}
				});
	}

	private class MyHandler extends Handler {
		private final WeakReference<AddDeviceActivity> activityReference;

		public MyHandler(AddDeviceActivity activity) {
			activityReference = new WeakReference<AddDeviceActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages are acted on only while the referenced activity is still reachable.
			AddDeviceActivity curActivity = activityReference.get();
			if (curActivity != null) {
				switch (msg.what) {
				case ADD_DEVICE_SUCCESS:
					Intent mIntent = new Intent(AddDeviceActivity.this,
							AddDeviceSuccessActivity.class).putExtra("id", data.getId());
					startActivity(mIntent);
					AddDeviceActivity.this.finish();
					break;
				case ADD_DEVICE_ERROR:
					BaseActivity.showToast(msg.obj);
					break;
				case TO_SELECT_TYPE: // the type row was tapped before the list came: open the picker now
					// Passing the real rl_type1 view sends control back through onClick's type
					// case, now with listTemp filled.
					curActivity.onClick(curActivity.findViewById(com.fenlezo.zhihuihezi.R.id.rl_type1));
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Built during field initialisation on the thread that creates the activity, so messages from
	 * the service callbacks are handled there.
	 */
	private MyHandler myHandler = new MyHandler(this);

	/* SEND Message* */
	private void sendMessage(int what, Object obj) {
		// obtainMessage takes a pooled Message already bound to myHandler, so sendToTarget
		// delivers it there.
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.sendToTarget();
	}
}
