package com.rendalin.lingtong.ui.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rendalin.lingtong.App;

/**
 * Short toasts that may be asked for from any thread; they are shown on the main thread. A new
 * toast replaces the one still showing, so quick repeats do not queue up.
 */
public class ToastUtils {

	private static Toast toast;

	public static void showToast(String msg) {
		showToast(App.getContext(), msg);
	}

	public static void showToast(final Context context, final String msg) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
