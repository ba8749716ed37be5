package com.torneto.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torneto.service.util.MetaUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Static wrapper around a single SharedPreferences file. Every accessor calls initPreference
 * first, so either the context field or SDKInitializer must be set before any read or write.
 */
public class SDKSPManager {
	private static final String APP_META_DATA_TAG = "APP_TYPE";
	private static final String APP_TYPEHOLDER = "APP_TYPEHOLDER";

	/**
	 * sharedPreference名称
	 */
	public static String PREFS_NAME = "lingtong";
	public static Context context = null;
	//缓存变量名
	public static String code = "code";
	public static String SHARED_KEY_USERNAME = "shared_key_username";
	public static String SHARED_SERVER_TERM_VERSION = "shared_server_term_version";
	public static String SHARED_LOCAL_TERM_VERSION = "shared_local_term_version";
	public static String SHARED_LOCAL_MCU_VERSION = "shared_mcu_version";
	public static String SHARED_TERM_PACKAGE_UPGRADE_HINT_DATE = "shared_term_package_upgrade_hint_date";
	public static String SHARED_TERM_UPGRADE_HINT_DATE = "shared_term_upgrade_hint_date";
	public static String SHARED_APP_LOCAL_VERSION_NAME = "shared_app_local_version_name";
	public static String SHARED_APP_LOCAL_VERSION_CODE = "shared_app_local_version_code";
	public static String SHARED_APP_NEWEST_VERSION = "shared_app_newest_version";
	public static String SHARED_TERM_PACKAGE_DOWNLOADING = "shared_term_package_downloading";
	public static String SHARED_APP_UPDATE_IGNORE = "shared_app_update_ignore";
	public static String SHARED_TERM_VERSION_TAG = "shared_term_version_tag";
	public static String SHARED_TERM_VERSION_INFO = "shared_term_version_info";
	public static String SHARED_APP_VERSION_INFO = "shared_app_version_info";
	public static String DATA_API_URL = "data_api_url";
	public static String RAIL_BASE_URL = "rail_base_url";
	
	/**
	 * Both fields are reassigned on every accessor call, so a previously held editor is not the
	 * one later setters use.
	 */
	public static SharedPreferences sp;
	public static SharedPreferences.Editor editor;

	// 初始化SharedPreference
	public static void initPreference() {
		// The context is copied from SDKInitializer only while this field is null. After that it
		// is never refreshed here.
		if (context == null) {
			context = SDKInitializer.getContext();
		}

		// The file name comes from the APP_TYPE meta-data, which is read through SDKInitializer's
		// context rather than the field above. An empty value, or the unreplaced APP_TYPEHOLDER
		// value, falls back to PREFS_NAME.
		String name = MetaUtil.getAppMetaData(SDKInitializer.getContext(), APP_META_DATA_TAG);
		if (TextUtils.isEmpty(name) || TextUtils.equals(name, APP_TYPEHOLDER)) {
			name = PREFS_NAME;
		}
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();// 需要commit 否则不生效
		editor.commit();
	}

	public static String getSharedPreference(String key, String defautlValue) {
		initPreference();
		return sp.getString(key, defautlValue);
	}

	public static boolean getSharedPreference(String key, boolean delfultValue) {
		initPreference();
		return sp.getBoolean(key, delfultValue);
	}

	public static int getSharedPreference(String key, int defaultValue) {
		initPreference();
		return sp.getInt(key, defaultValue);
	}

	public static void setSharedPreference(String key, boolean value) {
		initPreference();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread. Its success flag is ignored in this
		// setter and in every other setter in this class.
		editor.commit();
	}

	public static void setSharedPreference(String key, int value) {
		initPreference();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setUserName(String userName) {
		initPreference();
		editor.putString(SHARED_KEY_USERNAME, userName);
		editor.commit();
	}
	
	public static String getUserName() {
		initPreference();
		return sp.getString(SHARED_KEY_USERNAME, "");		
	}
	
	public static void delUserName() {
		initPreference();
		editor.remove(SHARED_KEY_USERNAME);
		editor.commit();
	}

	public static void setSharedPreference(String key, String value) {
		initPreference();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The integer version getters return 0 when nothing has been stored.
	 */
	public static int getServerTermVersion() {
		initPreference();
		return sp.getInt(SHARED_SERVER_TERM_VERSION, 0);
	}

	public static int getLocalTermVersion() {
		initPreference();
		return sp.getInt(SHARED_LOCAL_TERM_VERSION, 0);
	}

	public static int getLocalMcuVersion() {
		initPreference();
		return sp.getInt(SHARED_LOCAL_MCU_VERSION, 0);
	}

	public static void setLocalTermVersion(int version) {
		initPreference();
		editor.putInt(SHARED_LOCAL_TERM_VERSION, version);
		editor.commit();
	}

	public static void setLocalMCUVersion(int version) {
		initPreference();
		editor.putInt(SHARED_LOCAL_MCU_VERSION, version);
		editor.commit();
	}

	public static void setServerTermVersion(int version) {
		initPreference();
		editor.putInt(SHARED_SERVER_TERM_VERSION, version);
		editor.commit();
	}

	public static void setAppLocalVersionName(String version) {
		initPreference();
		editor.putString(SHARED_APP_LOCAL_VERSION_NAME, version);
		editor.commit();
	}

	public static String getAppLocationVersionName() {
		initPreference();
		// Unlike the other string getters, which default to "", this one defaults to "0".
		return sp.getString(SHARED_APP_LOCAL_VERSION_NAME, "0");
	}

	public static void setAppLocalVersionCode(int code) {
		initPreference();
		editor.putInt(SHARED_APP_LOCAL_VERSION_CODE, code);
		editor.commit();
	}

	public static int getAppLocationVersionCode() {
		initPreference();
		return sp.getInt(SHARED_APP_LOCAL_VERSION_CODE, 0);
	}

	public static void setTermPackageUpgradeHintDate(String currentTime) {
		initPreference();
		editor.putString(SHARED_TERM_PACKAGE_UPGRADE_HINT_DATE, currentTime);
		editor.commit();
	}

	public static String getTermPackageUpgradeHintDate() {
		initPreference();
		// When no date is stored, this returns today's date in yyyy-MM-dd form. The setter stores
		// whatever string it is given, so stored values match this default only if callers use the
		// same format.
		java.util.Calendar curCalendar = java.util.Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String currentTime = sdf.format(curCalendar.getTime());
		return sp.getString(SHARED_TERM_PACKAGE_UPGRADE_HINT_DATE, currentTime);
	}

	public static void setTermUpgradeHintDate(String currentTime) {
		initPreference();
		editor.putString(SHARED_TERM_UPGRADE_HINT_DATE, currentTime);
		editor.commit();
	}

	public static String getTermUpgradeHintDate() {
		initPreference();
		java.util.Calendar curCalendar = java.util.Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String currentTime = sdf.format(curCalendar.getTime());
		return sp.getString(SHARED_TERM_UPGRADE_HINT_DATE, currentTime);
	}

	public static void setTermPackageDownloading(boolean isDownloading) {
		initPreference();
		editor.putBoolean(SHARED_TERM_PACKAGE_DOWNLOADING, isDownloading);
		editor.commit();
	}

	public static boolean getTermPackageDownloading() {
		initPreference();
		return sp.getBoolean(SHARED_TERM_PACKAGE_DOWNLOADING, false);
	}

	public static void setAppNewestVersion(String versionCode) {
		initPreference();
		editor.putString(SHARED_APP_NEWEST_VERSION, versionCode);
		editor.commit();
	}

	public static String getAppNewestVersion() {
		initPreference();
		return sp.getString(SHARED_APP_NEWEST_VERSION, "");
	}

	public static int getAppUpdateIgnore() {
		initPreference();
		return sp.getInt(SHARED_APP_UPDATE_IGNORE, 0);
	}

	public static void setAppUpdateIgnore(int version) {
		initPreference();
		editor.putInt(SHARED_APP_UPDATE_IGNORE, version);
		editor.commit();
	}

	public static void setTermVersionTag(String tag) {
		initPreference();
		editor.putString(SHARED_TERM_VERSION_TAG, tag);
		editor.commit();
	}

	public static String getTermVersionTag() {
		initPreference();
		return sp.getString(SHARED_TERM_VERSION_TAG, "");
	}

	public static void setTermVersionInfo(String versionInfo) {
		initPreference();
		editor.putString(SHARED_TERM_VERSION_INFO, versionInfo);
		editor.commit();
	}

	public static String getTermVersionInfo() {
		initPreference();
		return sp.getString(SHARED_TERM_VERSION_INFO, "");
	}

	public static void setAppVersionInfo(String versionInfo) {
		initPreference();
		editor.putString(SHARED_APP_VERSION_INFO, versionInfo);
		editor.commit();
	}

	public static String getAppVersionInfo() {
		initPreference();
		return sp.getString(SHARED_APP_VERSION_INFO, "");
	}

	public static String getDataApiUrl() {
		initPreference();
		return sp.getString(DATA_API_URL, "");
	}

	public static void setDataApiUrl(String value) {
		initPreference();
		editor.putString(DATA_API_URL, value);
		editor.commit();
	}
	public static String getRailBaseUrl() {
		initPreference();
		return sp.getString(RAIL_BASE_URL, "");
	}

	public static void setRailBaseUrl(String value) {
		initPreference();
		editor.putString(RAIL_BASE_URL, value);
		editor.commit();
	}
}
