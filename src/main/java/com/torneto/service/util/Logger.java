/*
 * Writes formatted messages to Android's log while the shared static debug flag is on. Each entry
 * is tagged with the calling class, method and source line, taken from the stack. All public
 * methods funnel into print, and logHexData renders bytes as hex before logging them through
 * verbose.
 */
package com.torneto.service.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * log打印
 */
public class Logger {

    private static boolean debug = true;


    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    private static String getShortHead(String head){
        int index = head.lastIndexOf('.');
        // For example, "HTTP a.b.Foo::run[12]  " becomes the tag "[m]Foo::run[12]  ".
        String shortHead = index == -1 ? head : head.substring(index + 1);
        return "[m]" + shortHead;
    }

    private static void print(int logType, String format, Object... args) {
        if (debug) {
            // Index 2 skips print and the public wrapper to reach their caller. This holds only
            // when print is reached through exactly one wrapper, so logHexData entries name
            // logHexData itself.
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            String lineHead = String.format(Locale.getDefault(), "HTTP %s::%s[%d]  ",
                    caller.getClassName(),
                    caller.getMethodName(),
                    caller.getLineNumber());
            String str = String.format(format, args);
            Log.println(logType, getShortHead(lineHead), str);
        }
    }

    public static void log(String format, Object... args) {
        print(Log.INFO, format, args);
    }

    public static void error(String str) {
        // The text is passed as an argument to "%s" so any % it contains is not read as a format
        // specifier. A call with a single string picks this overload over the varargs one.
        print(Log.ERROR, "%s", str);
    }

    public static void verbose(String format, Object...args) {
        print(Log.VERBOSE, format, args);
    }

    public static void verbose(String string) {
        if (TextUtils.isEmpty(string)) {
            print(Log.VERBOSE, "HTTP null");
        } else {
            print(Log.VERBOSE, "%s", "HTTP " + string);
        }
    }

    public static void error(String format, Object...params) {
        print(Log.ERROR, format, params);
    }

    public static void logHexData(String tag,byte[] b){
        logHexData(tag,b,0,b.length);
    }
    public static void logHexData(String tag,byte[] b,int offset,int len){

        StringBuffer buff = new StringBuffer();
        buff.append(tag);
        buff.append(" len:" + len + ",data:[");
        for (int i = offset; i<offset + len; i++) {
            // Masking to 0..255 and padding turns byte -1 into FF and 10 into 0A. offset plus len
            // must stay within the array.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            buff.append(hex.toUpperCase(Locale.getDefault()) + " ");
        }
        buff.append("]");
        verbose(buff.toString());
    }


}
