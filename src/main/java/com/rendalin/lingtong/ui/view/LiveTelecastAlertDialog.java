/*
 * Wraps an AlertDialog that shows an invitation with a head image, a user name and confirm and
 * cancel buttons. The constructor creates the dialog, gives it the system alert window type, shows
 * it at once and then installs dialog_live_invite. The setters fill in those views and attach
 * listeners afterwards. Because the dialog is already on screen after construction, callers set
 * content after creating it and close it with dismiss.
 */
package com.rendalin.lingtong.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;

public class LiveTelecastAlertDialog {

	private AlertDialog alertDialog;
	private ImageView img_dialog_invite_head;
	private TextView  tv_dialog_invite_username;
	private Button    btn_dialog_invite_submit;
	private Button    btn_dialog_invite_cancel;

	public LiveTelecastAlertDialog(Context context) {

		alertDialog = new AlertDialog.Builder(context).create();

		Window window = alertDialog.getWindow();
		// The system alert type lets the window appear outside an activity, which needs the
		// platform's system alert window permission.
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		// show() must come before setContentView: AlertDialog installs its own content on first
		// show, which would replace a layout set earlier.
		alertDialog.show();
		window.setContentView(R.layout.dialog_live_invite);

		// Lookups go through the window and only work once the content view above is in place.
		img_dialog_invite_head = (ImageView) window.findViewById(R.id.img_dialog_invite_head);
		tv_dialog_invite_username = (TextView) window.findViewById(R.id.tv_dialog_invite_username);
		btn_dialog_invite_submit = (Button) window.findViewById(R.id.btn_dialog_invite_submit);
		btn_dialog_invite_cancel = (Button) window.findViewById(R.id.btn_dialog_invite_cancel);


	}

	public void dismiss() {
		alertDialog.dismiss();
	}

	public void setUserName(String name) {
		tv_dialog_invite_username.setText(name);
	}

	public void setHeaderBitmap(Bitmap bitmap) {
		img_dialog_invite_head.setImageBitmap(bitmap);
	}

	public void setHeaderResource(int resID) {
		img_dialog_invite_head.setImageResource(resID);
	}

	/**
	 * Lets callers react to keys such as Back while the dialog has focus.
	 */
	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		alertDialog.setOnKeyListener(listener);

	}

	public void setEnsureButtonListener(View.OnClickListener listener) {
		btn_dialog_invite_submit.setOnClickListener(listener);

	}

	public void setCancelButtonListener(View.OnClickListener listener) {
		btn_dialog_invite_cancel.setOnClickListener(listener);
	}
}
