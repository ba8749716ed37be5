package com.rendalin.lingtong.ui.util;

import android.content.Context;

/**
 * Screen size in pixels, for the current orientation.
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
