package com.rendalin.lingtong.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.ViewUtils;
import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.util.ToastUtils;
import com.torneto.service.util.NetUtil;

/**
 * Base for activities: onCreate sets the @ContentView layout, binds the annotated views and
 * handlers, then calls init. The helpers match BaseFragment's; one shared progress dialog is kept
 * in pDialog.
 */
public abstract class BaseActivity extends FragmentActivity
{
	public ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Injection runs before init so annotated fields are already bound when init uses them.
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void onDestroy()
	{
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public abstract void init();

	/**
	 * Static, so the screens' static Handler classes can call it. Null or empty messages are
	 * dropped.
	 */
	public static void showToast(String msg)
	{
		if (!TextUtils.isEmpty(msg))
		{
			ToastUtils.showToast(msg);
		}
	}

	/**
	 * Shows msg.toString(); a null msg shows nothing.
	 */
	public static void showToast(Object msg)
	{
		if (msg != null)
		{
			showToast(msg.toString());
		}
	}

	/**
	 * 返回网络是否可用，不可用时提示用户
	 */
	public boolean isConnect()
	{
		boolean connected = NetUtil.isNetworkAvailable(App.getContext());
		if (!connected)
		{
			showToast(App.getContext().getString(R.string.check_the_network_connection));
		}
		return connected;
	}

	/**
	 * A progress dialog that neither the back key nor an outside touch closes.
	 */
	public void initProgressDialog(String message, Activity context)
	{
		dimissProgress();
		pDialog = BaseFragment.initProgressDialog(context, ProgressDialog.STYLE_SPINNER, message);
		pDialog.show();
	}

	/**
	 * When cancelable, the back key cancels the dialog and onCancelProgressDialog runs.
	 */
	public void showProgressDialog(String msg, boolean cancelable)
	{
		dimissProgress();
		pDialog = BaseFragment.initProgressDialog(this, ProgressDialog.STYLE_SPINNER, msg, cancelable);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				onCancelProgressDialog();
			}
		});
		pDialog.show();
	}

	protected void onCancelProgressDialog()
	{
		dimissProgress();
	}

	public void dimissProgress()
	{
		if (pDialog != null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
	}

	public void closeProgressDialog()
	{
		dimissProgress();
	}

	public float dp2px(int dip)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

	/**
	 * 获取屏幕宽度
	 */
	public int getWindowWith()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public int getWindowHeight()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Dims the window behind a popup: 1f is opaque, smaller values fade it.
	 */
	public void setBackgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}
}
