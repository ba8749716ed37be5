package com.rendalin.lingtong.ui.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Makes an image path or URL with Chinese (or other non-ASCII) characters loadable by Picasso:
 * those characters are percent-encoded as UTF-8, everything else is kept as it is.
 */
public class ChineseUrlEncodingUtils {

	/**
	 * For example "http://h/头像.jpg" gives "http://h/%E5%A4%B4%E5%83%8F.jpg". Null stays null.
	 */
	public static String toBrowserCode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int codePoint = url.codePointAt(i);
			if (codePoint < 0x80) {
				sb.append((char) codePoint);
			} else {
				try {
					sb.append(URLEncoder.encode(new String(Character.toChars(codePoint)), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.appendCodePoint(codePoint);
				}
			}
		}
		return sb.toString();
	}
}
