/*
 * Wraps a phone verification-code response and remaps its result into this class's own codes. When
 * a PhoneVerifyCodeRsp is set, getResult adds 20 to its result and getResultDescription maps 20,
 * 21 and 25 to names; with none set, both defer to ServerMessageResult.
 */
package com.torneto.service.service.result;

import com.torneto.service.net.msg.server.PhoneVerifyCodeRsp;
import com.torneto.service.service.ServerMessageResult;
import com.torneto.service.util.Logger;

public class GetVerifyCodeResult extends ServerMessageResult
{
    private PhoneVerifyCodeRsp phoneVerifyCodeRsp;

    /**
     * Response results shift by 20: a raw 0 becomes RET_ACCEPT, 1 becomes RET_REJECT and 5 becomes
     * ADMIN_RET_REJECT.
     */
    public static final byte RET_ACCEPT = 20;
    public static final byte RET_REJECT = 21;
    public static final byte ADMIN_RET_REJECT = 25;

    //***************************************************************************************
    //***************************************************************************************

    public void setPhoneVerifyCodeRsp(PhoneVerifyCodeRsp phoneVerifyCodeRsp)
    {
        // The argument must not be null: the log line calls getResult on it and would throw
        // NullPointerException.
        this.phoneVerifyCodeRsp = phoneVerifyCodeRsp;
        Logger.verbose("短信" + this.phoneVerifyCodeRsp.getResult());
    }

    //***************************************************************************************
    //***************************************************************************************

    @Override
    public byte getResult()
    {
        if(phoneVerifyCodeRsp != null){
            Logger.verbose("短信+20");
            // The sum is cast to byte, so a raw result above 107 wraps, e.g. 110 gives 130, stored
            // as -126.
            return (byte) (20 + phoneVerifyCodeRsp.getResult());
        } else{
            Logger.verbose("短信getResult");
            return super.getResult();
        }
    }

    //***************************************************************************************
    //***************************************************************************************

    @Override
    public String getResultDescription()
    {
        String descrp = "reject";
        if(this.phoneVerifyCodeRsp != null)
        {
            // Each call to getResult here logs again; any shifted value other than 20, 21 or 25
            // yields undefine.
            switch(this.getResult())
            {
                case GetVerifyCodeResult.RET_ACCEPT:
                    descrp="accept";
                    break;
                case GetVerifyCodeResult.RET_REJECT:
                    descrp="reject";
                    break;
                case GetVerifyCodeResult.ADMIN_RET_REJECT:
                    descrp="admin_reject";
                    break;
                default:
                    descrp="undefine";
                    break;
            }
            return descrp;
        }

        else
        {
            return super.getResultDescription();
        }
    }
}
