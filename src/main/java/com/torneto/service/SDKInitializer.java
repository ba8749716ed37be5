package com.torneto.service;

import android.content.Context;

import com.torneto.service.service.Service;
import com.torneto.service.service.UserType;

/** SDK 初始化器 */
public class SDKInitializer {
	
	private static Context context;

	/**
	 * 以默认用户类型初始化SDK
	 *
	 * @param context - 应用上下文
	 */
	public static void initialize(Context context) {
		// The context is stored before anything else so that getContext returns it while the
		// service is being created and while the crash handler is set up.
		SDKInitializer.context = context;

		initSystem();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(SDKInitializer.context);
	}

	/**
	 * 使用指定用户类型初始化SDK
	 *
	 * @param context - 应用上下文
	 * @param userType - 要初始化SDK的用户类型
	 */
	public static void initialize(Context context, UserType userType) {
		SDKInitializer.context = context;

		initSystem();
		// This runs only after initSystem has returned, so the service instance already exists
		// when its user type is set.
		Service.getInstance().setUserType(userType);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(SDKInitializer.context);
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * The service is created on a new thread, and the caller blocks until that thread ends. If the
	 * caller is interrupted, the error is only printed and initialization continues.
	 */
	private static void initSystem() {
		Thread thread = new Thread() {
			@Override
            public void run() {
				// 在子线程中创建服务实例，调用方等待其完成
				Service.getInstance();
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}	

}
