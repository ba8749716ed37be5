/*
 * Static wrapper over one SharedPreferences file, named by PREFS_NAME, that stores strings,
 * booleans and ints under the key constants declared here. Every accessor first calls
 * initPreference, which fetches sp and a fresh editor again, so callers need no separate setup
 * step, but a context must be available (set directly or taken from App.getContext()). Each setter
 * puts one value and commits synchronously, and each getter returns a per-key default when the key
 * is absent. The search list is stored as a Gson JSON array string, and sp, editor and context are
 * public static state shared by all callers.
 */
package com.rendalin.lingtong;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Preference管理类：存取，删除数据
 */
public class APPSPManager {

    /**
     * Key under which setUser_KeySearch and getUser_KeySearch keep the search key string; its text
     * differs from the constant's name, so always use the constant.
     */
    public static final String USER_KEY = "key_search";
    public static final String USER_TYPE = "user_type";
    public static final String USER_SEARCH = "user_search";
    /**
     * Replaced on every initPreference call, so a reference held from an earlier call may point at
     * a stale instance.
     */
    public static SharedPreferences sp;
    /**
     * A new editor is taken on every initPreference call; changes put on an older editor but not
     * committed are not carried over to it.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Not final and read on each initPreference call, so assigning it redirects all later reads
     * and writes to a different preferences file.
     */
    public static String PREFS_NAME = "lingtong";
    /**
     * Kept once set; if still null, initPreference fills it from App.getContext(), which stays
     * null until App has run its initialisation.
     */
    public static Context context = null;
    public static String code = "code";
    public static final String USER_NAME = "user_name";


    //业务类型key
    public static final String businesses = "businesses";
    //个人
    public static final String Individuals = "Individuals";

    /**
     * The key text ends with a space, so stored data matches only when this constant is used
     * rather than retyped text.
     */
    public static final String BUSINESS_MENBERS = "business_Members ";

    public static final String SHARED_SERVER_TERM_VERSION = "shared_server_term_version";
    public static final String SHARED_LOCAL_TERM_VERSION = "shared_local_term_version";
    public static final String SHARED_TERM_PACKAGE_DOWNLOADING = "shared_term_package_downloading";
    /**
     * The stored key text is "shared_mcu_version", not the constant's name.
     */
    public static final String SHARED_LOCAL_MCU_VERSION = "shared_mcu_version";
    //TERM升级提示
    public static final String SHARED_TERM_PACKAGE_UPGRADE_HINT_DATE = "shared_term_package_upgrade_hint_date";
    /**
     * Stored as a plain string; the getter supplies today's date when nothing has been saved.
     */
    public static final String SHARED_TERM_UPGRADE_HINT_DATE = "shared_term_upgrade_hint_date";
    public static final String SHARED_UPGRADE_APP_FILE_PATH = "shared_upgrade_app_file_path";
    public static final String SHARED_APP_NEWEST_VERSION = "shared_app_newest_version";
    //app versioncode,比较app大小
    public static final String SHARED_APP_VERSION_CODE = "shared_app_version_code";
    //app versionname
    public static final String SHARED_APP_VERSION_NAME = "shared_app_version_name";
    public static final String SHARED_KEY_USERNAME = "shared_key_username";


    /**
     * 是否显示map界面引导
     */
    public static final String SHARED_MAP_INTRODUCE = "shared_map_introduce";
    public static final String SHARED_INTRODUCE_CONNECT = "shared_introduce_connect";
    public static final String SHARED_INTRODUCE_TERM = "shared_introduce_term";
    public static final String SHARED_INTRODUCE_BIND = "shared_introduce_bind";

    public static final String SHARED_INTRODUCE_DEVICE_BASE_INFO = "shared_introduce_device_base_info";
    public static final String SHARED_INTRODUCE_TERM_CONDITION = "shared_introduce_term_condition";
    public static final String SHARED_INTRODUCE_WORK_CONDITION = "shared_introduce_work_condition";
    public static final String SHARED_INTRODUCE_MONTHLY_ELECTRONIC = "shared_introduce_monthly_electronic";
    public static final String SHARED_INTRODUCE_MONTHLY_ELECTRONIC_CHART = "shared_introduce_monthly_electronic_chart";


    public static final String NEW_MESSAGE = "new_message";

    /**
     * welcome
     */
    public static final String SHARED_KEY_WELCOME = "shared_key_welcome";
    /**
     * oldurl
     */
    public static final String OLD_MPLANET_URL = "old_mplanet_url";

    /**
     * 初始化SharedPreferences及其Editor
     */
    public static void initPreference() {

        if (context == null) {
            context = App.getContext();
        }
        // Mode 0 is Context.MODE_PRIVATE.
        sp = context.getSharedPreferences(PREFS_NAME, 0);
        // The editor is committed with no pending changes, so this step writes no values; it only
        // prepares editor for the caller that follows.
        editor = sp.edit();
        editor.commit();

    }

    /**
     * Returns delfultValue when the key is missing; SharedPreferences throws ClassCastException if
     * the key holds a non-String value.
     */
    public static String getSharedPreference(String name, String delfultValue) {
        initPreference();
        return sp.getString(name, delfultValue);
    }

    /**
     * Same lookup for booleans; a key written as another type raises ClassCastException instead of
     * returning the default.
     */
    public static boolean getSharedPreference(String name, boolean delfultValue) {
        initPreference();
        return sp.getBoolean(name, delfultValue);

    }

    /**
     * Same lookup for ints; 0 or any other default is returned only when the key is absent.
     */
    public static int getSharedPreference(String name, int defaultValue) {
        initPreference();
        return sp.getInt(name, defaultValue);

    }

    /**
     * commit writes synchronously before returning; its boolean success result is discarded, so a
     * failed write goes unnoticed.
     */
    public static void setSharedPreference(String name, boolean value) {
        initPreference();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static void setSharedPreference(String name, int value) {
        initPreference();
        editor.putInt(name, value);
        editor.commit();
    }

    /**
     * Uses SHARED_KEY_USERNAME, a different key from USER_NAME used by setAppUserName, so the two
     * names are stored and read independently.
     */
    public static void setUserName(String string) {
        initPreference();
        editor.putString(SHARED_KEY_USERNAME, string);
        editor.commit();
    }

    public static String getUserName() {
        initPreference();
        return sp.getString(SHARED_KEY_USERNAME, "");
    }

    /**
     * After removal, getUserName returns "" again, the same as when nothing was ever stored.
     */
    public static void delUserName() {
        initPreference();
        editor.remove(SHARED_KEY_USERNAME);
        editor.commit();
    }

    public static void setSharedPreference(String name, String value) {
        initPreference();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Returns 0 until setServerTermVersion has stored a value, so 0 reads as "no version known".
     */
    public static int getServerTermVersion() {
        initPreference();
        return sp.getInt(SHARED_SERVER_TERM_VERSION, 0);
    }

    public static int getLocalTermVersion() {
        initPreference();
        return sp.getInt(SHARED_LOCAL_TERM_VERSION, 0);
    }

    /**
     * Reads the key written by setLocalMCUVersion; 0 when absent.
     */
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

    public static void setTermPackageUpgradeHintDate(String currentTime) {
        initPreference();
        editor.putString(SHARED_TERM_PACKAGE_UPGRADE_HINT_DATE, currentTime);
        editor.commit();
    }

    /**
     * When nothing is stored, the fallback is today's date as yyyy-MM-dd in the default time zone,
     * so an absent value compares equal to a hint shown today.
     */
    public static String getTermPackageUpgradeHintDate() {
        initPreference();
        Calendar curCalendar = Calendar.getInstance();
        // A new SimpleDateFormat is built per call; that class is not thread-safe, so a local
        // instance avoids sharing one across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentTime = sdf.format(curCalendar.getTime());
        return sp.getString(SHARED_TERM_PACKAGE_UPGRADE_HINT_DATE, currentTime);
    }

    public static void setTermUpgradeHintDate(String currentTime) {
        initPreference();
        editor.putString(SHARED_TERM_UPGRADE_HINT_DATE, currentTime);
        editor.commit();
    }

    /**
     * Same fallback as getTermPackageUpgradeHintDate, but for the SHARED_TERM_UPGRADE_HINT_DATE
     * key.
     */
    public static String getTermUpgradeHintDate() {
        initPreference();
        Calendar curCalendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentTime = sdf.format(curCalendar.getTime());
        return sp.getString(SHARED_TERM_UPGRADE_HINT_DATE, currentTime);
    }


    public static void setAppDownloadFilePath(String filePath) {
        initPreference();
        editor.putString(SHARED_UPGRADE_APP_FILE_PATH, filePath);
        editor.commit();
    }

    /**
     * Returns "" when no download path has been stored.
     */
    public static String getAppDownlaodFilePath() {
        initPreference();
        return sp.getString(SHARED_UPGRADE_APP_FILE_PATH, "");
    }


    public static void setTermPackageDownloading(boolean isDownloading) {
        initPreference();
        editor.putBoolean(SHARED_TERM_PACKAGE_DOWNLOADING, isDownloading);
        editor.commit();
    }

    /**
     * Defaults to false, so a missing key reads as "not downloading".
     */
    public static boolean getTermPackageDownloading() {
        initPreference();
        return sp.getBoolean(SHARED_TERM_PACKAGE_DOWNLOADING, false);
    }

    /**
     * Although the parameter is named versionCode, it is stored as a string under
     * SHARED_APP_NEWEST_VERSION; the getter returns "" when absent.
     */
    public static void setAppNewestVersion(String versionCode) {
        initPreference();
        editor.putString(SHARED_APP_NEWEST_VERSION, versionCode);
        editor.commit();
    }

    public static String getAppNewestVersion() {
        initPreference();
        return sp.getString(SHARED_APP_NEWEST_VERSION, "");
    }

    public static void setAppVersionCode(int versionCode) {
        initPreference();
        editor.putInt(SHARED_APP_VERSION_CODE, versionCode);
        editor.commit();
    }

    /**
     * Returns 0 when no version code has been stored.
     */
    public static int getAppVersionCode() {
        initPreference();
        return sp.getInt(SHARED_APP_VERSION_CODE, 0);
    }

    public static void setAppVersionName(String versionName) {
        initPreference();
        editor.putString(SHARED_APP_VERSION_NAME, versionName);
        editor.commit();
    }

    public static String getAppVersionName() {
        initPreference();
        return sp.getString(SHARED_APP_VERSION_NAME, "");
    }

    /**
     * Defaults to true, so the map guide shows until setShowMapIntroduce(false) has been stored.
     */
    public static boolean isShowMapIntroduce() {
        initPreference();
        return sp.getBoolean(SHARED_MAP_INTRODUCE, true);
    }

    public static void setShowMapIntroduce(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_MAP_INTRODUCE, isShow);
        editor.commit();
    }

    public static void setIntroduceConnect(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_INTRODUCE_CONNECT, isShow);
        editor.commit();
    }


    /**
     * Like the other introduce getters, this defaults to true, meaning the guide shows until
     * explicitly turned off.
     */
    public static boolean getIntroduceConnect() {
        initPreference();
        return sp.getBoolean(SHARED_INTRODUCE_CONNECT, true);
    }


    public static void setIntroduceTerm(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_INTRODUCE_TERM, isShow);
        editor.commit();
    }


    public static boolean getIntroduceTerm() {
        initPreference();
        return sp.getBoolean(SHARED_INTRODUCE_TERM, true);
    }


    public static void setIntroduceBind(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_INTRODUCE_BIND, isShow);
        editor.commit();
    }


    public static boolean getIntroduceBind() {
        initPreference();
        return sp.getBoolean(SHARED_INTRODUCE_BIND, true);
    }


    /**
     * Defaults to false, so no new-message flag is reported until setNewMessage(true) is stored.
     */
    public static boolean getNewMessage() {
        initPreference();
        return sp.getBoolean(NEW_MESSAGE, false);
    }

    public static void setNewMessage(boolean isNew) {
        initPreference();
        editor.putBoolean(NEW_MESSAGE, isNew);
        editor.commit();
    }


    /**
     * Defaults to true, so the welcome flag is on at first launch until set false.
     */
    public static boolean getShowWelcome() {
        initPreference();
        return sp.getBoolean(SHARED_KEY_WELCOME, true);
    }

    public static void setShowWelcome(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_KEY_WELCOME, isShow);
        editor.commit();
    }

    /**
     * Returns "" when no old URL has been stored.
     */
    public static String getOldMplanetUrl() {
        initPreference();
        return sp.getString(OLD_MPLANET_URL, "");
    }

    public static void setOldMplanetUrl(String url) {
        initPreference();
        editor.putString(OLD_MPLANET_URL, url);
        editor.commit();
    }

    public static void setIntroduceTermCondition(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_INTRODUCE_TERM_CONDITION, isShow);
        editor.commit();
    }


    /**
     * Defaults to true until setIntroduceTermCondition(false) is stored.
     */
    public static boolean getIntroduceTermCondition() {
        initPreference();
        return sp.getBoolean(SHARED_INTRODUCE_TERM_CONDITION, true);
    }


    public static void setIntroduceDeviceBaseInfo(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_INTRODUCE_DEVICE_BASE_INFO, isShow);
        editor.commit();
    }


    /**
     * Defaults to true until setIntroduceDeviceBaseInfo(false) is stored.
     */
    public static boolean getIntroduceDeviceBaseInfo() {
        initPreference();
        return sp.getBoolean(SHARED_INTRODUCE_DEVICE_BASE_INFO, true);
    }


    public static void setIntroduceWorkCondition(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_INTRODUCE_WORK_CONDITION, isShow);
        editor.commit();
    }


    /**
     * Defaults to true until setIntroduceWorkCondition(false) is stored.
     */
    public static boolean getIntroduceWorkCondition() {
        initPreference();
        return sp.getBoolean(SHARED_INTRODUCE_WORK_CONDITION, true);
    }


    public static void setIntroduceMonthlyElectronic(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_INTRODUCE_MONTHLY_ELECTRONIC, isShow);
        editor.commit();
    }


    /**
     * Defaults to true until setIntroduceMonthlyElectronic(false) is stored.
     */
    public static boolean getIntroduceMonthlyElectronic() {
        initPreference();
        return sp.getBoolean(SHARED_INTRODUCE_MONTHLY_ELECTRONIC, true);
    }


    public static void setIntroduceMonthlyElectronicChart(boolean isShow) {
        initPreference();
        editor.putBoolean(SHARED_INTRODUCE_MONTHLY_ELECTRONIC_CHART, isShow);
        editor.commit();
    }


    /**
     * Defaults to true until setIntroduceMonthlyElectronicChart(false) is stored.
     */
    public static boolean getIntroduceMonthlyElectronicChart() {
        initPreference();
        return sp.getBoolean(SHARED_INTRODUCE_MONTHLY_ELECTRONIC_CHART, true);
    }


    /**
     * 保存用户名
     */
    public static void setAppUserName(String userName) {
        // Stored under USER_NAME, separate from the SHARED_KEY_USERNAME value handled by
        // setUserName.
        initPreference();
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    /**
     * 返回用户名
     */
    public static String getAppUserName() {
        initPreference();
        // Returns "" when no user name has been saved.
        return sp.getString(USER_NAME, "");
    }


    /**
     * 保存用户筛选
     */
    public static void setUserSearch(List<String> list) {
        initPreference();
        // A null list is replaced by an empty one, so clearing stores "[]" and a later
        // getUserSearch returns an empty list.
        if (list == null) {
            list = new ArrayList<String>();
            Logger.verbose("清空筛选");
        }
        Gson gson = new Gson();
        // Serialises the list as a JSON array of strings, e.g. ["a","b"], which getUserSearch
        // parses back with a List<String> type token.
        String strJson = gson.toJson(list);
        Logger.verbose("缓存筛选json:" + strJson);
        editor.putString(USER_SEARCH, strJson);
        editor.commit();
    }

    public static List<String> getUserSearch() {
        initPreference();
        // Starts as an empty list, so a missing key or a parse failure both return an empty list
        // rather than null.
        List<String> datalist = new ArrayList<>();
        String strJson = sp.getString(USER_SEARCH, "");
        if (strJson == null || TextUtils.isEmpty(strJson)) {
            Logger.verbose(" 筛选为空 null");
        } else {
            // If the stored text is not a JSON array of strings, Gson throws before datalist is
            // reassigned, so the catch leaves the empty list in place.
            try {
                Gson gson = new Gson();
                datalist = gson.fromJson(strJson, new TypeToken<List<String>>() {
                }.getType());
                // Logs only when at least one entry was read.
                if (datalist.size() > 0) {
                    Logger.verbose(" 获取筛选 json:" + datalist.toString());
                }
            } catch (Exception e) {
                Logger.verbose(" 筛选异常 Exception : " + e.getMessage());
            }
        }

        return datalist;
    }


    /**
     * 保存用户筛选 key
     */

    public static void setUser_KeySearch(String key) {
        initPreference();
        String s;
        // A null or empty key is stored as "", so a cleared key and a key never set both read back
        // as "".
        if (TextUtils.isEmpty(key)) {
            s = "";
        } else {
            s = key;
        }
        editor.putString(USER_KEY, s);
        editor.commit();
    }

    public static String getUser_KeySearch() {
        initPreference();
        // Returns "" when nothing is stored, matching what setUser_KeySearch writes for empty
        // input.
        return sp.getString(USER_KEY, "");
    }


    /**
     * 保存用户筛选  标签
     */

    public static void setUser_type(String uesr_type) {
        initPreference();
        String s;
        // Null or empty input is stored as "", so getUser_type cannot tell a cleared value from
        // one never set.
        if (TextUtils.isEmpty(uesr_type)) {
            s = "";
        } else {
            s = uesr_type;
        }
        editor.putString(USER_TYPE, s);
        editor.commit();
    }

    public static String getUser_type() {
        initPreference();
        return sp.getString(USER_TYPE, "");
    }


}
