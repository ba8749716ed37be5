package com.torneto.service.util;

import android.content.Context;

public class DeviceUtils {

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    public static int dipToPX(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }
}
