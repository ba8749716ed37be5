/*
 * Shows a light-themed dialog with one sync button as soon as it is constructed; tapping the
 * button calls the registered listener and then dismisses the dialog, and a touch outside also
 * closes it.
 */
package com.rendalin.lingtong.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fenlezo.zhihuihezi.R;

/**
 * 功能：同步终端时间对话框
 */
public class SyncTermTimeAlertDialog {

  private AlertDialog alertDialog;
  private Button syncTermTime;
  private SyncTermTimeAlertDialog.SnycTermTimeClickListener listener;

  public SyncTermTimeAlertDialog(Activity activity) {
    alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).create();
    Window window = alertDialog.getWindow();
    alertDialog.setCanceledOnTouchOutside(true);
    // The dialog is shown first so its window exists, then its content is replaced with the custom
    // layout.
    alertDialog.show();
    window.setContentView(R.layout.dialog_snyc_term_time);
    syncTermTime = (Button) window.findViewById(R.id.btn_snyc_term_time);
    syncTermTime.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener must be registered before the button is tapped, as it is called without a
        // null check.
        listener.onClick();
        dimiss();
      }
    });
  }

  public void setSnycTermTimeClickListener(SyncTermTimeAlertDialog.SnycTermTimeClickListener listener) {
    this.listener = listener;
  }

  public interface SnycTermTimeClickListener {

    public void onClick();
  }

  public void dimiss() {
    if (alertDialog != null) {
      alertDialog.dismiss();
    }
  }
}
