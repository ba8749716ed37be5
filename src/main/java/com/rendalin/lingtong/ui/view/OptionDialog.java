/*
 * Shows a two-button dialog and blocks the calling thread until the user chooses. showOptionDialog
 * posts init and show to the UI thread of the current activity, then waits on a private lock
 * object. A positive click, negative click, cancel, or a dialog that could not be shown records a
 * result and notifies that lock. The caller then receives the OptionResult, whose value is CANCEL
 * by default. Title, message and button texts must be set before init, because init builds the
 * dialog from the builder. Subclasses created through createOptionDialog can replace the result
 * object, the button setup and the three result handlers.
 */
package com.rendalin.lingtong.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.AppManager;

public class OptionDialog {
	// 获取结果
	private OptionResult optionResult = null;
	// 异步锁
	private Object sync = null;
	// 显示文本
	private String posButtonText = null;
	private String negButtonText = null;

	// 全局属性field
	private AlertDialog.Builder dialogBuilder = null;
	private AlertDialog altertDialog = null;
	/**
	 * The activity that was current at construction; show compares against it to decide whether to
	 * display the dialog.
	 */
	private Context context = null;

	/**
	 * Reflection through newInstance needs this no-argument constructor, so subclasses must
	 * provide one too.
	 */
	protected OptionDialog() {
		context = AppManager.getAppManager().currentActivity();
		dialogBuilder = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT);
	}

	/**
	 * Replaces any earlier result with a fresh one, so a reused instance starts from CANCEL again.
	 */
	public void init() {
		altertDialog = dialogBuilder.create();
		// Touching outside the dialog cancels it, which goes through the cancel listener to
		// processCancel.
		altertDialog.setCanceledOnTouchOutside(true);

		this.setOptionResult(this.createOptionResult());

		altertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface paramAnonymousDialogInterface) {
				processCancel();
			}
		});

		this.specialInit();
	}

	/**
	 * Overridable hook; the default version wires both buttons with the stored texts, so those
	 * texts must be set before init.
	 */
	protected void specialInit() {
		altertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				this.getPosButtonText(), new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface paramAnonymousDialogInterface,
							int paramAnonymousInt) {
						processPositive();
					}
				});

		altertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				this.getNegButtonText(), new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface paramAnonymousDialogInterface,
							int paramAnonymousInt) {
						processNegative();
					}
				});
	}

	// getset
	public AlertDialog getAltertDialog() {
		return altertDialog;
	}

	// 创建result对象
	protected OptionResult createOptionResult() {
		return new OptionResult();
	}

	// 按下确定的处理
	public void processPositive() {
		this.onPositive();
		notifyUser();
	}

	protected void onPositive() {
		this.getOptionResult()
				.setResult(
						OptionResult.DialogInterfaceID.BUTTON_POSITIVE);
	}

	// 按下返回的处理接口
	public void processCancel() {
		this.onCancel();
		notifyUser();
	}

	// 按下取消的处理接口
	public void processNegative() {
		this.onNegative();
		notifyUser();
	}

	protected void onNegative() {
		this.getOptionResult()
				.setResult(OptionResult.DialogInterfaceID.BUTTON_NEGATIVE);
	}

	protected void onCancel() {
		this.getOptionResult().setResult(
				OptionResult.DialogInterfaceID.CANCEL);
	}

	private void notifyUser() {
		// notify needs the lock held, and it wakes the single thread waiting in showOptionDialog.
		synchronized (sync) {
			sync.notify();
		}
	}

	// setget
	public void setOptionResult(OptionResult optionResult) {
		this.optionResult = optionResult;
	}

	public OptionResult getOptionResult() {
		return this.optionResult;
	}

	public void setSync(Object sync) {
		this.sync = sync;
	}

	public Object getSync() {
		return this.sync;
	}

	public String getPosButtonText() {
		return posButtonText;
	}

	public void setPosButtonText(String posButtonText) {
		this.posButtonText = posButtonText;
	}

	public String getNegButtonText() {
		return negButtonText;
	}

	public void setNegButtonText(String negButtonText) {
		this.negButtonText = negButtonText;
	}

	// 设置显示的标题和内容
	public void setText(String title, String message) {
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
	}

	public void show() {
		// The dialog is shown only while the activity captured at construction is still current.
		// When skipped, showOptionDialog cancels it, so its caller does not wait forever.
		if (!App.getCurActivity().isFinishing()) {
			Context tmpContext = AppManager.getAppManager().currentActivity();
			if (tmpContext == context) {
				altertDialog.show();
			}
		}
	}

	// 新建选择对话框实例
	public static OptionDialog createOptionDialog(String title, String msg,
			String posButtonText, String negButtonText,
			Class<? extends OptionDialog> dialogType) {
		// Returns null when the class cannot be instantiated, for example without an accessible
		// no-argument constructor.
		OptionDialog optionDialog = null;
		try {
			optionDialog = dialogType.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		optionDialog.setText(title, msg);
		optionDialog.setPosButtonText(posButtonText);
		optionDialog.setNegButtonText(negButtonText);
		return optionDialog;
	}

	public static OptionDialog createOptionDialog(
			Class<? extends OptionDialog> dialogType) {
		OptionDialog optionDialog = null;
		try {
			optionDialog = dialogType.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			optionDialog = null;
		}
		return optionDialog;
	}

	/**
	 * Blocks the caller until a choice is made, so it must not run on the UI thread, which has to
	 * process the click.
	 */
	public static OptionResult showOptionDialog(OptionDialog optionDialog) {
		final Object sync = new Object();
		optionDialog.setSync(sync);
		final OptionDialog paramOptionDialog = optionDialog;
		// The lock is taken before posting, so the UI thread cannot notify before this thread
		// waits; wait releases the lock, letting notifyUser acquire it.
		synchronized (sync) {
			AppManager.getAppManager().currentActivity().runOnUiThread(new Runnable() {
				public void run() {
					paramOptionDialog.init();
					paramOptionDialog.show();
					if (!paramOptionDialog.getAltertDialog().isShowing()) {
						paramOptionDialog.processCancel();
					}
				}
			});
			try {
				// If the thread is interrupted, the current result is returned, which may still be
				// null when init has not run yet.
				sync.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return optionDialog.getOptionResult();
	}

	public static OptionResult showOptionDialog(String title, String msg,
			String posButtonText, String negButtonText) {
		OptionDialog optionDialog = OptionDialog.createOptionDialog(title, msg,
				posButtonText, negButtonText, OptionDialog.class);
		// Reflection failure is passed on to the caller as a null result.
		if (optionDialog == null) {
			return null;
		}

		return showOptionDialog(optionDialog);
	}

	/**
	 * 释放
	 */
	public void dismiss() {
		// Safe to call before init or after the dialog has closed, since both checks guard the
		// dismiss.
		if (altertDialog != null && altertDialog.isShowing()) {
			altertDialog.dismiss();
		}
	}

	/**
	 * 获取选择结果
	 */
	public static class OptionResult {
		// 外部获取选择结果的接口
		private DialogInterfaceID result = DialogInterfaceID.CANCEL;

		public void setResult(DialogInterfaceID result) {
			this.result = result;
		}

		public DialogInterfaceID getResult() {
			return this.result;
		}

		public enum DialogInterfaceID {
			BUTTON_POSITIVE, BUTTON_NEGATIVE, CANCEL;
		}
	}

}
