/*
 * Cancels the live broadcast by delegating to the LiveTelecast singleton and returning its result
 * unchanged.
 */
package com.torneto.service.service.action;

import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.livetelecast.LiveTelecast;

public class CancelLiveTelecastAction extends ServiceAction {
    @Override
    public ServiceResult doAction() {
        return LiveTelecast.getInstance().cancelLiveTelecast();
    }
}
