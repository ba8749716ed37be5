/*
 * Authority condition on the terminal's variety, whose label is a string resource id resolved by
 * name at construction.
 */
package com.torneto.service.service.authority;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;

public class TermHasNetworkCondition extends AuthorityCondition {

    public TermHasNetworkCondition() {
        super(SDKInitializer.getContext().getResources().getIdentifier("sdk_term_has_network", "string", SDKInitializer.getContext().getPackageName()));
    }

    @Override
    public boolean match(UserIdentity userIdentity, UserData userData, ConnectionModule.ConnectionState termConnState, TermInfo connTerm, StringBuffer errorMsgBuffer) {
        // A null terminal passes, as does an OFFICIAL one; every other variety fails, and nothing
        // is written to the error buffer in either case.
        if (connTerm == null || connTerm.getTermVariety() == TermInfo.TermVariety.OFFICIAL) {
            return true;
        }
        return false;
    }
}
