/*
 * Turns a push-message type string of the form "a-b-c" into an Intent for the message box screen.
 * The middle part, 1 to 4, selects a byte "type" extra from 0 to 3. Any other input yields null,
 * and the single shared instance is created lazily by getInstance.
 */
package com.rendalin.lingtong.ui.util;

import android.content.Context;
import android.content.Intent;

import com.rendalin.lingtong.ui.activity.MessageBoxActivity2;

public class JpushIntentUtil {
    private static final String TAG = "JpushIntentUtil";

    private int index=1;

    private static JpushIntentUtil jpushIntentUtil = null;

    /**
     * 单例
     * @return
     */
    public static JpushIntentUtil getInstance(){
        if(jpushIntentUtil == null){
            jpushIntentUtil = new JpushIntentUtil();
        }
        return jpushIntentUtil;
    }

    /**
     * 获取Intent
     * @param type
     * @return
     */
    public Intent getIntent(String type, Context context){
        // Returns null for null or empty input, for anything not splitting into exactly three
        // parts, and for a middle part that is not 1 to 4 or not numeric. Example: "x-2-y" gives
        // type (byte)1. Trailing empty parts are dropped by split, so "x-2-" has only two parts
        // and yields null.
        Intent intent = null;
        if(null == type || type.isEmpty()){
            return intent;
        }
        try{
            String[] types = type.split("-");
            if(3 != types.length){
                return intent;
            }
            if(types[1] != null){
                // A non-numeric middle part throws here and is caught below, leaving intent null.
                switch(Integer.parseInt(types[1])){
                    case 1:
                        intent  = new Intent(context, MessageBoxActivity2.class).putExtra("type", (byte)0);
                        break;
                    case 2:
                        intent  = new Intent(context, MessageBoxActivity2.class).putExtra("type", (byte)1);
                        break;
                    case 3:
                        intent  = new Intent(context, MessageBoxActivity2.class).putExtra("type", (byte)2);
                        break;
                    case 4:
                        intent  = new Intent(context, MessageBoxActivity2.class).putExtra("type", (byte)3);
                        break;
                    default:break;
                }
                if(null != intent){
                    return intent;
                }
            }

        }catch (Exception e) {
            // 类型格式不正确时返回null
        }

        return intent;
    }
}
