/*
 * Shows one centered confirm popup at a time over a BaseActivity, built from the pop_alert layout
 * with an optional title, a message and two buttons. showAlertPop fills in the texts and stores
 * the two callbacks in the singleton. It then creates the PopupWindow if needed and shows it while
 * dimming the caller's background to 0.7. A button tap goes through one shared listener that
 * dismisses the popup and then runs the stored callback. The dismiss listener restores full alpha
 * and clears the shared state, so the next call rebuilds the view and the window.
 */
package com.rendalin.lingtong.ui.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.ui.BaseActivity;

/**
 * File: AlertPopTool.java
 * Description:弹框控制器
 */

public class AlertPopTool {
    //构建单例
    private static AlertPopTool alertPopTool;

    /**
     * Created lazily on the first call and kept for the life of the process, so every caller
     * shares the same popup state.
     */
    public static AlertPopTool getInstance() {
        if (alertPopTool == null)
            alertPopTool = new AlertPopTool();
        return alertPopTool;
    }


    private PopupWindow alertPopupWindow;
    private View alertPopView;
    private AlertViewHolder alertViewHolder;
    private PopupWindowListener alertPopClickListener;
    /**
     * Activity whose background is dimmed; it is set on every call and read by the dismiss
     * listener to undo the dim.
     */
    private BaseActivity alertContext;


    private AlertOnClickListener leftListener;
    private AlertOnClickListener rightListener;


    /**
     * 带标题的弹窗
     */
    public PopupWindow showAlertPop(final BaseActivity context, View root_view, String title,
                                    String content, String left, AlertOnClickListener leftListener,
                                    String right, AlertOnClickListener rightListener) {
        // The view is inflated with the caller's context and reused while the popup is open. Later
        // calls meanwhile only refresh the texts and listeners.
        if (alertPopView == null) {
            alertPopView = LayoutInflater.from(context).inflate(R.layout.pop_alert, null);
            // The holder is replaced whenever the view is re-inflated after a dismiss has cleared
            // alertPopView, so it always points at the current view's text views.
            alertViewHolder = new AlertViewHolder();
            alertViewHolder.titleTextView = (TextView) alertPopView.findViewById(R.id.textview_title);
            alertViewHolder.contentTextView = (TextView) alertPopView.findViewById(R.id.textview_content);
            alertViewHolder.cancelTextView = (TextView) alertPopView.findViewById(R.id.textview_cancel);
            alertViewHolder.affirmTextView = (TextView) alertPopView.findViewById(R.id.textview_affirm);
            alertPopClickListener = new PopupWindowListener();
            alertViewHolder.cancelTextView.setOnClickListener(alertPopClickListener);
            alertViewHolder.affirmTextView.setOnClickListener(alertPopClickListener);
        }
        // Passing null for title hides the title row; any other value, including an empty string,
        // shows it.
        if (title == null) {
            alertViewHolder.titleTextView.setVisibility(View.GONE);
        } else {
            alertViewHolder.titleTextView.setVisibility(View.VISIBLE);
            alertViewHolder.titleTextView.setText(title);
        }
        alertViewHolder.contentTextView.setText(content);

        alertViewHolder.cancelTextView.setText(left);
        // Stored on each call, so a second call while the popup is open replaces the callbacks the
        // buttons will run.
        this.leftListener = leftListener;

        alertViewHolder.affirmTextView.setText(right);
        this.rightListener = rightListener;
        alertContext = context;

        if (alertPopupWindow == null) {
            // The width is the window width minus 40dp, fixed when the popup is built. The dismiss
            // listener below restores the latest caller's activity, then lets go of the popup, its
            // view and the listeners, so the singleton keeps no closed activity.
            alertPopupWindow = new PopupWindow(alertPopView, (int) (context.getWindowWith() - context.dp2px(40)), ViewGroup.LayoutParams.WRAP_CONTENT);
            alertPopupWindow.setOutsideTouchable(false);
            alertPopupWindow.setTouchable(true);

            alertPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (alertContext != null)
                        alertContext.setBackgroundAlpha(1f);
                    alertContext = null;
                    alertPopView = null;
                    alertPopupWindow = null;
                    AlertPopTool.this.leftListener = null;
                    AlertPopTool.this.rightListener = null;
                }
            });

            //获取焦点
            alertPopupWindow.setFocusable(true);
            //AdjustResize：当键盘弹出的时候，它会自动压缩自己的布局
            alertPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        }
        // Only the first show dims and places the popup. A call while it is already showing just
        // refreshes the texts and callbacks in place, and a second caller's activity is not
        // dimmed.
        if (!alertPopupWindow.isShowing()) {
            context.setBackgroundAlpha(0.7f);
            alertPopupWindow.showAtLocation(root_view, Gravity.CENTER, 0, 0);
        }
        return alertPopupWindow;

    }

    /**
     * Null before the first show and again after each dismiss, since the dismiss listener clears
     * the field.
     */
    public PopupWindow getAlertPopupWindow() {

        return alertPopupWindow;
    }

    /**
     * Callback run after the popup has closed, when its button is tapped.
     */
    public interface AlertOnClickListener {
        void onClick();
    }


    /**
     * Caches the four text views so repeat calls on the same view skip the lookups.
     */
    class AlertViewHolder {
        private TextView titleTextView;
        private TextView contentTextView;
        private TextView cancelTextView;
        private TextView affirmTextView;
    }


    /**
     * Dismisses first, then runs the matching callback, read before the dismiss lets go of it. A
     * null callback just closes the popup.
     */
    class PopupWindowListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertOnClickListener left = leftListener;
            AlertOnClickListener right = rightListener;
            switch (v.getId()) {
                case R.id.textview_cancel:
                    if (alertPopupWindow != null && alertPopupWindow.isShowing())
                        alertPopupWindow.dismiss();
                    if (left != null)
                        left.onClick();
                    break;
                case R.id.textview_affirm:
                    if (alertPopupWindow != null && alertPopupWindow.isShowing())
                        alertPopupWindow.dismiss();
                    if (right != null)
                        right.onClick();
                    break;
            }

        }
    }
}
