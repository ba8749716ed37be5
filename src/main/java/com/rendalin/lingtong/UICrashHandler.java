package com.rendalin.lingtong;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception of the UI process, then hands it on to the handler that was in place
 * before init, so the system (or Bugly) still ends the process as usual.
 */
public class UICrashHandler implements Thread.UncaughtExceptionHandler {

	private static UICrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static synchronized UICrashHandler getInstance() {
		if (instance == null) {
			instance = new UICrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// A second init must not make this handler its own previous handler.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("UICrashHandler", "uncaught exception in " + thread.getName() + " of " + context.getPackageName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
