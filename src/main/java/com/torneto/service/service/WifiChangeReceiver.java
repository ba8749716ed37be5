/*
 * Tracks Wi-Fi connection changes from NETWORK_STATE_CHANGED_ACTION broadcasts and passes them to
 * the service's TermManager. onReceive reads the NetworkInfo extra. On CONNECTED it finds the SSID
 * and IP, through WifiManager on API 28 and above or through the broadcast's WifiInfo extra below
 * it, and hands them to notifyService; on DISCONNECTED it hands over nulls. notifyService turns a
 * non-null SSID into connectWifi and a null one into disconnectWifi, and drops updates whose IP
 * reads 0.0.0.0. Other states, and broadcasts without a NetworkInfo extra, only get logged or are
 * skipped.
 */
package com.torneto.service.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torneto.service.util.Logger;
import com.torneto.service.util.NetUtil;

public class WifiChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                Logger.verbose("HTTP wifi state changed:%s", networkInfo.getState());

                NetworkInfo.State state = networkInfo.getState();
                // Only the two settled states act; intermediate states are logged above and then
                // dropped.
                if (state == NetworkInfo.State.CONNECTED) {

                    // From API 28 the connection info is read from WifiManager; below that it
                    // comes from the broadcast's EXTRA_WIFI_INFO extra.
                    if(android.os.Build.VERSION.SDK_INT >= 28){
                        Logger.verbose("SDK_INT >= 28");
                        // Any exception while querying WifiManager is logged and the event is
                        // dropped, so TermManager hears nothing for it.
                        try {
                            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            WifiInfo info = mWifiManager.getConnectionInfo();
                            String ssid;
                            if (Build.VERSION.SDK_INT < 19){
                                ssid = info.getSSID();
                            }else{
                                // getSSID wraps a UTF-8 SSID in double quotes, so "\"Home\""
                                // becomes Home here, while the branch below API 28 passes the SSID
                                // on with its quotes.
                                ssid = info.getSSID().replace("\"", "");
                            }
                            String ip = NetUtil.intToIp(info.getIpAddress());
                            Logger.verbose(" connect to wifi:%s, ip:%s", ssid, ip);
                            Logger.verbose("ssid : "+ssid+"ip : "+ip);
                            notifyService(ssid, ip);
                        }catch (Exception e){
                            Logger.verbose("Exception" + e.getMessage());
                        }
                    }else{
                        Logger.verbose("parcelableExtra");
                        parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (null != parcelableExtra) {

                            WifiInfo wifiInfo = (WifiInfo) parcelableExtra;
                            String ssid = wifiInfo.getSSID();
                            String ip = NetUtil.intToIp(wifiInfo.getIpAddress());
                            Logger.verbose("connect to wifi:%s, ip:%s", ssid, ip);

                            notifyService(ssid, ip);
                        }else{
                            Logger.verbose("parcelableExtra == null");
                        }
                    }
                } else if (state == NetworkInfo.State.DISCONNECTED) {
                    Logger.verbose("disconnect wifi");
                    notifyService(null, null);
                }
            }
        }
    }

    private void notifyService(String ssid, String ip) {
        String specialIP = "0.0.0.0";
        if (TextUtils.equals(specialIP, ip)) {
            Logger.verbose("special ip : 0.0.0.0 ignore");
            return;
        }

        Logger.verbose("connect to wifi:%s, ip:%s", ssid, ip);

        Service service = Service.getInstance();
        TermManager termManager = service.getTermManager();
        if (ssid != null) {
            termManager.connectWifi(ssid, ip);
        } else {
            termManager.disconnectWifi();
        }
    }
}
