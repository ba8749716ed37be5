/*
 * Shows an app-update prompt in the alert dialog that OptionDialog supplies. specialInit shows the
 * dialog, installs a custom layout, and wires an update button, a cancel button and an optional
 * checkbox. The update button calls processPositive and closes the dialog. The cancel button
 * writes an ignore value through SDKSPManager, calls processCancel and closes. The checkbox
 * listener and the cancel handler share the isIgnore flag.
 */
package com.rendalin.lingtong.ui.view;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torneto.service.SDKSPManager;
import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.APPSPManager;

public class AppUpdateAlertDialog extends OptionDialog {
	private ImageView wifi;
	private CheckBox ignore;
	private TextView content;
	private Button update;
	private Button cancel;
	private boolean isIgnore = false;
	/**
	 * Read only once, inside specialInit, so calling setCheckBoxVisible afterwards does not change
	 * a dialog that is already built.
	 */
	private boolean isCheckBoxVisible = false;

	@Override
	protected void specialInit() {
		super.specialInit();
		AlertDialog dialog = getAltertDialog();
		Window window = dialog.getWindow();
		dialog.setCanceledOnTouchOutside(true);
		// show() runs before setContentView, so the custom layout goes into the window the dialog
		// has already created, and the findViewById calls below search that layout.
		dialog.show();
		window.setContentView(R.layout.app_update_dialog);
		// 初始化对话框布局
		wifi = (ImageView) window
				.findViewById(R.id.umeng_update_wifi_indicator);
		ignore = (CheckBox) window.findViewById(R.id.umeng_update_id_check);
		content = (TextView) window.findViewById(R.id.umeng_update_content);

		content.setText("暂无更新日志");
		update = (Button) window.findViewById(R.id.umeng_update_id_ok);
		setIsWifiMode(false);
		ignore.setVisibility((isCheckBoxVisible == true) ? View.VISIBLE
				: View.GONE);

		update.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				processPositive();
				AppUpdateAlertDialog.this.dismiss();
			}
		});

		cancel = (Button) window.findViewById(R.id.umeng_update_id_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The ignore value is the current version code when the box is checked and 0
				// otherwise; it is written again here, so the state at cancel time is what the
				// cancel leaves behind.
				if (isIgnore) {
					SDKSPManager.setAppUpdateIgnore(APPSPManager
							.getAppVersionCode());
				} else {
					SDKSPManager.setAppUpdateIgnore(0);
				}
				processCancel();
				AppUpdateAlertDialog.this.dismiss();
			}
		});

		ignore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isIgnore = isChecked;
				if (isIgnore) {
					SDKSPManager.setAppUpdateIgnore(APPSPManager
							.getAppVersionCode());
				} else {
					SDKSPManager.setAppUpdateIgnore(0);
				}
			}

		});
	}

	protected void setIsWifiMode(boolean isWifi) {

		wifi.setVisibility(isWifi == true ? View.VISIBLE : View.INVISIBLE);
	}

	public boolean isCheckBoxVisible() {
		return isCheckBoxVisible;
	}

	public void setCheckBoxVisible(boolean isCheckBoxVisible) {
		this.isCheckBoxVisible = isCheckBoxVisible;
	}
}
