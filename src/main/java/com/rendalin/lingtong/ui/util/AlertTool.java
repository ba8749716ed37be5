/*
 * Static helpers that show alert dialogs on whichever activity App reports as current, keeping one
 * shared dialog field so that each new dialog replaces the last. The warn, blueTitle and mseeage
 * entry points dismiss a dialog that is still showing and build a new one, while warnTermControl
 * leaves a showing dialog alone. The titled variants all end in the private eight-argument
 * createDialog, which sets the cancel behaviour and shows the dialog only while the activity is
 * not finishing. The blocking variants post that dialog to the UI thread and park the calling
 * thread on a DialogCallBack monitor until a button or a cancel wakes it with the user's choice.
 */
package com.rendalin.lingtong.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.App;

public class AlertTool {
    /**
     * Length of the terminal control countdown in milliseconds; 20000 is shown as 20 seconds in
     * the dialog text.
     */
    private static final long countDownTime = 20000;
    private static TermControlMatchingTimer timer;

    private static Activity curActivity;
    /**
     * The single dialog that the entry points replace and dismiss() closes; it points at the
     * newest dialog even when that one was never shown.
     */
    private static AlertDialog alertDialog;
    /**
     * Guards dialog building so two threads cannot interleave their writes to the shared fields.
     */
    private static Object lockObject = new Object();
    private static TextView controlContent;


    /**
     * The tracked dialog is dismissed before its replacement is built, so the old one does not
     * stay on screen behind the new one.
     */
    public static void warn(String msg) {
        if (alertDialog == null) {
            createDialog(msg);
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            createDialog(msg);
        }

    }

    public static void warn(Context context,String msg) {
        if (alertDialog == null) {
            createDialog(msg);
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            createDialog(msg);
        }

    }

    public static void blueTitle(String msg){
        if (alertDialog == null) {
            createBlueMsGDialog(msg);
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            createBlueMsGDialog(msg);
        }


    }

    /**
     *消息Dialog
     */
    public static void mseeage(String msg){
        if (alertDialog == null) {
            createMesDialog(msg);
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            createMesDialog(msg);
        }

    }


    public static void warn(String title, String msg, String posContent, DialogInterface.OnClickListener posListener, String negContent, DialogInterface.OnClickListener negListener) {
        if (alertDialog == null) {
            createCanCancelDialog(title, msg, posContent, posListener, negContent, negListener);
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            createCanCancelDialog(title, msg, posContent, posListener, negContent, negListener);
        }
    }




    public static void warn(Context mContext ,String title,String msg,String posContent,DialogInterface.OnClickListener posListener, String negContent ,DialogInterface.OnClickListener negListener) {
        if (alertDialog == null) {
            createCanCancelDialog(title, msg, posContent, posListener, negContent, negListener);
        } else {
            if (alertDialog.isShowing()) {
                // A failing dismiss is swallowed here so the replacement dialog is still created.
                try {
                    alertDialog.dismiss();
                } catch (Exception e) {
                }
            }
            createCanCancelDialog(title, msg, posContent,
                    posListener, negContent, negListener);
        }
    }

    public static void warnRewrite(Context mContext, String title, String msg,String posContent,DialogInterface.OnClickListener posListener, String negContent ,DialogInterface.OnClickListener negListener) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            createCanCancelDialog(title, msg, posContent,
                    posListener, negContent, negListener);
    }

    public static void warn(String title, String msg, String posContent, DialogInterface.OnClickListener posListener, String negContent, DialogInterface.OnClickListener negListener, DialogInterface.OnCancelListener cancelLinstener) {
        if (alertDialog == null) {
            createCanCancelDialog(title, msg, posContent, posListener, negContent, negListener, cancelLinstener);
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            createCanCancelDialog(title, msg, posContent, posListener, negContent, negListener, cancelLinstener);
        }
    }

    /**
     * Blocks until the user chooses and returns that button; the title comes from the warning_hint
     * string resource, and the CANCEL default is overwritten by whichever branch runs.
     */
    public static DialogInterfaceID getSelectionBlockingDialog(String msg, String posContent, String negContent) {
        DialogInterfaceID result = DialogInterfaceID.CANCEL;
        String title = App.getContext().getResources().getString(R.string.warning_hint);
        if (alertDialog == null) {
            result = createBlockingDialog(title, msg, posContent, negContent);
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            result = createBlockingDialog(title, msg, posContent, negContent);
        }
        return result;
    }

    /**
     * Same flow as getSelectionBlockingDialog, but it reports only whether the positive button was
     * pressed.
     */
    public static boolean getBooleanSelectionBlockingDialog(String msg, String posContent, String negContent) {
        boolean result = false;

        String title = App.getContext().getResources().getString(R.string.warning_hint);
        if (alertDialog == null) {
            result = createBooleanBlockingDialog(title, msg, posContent,
                    negContent);
        } else {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }

            result = createBooleanBlockingDialog(title, msg, posContent,
                    negContent);
        }

        return result;
    }

    /**
     * Built on the current activity with a fixed "Warning" title, like the titled variants.
     */
    private static void createDialog(String msg) {
        // No buttons are added and the cancel settings keep the builder's defaults, unlike the
        // titled path, which sets them explicitly.
        alertDialog = new AlertDialog.Builder(App.getCurActivity(),
                AlertDialog.THEME_HOLO_DARK).create();
        alertDialog.setTitle("Warning");
        alertDialog.setMessage(msg);
        alertDialog.show();

    }


    /**
     * Cancelable variant with no cancel listener; unlike warn, it does not dismiss a dialog that
     * is already showing.
     */
    public static void createCanCancelDialog(String title, String msg, String posContent, DialogInterface.OnClickListener posListener, String negContent, DialogInterface.OnClickListener negListener) {
        createDialog(title, msg, posContent, posListener, negContent, negListener, null, true);
    }

    public static void createCanCancelDialog(String title, String msg, String posContent, DialogInterface.OnClickListener posListener, String negContent, DialogInterface.OnClickListener negListener, DialogInterface.OnCancelListener cancelListerner) {
        createDialog(title, msg, posContent, posListener, negContent, negListener, cancelListerner, true);
    }


    /**
     * Must be called off the UI thread: called on it, runOnUiThread runs the dialog code at once
     * and the wait then blocks the thread that would deliver the clicks. The monitor is taken
     * before posting and wait releases it, so the callback's notify, which needs the same monitor,
     * cannot run before this thread is waiting.
     */
    public static boolean createBooleanBlockingDialog(final String title, final String msg, final String posContent, final String negContent) {
        DialogCallBack callBack = new DialogCallBack();

        synchronized (callBack.getNotifySignal()) {
            App.getCurActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One callback object serves as the positive, negative and cancel listener, so
                    // every way of closing the dialog wakes the waiting thread.
                    createDialog(title, msg, posContent, callBack, negContent, callBack, callBack, true);
                }
            });
            try {
                // 等待用户确认
                callBack.getNotifySignal().wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return callBack.isSucceed();

        }
    }

    /****
     *@return 按下的按钮ID
     * **/
    public static DialogInterfaceID createBlockingDialog(final String title, final String msg, final String posContent, final String negContent) {
        // The callback starts at CANCEL, so an interrupted wait reports CANCEL.
        DialogCallBack callBack = new DialogCallBack();
        synchronized (callBack.getNotifySignal()) {
            App.getCurActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createDialog(title, msg, posContent, callBack, negContent, callBack, callBack, true);
                }
            });
            try {
                // 等待用户确认
                callBack.getNotifySignal().wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return callBack.getButtonID();

        }
    }




    /**
     * Like createCanCancelDialog, but neither back press nor an outside touch closes it, so only a
     * button ends it.
     */
    public static void createCannotCancelDialog(String title, String msg, String posContent, DialogInterface.OnClickListener posListener, String negContent, DialogInterface.OnClickListener negListener) {
        createDialog(title, msg, posContent, posListener, negContent, negListener, null, false);
    }

    private static void createDialog(String title, String msg, String posContent, DialogInterface.OnClickListener posListener, String negContent, DialogInterface.OnClickListener negListener, DialogInterface.OnCancelListener cancelListerner, boolean isCanCancel) {
        synchronized (lockObject) {
            // The activity is read fresh on each call and also kept in curActivity.
            curActivity = App.getCurActivity();
            alertDialog = new AlertDialog.Builder(curActivity, AlertDialog.THEME_HOLO_DARK).create();
            // One flag controls both back-button cancel and outside-touch cancel.
            alertDialog.setCancelable(isCanCancel);
            alertDialog.setCanceledOnTouchOutside(isCanCancel);

            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, posContent, posListener);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negContent, negListener);

            // Cancelling, unlike a button press, calls this listener; null is passed when the
            // caller has none.
            alertDialog.setOnCancelListener(cancelListerner);
            // On a finishing activity the new dialog is still stored in alertDialog but is not
            // shown.
            if (!curActivity.isFinishing()) {
                alertDialog.show();
            }
        }
    }

    //终端控制弹框提示
    public static void warnTermControl(Activity activity) {
        // Unlike warn, a dialog that is already showing is kept and no control dialog is added
        // over it.
        if (alertDialog == null) {
            createControlDialog(App.getCurActivity());
        } else if (!alertDialog.isShowing()) {
            createControlDialog(App.getCurActivity());
        }
    }


    public static void createControlDialog(Activity activity) {
        alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCanceledOnTouchOutside(false);
        /***先调用show()，再通过setContentView()设定对话框的内容视图
         */
        alertDialog.show();
        android.view.Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_control);
        controlContent = (TextView) window.findViewById(R.id.tv_dialog_content);
        // Text is the conjugate_rest_time string followed by 20 (20000 / 1000) and the seconds
        // unit.
        controlContent.setText(App.getContext().getResources().getString(R.string.conjugate_rest_time) + countDownTime / 1000 + "秒");
        // The timer gets the text view, the 20000 ms total and a 1000 ms step, and starts at once.
        timer = new TermControlMatchingTimer(controlContent, countDownTime, 1000);
        timer.start();
    }


    /**
     * Closes only the newest tracked dialog; with no dialog, or with one that is not showing, it
     * does nothing.
     */
    public static void dismiss() {
        if (alertDialog != null) {
            if (alertDialog.isShowing())
                alertDialog.dismiss();
        }
    }


    /**
     * Wakes a thread blocked in one of the blocking dialogs. The result fields are written before
     * notify, and their defaults, succeed false and buttonID CANCEL, already match the outcomes
     * that set only one of them.
     */
    public static class DialogCallBack implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, View.OnClickListener {
        private Object notifySignal = new Object();
        private boolean succeed = false;
        private boolean isIgnore = false;
        private DialogInterfaceID buttonID = DialogInterfaceID.CANCEL;

        public Object getNotifySignal() {
            return notifySignal;
        }

        /**
         * notify runs inside the monitor, so it has to wait until the blocked thread has entered
         * wait and released that monitor.
         */
        public void notifyResult(boolean ret) {
            setSucceed(ret);
            synchronized (notifySignal) {
                notifySignal.notify();
            }
        }

        public void notifyResult(DialogInterfaceID ret) {
            setButtonID(ret);
            synchronized (notifySignal) {
                notifySignal.notify();
            }
        }

        public void setSucceed(boolean succeed) {
            this.succeed = succeed;
        }

        public boolean isSucceed() {
            return succeed;
        }

        public boolean isIgnore() {
            return isIgnore;
        }

        public void setIgnore(boolean isIgnore) {
            this.isIgnore = isIgnore;
        }

        public DialogInterfaceID getButtonID() {
            return buttonID;
        }

        public void setButtonID(DialogInterfaceID buttonID) {
            this.buttonID = buttonID;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Sets both fields, so either blocking variant reads a cancel: false for the boolean
            // one, CANCEL for the button one.
            notifyResult(false);
            notifyResult(DialogInterfaceID.CANCEL);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // succeed is set before the notify, so the boolean waiter, woken by that first
                // notify, already reads true.
                setSucceed(true);
                notifyResult(DialogInterfaceID.BUTTON_POSITIVE);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                // The waiter may wake on this first notify; succeed is already false by default,
                // so the boolean result is right either way.
                notifyResult(DialogInterfaceID.BUTTON_NEGATIVE);
                notifyResult(false);
            }

        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // These ids belong to a custom view layout. The ok view reports positive, while
                // the cancel view reports only false and leaves buttonID at CANCEL.
                case R.id.umeng_update_id_ok:
                    setSucceed(true);
                    notifyResult(DialogInterfaceID.BUTTON_POSITIVE);
                    break;
                case R.id.umeng_update_id_cancel:
                    notifyResult(false);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Button choice returned by createBlockingDialog; CANCEL is also its starting value.
     */
    public enum DialogInterfaceID {
        BUTTON_POSITIVE, BUTTON_NEGATIVE, CANCEL, BUTTON_NEGATIVE_IGNORE
    }

    /**
     * Message dialog with a custom layout: it is shown first, then its window content is replaced,
     * and a tap on tv_message_message closes it through dismiss(). Outside touches do not close
     * it.
     */
    private static void createMesDialog(final String msg){
        synchronized (lockObject) {
            alertDialog = new AlertDialog.Builder(App.getCurActivity(), AlertDialog.THEME_HOLO_DARK).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            View v = LayoutInflater.from(App.getCurActivity()).inflate(R.layout.dialog_message, null);
            TextView tv_title_message = (TextView) v.findViewById(R.id.tv_title_message);
            tv_title_message.setText(msg);
            Window window = alertDialog.getWindow();
            window.setContentView(v);
            TextView tv_message_message = (TextView) v.findViewById(R.id.tv_message_message);
            tv_message_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

    }

    /**
     * Same as createMesDialog, but it uses the blue-title layout and forces the message text to
     * black.
     */
    private static void createBlueMsGDialog(final String msg){
        synchronized (lockObject) {
            alertDialog = new AlertDialog.Builder(App.getCurActivity(), AlertDialog.THEME_HOLO_DARK).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            View v = LayoutInflater.from(App.getCurActivity()).inflate(R.layout.dialog_blue_title_message, null);
            TextView tv_title_message = (TextView) v.findViewById(R.id.tv_title_message);
            tv_title_message.setText(msg);
            tv_title_message.setTextColor(App.getContext().getResources().getColor(R.color.black));
            Window window = alertDialog.getWindow();
            window.setContentView(v);
            TextView tv_message_message = (TextView) v.findViewById(R.id.tv_message_message);
            tv_message_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }
    }

}
