/*
 * Gives live-broadcast results a description from LiveTelecastRetCode for the current result code,
 * falling back to the ServiceResult description when that lookup returns null.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.livetelecast.LiveTelecastRetCode;

/**
 * 直播处理的Result
 */
public class LiveTelecastResult extends ServiceResult
{
    //***************************************************************************************
    //***************************************************************************************

    @Override
    public String getResultDescription()
    {
        String descrp = LiveTelecastRetCode.getStrDesc(getResult());
        if(descrp == null)
            descrp = super.getResultDescription();
        return descrp;
    }
}
