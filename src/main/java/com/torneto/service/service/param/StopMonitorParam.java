/*
 * Carries a terminal stop-monitor request created with the instance and returned unchanged by
 * getStopMonitorReq.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.term.StopMonitorReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class StopMonitorParam extends ServiceParam {
    private StopMonitorReq stopMonitorReq = new StopMonitorReq();

    public StopMonitorReq getStopMonitorReq() {
        return stopMonitorReq;
    }
}
