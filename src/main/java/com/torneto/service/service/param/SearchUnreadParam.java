/*
 * Fills an unread-message search request field by field. getReq returns the wrapped request, and
 * setReq swaps it, after which the setters act on the new one.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.HttpJsonRequestExt;
import com.torneto.service.net.msg.server.SearchUnreadReq;
import com.torneto.service.service.ServiceParam;

@SuppressWarnings("javadoc")
public class SearchUnreadParam extends ServiceParam{
    SearchUnreadReq req = new SearchUnreadReq();
    
    public SearchUnreadReq getReq() {
        return req;
    }
    
    public void setSN(String sn) {
        req.setDevice_sn(sn);
    }
    
    public void setReq(SearchUnreadReq req) {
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
     * Silently skipped when no ext_data is attached, so setExt_data must come first.
     */
    public void setUserGroup(int user_group) {
        if(req.getExt_data() != null) {
            req.getExt_data().setUser_group(user_group);
        }
    }

}
