/*
 * Asks the terminal over the P2P link to start matching, then blocks up to TIME_OUT milliseconds
 * for a separate notification. doAction registers this object as the processor for
 * MatchRCNotifyReq and sends MatchRCReq while holding notifySync, then waits on it after an
 * accepted reply. handleMessage stores the notification, answers it and wakes the waiter. Codes:
 * -1 no client or no reply, 1 refused, 0 matched, 2 no notification.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.P2PClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.MatchRCNotifyReq;
import com.torneto.service.net.msg.term.MatchRCNotifyRsp;
import com.torneto.service.net.msg.term.MatchRCReq;
import com.torneto.service.net.msg.term.MatchRCRsp;
import com.torneto.service.net.util.MessageProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.result.MatchRCResult;
import com.torneto.service.util.Logger;

public class MatchRCAction extends ServiceAction implements MessageProcessor
{
	/**
	 * Wait limit in milliseconds: 20*1000 = 20000, so the caller blocks about 20 s at most after
	 * an accepted MatchRCReq.
	 */
	public static int TIME_OUT =  20*1000;


    private Object notifySync = new Object();

    /**
     * Written by handleMessage and read after the wait to tell a received notification from a
     * timeout.
     */
    private MatchRCNotifyReq matchRCNotifyReq = null;


	public ServiceResult doAction()
	{
		Service service = Service.getInstance();

		P2PClient p2pClient = service.getP2PClient();

		MatchRCResult matchRCResult = new MatchRCResult();

		if(p2pClient == null)
		{
			matchRCResult.setResult((byte) -1);

			return matchRCResult;
		}

        // Registered before the request is sent so that a notification arriving right after the
        // reply still reaches handleMessage.
        p2pClient.registerMessageProcessor(MatchRCNotifyReq.class, this);

        // The lock is held across the send, so handleMessage blocks at its own synchronized block
        // until wait releases the lock, and its notify cannot fire before the wait starts.
        synchronized (notifySync)
        {

            MatchRCReq matchRCReq = new MatchRCReq();

            MPlanetMessage rspMessage = service.sendReqToTerminal(matchRCReq);

            if(rspMessage == null)
            {
                matchRCResult.setResult((byte) -1);
            }
            else if (!(rspMessage instanceof MatchRCRsp)
                    || ((MatchRCRsp) rspMessage).getResult() != 0) {

                // A reply of another type or a non-zero result counts as a refusal, and no wait
                // happens.
                matchRCResult.setResult((byte) 1);
            }
            else
            {
                Logger.log("begin to wait match RC notification");

                try
                {
                    notifySync.wait(TIME_OUT);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    // Restores the interrupt flag; an interrupted wait falls through to the check
                    // below and yields 2 unless a notification was already stored.
                    Thread.currentThread().interrupt();
                }

                Logger.log("finish to wait match RC notification, matchRCNotifyReq:%s", matchRCNotifyReq);


                if (matchRCNotifyReq != null) {

                    int result = matchRCNotifyReq.getResult();

                    if(result == 0)
                        matchRCResult.setResult((byte) 0);
                    else
                        matchRCResult.setResult((byte) 1);

                }
                else
                {
                    // no notification within the timeout
                    matchRCResult.setResult((byte) 2);
                }
            }
        }

        p2pClient.deRegisterMessageProcessor(MatchRCNotifyReq.class);


		return matchRCResult;
	}


    @Override
    public void handleMessage(MPlanetMessage msg) 
    {
        if(msg instanceof MatchRCNotifyReq)
        {
            matchRCNotifyReq = (MatchRCNotifyReq)msg;

            Service service = Service.getInstance();


            service.sendRspToTerminal(matchRCNotifyReq, new MatchRCNotifyRsp());


            synchronized (notifySync)
            {
                notifySync.notify();
            }
        }
    }

    
}
