/*
 * Lets the user switch the selected terminal between vehicle mode and home mode, where home mode
 * also needs a Wi-Fi name and password. initView reads the current mode and the saved Wi-Fi values
 * from the launching intent, and marks the current option with a right-hand check drawable.
 * Tapping an option moves that drawable and updates termModel. The ensure button asks for
 * confirmation, then sends the matching request through Service. The request's result code is
 * posted as MODIFY_SUCCESS or MODIFY_FAILED to MyHandler, which shows a toast and, on success,
 * finishes the screen.
 */
package com.rendalin.lingtong.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torneto.service.net.msg.term.TermModel;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.ServiceResultProcessor;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.result.SetTermHomeModelResult;
import com.torneto.service.service.result.SetTermVehicleModelResult;
import com.torneto.service.service.wifi.WifiUtils;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.rendalin.lingtong.ui.adapter.SpinnerAdapter;
import com.rendalin.lingtong.ui.util.AlertTool;
import com.rendalin.lingtong.ui.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_modify_term_model)
public class ModifyTermModelActivity extends TitleViewActivity{
	
	/**
	 * Message codes passed from the service callbacks to MyHandler; 1000 means the terminal
	 * returned result code 0, and 1001 means it returned any other code.
	 */
	private static final int MODIFY_SUCCESS = 1000;
	private static final int MODIFY_FAILED  = 1001;

	@ViewInject(R.id.term_home_model_layout)
	private LinearLayout wifiLayout;
	
	@ViewInject(R.id.term_home_model)
	private TextView homeModel;
	@ViewInject(R.id.term_vehicle_model)
	private TextView vehicleModle;
	
	@ViewInject(R.id.wifi_name_edit_text)
	private EditText wifiName;
	@ViewInject(R.id.wifi_password_edit_text)
	private EditText wifiPassword;
	@ViewInject(R.id.wifi_password_show_text)
	private TextView pswShowMode;
	/**
	 * Bounds of the password toggle's right-hand icon as laid out, applied to each replacement
	 * icon so the show and hide icons keep the same size.
	 */
	private Rect pswModeRect;
	
	private PopupWindow wifiListPop;
	
	/**
	 * Mode the user has chosen; initView overwrites this default from the intent, the two select
	 * methods change it, and modifyTermModle reads it to pick which request to send.
	 */
	private TermModel termModel = TermModel.VEHICEL_MODEL;
	
	/**
	 * Bounds of the vehicle option's check drawable, captured before initView may clear it, so a
	 * newly created check icon is drawn at the same size on either option.
	 */
	private Rect selectRect;
	
	private MyHandler myHandler = new MyHandler(this);
	
	/**
	 * Names offered in the Wi-Fi drop-down; initData replaces this empty list with the result of
	 * WifiUtils.getWifiList.
	 */
	private List<String> wifiList = new ArrayList<String>();
	
	private TermInfo termInfo;
	/**
	 * Runs title bar, view and data setup in that order; initView must run before any click,
	 * because it sets termModel and the icon bounds that the click handlers use.
	 */
	@Override
	public void init() {
		initTileBar();
		initView();
		initData();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTileBar() {
		initTitleView();
		initLeftBackView(null);
		setCenterViewContent(getResources().getString(R.string.term_model));
	}
	
	private void initView() {
		termInfo = Service.getInstance().getTermManager().getSelectedTerminal();
		// Without the authority to switch to home mode, the home option is hidden, so only vehicle
		// mode can be chosen.
		if(!AuthorityManager.getInstance().canChangeToHomeModel().isExecutable())
			homeModel.setVisibility(View.GONE);
		
		// Index 2 of getCompoundDrawables is the right-hand drawable; it is read here, before the
		// switch below may remove it from the vehicle option.
		Drawable d = vehicleModle.getCompoundDrawables()[2];
		selectRect = (d != null ? d.getBounds() : null) ;
		
		// The caller passes the current mode as the serializable extra termModel. The check
		// drawable is removed from the option that is not current, and the Wi-Fi fields are shown
		// only for home mode.
		termModel = (TermModel) getIntent().getSerializableExtra("termModel");
		switch (termModel) {
		case HOME_MODEL:
			vehicleModle.setCompoundDrawables(null, null, null, null);
			wifiLayout.setVisibility(View.VISIBLE);
			break;
		case VEHICEL_MODEL:
			homeModel.setCompoundDrawables(null, null, null, null);
			wifiLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
		Drawable dp = pswShowMode.getCompoundDrawables()[2];
		pswModeRect = dp != null ? dp.getBounds() : null;
		
		// Prefills the Wi-Fi fields with the values the caller passed as wifiName and wifiPsw, so
		// the user can confirm home mode without retyping them.
		String wifiName = getIntent().getStringExtra("wifiName");
		
		this.wifiName.setText(wifiName);
		
		String wifiPsw = getIntent().getStringExtra("wifiPsw");
		
		wifiPassword.setText(wifiPsw);
	}
	
	private void initData() {
		wifiList = WifiUtils.getWifiList(getApplicationContext());
	}
	/**
	 * Routes each view bound by the annotation to its handler: ensure submits, the two mode rows
	 * select a mode, and the Wi-Fi views open the name list or toggle password visibility.
	 */
	@OnClick({R.id.ensure, 
		 	  R.id.term_home_model,  R.id.term_vehicle_model,
		 	  R.id.wifi_list_text, R.id.wifi_password_show_text})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure:
			modifyTermModle();
			break;
		case R.id.term_home_model:
			selectHomeModel();
			break;
		case R.id.term_vehicle_model:
			selectVechileModel();
			break;
		case R.id.wifi_list_text:
			selectWifi();
			break;
		case R.id.wifi_password_show_text:
			modifyWifiShowMode();
			break;
		}
	}

	/**
	 * Toggles visibility based on the field's current transformation.
	 * HideReturnsTransformationMethod means the text is shown, so it switches to masked text with
	 * the hide icon, and the reverse; any other transformation leaves the field as it is.
	 */
	private void modifyWifiShowMode() {
		TransformationMethod m = wifiPassword.getTransformationMethod();
		if (m instanceof HideReturnsTransformationMethod) {// 是否显示状态
			wifiPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			Drawable d = getResources().getDrawable(R.drawable.icon_hide_password);
			d.setBounds(pswModeRect);
			pswShowMode.setCompoundDrawables(null, null, d, null);
		} else if (m instanceof PasswordTransformationMethod) {// 隐藏状态
			wifiPassword.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			Drawable d = getResources().getDrawable(R.drawable.icon_show_password);
			d.setBounds(pswModeRect);
			pswShowMode.setCompoundDrawables(null, null, d, null);
		}
	}
	
	/**
	 * Returns without a popup when no Wi-Fi names are known; otherwise closes the keyboard and
	 * drops a list of names below the name field.
	 */
	private void selectWifi() {
		if (wifiList == null || wifiList.size() == 0) {
			return;
		}
		CommonUtils.closeKeyboard(getApplicationContext(), wifiPassword);
		
		ListView listview = new ListView(this.getApplicationContext());
		SpinnerAdapter adapter = new SpinnerAdapter(this.getApplicationContext(), wifiList);
		ViewGroup.LayoutParams clp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		listview.setLayoutParams(clp);
		listview.setBackgroundResource(R.color.main_background);
		listview.setSelector(R.drawable.selector_custom_view);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a row copies that name into the Wi-Fi name field, indexing wifiList by
				// position because the adapter was built from the same list, and then closes the
				// popup.
				wifiName.setText(wifiList.get(position));
				wifiListPop.dismiss();
			}
		});
		
		wifiListPop = makePopupWindow(this.getApplicationContext(), listview);
		wifiListPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		wifiListPop.showAsDropDown(wifiName);
	}
	
	/**
	 * Wraps the list in a vertical LinearLayout inside a popup as wide as the Wi-Fi name field at
	 * call time; being focusable lets the popup take touches and the back key.
	 */
	private PopupWindow makePopupWindow(Context context, ListView listview) {
		PopupWindow pw = new PopupWindow(context);
		LinearLayout ll = new LinearLayout(getApplicationContext());
		ll.addView(listview);
		ll.setOrientation(LinearLayout.VERTICAL);
		pw.setContentView(ll);
		pw.setWidth(wifiName.getWidth());
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		pw.setTouchable(true);
		pw.setOutsideTouchable(false);
		return pw;
	}
	
	/**
	 * Shows the failure text and leaves the screen open, so the user can try again.
	 */
	private void modifyFailed() {
		showToast(getResources().getString(R.string.modify_failed));
	}
	
	private void modifySuccess() {
		showToast(getResources().getString(R.string.modify_success));
		finish();
	}
	
	/**
	 * Marks home mode by moving a fresh check icon, sized by selectRect, to the home row and
	 * showing the Wi-Fi fields this mode needs.
	 */
	private void selectHomeModel() {
		termModel = TermModel.HOME_MODEL;
		
		Drawable d = getResources().getDrawable(R.drawable.single_select);
		d.setBounds(selectRect);
		vehicleModle.setCompoundDrawables(null, null, null, null);
		homeModel.setCompoundDrawables(null, null, d, null);
		wifiLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Marks vehicle mode in the same way and hides the Wi-Fi fields, which this mode does not
	 * send.
	 */
	private void selectVechileModel() {
		termModel = TermModel.VEHICEL_MODEL;
		
		Drawable d = getResources().getDrawable(R.drawable.single_select);
		d.setBounds(selectRect);
		vehicleModle.setCompoundDrawables(null, null, d, null);
		homeModel.setCompoundDrawables(null, null, null, null);
		wifiLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Obtains the message from myHandler so its target is set, letting service callbacks hand the
	 * outcome to the handler's thread.
	 */
	private void sendMessage(int what) {
		Message msg = myHandler.obtainMessage();
		msg.what = what;
		msg.sendToTarget();
	}
	
	/**
	 * Closes the keyboard first. For vehicle mode it asks for confirmation and then sends
	 * setTermVehicleModel. For home mode it first requires both Wi-Fi fields to be non-empty,
	 * showing a toast for the first empty one, before the same confirmation and setTermHomeModel.
	 * A result code of 0 counts as success and any other as failure.
	 */
	private void modifyTermModle() {
		CommonUtils.closeKeyboard(getApplicationContext(), wifiPassword);
		if(termModel == TermModel.VEHICEL_MODEL) {
			AlertTool.warn(
				getApplicationContext(),
				getResources().getString(R.string.warning_hint),
				getResources().getString(R.string.modify_term_model_hint), 
				getResources().getString(R.string.ensure_hint),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Service.getInstance().setTermVehicleModel(new ServiceResultProcessor() {
							@Override
							public void process(ServiceResult result) {
								SetTermVehicleModelResult stvmr = (SetTermVehicleModelResult) result;
								if(stvmr.getResult() == 0) {
									sendMessage(MODIFY_SUCCESS);
								} else {
									sendMessage(MODIFY_FAILED);
								}
							}
						});
					}
				},
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						// Cancelling only closes the dialog; termModel and the fields keep their
						// current values.
						AlertTool.dismiss();
					}
				}
			);
		} else if(termModel == TermModel.HOME_MODEL) {
			if(TextUtils.isEmpty(wifiName.getText())) {
				showToast(getResources().getString(R.string.wifi_name_error_hint));
			} else if(TextUtils.isEmpty(wifiPassword.getText())) {
				showToast(getResources().getString(R.string.wifi_password_error_hint));
			} else {
				AlertTool.warn(
					getApplicationContext(),	
					getResources().getString(R.string.warning_hint), 
					getResources().getString(R.string.modify_term_model_hint), 
					getResources().getString(R.string.ensure_hint), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The Wi-Fi name and password are read when the confirm button is
							// tapped, not when ensure was pressed.
							Service.getInstance().setTermHomeModel(wifiName.getText().toString(), wifiPassword.getText().toString(), new ServiceResultProcessor() {
								@Override
								public void process(ServiceResult result) {
									SetTermHomeModelResult stmhr = (SetTermHomeModelResult) result;
									if(stmhr.getResult() == 0) {
										sendMessage(MODIFY_SUCCESS);
									} else {
										sendMessage(MODIFY_FAILED);
									}
								}
							});
						}
					}, 
					getResources().getString(R.string.cancel), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							AlertTool.dismiss();
						}
					}
				);
			}
		}
	}
	
	/**
	 * Holds the activity through a WeakReference, so an outcome that arrives after the activity
	 * has been collected is dropped instead of shown.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ModifyTermModelActivity> mainActivityReference; 
		
		public MyHandler(ModifyTermModelActivity mainActivity) {
			mainActivityReference = new WeakReference<ModifyTermModelActivity>(
					mainActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			final ModifyTermModelActivity curActivity = mainActivityReference.get();
			if (curActivity != null) {
				switch (msg.what) {
				case MODIFY_SUCCESS:
					curActivity.modifySuccess();
					break;
				case MODIFY_FAILED:
					curActivity.modifyFailed();
					break;
				}
			}
		}
	}
}
