/*
 * Fills a message box search request. Device, time range, session and user go straight into the
 * wrapped request. Page, type and user group live in its ext_data object and are written only when
 * one is attached.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.HttpJsonRequestExt;
import com.torneto.service.net.msg.server.SearchMessageBoxReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SearchMessageBoxParam extends ServiceParam {
    SearchMessageBoxReq req = new SearchMessageBoxReq();
    /**
     * Candidate values for setType.
     */
    public static final byte DEVICE_MESSAGE=0;
    public static final byte SYSTEM_MESSAGE=1;
    public static final byte SHOP_MESSAGE=2;
    public static final byte SERVICE_MESSAGE=3;
    
    public SearchMessageBoxReq getReq() {
        return req;
    }
    
    public void setSN(String sn) {
        req.setDevice_sn(sn);
    }
    
    /**
     * Replaces the wrapped request. Values set before this call stay on the old object, and later
     * setters write into the new one.
     */
    public void setReq(SearchMessageBoxReq req) {
        this.req = req;
    }
    
    public void setStartTime(long startTime) {
        req.setStartTime(startTime);
    }
    
    public void setEndTime(long endTime) {
        req.setEndTime(endTime);
    }
    
    public void setSession(long session) {
        req.setSession(session);
    }
    
    public void setUserID(String userID) {
        req.setUser_id(userID);
    }
    
    public void setExt_data(HttpJsonRequestExt ext_data) {
        req.setExt_data(ext_data);
    }
    /**
     * Does nothing while ext_data is null, so call setExt_data first; setType and setUserGroup
     * follow the same rule.
     */
    public void setPage(byte page) {
        if(req.getExt_data() != null) {
            req.getExt_data().setPage(page);
        }
    }
    
    public void setType(byte type) {
        if(req.getExt_data() != null) {
            req.getExt_data().setType(type);
        }
    }

    public void setUserGroup(int user_group) {
        if(req.getExt_data() != null) {
            req.getExt_data().setUser_group(user_group);
        }
    }
}
