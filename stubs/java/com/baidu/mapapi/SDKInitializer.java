// Stands in for Baidu map SDK's initializer: there is no native engine or key check to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
