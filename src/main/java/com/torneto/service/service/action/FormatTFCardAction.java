/*
 * Formats the terminal's TF card over the P2P link in two stages. doAction sends a
 * FormatTFCardReq. If the terminal accepts it, doAction blocks on notifyReqSync until
 * handleMessage receives the terminal's FormatTFCardNotifyReq or the param's timeout runs out.
 * handleMessage stores the first notify, wakes the waiting thread and answers the terminal with a
 * FormatTFCardNotifyRsp. The processor is registered before the request goes out and deregistered
 * in a finally block, so it receives notifies only while doAction runs.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.P2PClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.FormatTFCardNotifyReq;
import com.torneto.service.net.msg.term.FormatTFCardNotifyRsp;
import com.torneto.service.net.msg.term.FormatTFCardReq;
import com.torneto.service.net.msg.term.FormatTFCardRsp;
import com.torneto.service.net.util.MessageProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.param.FormatTFCardParam;
import com.torneto.service.service.result.FormatTFCardResult;
import com.torneto.service.util.Logger;

public class FormatTFCardAction extends ServiceAction implements MessageProcessor {
    /**
     * Written by handleMessage under notifyReqSync and read by doAction after its wait; once it is
     * set, later notifies are ignored.
     */
    private FormatTFCardNotifyReq notifyReq = null;
    private Object notifyReqSync = new Object();

    @Override
    public ServiceResult doAction() {
        FormatTFCardParam param = (FormatTFCardParam) getServiceParam();
        FormatTFCardResult result = new FormatTFCardResult();
        // -1: net error, 0: succeed, 1: terminal busy, 2: timeout, 3: terminal error
        result.setResult((byte) -1);

        Service service = Service.getInstance();
        P2PClient p2pClient = service.getP2PClient();
        if (p2pClient != null) {
            try {
                // Registering before sending means a notify that arrives before the wait begins is
                // still recorded, and the null check before wait then skips the wait.
                p2pClient.registerMessageProcessor(FormatTFCardNotifyReq.class, this);
                MPlanetMessage rsp = p2pClient.sendRequest(new FormatTFCardReq());
                if (rsp instanceof FormatTFCardRsp) {
                    FormatTFCardRsp formatRsp = (FormatTFCardRsp) rsp;
                    // A reply result of 1 maps to busy (1), any other non-zero value maps to
                    // terminal error (3), and 0 falls through to wait for the notify.
                    if (formatRsp.getResult() == 1) {
                        result.setResult((byte) 1);
                        return result;
                    } else if (formatRsp.getResult() != 0) {
                        result.setResult((byte) 3);
                        return result;
                    }
                } else {
                    // A null or unexpected reply keeps the -1 net error set above.
                    Logger.error("Send FormatTFCardReq, but receive %s", rsp);
                    return result;
                }

                // wait FormatTFCardNotifyReq from terminal
                Logger.log("wait format TF card notify req ...");
                synchronized (notifyReqSync) {
                    try {
                        // Object.wait takes milliseconds, and a timeout of 0 waits until notified;
                        // an interrupt is printed and the code goes on to the null check below.
                        if (notifyReq == null) notifyReqSync.wait(param.getTimeout());
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }

                // With no notify by now, the result is timeout.
                if (notifyReq == null) {
                    result.setResult((byte) 2);
                    return result;
                }

                // For example, a notify result of 0 gives 0, and a notify result of 4 gives
                // terminal error 3.
                switch (notifyReq.getResult()) {
                    case 0:
                        result.setResult((byte) 0);
                        break;
                    default:
                        result.setResult((byte) 3);
                        break;
                }
            } finally {
                // Runs on every return above, including the busy, error and timeout exits.
                p2pClient.deRegisterMessageProcessor(FormatTFCardNotifyReq.class);
            }
        }

        return result;
    }

    @Override
    public void handleMessage(MPlanetMessage msg) {
        // Duplicate notifies get no FormatTFCardNotifyRsp reply.
        if (notifyReq != null) {
            // has received FormatTFCardNotifyReq
            return;
        } else if (!(msg instanceof FormatTFCardNotifyReq)) {
            Logger.error("unexpected msg:%s", msg);
            return;
        }

        synchronized (notifyReqSync) {
            notifyReq = (FormatTFCardNotifyReq) msg;
            notifyReqSync.notify();
        }

        FormatTFCardNotifyRsp rsp = new FormatTFCardNotifyRsp();
        // The reply is sent after the lock is released, so the woken doAction can take the lock
        // again without waiting for the send.
        Service.getInstance().sendRspToTerminal(notifyReq, rsp);
    }
}
