/*
 * Authority condition that passes only when a terminal is given and that terminal reports itself
 * as Wi-Fi; a null terminal fails rather than throwing, and the other arguments, including the
 * error buffer, are ignored.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class SelectWifiTerm extends AuthorityCondition {

    public SelectWifiTerm() {
        super(SDKInitializer.getContext().getResources().getIdentifier("sdk_select_wifi_term", "string", SDKInitializer.getContext().getPackageName()));
    }

    @Override
    public boolean match(UserIdentity userIdentity, UserData userData, ConnectionModule.ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
        return connTerm != null && connTerm.isWifi();
    }
}
