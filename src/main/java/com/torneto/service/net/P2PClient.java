/*
 * Keeps one shared peer-to-peer connection per device UID, reference-counted in a static map, so
 * repeated startClient calls for the same UID share one instance until stopNow or stopLater drops
 * the count to zero. A background MaintainThread drives a state machine: connect the session and
 * AV client, log in, then heartbeat, and on failure move through StopingState to StopState.
 * Control messages go out and come in over the AV ioctl channel, and a silent link is detected in
 * recvMessage. Video, audio and speaker threads run beside the connection and loop while both
 * isRunning() and isPlaying hold. RDTClient reads a byte stream over an RDT channel of the same
 * session. State changes from outside the maintain loop are made under the maintain lock, so the
 * loop does not overwrite them.
 */
package com.torneto.service.net;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.torneto.service.avcodec.AudioPlayer;
import com.torneto.service.avcodec.AudioRecorder;
import com.torneto.service.avcodec.VideoDecoder;
import com.torneto.service.avcodec.WebRTCEchoCanceler;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.term.GetPositionRsp;
import com.torneto.service.net.msg.term.P2PHeartbeatReq;
import com.torneto.service.net.msg.term.P2PMessage;
import com.torneto.service.net.msg.term.P2PPhoneLoginReq;
import com.torneto.service.net.msg.term.P2PPhoneLoginRsp;
import com.torneto.service.net.msg.term.P2PRequestMessage;
import com.torneto.service.net.msg.term.P2PResponseMessage;
import com.torneto.service.net.msg.term.P2PTermGenRsp;
import com.torneto.service.net.util.AudioStatusProcessor;
import com.torneto.service.net.util.ConnectionEventProcessor;
import com.torneto.service.net.util.ConnectionEventProcessor.ConnectionEvent;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.net.util.FrameInfo;
import com.torneto.service.net.util.FrameInfoProcessor;
import com.torneto.service.net.util.MessageCodec;
import com.torneto.service.util.Logger;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class P2PClient extends ConnectionModule {
	/**
	 * Milliseconds; connect divides it by 1000, so avClientStart gets a timeout of 10 seconds.
	 */
	public static final int CONN_TIMEOUT = 10000;
	/**
	 * Sleep in milliseconds between maintain loop iterations and between startClient retries.
	 */
	public static final int CONN_MAINTAIN_INTERVAL = 100;
	/**
	 * A heartbeat request is sent at most once per this many milliseconds after the last
	 * successful one.
	 */
	public static final long HEARTBEAT_INTERVAL = 2000;
	/**
	 * recvMessage adds the timeout of each empty receive to heartbeatFailTime and stops the client
	 * once the total reaches this value.
	 */
	public static final long HEARTBEAT_TIMEOUT = 10000;
	public static final int IOCTL_BUF_SIZE = 1024;
	/**
	 * Channel id passed to avServStart3 when the speaker thread opens its sending channel.
	 */
	public static final int AUDIO_SPEAKER_CHANNEL = 5;
	public static final int STOP_LATER_DELAY = 4000;

	/**
	 * Maps UID to client; also the monitor that guards refCount and map insert and removal.
	 */
	private static ConcurrentHashMap<String, P2PClient> clientMap = new ConcurrentHashMap<String, P2PClient>();
	private final boolean FORCE_DUPLEXING_AUDIO = false;

	/**
	 * -1 means no open session; disconnect resets it to -1.
	 */
	private int sessionId = -1;
	/**
	 * -1 means no AV client channel; every AV call in this class uses it.
	 */
	private int avIndex = -1;
	private String uid = null;
	private long lastHeartbeatTime = 0;
	private long heartbeatFailTime = 0;
	/**
	 * Makes the first heartbeat call probe the device even though supportHeartbeat is still false.
	 */
	private boolean firstHeartbeat = true;
	private boolean supportHeartbeat = false;
	private boolean inLan = false;// 是否在局域网
	private String ipAddr = null;
	private String userName = null;
	private byte bindType = 0;
	/**
	 * Guards changes to isPlaying so that start and stop of media threads do not interleave.
	 */
	private Object playSync = new Object();
	private volatile boolean isPlaying = false;
	private VideoThread videoThread = null;
	private AudioThread audioThread = null;
	/**
	 * True plays incoming audio and leaves the speaker thread idle; false drops incoming audio and
	 * sends microphone audio.
	 */
	private boolean isListening = true;
	private SpeakerThread speakerThread = null;
	private WebRTCEchoCanceler webrtcEchoCanceler = null;
	/**
	 * Starts at 1 for the caller that created the client.
	 */
	private int refCount = 1;

	/**
	 * Replaced in start(); this first instance lets state getters work before start runs.
	 */
	private MaintainThread maintainThread = new MaintainThread();

	private P2PClient(String uid, String userName, byte bindType) {
		this.uid = uid;
		this.userName = userName;
		this.bindType = bindType;

		Logger.log("create P2PClient, uid:%s, userName:%s, bindType:%d",
				this.uid, this.userName, this.bindType);
	}

	/**
	 * Returns the running client for uid or creates and starts one. If the existing client is
	 * stopping or stopped, it sleeps 100 ms and retries until stop() has removed it from the map,
	 * and then a fresh client is created.
	 */
	public static P2PClient startClient(String uid, String userName,
			byte bindType, boolean useNewData) {
		P2PClient client = null;
		while (client == null) {
			synchronized (clientMap) {
				client = clientMap.get(uid);
				if (client != null) {
					ReentrantLock maintainLock = client.getMaintainLock();
					maintainLock.lock();
					MaintainState curState = client.getMaintainState();
					// 如果正在停止，等待后重试
					if (curState == MaintainStates.StopingState
							|| curState == MaintainStates.StopState) {
						maintainLock.unlock();
						Logger.log(
								"try to startClient, but current state is %s, wait and try again",
								curState);
						try {
							Thread.sleep(CONN_MAINTAIN_INTERVAL);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						// With new data, a client that is connected or logged in is forced back to
						// DisLoginState, so the maintain loop logs in again with the new user name
						// and bind type.
						if (useNewData) {
							client.setUserName(userName);
							client.setBindType(bindType);
							if (curState == MaintainStates.DisLoginState
									|| curState == MaintainStates.LoginState) {
								client.setMaintainState(MaintainStates.DisLoginState);
							}
						}
						maintainLock.unlock();
						// Each reuse is matched by one later stopNow or stopLater call.
						++client.refCount;
						Logger.log("use existing P2PClient, refCount:%d",
								client.refCount);

					}
				} else {
					// A new client starts with refCount 1 and its maintain thread runs before the
					// method returns.
					client = new P2PClient(uid, userName, bindType);
					clientMap.put(uid, client);
					client.start();
				}
			}
		}
		return client;
	}

	@Override
	public void start() {
		super.start();

		// A Thread can be started only once, so each start gets a new MaintainThread, which also
		// resets the state to DisStartState.
		maintainThread = new MaintainThread();
		maintainThread.start();
	}

	@Override
	protected void stop() {
		// Removing from the map makes the teardown run only once. Running is cleared before media
		// threads are joined, because those threads loop on isRunning().
		synchronized (clientMap) {
			if (clientMap.remove(uid) != null) {
				setRunning(false);
				setReady(false);
				disconnect();
				super.stop();
				stopMediaThread();
				Logger.log("Stop P2PClient, uid=%s", this.getUid());
			}
		}
	}

	/**
	 * Sets StopState under the maintain lock so the maintain loop sees a changed state and
	 * discards its own result. The lock is released before stop() runs, and nothing is done if the
	 * client is already stopping or stopped.
	 */
	private void forceStop() {
		ReentrantLock maintainLock = getMaintainLock();
		maintainLock.lock();
		MaintainStates state = getMaintainState();
		if (state != MaintainStates.StopingState
				&& state != MaintainStates.StopState) {
			setMaintainState(MaintainStates.StopState);
			maintainLock.unlock();
			stop();
		} else {
			maintainLock.unlock();
		}
	}

	/**
	 * Example: with refCount 2, one call leaves 1 and keeps the link. A second call reaches 0 and
	 * stops at once.
	 */
	public void stopNow() {
		synchronized (clientMap) {
			--refCount;
			Logger.log("try to stop P2PClient, refCount:%d", refCount);
			if (refCount == 0) {
				Logger.log("uid(%s) will be stoped now", getUid());
				forceStop();
			} else if (refCount < 0) {
				Logger.log("uid(%s) has already been stopped", getUid());
			}
		}
	}

	public void stopWithEvent() {
		stopNow();
		emitConnectionEvent(ConnectionEventProcessor.ConnectionEvent.GO_OFFLINE);
	}

	// 延迟stop操作
	public void stopLater() {
		synchronized (clientMap) {
			--refCount;
			Logger.log("try to stop P2PClient, refCount:%d", refCount);
			if (refCount == 0) {
				Logger.log("uid(%s) will be stoped after %d ms", getUid(),
						STOP_LATER_DELAY);
				// If startClient raises refCount again within 4000 ms, the task sees a nonzero
				// count and leaves the client running.
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Cancelling inside the task ends the Timer's background thread after its
						// single run.
						timer.cancel();
						synchronized (clientMap) {
							if (refCount == 0) {
								forceStop();
							} else {
								Logger.log(
										"uid(%s) refCount=%d, stop task is cancelled",
										getUid(), refCount);
							}
						}
					}

				}, STOP_LATER_DELAY);
			} else if (refCount < 0) {
				Logger.log("uid(%s) has already been stopped", getUid());
			}
		}
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public byte getBindType() {
		return bindType;
	}

	public void setBindType(byte bindType) {
		this.bindType = bindType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Searches the LAN for up to 1000 ms and returns the UID of the first device found, or null
	 * when none answers.
	 */
	public static String searchDeviceInLan() {
		int[] reSize = new int[1];
		st_LanSearchInfo2[] res = IOTCAPIs.IOTC_Lan_Search2(reSize, 1000);
		if (res == null || res.length < 1) {
			return null;
		}
		return new String(res[0].UID);
	}

	@Override
	public synchronized boolean sendMessage(MPlanetMessage msg) {
		boolean result = false;

		if (!isReady()) {
			Logger.log("not ready, cancel sending message %s", msg);
		} else if (!(msg instanceof P2PMessage)) {
			Logger.log("%s shouldn't send to me", msg.getClass().getName());
		} else {
			P2PMessage p2pMsg = (P2PMessage) msg;
			long msgId = MessageCodec.getP2PMessageId(p2pMsg.getClass());
			// 0xFFFFFFFF is the value MessageCodec returns for a class with no id.
			if (msgId == 4294967295L) {
				Logger.log("Can't find msgid of %s", p2pMsg.getClass()
						.getName());
			} else {
				byte[] data = MessageCodec.encodeP2PMessage(p2pMsg);
				if (data == null) {
					Logger.log("Encode %s fail", p2pMsg.getClass().getName());
				} else {
					// These two ids are logged at verbose level; all others at normal level.
					if (msgId == 4129L || msgId == 4176L) {
						Logger.verbose("send msg: %s", p2pMsg.toString());
					} else {
						Logger.log("send msg: %s", p2pMsg.toString());
					}

					int ret = AVAPIs.avSendIOCtrl(avIndex, (int) msgId, data,
							data.length);
					if (ret < 0) {
						Logger.log("Send %s failed, retCode=%d\n", p2pMsg
								.getClass().getName(), ret);
					} else {
						result = true;
					}
				}
			}
		}

		return result;
	}

	@Override
	public MPlanetMessage recvMessage(long timeout) {
		MPlanetMessage msg = null;

		int[] reqId = new int[1];
		byte[] buf = new byte[IOCTL_BUF_SIZE];
		int ret = AVAPIs.avRecvIOCtrl(avIndex, reqId, buf, buf.length,
				(int) timeout);
		if (ret < 0) {
			// Example: with a 500 ms timeout and heartbeat support, twenty empty waits in a row
			// reach 10000 ms and stop the client.
			if (ret == -20011) {// 没有数据
				if (supportHeartbeat) {
					heartbeatFailTime += timeout;
					if (heartbeatFailTime >= HEARTBEAT_TIMEOUT && isRunning()) {
						Logger.error("p2p heartbeat timeout");
						switchToStopingState();
					}
				}
			} else {
				// Any other error ends the connection, but only while the client is still running.
				Logger.error("Receive ioctl message, msgId:%x, ret:%d, content:%s",
						reqId[0], ret, ret < 0 ? "null" : "xx");
				if (isRunning()) {
					switchToStopingState();
				}
			}
		} else {
			// Any received message counts as proof of life and clears the accumulated silence.
			heartbeatFailTime = 0;
			// Treats the int id as unsigned 32-bit, so -1 becomes 4294967295 rather than a
			// negative long.
			long msgId = reqId[0] & 0xffffffffL;
			Logger.verbose("Recv ioctl: %s", getBinDesc(msgId, buf, 0, ret));
			
			msg = MessageCodec.decodeP2PMessage(msgId, buf, 0, ret);
		}

		return msg;
	}

	@Override
	protected void logRecvMessage(MPlanetMessage msg) {
		if (!(msg instanceof P2PResponseMessage)) {
			super.logRecvMessage(msg);
		} else {
			if(msg instanceof GetPositionRsp) {
				Logger.verbose("recv %s(rspSeqNum:%d)", msg.toString(), msg.getSeqNum());
				return ; 
			}
			
			P2PTermGenRsp genRsp = null;
			if(msg instanceof P2PTermGenRsp) {
				genRsp = (P2PTermGenRsp)msg;
			}
			if(genRsp == null) {
				Logger.log("recv %s(rspSeqNum:%d)", msg.toString(), msg.getSeqNum());
			} else {
				long rspId = genRsp.getRspId();
				if(rspId == 4129L) {
					Logger.verbose("recv %s(rspSeqNum:%d)", msg.toString(), msg.getSeqNum());
				} else {
					Logger.log("recv %s(rspSeqNum:%d)", msg.toString(), msg.getSeqNum());
				}
			}
		}
	}

	/**
	 * The maintain loop keeps running while the state is StopingState even with running false, so
	 * its next pass calls stop().
	 */
	private void switchToStopingState() {
		setMaintainState(MaintainStates.StopingState);
		setRunning(false);
		AVAPIs.avSendIOCtrlExit(avIndex);
	}

	/**
	 * Hex dump for logs. Example: msgId 0x10 with bytes {1,-1} gives "msgId=0x000010 [1,ff,]". The
	 * loop ends at length, not offset+length, so it covers the whole received buffer only when
	 * offset is 0.
	 */
	private String getBinDesc(long msgId, byte[] data, int offset, int length) {
		StringBuffer buf = new StringBuffer();

		buf.append(String.format("msgId=%#08x ", msgId));

		buf.append("[");
		for (int i = offset; i < length; ++i) {
			buf.append(String.format("%x,", data[i]));
		}
		buf.append("]");

		return buf.toString();
	}

	/**
	 * Starts IOTC, then AV, then RDT, and returns true only if all three succeed. A failure undoes
	 * the layers already started, newest first, and deInitialize shuts them down in the same
	 * reverse order.
	 */
	public static boolean initialize() {
		boolean result = false;

		String svrIp = "m1.iotcplatform.com";
		int ret = IOTCAPIs.IOTC_Initialize(0, svrIp, "m2.iotcplatform.com",
				"m4.iotcplatform.com", "m5.iotcplatform.com");
		Logger.log("IOTC_Initialize() ret = %d", ret);
		if (ret != 0) {
			Logger.log("IOTCAPIs_Device exit...!!");
		} else {
			ret = AVAPIs.avInitialize(20);
			Logger.log("avInitialize() ret = %d", ret);
			if (ret < 0) {
				IOTCAPIs.IOTC_DeInitialize();
				Logger.log("IOTCAPIs_Device exit...!!");
			} else {
				ret = RDTAPIs.RDT_Initialize();
				Logger.log("RDT_Initialize() ret = %d", ret);
				if (ret < 0) {
					AVAPIs.avDeInitialize();
					IOTCAPIs.IOTC_DeInitialize();
					Logger.log("RDT_Initialize exit...!!");
				} else {
					Logger.log("Client module initialize succeed");
					result = true;
				}
			}
		}

		return result;
	}

	public static void deInitialize() {
		RDTAPIs.RDT_DeInitialize();
		AVAPIs.avDeInitialize();
		IOTCAPIs.IOTC_DeInitialize();
		Logger.log("Client module deInitialize");
	}

	/**
	 * Opens a session by UID, then an AV client on channel 0 of it. On either failure disconnect
	 * releases whatever was opened and the result is false.
	 */
	private boolean connect() {
		boolean result = false;

		Logger.log("Client start, UID:%s", uid);
		int ret = IOTCAPIs.IOTC_Connect_ByUID(uid);
		if (ret < 0) {
			Logger.log("Connect by uid, uid:%s, retCode=%d", uid, ret);
			disconnect();
		} else {
			sessionId = ret;
			Logger.log("Connect by uid, uid:%s, sessionId:%d", uid, sessionId);

			int IOTCTimeOut = CONN_TIMEOUT / 1000;
			int[] srvType = new int[1];
			ret = AVAPIs.avClientStart(sessionId, "admin", "YOUR_PASSWORD",
					IOTCTimeOut, srvType, 0);
			if (ret < 0) {
				Logger.log("Start avClient fail, retCode:%d\n", ret);
				disconnect();
			} else {
				avIndex = ret;
				Logger.log("Start avClient, avIndex:%d\n", avIndex);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Can be called more than once: each handle is closed only while set and is then reset to -1.
	 */
	private void disconnect() {
		if (avIndex != -1) {
			AVAPIs.avClientStop(avIndex);
			Logger.log("avClientStop OK\n");
			avIndex = -1;
		}
		if (sessionId != -1) {
			IOTCAPIs.IOTC_Session_Close(sessionId);
			Logger.log("IOTC_Session_Close OK\n");
			sessionId = -1;
		}
	}

	/**
	 * Clears the old values first, so a failed session check leaves no LAN flag and no IP.
	 */
	private void queryProperty() {
		setIpAddr(null);
		setInLan(false);
		St_SInfo info = new St_SInfo();
		int ret = IOTCAPIs.IOTC_Session_Check(sessionId, info);
		if (ret == 0) {
			// Mode为2时表示局域网连接
			setInLan(info.Mode == 2);
			int i = 0;
			// RemoteIP is a zero-terminated byte array; this finds the first zero, or the array
			// end, to get the text length.
			for (; i < info.RemoteIP.length && info.RemoteIP[i] != 0; ++i)
				;
			setIpAddr(new String(info.RemoteIP, 0, i));
			Logger.log("p2p mode:%d, inLan:%s, ip:%s", info.Mode, isInLan(),
					getIpAddr());
		}
	}

	public void setInLan(boolean inLan) {
		this.inLan = inLan;
	}

	public boolean isInLan() {
		return inLan;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	/**
	 * A null reply maps to LOGIN_NO_RSP and a nonzero result to LOGIN_REJECT. A reply of another
	 * type fails the cast and also maps to LOGIN_REJECT.
	 */
	private ConnectionEvent login() {
		ConnectionEvent result = null;

		try {
			P2PPhoneLoginReq loginReq = new P2PPhoneLoginReq();
			loginReq.setUserName(userName);
			loginReq.setBindFlag(bindType);

			MPlanetMessage msg = sendRequest(loginReq);
			P2PPhoneLoginRsp rsp = (P2PPhoneLoginRsp) msg;
			if (rsp == null) {
				Logger.log("Wait %s fail", P2PPhoneLoginRsp.class);
				result = ConnectionEvent.LOGIN_NO_RSP;
			} else if (rsp.getResult() != 0) {
				Logger.log("LoginState result:%d", rsp.getResult());
				result = ConnectionEvent.LOGIN_REJECT;
			} else {
				result = ConnectionEvent.LOGIN_SUCCEED;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
			result = ConnectionEvent.LOGIN_REJECT;
		}

		return result;
	}

	/**
	 * The first call always probes, and only a P2PTermGenRsp reply to that probe turns heartbeats
	 * on; otherwise no later call sends one. Example: with a success at t=0, a request goes out at
	 * t=2000 and, if unanswered, again on each later call until a reply or t=10000, when false is
	 * returned.
	 */
	private boolean heartbeat() {
		boolean aliveResult = true;

		if (firstHeartbeat || supportHeartbeat) {
			boolean tmpFirstHeartbeat = firstHeartbeat;
			firstHeartbeat = false;

			if (System.currentTimeMillis() >= lastHeartbeatTime
					+ HEARTBEAT_INTERVAL) {
				P2PMessage msg = new P2PHeartbeatReq();
				MPlanetMessage rspMsg = sendRequest(msg);
				if (rspMsg != null && rspMsg instanceof P2PTermGenRsp) {
					if (tmpFirstHeartbeat) {
						supportHeartbeat = true;
						Logger.log("term(%s) support heartbeat", getUid());
					}

					lastHeartbeatTime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() >= lastHeartbeatTime
						+ HEARTBEAT_TIMEOUT) {
					aliveResult = false;
				}
			}
		}

		return aliveResult;
	}

	public boolean sendResponse(P2PRequestMessage msgReq,
			P2PResponseMessage msgRsp) {
		// Copies the request's sequence number so the peer can pair the response with its request.
		msgRsp.setRspSequenceNum(msgReq.getSequenceNum());
		return sendMessage(msgRsp);
	}

	/**
	 * Returns true at once if media is already playing. An IllegalArgumentException while building
	 * a thread rolls back through stopMediaThread, which joins any threads already started.
	 */
	public boolean startMediaThread(SurfaceHolder holder, int frameRate,
			boolean isHighResolution, final boolean withVideo,
			boolean withAudio, boolean withSpeaker,
			FrameInfoProcessor frameInfoProcessor,
			AudioStatusProcessor audioStatusProcessor) {
		boolean result = false;

		try {
			synchronized (playSync) {
				if (isPlaying) {
					Logger.error("I has already been called");
					return true;
				} else {
					isPlaying = true;
					isListening = true;
				}
			}

			if (withVideo) {
				videoThread = new VideoThread(holder, isHighResolution,
						frameInfoProcessor);
				videoThread.start();
			}
			if (withAudio) {
				audioThread = new AudioThread(frameRate, audioStatusProcessor);
				audioThread.start();
			}
			if (withSpeaker) {
				speakerThread = new SpeakerThread(frameRate);
				speakerThread.start();
			}
			result = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			stopMediaThread();
		}

		return result;
	}

	/**
	 * Lets a new surface be swapped into a running video thread without restarting playback.
	 */
	public void updateSurfaceHolder(SurfaceHolder surfaceHolder) {
		synchronized (playSync) {
			if (!isPlaying) {
				Logger.error("Not playing");
			} else if (videoThread != null) {
				videoThread.setSurfaceHolder(surfaceHolder);
			}
		}
	}

	/**
	 * isPlaying is cleared under the lock, but the joins run outside it; each thread sees the
	 * flag, leaves its loop and cleans up before join returns.
	 */
	public void stopMediaThread() {
		synchronized (playSync) {
			if (!isPlaying) {
				Logger.log("Media thread has already been stoped");
				return;
			}
			isPlaying = false;
		}
		if (videoThread != null) {
			try {
				videoThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			videoThread = null;
		}
		if (audioThread != null) {
			try {
				audioThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			audioThread = null;
		}
		if (speakerThread != null) {
			try {
				speakerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			speakerThread = null;
		}

		if (webrtcEchoCanceler != null) {
			webrtcEchoCanceler.nativeRelease();
			webrtcEchoCanceler = null;
		}
	}

	/**
	 * Only the video thread is checked; audio or speaker threads running alone give false.
	 */
	public boolean isMediaThreadAlive() {
		return videoThread != null;
	}

	/**
	 * Half-duplex switch read by the audio and speaker threads on each loop.
	 */
	public void listen() {
		isListening = true;
	}

	public void speak() {
		isListening = false;
	}

	@Override
	public ConnectionState getConnState() {
		return maintainThread.getMaintainState().getConnState();
	}

	@Override
	public boolean waitToLogin(int timeout) {
		int interval = 100;

		int waitSum = 0;
		while (true) {
			MaintainStates state = maintainThread.getMaintainState();
			if (waitSum > timeout || state == MaintainStates.LoginState
					|| state == MaintainStates.StopingState
					|| state == MaintainStates.StopState) {
				break;
			}

			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			waitSum += interval;
		}

		return maintainThread.getMaintainState() == MaintainStates.LoginState;
	}

	public void setMaintainState(MaintainStates state) {
		maintainThread.setMaintainState(state);
	}

	public MaintainStates getMaintainState() {
		return maintainThread.getMaintainState();
	}

	public ReentrantLock getMaintainLock() {
		return maintainThread.getMaintainLock();
	}

	/**
	 * Built on this client's session; open() must succeed before its streams are non-null.
	 */
	public RDTClient createRDTClient(int iotcChannelId) {
		return new RDTClient(iotcChannelId);
	}

	/**
	 * Runs the state machine: each pass calls the current state's process and then stores the
	 * returned next state.
	 */
	class MaintainThread extends Thread {
		private MaintainStates maintainState = null;
		private ReentrantLock maintainLock = new ReentrantLock();

		public MaintainThread() {
			super();
			maintainState = MaintainStates.DisStartState;
		}

		/**
		 * Logs only real transitions, but always stores the value.
		 */
		public void setMaintainState(MaintainStates maintainState) {
			if (maintainState != getMaintainState()) {
				Logger.log("P2PClient enter %s", maintainState);
			}
			this.maintainState = maintainState;
		}

		public MaintainStates getMaintainState() {
			return maintainState;
		}

		public ReentrantLock getMaintainLock() {
			return maintainLock;
		}

		@Override
		public void run() {
			// Keeps looping in StopingState even after running is cleared, so the stop step still
			// runs, and then exits.
			while (isRunning()
					|| getMaintainState() == MaintainStates.StopingState) {
				MaintainStates oldState = getMaintainState();
				// process may block for a long time, as in connect or login, which is why the
				// state is checked again after it.
				MaintainResult result = oldState.process(P2PClient.this);

				maintainLock.lock();
				MaintainStates curState = getMaintainState();
				// If another thread changed the state while process ran, as forceStop or
				// startClient do, that change wins and this result and its event are dropped.
				if (oldState == curState) {
					setMaintainState(result.getState());
					maintainLock.unlock();
					if (result.getEvent() != null) {
						emitConnectionEvent(result.getEvent());
					}
				} else {
					maintainLock.unlock();
				}

				try {
					Thread.sleep(CONN_MAINTAIN_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	interface MaintainState {
		public MaintainResult process(P2PClient p2pClient);
	}

	/**
	 * Each constant maps to the ConnectionState shown to callers and returns the next state and an
	 * optional event.
	 */
	enum MaintainStates implements MaintainState {
		DisStartState(ConnectionState.DIS_START) {
			@Override
			public MaintainResult process(P2PClient p2pClient) {
				MaintainResult result = null;

				// Connect, then go to DisLoginState; a failed connect goes to StopingState and
				// reports LOGIN_NO_RSP.
				p2pClient.setReady(false);
				if (p2pClient.connect()) {
					Logger.log("Connect succeed, uid:%s, sessionId:%d, avIndex:%d",
							p2pClient.uid, p2pClient.sessionId, p2pClient.avIndex);
					result = new MaintainResult(DisLoginState);
				} else {
					result = new MaintainResult(StopingState,
							ConnectionEvent.LOGIN_NO_RSP);
				}

				return result;
			}
		},

		DisLoginState(ConnectionState.DIS_LOGIN) {
			@Override
			public MaintainResult process(P2PClient p2pClient) {
				MaintainResult result = null;

				// Ready must be true before login, since sendMessage refuses to send while not
				// ready.
				p2pClient.setReady(true);
				ConnectionEvent event = p2pClient.login();
				if (event == ConnectionEvent.LOGIN_SUCCEED) {
					Logger.log("LoginState succeed, uid:%s, sessionId:%d, avIndex:%d",
							p2pClient.uid, p2pClient.sessionId, p2pClient.avIndex);
					// LAN mode and IP are read only after a successful login; VideoThread reads
					// the LAN flag when it is built.
					p2pClient.queryProperty();
					result = new MaintainResult(LoginState,
							ConnectionEvent.LOGIN_SUCCEED);
				} else {
					result = new MaintainResult(StopingState, event);
				}

				return result;
			}
		},

		LoginState(ConnectionState.LOGIN) {
			@Override
			public MaintainResult process(P2PClient p2pClient) {
				// Stays in LoginState; a dead link is caught in recvMessage, which moves the state
				// to StopingState.
				p2pClient.heartbeat();
				return new MaintainResult(this);
			}
		},

		StopingState(ConnectionState.DIS_START) {
			@Override
			public MaintainResult process(P2PClient p2pClient) {
				// Runs the teardown, then settles in StopState and reports GO_OFFLINE.
				p2pClient.stop();
				return new MaintainResult(StopState,
						ConnectionEvent.GO_OFFLINE);
			}
		},

		StopState(ConnectionState.DIS_START) {
			@Override
			public MaintainResult process(P2PClient p2pClient) {
				// Final state; the loop has already stopped by now because stop() cleared running.
				p2pClient.setReady(false);
				return new MaintainResult(this);
			}
		};

		private ConnectionState connState;

		MaintainStates(ConnectionState connState) {
			setConnState(connState);
		}

		public ConnectionState getConnState() {
			return connState;
		}

		public void setConnState(ConnectionState connState) {
			this.connState = connState;
		}
	}

	/**
	 * A null event means the maintain loop emits nothing for that step.
	 */
	static class MaintainResult {
		private MaintainStates state;
		private ConnectionEvent event;

		public MaintainResult(MaintainStates state, ConnectionEvent event) {
			setState(state);
			setEvent(event);
		}

		public MaintainResult(MaintainStates state) {
			setState(state);
			setEvent(null);
		}

		public void setState(MaintainStates state) {
			this.state = state;
		}

		public MaintainStates getState() {
			return state;
		}

		public void setEvent(ConnectionEvent event) {
			this.event = event;
		}

		public ConnectionEvent getEvent() {
			return event;
		}
	}

	/**
	 * Receives audio frames from the AV channel and plays them while listening, reporting speech
	 * start and stop through audioStatusProcessor.
	 */
	public class AudioThread extends Thread {
		public static final int AUDIO_BUF_SIZE = 1048576;
		public static final int VOICE_THRESH = 15000;
		public static final int VOICE_DETECT_STEP = 20;

		private AudioPlayer audioPlayer = null;
		private AudioStatusProcessor audioStatusProcessor = null;
		private boolean isLastSpeaking = false;

		public AudioThread(int frameRate,
				AudioStatusProcessor audioStatusProcessor) {
			audioPlayer = new AudioPlayer(frameRate);
			// The canceler is shared with SpeakerThread so playback and recording use the same
			// instance.
			audioPlayer.setCanceler(webrtcEchoCanceler);

			this.audioStatusProcessor = audioStatusProcessor;
		}

		@Override
		public void run() {
			Logger.log("[%s] Start\n", Thread.currentThread().getName());

			byte[] frameInfo = new byte[FrameInfo.SIZE];
			byte[] buf = new byte[AUDIO_BUF_SIZE];
			int[] frameNumber = new int[1];
			audioPlayer.start();

			while (isRunning() && isPlaying) {
				int ret = AVAPIs.avRecvAudioData(avIndex, buf, buf.length,
						frameInfo, frameInfo.length, frameNumber);
				// -20012 is retried after 10 ms. Close, timeout and session errors end the thread,
				// and lost, incomplete or other failed frames are skipped.
				if (ret == -20012) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else if (ret == -20015) {
					Logger.log("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n",
							Thread.currentThread().getName());
					break;
				} else if (ret == -20016) {
					Logger.log("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n",
							Thread.currentThread().getName());
					break;
				} else if (ret == -20010) {
					Logger.log("[%s] Session cant be used anymore\n",
							Thread.currentThread().getName());
					break;
				} else if (ret == -20014) {
					Logger.verbose("[%s] Audio frame losed\n", Thread
							.currentThread().getName());
					continue;
				} else if (ret == -20013) {
					Logger.verbose("[%s] Incomplete audio frame number[%d]\n",
							Thread.currentThread().getName(), frameNumber[0]);
					continue;
				} else if (ret < 0) {
					Logger.log("Read avFrame error:%d", ret);
					continue;
				}

				// While speaking, received frames are read and dropped, so playback does not build
				// up a queue.
				if (isListening) {
					audioPlayer.playOnce(buf, 0, ret);
					if (audioStatusProcessor != null) {
						detectVoice(buf, ret);
					}
				}
			}

			// Clears AV audio buffers before releasing the player.
			AVAPIs.avClientCleanAudioBuf(avIndex);
			audioPlayer.stop();

			Logger.log("[%s] Exit\n", Thread.currentThread().getName());
		}

		/**
		 * Samples a byte pair every 40 bytes, adds the two bytes and shifts left by 8. Example:
		 * bytes 30 and 40 give 17920. A 640-byte frame yields 16 samples, and an average above
		 * 15000 counts as speech. The processor is told only on a change.
		 */
		private void detectVoice(byte[] buf, int length) {
			int sum = 0;
			int count = 0;
			for (int i = 0; i < length - 1; i += VOICE_DETECT_STEP * 2) {
				int v = 0;
				v = (buf[i] + buf[i + 1]) << 8;
				sum += Math.abs(v);
				++count;
			}
			boolean isSpeaking = sum / count > VOICE_THRESH;
			if (isSpeaking != isLastSpeaking) {
				audioStatusProcessor.notifyAudioStatus(isSpeaking);
				isLastSpeaking = isSpeaking;
			}
		}
	}

	/**
	 * Receives video frames and decodes them onto the current surface, following surface create,
	 * change and destroy callbacks.
	 */
	public class VideoThread extends Thread implements SurfaceHolder.Callback {

		static final int VIDEO_BUF_SIZE = 1048576;

		private Object surfaceSync = new Object();
		private boolean surfaceValid = false;
		private SurfaceHolder holder = null;
		private VideoDecoder videoDecoder = null;
		private FrameInfoProcessor frameInfoProcessor = null;

		public VideoThread(SurfaceHolder holder, boolean isHighResolution,
				FrameInfoProcessor frameInfoProcessor) {
			// The LAN flag is fixed when the decoder is built, so it reflects the last
			// queryProperty before playback starts.
			videoDecoder = new VideoDecoder(null, isInLan(), isHighResolution);
			this.frameInfoProcessor = frameInfoProcessor;
			setSurfaceHolder(holder);
		}

		/**
		 * Unregisters from the old holder. An already-valid surface is bound at once, because
		 * surfaceCreated will not fire again for it.
		 */
		public void setSurfaceHolder(SurfaceHolder holder) {
			Logger.log("set SurfaceHolder:%s", holder);
			synchronized (surfaceSync) {
				if (this.holder != null) {
					this.holder.removeCallback(this);
				}
				surfaceValid = false;

				this.holder = holder;
				if (this.holder == null) {
					videoDecoder.bindSurface(null);
				} else {
					Surface surface = holder.getSurface();
					if (surface != null && surface.isValid()) {
						videoDecoder.bindSurface(surface);
						surfaceValid = true;
						Logger.log("surface already created");
					}
					holder.addCallback(this);
				}
			}
		}

		@Override
		public void run() {
			Logger.log("[%s] Start\n", Thread.currentThread().getName());

			byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];
			int[] outBufSize = new int[1];
			int[] outFrameSize = new int[1];
			byte[] frameInfo = new byte[FrameInfo.SIZE];
			int[] outFrmInfoBufSize = new int[1];
			int[] frameNumber = new int[1];
			boolean decode = true;
			while (isRunning() && isPlaying) {
				int ret = AVAPIs.avRecvFrameData2(avIndex, videoBuffer,
						VIDEO_BUF_SIZE, outBufSize, outFrameSize, frameInfo,
						frameInfo.length, outFrmInfoBufSize, frameNumber);
				// Interruption during the 10 ms retry sleep ends the thread. Unlike the audio
				// thread, any unlisted negative code here also ends it.
				if (ret == -20012) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Logger.log(e.getMessage());
						break;
					}
					continue;
				} else if (ret == -20014) {
					Logger.verbose("[%s] Lost video frame number[%d]\n", Thread
							.currentThread().getName(), frameNumber[0]);
					continue;
				} else if (ret == -20013) {
					Logger.verbose("[%s] Incomplete video frame number[%d]\n",
							Thread.currentThread().getName(), frameNumber[0]);
					continue;
				} else if (ret == -20015) {
					Logger.log("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread
							.currentThread().getName());
					break;
				} else if (ret == -20016) {
					Logger.log("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread
							.currentThread().getName());
					break;
				} else if (ret == -20010) {
					Logger.log("[%s] Session cant be used anymore\n", Thread
							.currentThread().getName());
					break;
				} else if (ret < 0) {
					Logger.log("Recv video data error:%d", ret);
					break;
				}

				FrameInfo info = MessageCodec.decodeFrameInfo(frameInfo, 0,
						outFrmInfoBufSize[0]);
				// 过期的帧只解码不显示
				if (info != null) {
					// When info is null, the decode flag from the previous frame is kept.
					if (!info.isOverdue()) {
						decode = true;
					} else {
						decode = false;
					}
				} else {
					Logger.error("frameInfo is null");
				}

				synchronized (surfaceSync) {
					// Frames that arrive with no valid surface are dropped, and their frame info
					// is not processed either.
					if (!surfaceValid) {
						// just ignore
					} else {
						videoDecoder.decode(videoBuffer, 0, ret, decode);
						if (info != null && frameInfoProcessor != null) {
							frameInfoProcessor.process(info);
						}
					}
				}
			}
			// Unregisters from the holder so no callback reaches the decoder after close.
			synchronized (surfaceSync) {
				if (holder != null) {
					holder.removeCallback(this);
					holder = null;
				}
				surfaceValid = false;
			}
			videoDecoder.close();

			AVAPIs.avClientCleanVideoBuf(avIndex);

			Logger.log("[%s] Exit\n", Thread.currentThread().getName());
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			synchronized (surfaceSync) {
				videoDecoder.bindSurface(holder.getSurface());
				surfaceValid = true;
				Logger.log("surface created");
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			synchronized (surfaceSync) {
				videoDecoder.bindSurface(holder.getSurface());
				surfaceValid = true;
				Logger.log("surface changed");
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			synchronized (surfaceSync) {
				videoDecoder.bindSurface(null);
				surfaceValid = false;
				Logger.log("surface destroyed");
			}
		}
	}

	/**
	 * Records microphone audio in 640-byte chunks and sends it on its own AV server channel of the
	 * same session while not listening.
	 */
	public class SpeakerThread extends Thread {

		static final int AUDIO_BUF_SIZE = 640;
		private AudioRecorder audioRecorder = null;

		public SpeakerThread(int frameRate) {
			audioRecorder = new AudioRecorder(frameRate);
			audioRecorder.setCanceler(webrtcEchoCanceler);
		}

		@Override
		public void run() {
			Logger.log("[%s] Start\n", Thread.currentThread().getName());

			int[] frameNumber = new int[] { -1 };
			// Five zero bytes are sent as the frame info with every audio chunk.
			byte[] frameInfo = new byte[] { 0, 0, 0, 0, 0 };
			byte[] buf = new byte[AUDIO_BUF_SIZE];
			// 开启录音
			boolean startRet = audioRecorder.start();
			if (!startRet) {
				Logger.error("Open audio recorder fail");
				Logger.log("[%s] Exit\n", Thread.currentThread().getName());
			} else {
				// This local avIndex hides the receive channel field; audio goes out on the
				// speaker channel instead.
				int avIndex = AVAPIs.avServStart3(sessionId, "", "", 0, 0,
						AUDIO_SPEAKER_CHANNEL, frameNumber);
				if (avIndex < 0) {
					Logger.log("avServStart failed[%d]\n", avIndex);
					audioRecorder.stop();
				} else {
					int ret = 0;
					while (isRunning() && isPlaying) {
						// Polls every 100 ms so a switch to speaking is picked up quickly.
						if (isListening) {
							// 什么都不做
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							audioRecorder.read(buf, 0, buf.length);
							// Each chunk is amplified with factor 2 before sending.
							audioRecorder.amplify(buf, 0, buf.length, 2);
							ret = AVAPIs.avSendAudioData(avIndex, buf,
									AUDIO_BUF_SIZE, frameInfo, frameInfo.length);
							// Close, timeout and session errors end the loop; other send errors
							// are logged and recording goes on.
							if (ret == -20015) {
								Logger.log(
										"[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n",
										Thread.currentThread().getName());
								break;
							} else if (ret == -20016) {
								Logger.log(
										"[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n",
										Thread.currentThread().getName());
								break;
							} else if (ret == -20010) {
								Logger.log(
										"[%s] Session cant be used anymore\n",
										Thread.currentThread().getName());
								break;
							} else if (ret < 0) {
								Logger.log("Send avFrame error:%d", ret);
							}
						}
					}
					// The server channel is stopped before the recorder is released.
					AVAPIs.avServStop(avIndex);
					audioRecorder.stop();
					Logger.log("[%s] Exit\n", Thread.currentThread().getName());
				}
			}
		}
	}

	/**
	 * Read-only stream access over an RDT channel of this client's session.
	 */
	public class RDTClient {
		private int iotcChannelId = -1;
		private int rdtId = -1;
		private RDTInputStream input = null;
		private RDTOutputStream output = null;

		public RDTClient(int iotcChannelId) {
			super();
			this.iotcChannelId = iotcChannelId;
		}

		public boolean open() {
			boolean result = false;

			Logger.log("begin to create RDT, iotcChannelId:%d", iotcChannelId);
			// 10000 is passed as the create timeout.
			int rdtId = RDTAPIs.RDT_Create(sessionId, 10000, iotcChannelId);
			if (rdtId < 0) {
				Logger.log("fail to create RDT, ret:%d", rdtId);
			} else {
				this.rdtId = rdtId;
				Logger.log("succeed to create RDT, rdtId:%d", rdtId);

				input = new RDTInputStream();
				output = new RDTOutputStream();

				result = true;
			}

			return result;
		}

		public void close() {
			if (rdtId >= 0) {
				RDTAPIs.RDT_Destroy(rdtId);
			}
		}

		public InputStream getInputStream() {
			return input;
		}

		public OutputStream getOutputStream() {
			return output;
		}

		public class RDTInputStream extends InputStream {
			public static final int BUF_SIZE = 1024;

			private byte[] buf = new byte[BUF_SIZE];
			private int index = 0;
			private int size = 0;

			/**
			 * Returns the next buffered byte as 0..255, or -1 when the buffer is spent. Example:
			 * stored byte -1 gives 255.
			 */
			private int readBuf() {
				int result = -1;

				if (index < size) {
					result = buf[index++];
					if (result < 0) {// Java byte -128~127
						result += 256;
					}
				}

				return result;
			}

			@Override
			public int read() throws IOException {
				// Refills the buffer when empty. -10007 is retried, -10006 and -10009 end the
				// stream with -1, and other failures throw. If the client stops, the buffer stays
				// empty and -1 is returned.
				int result = readBuf();
				if (result == -1) {
					while (isRunning()) {
						int ret = RDTAPIs.RDT_Read(rdtId, buf, buf.length,
								2000);
						if (ret <= 0) {
							if (ret == -10007) {
								continue;
							} else if (ret == -10006 || ret == -10009) {
								Logger.log("remote rdt(id:%d) destroyed", rdtId);
								return -1;
							} else {
								String errorMsg = String.format(Locale
										.getDefault(), "RDT_Read fail, ret:%d",
										ret);
								Logger.error(errorMsg);
								throw new IOException(errorMsg);
							}
						} else {
							index = 0;
							size = ret;
							break;
						}
					}
					result = readBuf();
				}

				return result;
			}
		}

		public class RDTOutputStream extends OutputStream {

			@Override
			public void write(int oneByte) throws IOException {
				// Every write throws, so this stream cannot send data.
				throw new IOException("upload is unsupported");
			}

		}
	}

}
