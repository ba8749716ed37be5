/*
 * Wakes the selected terminal and waits for the server to report it awake. During a wake this
 * action replaces the server client's TermStateNotifyReq processor with itself and forwards every
 * notification to the replaced one. Static state under globalSync lets overlapping wakes
 * cooperate: only the first may send the wake request, a later one takes over notifications and
 * interrupts the earlier waiter, and only the last to finish restores the original processor.
 */
package com.torneto.service.service.action;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.TermStateNotifyReq;
import com.torneto.service.net.msg.server.WakeTermRsp;
import com.torneto.service.net.util.MessageProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceAction;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.TermManager;
import com.torneto.service.service.param.WakeTermParam;
import com.torneto.service.service.result.WakeTermResult;
import com.torneto.service.util.Logger;

public class WakeTermAction extends ServiceAction implements MessageProcessor {

	private static Object globalSync = new Object();
	/**
	 * Later overlapping wakes register without storing the returned processor, so this keeps the
	 * one that was in place before the first wake.
	 */
	private static MessageProcessor oldProcessor = null;
	private static Thread currentWakeThread = null;
	/**
	 * Number of doAction calls between entry and the end of their finally block.
	 */
	private static int wakeThreadCount = 0;

	/**
	 * Set once by handleMessage; non-null means the wake succeeded.
	 */
	private TermStateNotifyReq termStateNotifyReq = null;
	private Object termStateNotifyReqSync = new Object();
	private String termName = null;

	@Override
	public ServiceResult doAction() {
		ServerClient serverClient = getServerClient();
		TermManager termManager = Service.getInstance().getTermManager();

		WakeTermParam param = (WakeTermParam) getServiceParam();

		WakeTermResult wakeResult = new WakeTermResult();

		WakeTermParam wakeParam = (WakeTermParam) getServiceParam();
		boolean shouldWakeUp = false;
		synchronized (globalSync) {
			wakeThreadCount++;
			if (wakeThreadCount > 1) {
				// 已有唤醒线程在等待：接管状态通知并打断它
				serverClient.registerMessageProcessor(TermStateNotifyReq.class, this);
				if (currentWakeThread != null) {
					currentWakeThread.interrupt();
				}
			} else {
				oldProcessor = serverClient.registerMessageProcessor(TermStateNotifyReq.class, this);

				if (termManager.getSelectedTerminal().getWorkState() == 1) {
					shouldWakeUp = true;
				}
			}
			currentWakeThread = Thread.currentThread();
			Logger.log("WakeThread(%s), count:%d", currentWakeThread.getName(), wakeThreadCount);
		}

		try {
			termName = wakeParam.getTermName();

			if (shouldWakeUp) {
				MPlanetMessage rsp = serverClient.sendRequest(wakeParam.getReq());

				if (rsp instanceof WakeTermRsp) {
					WakeTermRsp wakeTermRsp = (WakeTermRsp) rsp;
					// A reply result of 2 ends the action at once with result 2; any other value,
					// or no reply, falls through to the wait.
					switch (wakeTermRsp.getResult()) {
					case 2:
						wakeResult.setResult((byte) 2);
						return wakeResult;
					}
				}
			}

			// If the terminal already reports state 2, no wait happens and the result depends only
			// on whether a notification was stored earlier.
			if (termManager.getSelectedTerminal().getWorkState() != 2) {
				Logger.log("wait term state notify req ...");
				synchronized (termStateNotifyReqSync) {
					try {
						if (termStateNotifyReq == null) {
							// Waits up to the timeout in milliseconds, with 0 meaning no limit,
							// and returns early on notify or on interrupt from a newer wake; if
							// nothing was stored by then, the result is 10.
							termStateNotifyReqSync.wait(param.getTimeout());
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			if (termStateNotifyReq == null) {
				wakeResult.setResult((byte) 10);
				return wakeResult;
			} else {
				wakeResult.setResult((byte) 0);
				Logger.log("Wake result:%s", wakeResult.getResultDescription());
				return wakeResult;
			}
		} finally {
			synchronized (globalSync) {
				// With two overlapping wakes, the first to finish sees a count of 2 and leaves the
				// newer registration in place.
				if (wakeThreadCount == 1 && oldProcessor != null) {
					serverClient.registerMessageProcessor(TermStateNotifyReq.class, oldProcessor);
					Logger.log("switch TermStateNotifyReq processor, from %s to %s", this, oldProcessor);
				}
				// A newer wake may have replaced currentWakeThread, so it is cleared only while it
				// still points to this thread.
				if (currentWakeThread == Thread.currentThread()) {
					currentWakeThread = null;
				}
				wakeThreadCount--;
			}
		}
	}

	@Override
	public void handleMessage(MPlanetMessage msg) {
		if (msg instanceof TermStateNotifyReq) {
			TermStateNotifyReq req = (TermStateNotifyReq) msg;

			if (oldProcessor != null) {
				oldProcessor.handleMessage(req);
			}

			int workState = req.getState();
			if (workState == 2 || workState == 3) {
				// Only the first matching notification is kept, and one arriving before termName
				// is set does not match.
				if (termStateNotifyReq == null && req.getTermName().equals(termName)) {
					synchronized (termStateNotifyReqSync) {
						termStateNotifyReq = req;
						termStateNotifyReqSync.notify();
						Logger.log("%s notify wake thread(%s)", this, Thread.currentThread());
					}
				}
			}
		}
	}

}
