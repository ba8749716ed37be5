package com.rendalin.lingtong.ui.util;

import android.content.Context;

/**
 * Same conversion as DimenUtils.dip2px.
 */
public class SizeUtils {

	public static int dp2px(Context context, float dpValue) {
		return DimenUtils.dip2px(context, dpValue);
	}
}
