/*
 * Authority condition that passes whenever any terminal is selected, Wi-Fi or not; the label given
 * to the superclass is a string resource id looked up by name, which Android returns as 0 when no
 * such resource exists.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class SelectTermCondition extends AuthorityCondition {

    public SelectTermCondition() {
        super(SDKInitializer.getContext().getResources().getIdentifier("sdk_select_any_term", "string", SDKInitializer.getContext().getPackageName()));
    }

    @Override
    public boolean match(UserIdentity userIdentity, UserData userData, ConnectionModule.ConnectionState termConnState, TermInfo selectedTerm, StringBuffer errorMsgBuffer) {
        return selectedTerm != null;
    }
}
