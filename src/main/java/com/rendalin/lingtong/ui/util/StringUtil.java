package com.rendalin.lingtong.ui.util;

import android.text.TextUtils;

import com.fenlezo.zhihuihezi.R;
import com.rendalin.lingtong.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Input checks for the account screens and text formats for lists. A check given showToast true
 * tells the user why the input was refused; its callers show nothing themselves. The limits follow
 * the fields the server messages carry: a phone number of 11 digits, a login password of at most 12
 * characters, a terminal id of 20, a Wi-Fi (WPA) password of 8 to 63.
 */
public class StringUtil {

	private static final String PHONE_PATTERN = "1\\d{10}";
	private static final String PASSWORD_PATTERN = "[\\x21-\\x7e]{6,12}";
	private static final String WIFI_PASSWORD_PATTERN = "[\\x20-\\x7e]{8,63}";
	private static final String TERM_ID_PATTERN = "[0-9A-Za-z]{20}";

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhoneCorrect(String phone, boolean showToast) {
		if (TextUtils.isEmpty(phone)) {
			return refuse(showToast, "请输入手机号码");
		}
		return phone.matches(PHONE_PATTERN) || refuse(showToast, "请输入正确的手机号码");
	}

	/**
	 * 6 to 12 letters, digits or signs, without spaces.
	 */
	public static boolean isPasswd(String password, boolean showToast) {
		if (TextUtils.isEmpty(password)) {
			return refuse(showToast, "请输入密码");
		}
		return password.matches(PASSWORD_PATTERN) || refuse(showToast, "密码为6-12位字母、数字或符号");
	}

	/**
	 * Any account that is not empty; the server decides whether it exists.
	 */
	public static boolean isAccount(String account) {
		return !TextUtils.isEmpty(account) || refuse(true, "请输入账号");
	}

	public static boolean isSamePassowrd(String password, String twicePassword) {
		return TextUtils.equals(password, twicePassword)
				|| refuse(true, App.getContext().getString(R.string.password_disaffinity_hint));
	}

	/**
	 * 8 to 63 printable ASCII characters, spaces included, as WPA allows.
	 */
	public static boolean isWifiPassword(String password, boolean showToast) {
		return (password != null && password.matches(WIFI_PASSWORD_PATTERN))
				|| refuse(showToast, "WiFi密码为8-63位字母、数字或符号");
	}

	/**
	 * 20 letters or digits.
	 */
	public static boolean isTermIDCorrect(String termID) {
		return termID != null && termID.matches(TERM_ID_PATTERN);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	private static boolean refuse(boolean showToast, String hint) {
		if (showToast) {
			ToastUtils.showToast(hint);
		}
		return false;
	}

	/**
	 * A size in KB as text, e.g. 2048 gives "2.0 MB".
	 */
	public static String getMKBSizeFromKB(int kb) {
		return CommonUtils.convertFileSize(kb * 1024L);
	}

	/**
	 * A size in bytes as text, e.g. 1536 gives "1.5 KB".
	 */
	public static String getMKBSizeFromBt(int bt) {
		return CommonUtils.convertFileSize(bt);
	}

	/**
	 * Meters as kilometres with one decimal, e.g. "12345" gives "12.3 km".
	 */
	public static String getKMFromM(String mileage) {
		return String.format(Locale.getDefault(), "%.1f km", parse(mileage) / 1000.0);
	}

	/**
	 * Seconds as hours, minutes and seconds, e.g. "3725" gives "01:02:05".
	 */
	public static String getConsumeTime(String consumeTime) {
		long seconds = parse(consumeTime);
		return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * A time in seconds since 1970, as "yyyy-MM-dd HH:mm".
	 */
	public static String getTime(String date) {
		return toTime(new Date(parse(date) * 1000));
	}

	public static String toTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * A time in seconds since 1970, as "yyyy-MM-dd".
	 */
	public static String getDate(int endTime) {
		return formatDate2SimplifyDate(new Date(endTime * 1000L));
	}

	public static String formatDate2SimplifyDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	/**
	 * Decimals are cut to whole units; text that is not a number counts as 0.
	 */
	private static long parse(String number) {
		try {
			return (long) Double.parseDouble(number.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
