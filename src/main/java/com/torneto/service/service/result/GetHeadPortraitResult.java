/*
 * Holds a head-portrait Jpeg and a flag for whether the query succeeded, both set and read through
 * plain accessors with no checks.
 */
package com.torneto.service.service.result;

import com.torneto.service.net.type.Jpeg;
import com.torneto.service.service.ServiceResult;

public class GetHeadPortraitResult extends ServiceResult
{
    /**
     * Null until setHeadPortrait is called.
     */
    private Jpeg headPortrait;

    /**
     * Defaults to false, so a result never marked keeps reading as failed.
     */
    private boolean querySucceed;

    //***************************************************************************************
    //***************************************************************************************

    public void setHeadPortrait(Jpeg data)
    {
        this.headPortrait = data;
    }

    public Jpeg getHeadPortrait()
    {
        return this.headPortrait;
    }

    //***************************************************************************************
    //***************************************************************************************

    public void setQuerySucceed(boolean succeed)
    {
        this.querySucceed = succeed;
    }
    public boolean isQuerySucceed()
    {
        return this.querySucceed;
    }

    //***************************************************************************************
    //***************************************************************************************
}
