/*
 * Coordinates this phone's part in a live telecast, either streaming its selected terminal to
 * another phone or watching another phone's terminal, through one state machine shared by caller
 * threads and the message thread. Public calls claim a state with checkAndChangeState and send a
 * request through the server client. Where a peer must answer, they block on waitSync until
 * handleMessage stores the peer's request in a field and notifies. stateLock guards the state and
 * the two peer phone numbers. Incoming invitations move IDLE to a RECEIVE_ state and raise an
 * event, which the app answers with the matching handle call. Finished flows leave
 * IN_LIVE_TELECAST, WATCHING_LIVE_TELECAST or IDLE.
 */
package com.torneto.service.service.livetelecast;

import com.torneto.service.net.P2PClient;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.JoinLiveTelecastReq;
import com.torneto.service.net.msg.server.JoinLiveTelecastRsp;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.LiveTelecastResultNotifyRsp;
import com.torneto.service.net.msg.server.LiveTelecastRsp;
import com.torneto.service.net.msg.server.ServerJoinLiveTelecastReq;
import com.torneto.service.net.msg.server.ServerJoinLiveTelecastRsp;
import com.torneto.service.net.msg.server.ServerLiveTelecastReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastResultNotifyReq;
import com.torneto.service.net.msg.server.ServerLiveTelecastResultNotifyRsp;
import com.torneto.service.net.msg.server.ServerLiveTelecastRsp;
import com.torneto.service.net.msg.term.DiscardSpecificConnectionReq;
import com.torneto.service.net.msg.term.MonitorDisconnectReq;
import com.torneto.service.net.msg.term.MonitorDisconnectRsp;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.net.util.MessageProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceResult;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.event.CancelLiveTelecastEvent;
import com.torneto.service.service.event.JoinLiveTelecastEvent;
import com.torneto.service.service.event.StartLiveTelecastEvent;
import com.torneto.service.service.param.HandleJoinLiveTelecastParam;
import com.torneto.service.service.param.HandleStartLiveTelecastParam;
import com.torneto.service.service.param.JoinLiveTelecastParam;
import com.torneto.service.service.param.StartLiveTelecastParam;
import com.torneto.service.service.result.CancelLiveTelecastResult;
import com.torneto.service.service.result.HandleJoinLiveTelecastResult;
import com.torneto.service.service.result.HandleStartLiveTelecastResult;
import com.torneto.service.service.result.JoinLiveTelecastResult;
import com.torneto.service.service.result.LiveTelecastResult;
import com.torneto.service.service.result.StartLiveTelecastResult;
import com.torneto.service.util.Logger;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton MessageProcessor: the constructor is private, so instance is the one object and all
 * callers share its state, fields and both monitors.
 */
public class LiveTelecast implements MessageProcessor {
    /**
     * Passed to P2PClient.waitToLogin in handleStartLiveTelecast; a false return becomes result
     * 11.
     */
    public static final int WAIT_LOGIN_TIMEOUT = 10000;
    /**
     * Milliseconds a flow waits on waitSync for the peer's answer: with 20000 and a wake-up at
     * 5000 ms that finds no request yet, the loop waits again for the remaining 15000.
     */
    public static final int WAIT_NOTIFY_TIMEOUT = 20000;

    private static LiveTelecast instance = new LiveTelecast();

    /**
     * Guards currentState and the two user names. It is reentrant because cancel and
     * abortIfCancelled lock it again while the finally blocks and the disconnect handlers already
     * hold it.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    private State currentState = State.IDLE;

    // note: the userNames are phone numbers
    private String originatorUserName = null; //the initiator of the live telecast
    /**
     * viewerUserName is set by doStartLiveTelecast for oper 0 and compared with incoming notify
     * and monitor-disconnect messages; originatorUserName is set by joinLiveTelecast to match the
     * originator's answer.
     */
    private String viewerUserName = null; //the viewer of the live telecast

    /**
     * Monitor for the handoff between a blocked flow and handleMessage: the handler writes one of
     * the two request fields below inside synchronized(waitSync) and notifies, and the waiting
     * flow rechecks the field in a loop.
     */
    private Object waitSync = new Object();
    /**
     * Cleared by joinLiveTelecast before it sends the join request, so an answer left from an
     * earlier flow cannot end the new wait.
     */
    private ServerLiveTelecastReq serverLiveTelecastReq = null; //the request sent by peer
    /**
     * Cleared at the start of doStartLiveTelecast for the same reason; filled only when the sender
     * matches viewerUserName.
     */
    private ServerLiveTelecastResultNotifyReq serverLiveTelecastResultNotifyReq = null; //the request sent by peer

    private LiveTelecast() {
    }

    public static LiveTelecast getInstance() {
        return instance;
    }

    /**
     * Read under stateLock so the caller sees a value written by another thread's locked
     * transition.
     */
    public State getCurrentState() {
        try {
            stateLock.lock();
            return currentState;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Routes the three server-side invitation and notify requests to this object; handleMessage
     * sorts them by type.
     */
    public void initMessageProcessor(ServerClient serverClient) {
        serverClient.registerMessageProcessor(ServerLiveTelecastReq.class, this);
        serverClient.registerMessageProcessor(ServerLiveTelecastResultNotifyReq.class, this);
        serverClient.registerMessageProcessor(ServerJoinLiveTelecastReq.class, this);
    }

    /**
     * Originator entry point, allowed only from IDLE; otherwise the result is -2 and nothing is
     * sent. doStartLiveTelecast does the rest and sets the final state.
     */
    public StartLiveTelecastResult startLiveTelecast(StartLiveTelecastParam param) {
        StartLiveTelecastResult result = new StartLiveTelecastResult();
        if (checkAndChangeState(State.IDLE, State.START_LIVE_TELECAST, result)) {
            doStartLiveTelecast(param, result);
        }
        return result;
    }

    /**
     * Viewer's answer to a StartLiveTelecastEvent, and the second half of joinLiveTelecast. It
     * runs only from RECEIVE_START_LIVE_TELECAST, which handleServerLiveTelecastReq sets.
     */
    public HandleStartLiveTelecastResult handleStartLiveTelecast(HandleStartLiveTelecastParam param) {
        HandleStartLiveTelecastResult result = new HandleStartLiveTelecastResult();
        if (checkAndChangeState(State.RECEIVE_START_LIVE_TELECAST, State.HANDLE_START_LIVE_TELECAST, result)) {
            Service service = Service.getInstance();
            ServerClient serverClient = service.getServerClient();
            ServerLiveTelecastReq serverLiveTelecastReq = param.getServerLiveTelecastReq();
            LiveTelecastResultNotifyReq liveTelecastResultNotifyReq = param.getLiveTelecastResultNotifyReq();
            try {
                // A non-zero param result means the invitation is not taken. The result stays 0
                // here, but the finally block still sends the notify and, because the param result
                // is non-zero, cancels back to IDLE.
                if (param.getResult() != 0) {
                    result.setResult((byte) 0);
                    return result;
                }

                // Builds an unbound terminal entry from the inviter's uid and this user's name;
                // once selected, loginToTerminal connects to that terminal.
                TermInfo termInfo = new TermInfo();
                termInfo.setBindState(TermInfo.BindState.NOT_BIND);
                termInfo.setUid(serverLiveTelecastReq.getUid());
                termInfo.setUserName(service.getUserData().getUserName());
                // the invitation's terminal is the one watched: leave the phone's own session for it
                service.disconnTerminal();
                service.getTermManager().setSelectedTerminal(termInfo);

                P2PClient p2pClient = service.loginToTerminal();

                // Checked on both sides of the blocking login wait, so a cancel made meanwhile
                // ends the flow with 84 instead of marking success.
                abortIfCancelled(result);
                boolean waitToLoginSucceed = p2pClient.waitToLogin(WAIT_LOGIN_TIMEOUT);

                if (!waitToLoginSucceed) {
                    Logger.log("login to terminal timeout");
                    // The same code goes into the notify request sent in finally, so the inviter
                    // learns of the timeout.
                    liveTelecastResultNotifyReq.setResult((byte) 11);
                    result.setResult((byte) 11);
                    return result;
                }
                abortIfCancelled(result);
                liveTelecastResultNotifyReq.setResult((byte) 0);
                result.setResult((byte) 0);
                Logger.log("login to terminal succeed");
            } catch (IllegalStateException e) {
                //abort procedure, return immediately
                liveTelecastResultNotifyReq.setResult((byte) 4);
                return result;
            } finally {
                // Runs on each exit from the try, including the early returns and the abort path,
                // so the server gets the outcome. A non-zero server answer overrides the local
                // result, and a missing or wrong-typed answer gives 4.
                MPlanetMessage rsp = serverClient.sendRequest(liveTelecastResultNotifyReq);
                if (rsp instanceof LiveTelecastResultNotifyRsp) {
                    LiveTelecastResultNotifyRsp notifyRsp = (LiveTelecastResultNotifyRsp) rsp;
                    if (notifyRsp.getResult() != 0) {
                        result.setResult(notifyRsp.getResult());
                    }
                } else {
                    result.setResult((byte) 4);
                }
                try {
                    stateLock.lock();
                    // A cancel made meanwhile throws here and skips the state change. Otherwise
                    // success in both the param and the combined result means
                    // WATCHING_LIVE_TELECAST; anything else calls cancel, which from
                    // HANDLE_START_LIVE_TELECAST disconnects the terminal.
                    abortIfCancelled(result);
                    if (param.getResult() == 0
                            && result.getResult() == 0) {
                        currentState = State.WATCHING_LIVE_TELECAST;
                    } else {
                        if (currentState != State.IDLE) {
                            cancel(true);
                        }
                    }
                    // User names are cleared only after the state is settled; the abort catch
                    // below skips this.
                    resetUserData();
                    Logger.log("Finish starting live telecast, state:%s", currentState);
                } catch (IllegalStateException e) {
                    Logger.log("Livetelecast is interrupted by user");
                } finally {
                    stateLock.unlock();
                }
            }
        }
        return result;
    }

    /**
     * Viewer asks an originator to stream. From IDLE it sends a JoinLiveTelecastReq, waits for the
     * originator's ServerLiveTelecastReq and then runs handleStartLiveTelecast itself.
     */
    public JoinLiveTelecastResult joinLiveTelecast(JoinLiveTelecastParam param) {
        JoinLiveTelecastResult result = new JoinLiveTelecastResult();
        if (checkAndChangeState(State.IDLE, State.JOIN_LIVE_TELECAST, result)) {
            Service service = Service.getInstance();
            ServerClient serverClient = service.getServerClient();
            try {
                serverLiveTelecastReq = null;
                try {
                    // Written under stateLock because handleServerLiveTelecastReq compares the
                    // incoming phone with it while holding that lock.
                    stateLock.lock();
                    originatorUserName = param.getUserName();
                } finally {
                    stateLock.unlock();
                }
                JoinLiveTelecastReq joinLiveTelecastReq = param.getJoinLiveTelecastReq();
                MPlanetMessage rsp = serverClient.sendRequest(joinLiveTelecastReq);
                // No response or a different message type gives 81, and a server refusal passes
                // its code through; in both cases finally then resets the state.
                if (!(rsp instanceof JoinLiveTelecastRsp)) {
                    result.setResult((byte) 81);
                    return result;
                }
                JoinLiveTelecastRsp joinLiveTelecastRsp = (JoinLiveTelecastRsp) rsp;
                if (joinLiveTelecastRsp.getResult() != 0) {
                    result.setResult(joinLiveTelecastRsp.getResult());
                    return result;
                }
                result.setNickName(joinLiveTelecastRsp.getNick());

                abortIfCancelled(result);
                // Woken by handleServerLiveTelecastReq when the originator answers. The outcome is
                // read from the field afterwards, not from the wakeup itself. A request that
                // arrives before the wait starts is seen without waiting.
                synchronized (waitSync) {
                    // Deadline-based wait: the loop survives spurious or unrelated wake-ups and
                    // stops once the time is used up. The remaining > 0 test also keeps wait from
                    // being called with 0, which in Java waits with no timeout.
                    long deadline = System.currentTimeMillis() + WAIT_NOTIFY_TIMEOUT;
                    long remaining = WAIT_NOTIFY_TIMEOUT;
                    try {
                        while (serverLiveTelecastReq == null && remaining > 0) {
                            waitSync.wait(remaining);
                            remaining = deadline - System.currentTimeMillis();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                abortIfCancelled(result);
                // A matching request has also moved the state to RECEIVE_START_LIVE_TELECAST,
                // which handleStartLiveTelecast requires. Null means a timeout (83), and oper 1
                // ends the join with 4 without watching.
                if (serverLiveTelecastReq == null) {
                    result.setResult((byte) 83);
                } else if (serverLiveTelecastReq.getOper() == 1) {
                    result.setResult((byte) 4);
                } else {
                    abortIfCancelled(result);
                    // The nested call runs its own state checks, notify and final state change;
                    // its result becomes this one.
                    HandleStartLiveTelecastParam handleStartLiveTelecastParam = new HandleStartLiveTelecastParam();
                    handleStartLiveTelecastParam.setSurfaceHolder(param.getSurfaceHolder());
                    handleStartLiveTelecastParam.setResult((byte) 0);
                    handleStartLiveTelecastParam.setServerLiveTelecastReq(serverLiveTelecastReq);
                    HandleStartLiveTelecastResult handleStartLiveTelecastResult = handleStartLiveTelecast(handleStartLiveTelecastParam);
                    result.setResult(handleStartLiveTelecastResult.getResult());
                }
            } catch (IllegalStateException e) {
                //abort procedure, return immediately
            } finally {
                try {
                    stateLock.lock();
                    // A successful result is rechecked for a cancel. Any failure cancels unless
                    // the state is already IDLE; from JOIN_LIVE_TELECAST that only resets the
                    // state.
                    if (result.getResult() == 0) {
                        abortIfCancelled(result);
                    }
                    if (result.getResult() != 0) {
                        if (currentState != State.IDLE) {
                            cancel(true);
                        }
                    }
                    Logger.log("Finish joining live telecast, state:%s", currentState);
                } catch (IllegalStateException e) {
                    Logger.log("Livetelecast is interrupted by user");
                } finally {
                    stateLock.unlock();
                }
            }
        }
        return result;
    }

    /**
     * Originator's answer to a JoinLiveTelecastEvent: it runs the same send-and-wait path as
     * startLiveTelecast, starting from RECEIVE_JOIN_LIVE_TELECAST.
     */
    public HandleJoinLiveTelecastResult handleJoinLiveTelecast(HandleJoinLiveTelecastParam param) {
        HandleJoinLiveTelecastResult result = new HandleJoinLiveTelecastResult();
        if (checkAndChangeState(State.RECEIVE_JOIN_LIVE_TELECAST, State.HANDLE_JOIN_LIVE_TELECAST, result)) {
            doStartLiveTelecast(param, result);
        }
        return result;
    }

    /**
     * User cancel from any state: it reports 0 and leaves IDLE. A flow blocked on waitSync is not
     * woken and notices only after its wait ends, through abortIfCancelled.
     */
    public CancelLiveTelecastResult cancelLiveTelecast() {
        CancelLiveTelecastResult result = new CancelLiveTelecastResult();
        cancel(true);
        result.setResult((byte) 0);
        return result;
    }

    /**
     * Callers hold stateLock, since the message handlers read these names under it.
     */
    private void setUserData(String originatorUserName, String viewerUserName) {
        this.originatorUserName = originatorUserName;
        this.viewerUserName = viewerUserName;
    }

    private void resetUserData() {
        this.originatorUserName = null;
        this.viewerUserName = null;
    }

    /**
     * Compare-and-set on currentState under the lock. On a mismatch it sets -2, which
     * abortIfCancelled leaves alone, and returns false without changing the state.
     */
    private boolean checkAndChangeState(State expectedState, State newState, ServiceResult result) {
        try {
            stateLock.lock();
            if (currentState != expectedState) {
                Logger.log("illegal live telecast state, expected:%s, current:%s", expectedState, currentState);
                result.setResult((byte) -2);
                return false;
            }
            Logger.log("change state from %s to %s", currentState, newState);
            currentState = newState;
        } finally {
            stateLock.unlock();
        }
        return true;
    }

    /**
     * Treats IDLE as the sign of a cancel, since cancel always sets IDLE and a running flow has
     * already moved off it. It sets 84 and throws IllegalStateException, which each flow catches
     * to unwind.
     */
    private void abortIfCancelled(LiveTelecastResult result) {
        try {
            stateLock.lock();
            if (result.getResult() != -2 && currentState == State.IDLE) {
                result.setResult((byte) 84);
                throw new IllegalStateException();
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Shared by startLiveTelecast and handleJoinLiveTelecast: sends the param's LiveTelecastReq
     * and, for oper 0, waits for the viewer's ServerLiveTelecastResultNotifyReq.
     */
    private void doStartLiveTelecast(StartLiveTelecastParam param, StartLiveTelecastResult result) {
        Service service = Service.getInstance();
        ServerClient serverClient = service.getServerClient();
        try {
            serverLiveTelecastResultNotifyReq = null;
            // A missing uid becomes an empty uid with oper 1, so the request is still sent but the
            // flow ends after the server answer and returns to IDLE.
            if (param.getUid() == null) {
                param.setUid("");
                param.setOper((byte) 1);
            }
            // Only oper 0 records this user as originator and the param phone as viewer;
            // handleServerLiveTelecastResultNotifyReq accepts a notify only from that viewer.
            if (param.getOper() == 0) {
                try {
                    stateLock.lock();
                    setUserData(service.getUserData().getUserName(), param.getPhone());
                } finally {
                    stateLock.unlock();
                }
            }
            // Server errors pass through as the result; a missing or wrong-typed response gives
            // 81.
            MPlanetMessage rsp = serverClient.sendRequest(param.getLiveTelecastReq());
            abortIfCancelled(result);
            if (rsp instanceof LiveTelecastRsp) {
                LiveTelecastRsp liveTelecastRsp = (LiveTelecastRsp) rsp;
                byte retCode = liveTelecastRsp.getResult();
                if (retCode != 0) {
                    result.setResult(retCode);
                    return;
                }
                result.setNickName(liveTelecastRsp.getNick());
            } else {
                result.setResult((byte) 81);
                return;
            }
            if (param.getOper() == 1) {
                return;
            }

            abortIfCancelled(result);
            synchronized (waitSync) {
                long deadline = System.currentTimeMillis() + WAIT_NOTIFY_TIMEOUT;
                long remaining = WAIT_NOTIFY_TIMEOUT;
                try {
                    while (serverLiveTelecastResultNotifyReq == null && remaining > 0) {
                        waitSync.wait(remaining);
                        remaining = deadline - System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {
                    result.setResult((byte) 82);
                    return;
                }
            }
            // A timeout gives 82, as does an interrupt above; otherwise the viewer's reported code
            // becomes the result.
            if (serverLiveTelecastResultNotifyReq == null) {
                result.setResult((byte) 82);
            } else if (serverLiveTelecastResultNotifyReq.getResult() == 0) {
                result.setResult((byte) 0);
            } else {
                result.setResult(serverLiveTelecastResultNotifyReq.getResult());
            }
        } catch (IllegalStateException e) {
            //abort procedure, return immediately
        } finally {
            try {
                stateLock.lock();
                //if success, switch state to IN_LIVE_TELECAST
                //if not success, switch state to IDLE
                abortIfCancelled(result);
                // Oper 1 or any failure cancels; from START_LIVE_TELECAST or
                // HANDLE_JOIN_LIVE_TELECAST, cancel sends nothing and only resets to IDLE. Success
                // sets IN_LIVE_TELECAST.
                if (param.getOper() == 1 || result.getResult() != 0) {
                    if (currentState != State.IDLE) {
                        cancel(true);
                    }
                } else {
                    currentState = State.IN_LIVE_TELECAST;
                }
                Logger.log("Finish starting live telecast, state:%s", currentState);
            } catch (IllegalStateException e) {
                Logger.log("Livetelecast is interrupted by user");
            } finally {
                stateLock.unlock();
            }
        }
    }

    /**
     * Ends the current flow and always sets IDLE. True comes from cancelLiveTelecast and failed
     * flows and tears down the link. False comes from the disconnect handlers; it sends nothing
     * and raises CancelLiveTelecastEvent instead.
     */
    private void cancel(boolean isActiveCancel) {
        Service service = Service.getInstance();
        try {
            stateLock.lock();
            Logger.log("cancel live telecast, isActive:%s, current state:%s", isActiveCancel, currentState);
            if (isActiveCancel) {
                //terminate current live telecast
                if (currentState == State.HANDLE_START_LIVE_TELECAST
                        || currentState == State.WATCHING_LIVE_TELECAST) {
                    service.disconnTerminal();
                } else if (currentState == State.IN_LIVE_TELECAST) {
                    // On the streaming side, the terminal is asked to drop only the viewer's
                    // phone, so the terminal session itself stays up.
                    DiscardSpecificConnectionReq discardSpecificConnectionReq = new DiscardSpecificConnectionReq();
                    discardSpecificConnectionReq.setPhone(viewerUserName);
                    service.sendReqToTerminal(discardSpecificConnectionReq);
                }
            } else {
                service.emitServiceEvent(new CancelLiveTelecastEvent());
            }
            currentState = State.IDLE;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Runs on the message thread; each handler sends its response outside stateLock.
     */
    @Override
    public void handleMessage(MPlanetMessage msg) {
        if (msg instanceof ServerLiveTelecastReq) {
            ServerLiveTelecastReq serverLiveTelecastReq = (ServerLiveTelecastReq) msg;
            handleServerLiveTelecastReq(serverLiveTelecastReq);
        } else if (msg instanceof ServerJoinLiveTelecastReq) {
            ServerJoinLiveTelecastReq serverJoinLiveTelecastReq = (ServerJoinLiveTelecastReq) msg;
            handleServerJoinLiveTelecastReq(serverJoinLiveTelecastReq);
        } else if (msg instanceof ServerLiveTelecastResultNotifyReq) {
            ServerLiveTelecastResultNotifyReq serverLiveTelecastResultNotifyReq = (ServerLiveTelecastResultNotifyReq) msg;
            handleServerLiveTelecastResultNotifyReq(serverLiveTelecastResultNotifyReq);
        } else if (msg instanceof MonitorDisconnectReq) {
            MonitorDisconnectReq monitorDisconnectReq = (MonitorDisconnectReq) msg;
            handleMonitorDisconnReq(monitorDisconnectReq);
        }
    }

    /**
     * Invitation from an originator. In IDLE it is accepted and passed to the app as
     * StartLiveTelecastEvent. In JOIN_LIVE_TELECAST from the phone being joined, it is accepted
     * and handed to the waiting joinLiveTelecast. Otherwise it is refused with 3.
     */
    private void handleServerLiveTelecastReq(ServerLiveTelecastReq serverLiveTelecastReq) {
        Service service = Service.getInstance();
        ServerLiveTelecastRsp serverLiveTelecastRsp = new ServerLiveTelecastRsp();
        ServerClient serverClient = service.getServerClient();
        // Locked by hand rather than with try/finally, so each branch must unlock exactly once
        // before its send.
        stateLock.lock();
        if (currentState == State.IDLE) {
            currentState = State.RECEIVE_START_LIVE_TELECAST;
            stateLock.unlock();
            Logger.log("Auto accept LiveTelecast of  %s, state:%s", serverLiveTelecastReq.getPhone(), currentState);
            serverLiveTelecastRsp.setResult((byte) 0);
            serverClient.sendResponse(serverLiveTelecastReq, serverLiveTelecastRsp);
            StartLiveTelecastEvent event = new StartLiveTelecastEvent();
            event.setServerLiveTelecastReq(serverLiveTelecastReq);
            service.emitServiceEvent(event);
        } else if (currentState == State.JOIN_LIVE_TELECAST && originatorUserName != null &&
                originatorUserName.equals(serverLiveTelecastReq.getPhone())) {
            // the originator answers our join request: hand the request to the waiting joiner
            currentState = State.RECEIVE_START_LIVE_TELECAST;
            stateLock.unlock();
            Logger.log("Auto accept LiveTelecast of  %s, state:%s", serverLiveTelecastReq.getPhone(), currentState);
            serverLiveTelecastRsp.setResult((byte) 0);
            serverClient.sendResponse(serverLiveTelecastReq, serverLiveTelecastRsp);
            // The state changes before the notify, so the joiner wakes already in
            // RECEIVE_START_LIVE_TELECAST.
            synchronized (waitSync) {
                this.serverLiveTelecastReq = serverLiveTelecastReq;
                waitSync.notify();
            }
        } else {
            Logger.log("LiveTelecast state:%s, auto refuse LiveTelecast of %s", currentState, serverLiveTelecastReq.getPhone());
            stateLock.unlock();
            serverLiveTelecastRsp.setResult((byte) 3);
            serverClient.sendResponse(serverLiveTelecastReq, serverLiveTelecastRsp);
        }
    }

    /**
     * Join request from a viewer, accepted only in IDLE while the selected terminal's connection
     * state is LOGIN. The app answers the JoinLiveTelecastEvent with handleJoinLiveTelecast; any
     * other case is refused with 3.
     */
    private void handleServerJoinLiveTelecastReq(ServerJoinLiveTelecastReq serverJoinLiveTelecastReq) {
        Service service = Service.getInstance();
        ServerJoinLiveTelecastRsp serverJoinLiveTelecastRsp = new ServerJoinLiveTelecastRsp();
        ServerClient serverClient = service.getServerClient();
        // Read before stateLock is taken, so it reflects the terminal at that moment.
        ConnectionModule.ConnectionState p2pConnState = service.getTermManager().getSelectedTermState();
        stateLock.lock();
        if (currentState == State.IDLE && p2pConnState == ConnectionModule.ConnectionState.LOGIN) {
            currentState = State.RECEIVE_JOIN_LIVE_TELECAST;
            stateLock.unlock();
            Logger.log("Auto accept LiveTelecast of  %s, state:%s", serverJoinLiveTelecastReq.getPhone(), currentState);
            serverJoinLiveTelecastRsp.setResult((byte) 0);
            serverClient.sendResponse(serverJoinLiveTelecastReq, serverJoinLiveTelecastRsp);
            JoinLiveTelecastEvent event = new JoinLiveTelecastEvent();
            event.setServerJoinTelecastReq(serverJoinLiveTelecastReq);
            service.emitServiceEvent(event);
        } else {
            Logger.log("LiveTelecast state:%s, p2p connection state:%s, auto refuse JoinLiveTelecast of %s"
                    , currentState, p2pConnState, serverJoinLiveTelecastReq.getPhone());
            stateLock.unlock();
            serverJoinLiveTelecastRsp.setResult((byte) 3);
            serverClient.sendResponse(serverJoinLiveTelecastReq, serverJoinLiveTelecastRsp);
        }
    }

    /**
     * Viewer's outcome report: stored and signalled only while a send-and-wait is in
     * START_LIVE_TELECAST or HANDLE_JOIN_LIVE_TELECAST and the sender is the recorded viewer;
     * otherwise it is refused with 20. Either way the response goes out after the lock is
     * released.
     */
    private void handleServerLiveTelecastResultNotifyReq(ServerLiveTelecastResultNotifyReq notifyReq) {
        Service service = Service.getInstance();
        ServerLiveTelecastResultNotifyRsp notifyRsp = new ServerLiveTelecastResultNotifyRsp();
        ServerClient serverClient = service.getServerClient();
        stateLock.lock();
        if ((currentState == State.START_LIVE_TELECAST
                || currentState == State.HANDLE_JOIN_LIVE_TELECAST)
                && viewerUserName != null && viewerUserName.equals(notifyReq.getUserName())) {
            stateLock.unlock();
            notifyRsp.setResult((byte) 0);
            synchronized (waitSync) {
                serverLiveTelecastResultNotifyReq = notifyReq;
                waitSync.notify();
            }
        } else {
            stateLock.unlock();
            notifyRsp.setResult((byte) 20);
        }
        serverClient.sendResponse(notifyReq, notifyRsp);
    }

    /**
     * Terminal report that a viewer phone disconnected, answered with 0 first. If that phone is
     * the current viewer while streaming, a passive cancel resets to IDLE and raises the cancel
     * event.
     */
    private void handleMonitorDisconnReq(MonitorDisconnectReq disconnReq) {
        Service service = Service.getInstance();
        MonitorDisconnectRsp disconnRsp = new MonitorDisconnectRsp();
        disconnRsp.setResult((byte) 0);
        service.sendRspToTerminal(disconnReq, disconnRsp);
        try{
            stateLock.lock();
            if (currentState == State.IN_LIVE_TELECAST && viewerUserName != null
                    && viewerUserName.equals(disconnReq.getPhone())) {
                cancel(false);
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Called when the connection is lost; only the watching side reacts, with a passive cancel.
     */
    public void handleDisconnEvent() {
        try {
            stateLock.lock();
            if (currentState == State.WATCHING_LIVE_TELECAST) {
                cancel(false);
            }
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Originator path: IDLE, START_LIVE_TELECAST (or RECEIVE_ and HANDLE_JOIN_LIVE_TELECAST when a
     * viewer asked), then IN_LIVE_TELECAST. Viewer path: IDLE (or JOIN_LIVE_TELECAST), RECEIVE_
     * and HANDLE_START_LIVE_TELECAST, then WATCHING_LIVE_TELECAST.
     */
    public enum State {
        IDLE,
        RECEIVE_JOIN_LIVE_TELECAST,
        HANDLE_JOIN_LIVE_TELECAST,
        START_LIVE_TELECAST,
        IN_LIVE_TELECAST,
        RECEIVE_START_LIVE_TELECAST,
        HANDLE_START_LIVE_TELECAST,
        JOIN_LIVE_TELECAST,
        WATCHING_LIVE_TELECAST,
        CANCEL_LIVE_TELECAST,
        CANCEL_WATCHING_LIVE_TELECAST
    }
}
