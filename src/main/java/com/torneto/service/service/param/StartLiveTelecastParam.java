/*
 * Builds a live telecast request whose operation is either start or cancel. For a start, the
 * constructor reads the selected terminal and its connection state from the Service singleton,
 * then fills in audio option 0 and the terminal's uid. For a cancel, only the operation is set.
 * Phone is left for the caller in both cases.
 */
package com.torneto.service.service.param;

import com.torneto.service.net.msg.server.LiveTelecastReq;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceParam;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.TermManager;

@SuppressWarnings("javadoc")
public class StartLiveTelecastParam extends ServiceParam {

    public static final byte OPER_START_LIVE_TELECAST = 0;
    public static final byte OPER_CANCEL_LIVE_TELECAST = 1;

    private LiveTelecastReq liveTelecastReq;

    public StartLiveTelecastParam() {
        // The no-argument form is a start, so it also performs the terminal lookup.
        this(OPER_START_LIVE_TELECAST);
    }

    public StartLiveTelecastParam(byte oper) {
        liveTelecastReq = new LiveTelecastReq();

        setOper(oper);

        // Cancel requests skip the audio option and uid, leaving them at whatever defaults the new
        // request holds.
        if (oper == OPER_START_LIVE_TELECAST) {
            liveTelecastReq.setAudioOption((byte) 0);

            Service service = Service.getInstance();
            TermManager termManager = service.getTermManager();
            TermInfo termInfo = termManager.getSelectedTerminal();
            ConnectionModule.ConnectionState connState = termManager.getSelectedTermState();

            // 只有已登录且有 uid 的选中终端才带上 uid
            if (connState != ConnectionModule.ConnectionState.LOGIN || termInfo == null
                    || termInfo.getUid() == null) {
                // An empty uid is sent when the selected terminal's state is anything other than
                // LOGIN, when no terminal is selected, or when its uid is null. For example, a
                // selected terminal that has a uid but is not yet in LOGIN still gets "".
                setUid("");
            } else {
                setUid(termInfo.getUid());
            }
        }
    }

    public String getPhone() {
        return liveTelecastReq.getPhone();
    }

    public void setPhone(String phone) {
        liveTelecastReq.setPhone(phone);
    }

    public String getUid() {
        return liveTelecastReq.getUid();
    }

    public void setUid(String uid) {
        liveTelecastReq.setUid(uid);
    }

    public LiveTelecastReq getLiveTelecastReq() {
        return liveTelecastReq;
    }

    public void setOper(byte oper) {
        liveTelecastReq.setOper(oper);
    }

    public byte getOper() {
        return liveTelecastReq.getOper();
    }
}
