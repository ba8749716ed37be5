package com.rendalin.lingtong.ui.util;

import android.content.Context;

import com.torneto.service.util.DeviceUtils;

/**
 * dp to pixel conversion, rounded to the nearest pixel.
 */
public class DimenUtils {

	public static int dip2px(Context context, float dpValue) {
		return DeviceUtils.dip2px(context, dpValue);
	}
}
