package com.rendalin.lingtong.ui.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Index letters for lists sorted by pinyin, such as the machine types.
 */
public class DigitUtil {

	/**
	 * The upper-case first letter of the text's first character, read as pinyin for a Chinese
	 * character: "挖掘机" gives "W", "cat" gives "C". Anything else (digits, signs, empty or null)
	 * gives "#".
	 */
	public static String getPinYinFirst(String text) {
		if (text == null || text.trim().isEmpty()) {
			return "#";
		}
		char first = text.trim().charAt(0);
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyin != null && pinyin.length > 0) {
			first = pinyin[0].charAt(0);
		}
		first = Character.toUpperCase(first);
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}
}
