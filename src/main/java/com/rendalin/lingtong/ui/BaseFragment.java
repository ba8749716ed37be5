/*
 * Abstract base for the app's fragments. onCreateView asks the subclass for its root view through
 * getView, detaches it from any old parent, injects annotated fields with ViewUtils and then calls
 * init, so subclasses can use injected views inside init. Shared helpers cover toasts that skip
 * empty input, a network check that warns the user, and one progress dialog held in pDialog that
 * the init and dismiss methods replace and close.
 */
package com.rendalin.lingtong.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneto.service.util.NetUtil;
import com.fenlezo.zhihuihezi.R;
import com.lidroid.xutils.ViewUtils;
import com.rendalin.lingtong.App;
import com.rendalin.lingtong.ui.util.ToastUtils;

public abstract class BaseFragment extends Fragment
{
	/**
	 * 显示toast的消息码
	 */
	public static final int SHOW_TOAST = 10000;
	/**
	 * 给list item 选中时处理不同tag的消息码
	 */
	public static final int LIST_ITEM_CHECKED = 10001;
	/**
	 * Only one progress dialog is tracked; each init method replaces it, so dismissProgress and
	 * setProgressDialogCancelListener act on the latest one.
	 */
	public ProgressDialog pDialog;
	private View view;

	/**
	 * 给用户提示
	 *
	 */
	public void showToast(String msg)
	{
		if(!TextUtils.isEmpty(msg))
		{
			ToastUtils.showToast(msg);
		}
	}


	/**
	 * A String argument binds to the String overload, which also skips empty text; other objects
	 * are shown through toString and only null is skipped.
	 */
	public void showToast(Object msg)
	{
		if(msg!=null)
		{
			ToastUtils.showToast(msg.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = getView(inflater, container);
		ViewGroup group = (ViewGroup) view.getParent();
		// A view returned again by getView may still belong to an earlier container; adding a view
		// that has a parent throws, so it is detached first.
		if (group != null)
		{
			group.removeView(view);
		}

		// Injection runs before init so annotated view fields are already set when subclass setup
		// code uses them.
		ViewUtils.inject(this, view);
		init(view);
		return view;
	}

	public abstract View getView(LayoutInflater inflater, ViewGroup container);

	public abstract void init(View v);

	/**
	 * 返回网络是否可用，不可用时提示用户
	 *
	 * @return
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

	public void initProgressDialog(String message, Activity context)
	{
		if(pDialog!=null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
		// The three-argument factory makes the dialog non-cancelable, so this listener runs only
		// on an explicit cancel() call, not on back press.
		pDialog = initProgressDialog(context,
				ProgressDialog.STYLE_SPINNER, message);
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (pDialog.isShowing())
				{
					pDialog.dismiss();
				}
			}
		});
		pDialog.show();
	}

	public void initCountTimeProgressDialog(String message,Activity context,boolean autoSetOnCancelListener)
	{
		if(pDialog!=null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
		pDialog = initProgressDialog(context,
				ProgressDialog.STYLE_SPINNER, message,true);
		// When false, no listener is set; one given to setProgressDialogCancelListener must come
		// after this call, since this call replaces pDialog.
		if(autoSetOnCancelListener)
		{
			pDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
	
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (pDialog.isShowing())
					{
						pDialog.dismiss();
					}
				}
			});
		}
		pDialog.show();
	}
	
	/**
	 * 手动设置进度对话框的取消监听
	 * @param cancelListener
	 */
	public void setProgressDialogCancelListener(DialogInterface.OnCancelListener cancelListener){
		// Requires pDialog to exist, so one of the init methods must run first.
		pDialog.setOnCancelListener(cancelListener);
	}

	public static ProgressDialog initProgressDialog(Context context,
			int style, String message)
	{
		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(style);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		return mProgressDialog;
	}

	public static ProgressDialog initProgressDialog(Context context,
			int style, String message, boolean cancelable)
	{
		ProgressDialog mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(style);
		mProgressDialog.setMessage(message);
		// 是否可以取消
		mProgressDialog.setCancelable(cancelable);
		return mProgressDialog;
	}

	public void dismissProgress()
	{
		if (pDialog != null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
	}

	public float dp2px(int dip)
	{
		// Converts with the screen density of this fragment's resources, e.g. 16 dp at density 2.0
		// gives 32.0f; getResources needs the fragment to be attached.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}

}
