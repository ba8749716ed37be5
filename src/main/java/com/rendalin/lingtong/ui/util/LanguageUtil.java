/*
 * Reports whether the context's locale language code ends in "zh"; a null context yields false.
 */
package com.rendalin.lingtong.ui.util;

import android.content.Context;

import java.util.Locale;

/**
 * 语言处理工具类
 */
public class LanguageUtil {

    /**
     * 语言判断(用于判断当前系统语言是否为中文)
     */
    public static boolean isZh(Context context) {
        boolean isZh = false;
        if (context != null) {
            Locale locale = context.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.endsWith("zh")) {
                isZh = true;
            }
        }
        return isZh;
    }
}
