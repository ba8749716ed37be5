/*
 * Holds text profile values: a nickname, a Sex, two byte flags for notifications and remote
 * viewing, a gold count, a raw JSON string and a querySucceed flag. Each value is stored and
 * returned as given, with no parsing or checks.
 */
package com.torneto.service.service.result;

import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.user.Sex;

public class GetTextInformationResult extends ServiceResult
{
    private String nickname;

    /**
     * Null until setSex is called.
     */
    private Sex sex;

    /**
     * Kept as a byte though the setter parameter is named bool; no value is mapped to true or
     * false here.
     */
    private byte isAcceptNotification;

    /**
     * Same raw byte handling as isAcceptNotification.
     */
    private byte isAcceptRemoteViewing;

    /**
     * False by default, so an instance never marked reads as a failed query.
     */
    private boolean querySucceed;

    /**
     * A long stored as given; 0 until set.
     */
    private long gold;

    /**
     * Raw text; nothing here parses it or keeps it in step with the other fields.
     */
    private String json;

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

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getNickname()
    {
        return this.nickname;
    }

    //***************************************************************************************
    //***************************************************************************************

    public void setSex(Sex sex)
    {
        this.sex = sex;
    }

    public Sex getSex()
    {
        return this.sex;
    }

    //***************************************************************************************
    //***************************************************************************************

    public byte getIsAcceptNotification()
    {
        return this.isAcceptNotification;
    }

    public void setIsAcceptNotification(byte bool)
    {
        this.isAcceptNotification = bool;
    }

    //***************************************************************************************
    //***************************************************************************************

    public byte getIsAcceptRemoteViewing()
    {
        return this.isAcceptRemoteViewing;
    }

    public void setIsAcceptRemoteViewing(byte bool)
    {
        this.isAcceptRemoteViewing = bool;
    }

    public long getGold() {
        return gold;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
