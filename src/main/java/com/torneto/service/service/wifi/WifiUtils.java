/*
 * Collects the SSIDs from the Wi-Fi service's latest scan results. It does not start a scan, so
 * the list only reflects whatever scan last completed.
 */
package com.torneto.service.service.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiUtils {
    public static List<String> getWifiList(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiInfos = wifiManager.getScanResults();
        List<String> wifiList = new ArrayList<>();
        // A null or empty scan gives an empty list. Duplicate SSIDs are kept as they appear.
        if(null == wifiInfos || 0 == wifiInfos.size()){
            return wifiList;
        }
        for (ScanResult wifiInfo:wifiInfos) {
            wifiList.add(wifiInfo.SSID);
        }
        return wifiList;
    }

}
