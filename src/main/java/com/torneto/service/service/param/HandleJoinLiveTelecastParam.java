/*
 * Turns a join request into a reply, passing 0 to StartLiveTelecastParam when accepted and 1 when
 * refused.
 */
package com.torneto.service.service.param;

import com.torneto.service.service.event.JoinLiveTelecastEvent;

public class HandleJoinLiveTelecastParam extends StartLiveTelecastParam {

    public HandleJoinLiveTelecastParam(boolean accept, JoinLiveTelecastEvent event) {
        super(accept? (byte) 0 : (byte) 1);
        // The event's user name is what goes in as the phone.
        setPhone(event.getUserName());
    }
}
