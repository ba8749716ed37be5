/*
 * Builds a GetHeadPortraitReq naming the user whose profile picture is fetched.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.GetHeadPortraitReq;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceParam;

public class GetHeadPortraitParam extends ServiceParam {


    private GetHeadPortraitReq req;

    // 获取头像
    public GetHeadPortraitParam(boolean getSelf) {
        req = new GetHeadPortraitReq();

        // With getSelf true, the name is read once, at construction, from the Service singleton's
        // current user data. With false it stays unset until setUserName is called, and
        // setUserName can also overwrite the self name.
        if(getSelf) {
            req.setUserName(Service.getInstance().getUserData().getUserName());
        }
    }

    public void setUserName(String userName) {
        req.setUserName(userName);
    }


    public GetHeadPortraitReq getReq() {
        return req;
    }
}
