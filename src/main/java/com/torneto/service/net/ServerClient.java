/*
 * Keeps a logged-in session with a server over UDP, and also offers one-shot TCP and HTTP request
 * helpers. The constructor reads the host, ports and HTTP endpoint from app metadata into static
 * fields. After start(), a maintain thread ticks every 100 ms and runs the current MaintainStates
 * constant. DisLoginState opens a fresh UDP socket, marks the module ready and sends a login whose
 * reply sets sessionID. LoginState sends periodic heartbeats and drops to OfflineState on failure.
 * login(), logout() and kick handling change state from other threads; a tick's result is applied
 * only if nobody changed the state while it ran.
 */
package com.torneto.service.net;

import android.text.TextUtils;

import com.torneto.service.SDKInitializer;
import com.torneto.service.SDKSPManager;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HeartBeatReq;
import com.torneto.service.net.msg.server.HttpMessage;
import com.torneto.service.net.msg.server.KickNotifyReq;
import com.torneto.service.net.msg.server.KickNotifyRsp;
import com.torneto.service.net.msg.server.PhoneLoginReq;
import com.torneto.service.net.msg.server.PhoneLoginRsp;
import com.torneto.service.net.msg.server.PhoneRegistReq;
import com.torneto.service.net.msg.server.ServerGenRsp;
import com.torneto.service.net.msg.server.ServerMessage;
import com.torneto.service.net.msg.server.ServerRequestMessage;
import com.torneto.service.net.msg.server.ServerResponseMessage;
import com.torneto.service.net.msg.server.ThirdPartLoginReq;
import com.torneto.service.net.msg.server.ThirdPartLoginRsp;
import com.torneto.service.net.msg.server.TrackReportReq;
import com.torneto.service.net.util.ConnectionEventProcessor;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.net.util.MessageCodec;
import com.torneto.service.net.util.MessageProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.util.Logger;
import com.torneto.service.util.MetaUtil;
import com.torneto.service.util.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServerClient extends ConnectionModule implements MessageProcessor
{
	public static final String dataapi_url =  "";
	public static final String yqt_base_url =  "";
	public static final String rail_base_url =  "";
	private static String dataapi_url_new = null;
	private static final String API_BASE_URL = "SERVER_API_URL";
	private static final String API_BASE_URL_VALUE = "SERVER_API";
	/**
	 * Fallback HTTP endpoint for the JSON senders when no URL is passed and no stored address
	 * exists; the constructor always reassigns it.
	 */
	private static String base_url = "https://dev.server.example/api/service";

	/**
	 * Compared against sleepTime, which grows in 100 ms steps, so a login attempt happens at most
	 * once every 10 ticks.
	 */
	public static final int LOGIN_INTERVAL = 1000 ;						//登录尝试间隔 1000ms
	/**
	 * At 100 ms per tick this is 200 ticks between heartbeats.
	 */
	public static final int HEART_BEAT_INTERVAL = 20000;				//心跳包发送间隔 20s
	public static final int CONN_MAINTAIN_INTERVAL =100;				//维持线程运行间隔100ms
	/**
	 * With a limit of 1, the first failed heartbeat already moves the session to OfflineState.
	 */
	public static final int HEART_FAIL_COUNT_MAX = 1;					//心跳包错误次数

	/**
	 * Bounds both the TCP connect and each blocking read in sendTcpMessage.
	 */
	public static final int TCP_TIMEOUT = 3000;
	public static final int HTTP_TIMEOUT = 10 * 1000;
	
	/**
	 * NO_RSP covers no network, no UDP socket or no reply. REJECT covers empty credentials, an
	 * unknown result code or an exception inside doLogin.
	 */
	public enum LoginRet {NO_RSP, REJECT, BUSINESSES_SUCCEED, INDIVIDUALS_SUCCEED,MENBERS_SUCCEED,NOUSE};
	
	public static final String URL_PLACEHOLDER = "SERVER_PLACEHOLDER";
	public static final String URL_META_DATA_TAG = "SERVER_URL";
	/**
	 * Host name shared by the UDP and TCP paths. It is static, so every constructor call can
	 * overwrite it for all instances.
	 */
	private static String URL = "dev.server.example";
	
	/**
	 * Session endpoint, replaced by initializeUdp on every login attempt and used by sendMessage
	 * and recvMessage(long).
	 */
	private InetSocketAddress udpAddr;
	private DatagramSocket udpSocket;
	/**
	 * Static defaults that the constructor replaces with metadata values when those are present
	 * and non-zero.
	 */
	private static int UDP_PORT = 13251;
	private static int TCP_PORT = 13250;
	private static final String UDP_PORT_TAG = "UDP_PORT";
	private static final String TCP_PORT_TAG = "TCP_PORT";
	private static final String BASE_URL_TAG = "BASE_URL";
	/**
	 * Serves both as the wait for host resolution and as the receive timeout on every UDP socket
	 * created here.
	 */
	private static final int RESOLVE_TIMEOUT = 2000;		
	
	/**
	 * Zeroed before each login and before registration, then stamped on every outgoing session
	 * message.
	 */
	private long sessionID = 0;
	private String phone = null;
	private String passwd = null;
	/**
	 * Decides whether a login that gets no response keeps retrying or gives up.
	 */
	private boolean autoLogin = false;
	
	/**
	 * Created with the instance but only runs after start().
	 */
	private MaintainThread maintainThread = new MaintainThread();	
	
	public ServerClient()
	{
		// Any exception in this block skips the remaining settings, so those fields keep their
		// previous static values.
		try
		{
				      
			String url = MetaUtil.getAppMetaData(SDKInitializer.getContext(), URL_META_DATA_TAG);
			// A missing value or the placeholder string keeps the current host.
			if(TextUtils.isEmpty(url) || TextUtils.equals(url, URL_PLACEHOLDER))	// no url defined in meta data
			{
				url = URL;	// use default internal url
			}
			URL = url;
			Logger.verbose("URL " + URL);

			// Any host other than the built-in default host selects the other built-in endpoint.
			if(URL != null && !URL.isEmpty() && !TextUtils.equals(URL, "dev.server.example"))
			{
				base_url = "https://server.example/api/service";
			}
			else
			{
				base_url = "https://dev.server.example/api/service";
			}
			// A BASE_URL metadata entry overrides both built-in endpoints.
			String baseUrl = MetaUtil.getAppMetaData(SDKInitializer.getContext(), BASE_URL_TAG);
			if (!TextUtils.isEmpty(baseUrl)) {
				base_url = baseUrl;	// the HTTP address until the configuration names the data address
			}
			Logger.verbose("base_url " + base_url);

			int udp_port_string = MetaUtil.getAppMetaDataInt(SDKInitializer.getContext(), UDP_PORT_TAG);
			// 0 and -1 from the metadata lookup are treated as "not configured".
			if(-1 == udp_port_string || udp_port_string == 0)
			{
				udp_port_string = UDP_PORT;	// use default internal port
			}
			UDP_PORT = udp_port_string;

			int tcp_port_string = MetaUtil.getAppMetaDataInt(SDKInitializer.getContext(), TCP_PORT_TAG);
			if(-1 == tcp_port_string || tcp_port_string == 0)
			{
				tcp_port_string = TCP_PORT;	// use default internal port
			}
			TCP_PORT = tcp_port_string;

		}
		catch (Exception e)
		{
		}

		// Kick notifications are routed to handleMessage on this instance.
		registerMessageProcessor(KickNotifyReq.class, this);
		
		setMaintainState(MaintainStates.DisStartState); 
	}
	
	private static long getServerMessageId(Class<? extends ServerMessage> msgClass) {
		return MessageCodec.getServerMessageId(msgClass);
	}
	
	private static byte[] getSendData(ServerMessage msg)
	{
		return MessageCodec.encodeServerMessage(msg);
	}
		
	/**
	 * Returns false without sending when the module is not ready or the message is not a
	 * ServerMessage. Otherwise it stamps the current session id and sends one datagram on the
	 * session socket.
	 */
	public synchronized boolean sendMessage(MPlanetMessage msg)
	{
		boolean ret = false;
		
		if(!isReady())
		{
			Logger.verbose("not ready, cancel sending message " + msg);
		}
		else if(!(msg instanceof ServerMessage))
		{
			Logger.verbose(msg.getClass().getName() + " shouldn't send to me"); 
		}
		else
		{
			ServerMessage serverMsg = (ServerMessage)msg;
			
			serverMsg.setSessionId(sessionID);
			
			ret = sendMessage(udpSocket, udpAddr, serverMsg);
		}
		
		return ret;
	}
	
	/**
	 * Assigns the per-class message id, encodes the message and sends it as one datagram. Returns
	 * false on an encode failure or on any send exception, such as a closed socket.
	 */
	private static boolean sendMessage(DatagramSocket udpSocket, InetSocketAddress udpAddr, ServerMessage serverMsg)
	{
		boolean ret = false;
		
		long msgId = getServerMessageId(serverMsg.getClass());
		serverMsg.setMsgId(msgId);
		
		byte[] msgData = getSendData(serverMsg);

		Logger.verbose("send msg: "+serverMsg.toString());

		if (msgData == null) {
			Logger.verbose("Encode  fail :" + serverMsg.getClass().getName());
		} else {
			try {
				DatagramPacket sendPacket = new DatagramPacket(msgData, msgData.length, udpAddr);
				udpSocket.send(sendPacket);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Copies the request's sequence number into the response so the peer can pair them.
	 */
	public boolean sendResponse(ServerRequestMessage req, ServerResponseMessage rsp)
	{
		rsp.setRspSequenceNum(req.getReqSequenceNum());
		return sendMessage(rsp);
	}
	
	/**
	 * The wait is bounded by the socket's receive timeout, set to RESOLVE_TIMEOUT when the socket
	 * was created.
	 */
	public MPlanetMessage recvMessage(long timeout)
	{
		return recvMessage(udpSocket);
	}
	
	/**
	 * Returns null at once for a closed socket, and also on a receive timeout or a decode or IO
	 * error. Otherwise it returns one decoded datagram.
	 */
	public static ServerMessage recvMessage(DatagramSocket udpSocket)	
	{
		ServerMessage serverMessage = null;
		
		// DatagramSocket.receive discards bytes beyond the buffer, so longer datagrams arrive
		// truncated.
		byte[] recvBuf = new byte[1550];	// Adjust as needed
		
		if (!udpSocket.isClosed()) 
		{
			try 
			{ 
				DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
				do
				{
					udpSocket.receive(packet);
				}while(packet.getAddress() == null);
					
				if (packet != null)
				{
					serverMessage = MessageCodec.decodeServerMessage(recvBuf, packet.getOffset(), packet.getLength() > 0 ? (packet.getLength() - 1) : 0);
				}
			} 
			catch (SocketTimeoutException e)
			{
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return serverMessage;
	}
	
	/**
	 * Holder shared between the resolver thread and the waiting caller; the notification object is
	 * the monitor they both lock.
	 */
	static class AddrResult
	{
		private InetSocketAddress addr = null;
		private Object notification = new Object();
		
		public void setAddr(InetSocketAddress addr)
		{
			this.addr = addr;
		}
		
		public void setNotification(Object notification)
		{
			this.notification = notification;
		}
		
		public InetSocketAddress getAddr()
		{
			return addr;
		}
		
		public Object getNotification()
		{
			return notification;
		}
	}
	
	/**
	 * Resolves URL on a separate thread so the caller waits at most RESOLVE_TIMEOUT. The caller
	 * takes the monitor before starting the thread, and the thread's notify must take that same
	 * monitor. So the notify can only run once wait() has released the monitor, and cannot be
	 * missed. On timeout the method returns null while the thread may still finish later into the
	 * abandoned holder.
	 */
	private static InetSocketAddress getAddr()
	{
		InetSocketAddress addr = null;
		
		final AddrResult addrResult = new AddrResult();
		Object notification = addrResult.getNotification();
		
		synchronized(notification)
		{
			try
			{
				Thread thread = new Thread()
				{
					public void run()
					{					
						// Constructing an InetSocketAddress from a host name attempts resolution;
						// when that fails, addr stays null.
						InetSocketAddress addr = new InetSocketAddress(URL, UDP_PORT);
						
						if(addr.isUnresolved())
						{
							Logger.verbose("can't get ip for domain:" + URL);
						}
						else
						{
							addrResult.setAddr(addr);
							Logger.verbose("UDPAddress :"+addr.getAddress());
						}
						
						Object notification = addrResult.getNotification();
						
						synchronized(notification)
						{
							notification.notify();
						}
					}
				};
				thread.start();
				
				// Releases the monitor and returns after a notify or after 2000 ms, whichever
				// comes first.
				notification.wait(RESOLVE_TIMEOUT);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		addr = addrResult.getAddr();
		if(addr == null)
		{
			Logger.error("look up ip for domain(" + URL + ") timeout");
		}
		
		return addr;
	}
	
	/**
	 * Closes any previous session socket before creating a new one, so each login starts on a
	 * fresh local port. On failure it returns false and leaves the fields unchanged.
	 */
	public boolean initializeUdp()
	{
		boolean ret = false;
		if(udpSocket != null)
		{
			udpSocket.close();
		}
		
		UdpClientEntity udpClientEntity = createUdpClientEntity();
		if(udpClientEntity != null)
		{
			udpSocket = udpClientEntity.getUdpSocket();
			udpAddr = udpClientEntity.getUdpAddr();
			
			ret = true;
		}
		
		return ret;		
	}
	
	/**
	 * Binds a UDP socket to any free local port and pairs it with the resolved server address. The
	 * finally block closes the socket whenever no entity is produced, including when resolution
	 * times out.
	 */
	private static UdpClientEntity createUdpClientEntity()
	{
		UdpClientEntity udpClientEntity = null;
		DatagramSocket udpSocket = null;
		
		try
		{
			udpSocket = new DatagramSocket();
			udpSocket.setSoTimeout(RESOLVE_TIMEOUT);			
			
			InetSocketAddress udpAddr = getAddr();
			if(udpAddr != null)
			{
				udpClientEntity = new UdpClientEntity();
				udpClientEntity.setUdpSocket(udpSocket);
				udpClientEntity.setUdpAddr(udpAddr);
			}		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(udpClientEntity == null && udpSocket != null)
			{
				udpSocket.close();
			}
		}
			
		return udpClientEntity;
	}

	/**
	 * Opens a new TCP connection for each call and writes the encoded request. It reads a 17-byte
	 * header, then reads the body whose size the header gives, and decodes header plus body. It
	 * returns null on an encode failure, a short header, an out-of-range size, an early end of
	 * stream or an IOException. Early returns still pass through the finally block, which closes
	 * the streams and the socket.
	 */
	public ServerMessage sendTcpMessage(ServerMessage reqMsg)
	{
		ServerMessage msg = null;
		if(reqMsg instanceof PhoneRegistReq)
		{
			// A registration request always goes out with session id 0.
			setSessionID(0);
		}
		Socket sock = null;
		InputStream input = null;
		OutputStream output = null; 
		try
		{
			sock = new Socket();
			InetSocketAddress tcpAddr = new InetSocketAddress( URL,TCP_PORT);
			sock.connect(tcpAddr,TCP_TIMEOUT);
			Logger.verbose(" TCP"+sock.getInetAddress());
			sock.setSoTimeout(TCP_TIMEOUT);

			int bufferSize = 1024;
			output = sock.getOutputStream();
			byte[] data = null;
			byte[] bufferReceiver = new byte[bufferSize];
			
			int curIndex = 0;
			int msgSize = 0;

			reqMsg.setMsgId(getServerMessageId(reqMsg.getClass()));
			reqMsg.setSessionId(sessionID);
			Logger.verbose(" TCP" +"send msg:"+reqMsg.toString());
			data = getSendData(reqMsg);
			if(data != null)
			{
				output.write(data);
			} else {
				return null;
			}

			input = sock.getInputStream();
			data = new byte[100 * 1024];
			final int TMP_HEADER_LENGTH = 17;
			int readCount = 0;
			int partCount;
			// read may return fewer bytes than asked, so the loop accumulates until it has 17
			// bytes or the stream ends.
			while(readCount < TMP_HEADER_LENGTH
					&& (partCount = input.read(bufferReceiver, readCount, TMP_HEADER_LENGTH - readCount)) > 0) {
				readCount += partCount;
			}
			if(readCount == TMP_HEADER_LENGTH) {
				int bodyLength = MessageCodec.preDecodeServerMessageBodySize(bufferReceiver, 0, TMP_HEADER_LENGTH);
				// The whole message must fit the 100 KiB buffer. For example, a body of 1000 gives
				// msgSize 1017, and copying resumes at index 17.
				if(bodyLength >= 0
						&& (bodyLength + TMP_HEADER_LENGTH)<= data.length
						) {
					msgSize = TMP_HEADER_LENGTH + bodyLength;
					System.arraycopy(bufferReceiver, 0, data, 0, TMP_HEADER_LENGTH);
					curIndex = TMP_HEADER_LENGTH;
				} else {
					Logger.verbose("Decode tmp msg header, bodySize error:" + bodyLength);
					return null;
				}
			} else {
				Logger.verbose("Receive tcp msg header, expect size:" + TMP_HEADER_LENGTH + ", real size:" + readCount);
				return null;
			}
			while(curIndex < msgSize) {
				// Each read asks for the remaining bytes, capped at the 1024-byte buffer. With
				// 1000 bytes left, it asks for 1000.
				readCount = input.read(bufferReceiver, 0, ((msgSize - curIndex) > bufferReceiver.length ? bufferReceiver.length : (msgSize - curIndex)));
				if(readCount < 0) {
					return null;
				}
				System.arraycopy(bufferReceiver, 0, data, curIndex, readCount);
				curIndex += readCount;
			}

			msg = MessageCodec.decodeServerMessage(data, 0, curIndex);
		}
		catch (IOException e){
			e.printStackTrace();
		} finally{
			if(input != null){
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return msg;
	}
	/**
	 * Posts the encoded request and returns the decoded body only on HTTP 200; any other status
	 * returns null. A TrackReportReq gets the session id as a string before encoding. Only
	 * ParseException and IOException are caught here.
	 */
	public MPlanetMessage sendHttpMessage(String httpURL, HttpMessage reqMsg) {
		HttpPost httpRequst = new HttpPost(httpURL);
		if(reqMsg instanceof TrackReportReq)
			((TrackReportReq) reqMsg).setSession(String.valueOf(sessionID));
		try {
			String entityString = MessageCodec.encodeHttpMessage(reqMsg);
			StringEntity entity = new StringEntity(entityString, "UTF-8");
			httpRequst.setEntity(entity);
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequst);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String data = EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8");
				return MessageCodec.decodeHttpMessage(data);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Picks the target in this order: the explicit URL, then the stored data API URL, then
	 * base_url. If the encoding is empty, nothing is sent and null is returned.
	 */
	public MPlanetMessage sendHttpMessage4json(String httpURL, HttpMessage reqMsg) {
		String entityString = MessageCodec.encodeHttpMessage4Json(reqMsg);
		MPlanetMessage message = null;
		if(TextUtils.isEmpty(entityString)) {

		} else if(httpURL != null && !httpURL.isEmpty()){
			Logger.verbose("URL " + httpURL + "/" + reqMsg.toString());
			message = sendPostMessage(httpURL,entityString );
		} else if (SDKSPManager.getDataApiUrl() != null && !SDKSPManager.getDataApiUrl().isEmpty()) {
			Logger.verbose("BaseUrl = " + SDKSPManager.getRailBaseUrl() + "/" + reqMsg.toString());
			message = sendPostMessage(SDKSPManager.getDataApiUrl(),entityString );
		} else {
			Logger.verbose("BaseUrl = null" + "/" + reqMsg.toString());
			message = sendPostMessage(base_url, entityString);
		}
		return message;
	}

	//send to 国铁
	public MPlanetMessage sendRailHttpMessage4json(String httpURL, HttpMessage reqMsg) {
		// Same fallback order as sendHttpMessage4json, but the stored rail base URL takes the
		// middle slot.
		String entityString = MessageCodec.encodeHttpMessage4Json(reqMsg);
		MPlanetMessage message = null;
		if(TextUtils.isEmpty(entityString)) {

		} else if(httpURL != null && !httpURL.isEmpty()){
			Logger.verbose("URL " + httpURL + "/" + reqMsg.toString());
			message = sendPostMessage(httpURL,entityString );
		} else if (SDKSPManager.getRailBaseUrl() != null && !SDKSPManager.getRailBaseUrl().isEmpty()) {
			Logger.verbose("RailBaseUrl = " + SDKSPManager.getRailBaseUrl()  + "/" + reqMsg.toString());
			message = sendPostMessage(SDKSPManager.getRailBaseUrl(),entityString );
		} else {
			Logger.verbose("RailBaseUrl = null");
			message = sendPostMessage(base_url, entityString);
		}
		return message;
	}

	/**
	 * Any exception gives null. The connection manager is shut down in every case, because a new
	 * client is built per call.
	 */
	public MPlanetMessage sendGetMessage(String httpURL) {
		HttpGet httpRequst = new HttpGet(httpURL);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequst);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String data = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				return MessageCodec.decodeHttpMessage(data);
			}
		} catch (Exception e) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Builds a new client per call and returns a decoded body only for HTTP 200. Parse and IO
	 * failures give null silently.
	 */
	private MPlanetMessage sendPostMessage(String httpURL,String entityString){
		try {
			HttpPost httpRequst = new HttpPost(httpURL);
			StringEntity entity = new StringEntity(entityString, "UTF-8");
			httpRequst.setEntity(entity);
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequst);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String data = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				return MessageCodec.decodeHttpMessage(data);
			}
		} catch (ParseException e) {
		} catch (IOException e) {
		}
		return null;
	}
	/**
	 * Thread.start may be called only once, so calling start() a second time makes the maintain
	 * thread throw IllegalThreadStateException.
	 */
	public void start()
	{
		super.start();
		maintainThread.start();
	}
	
	/**
	 * Closes the session socket but leaves the maintain state unchanged.
	 */
	public void stop()
	{
		super.stop();
		if(udpSocket != null)
		{
			udpSocket.close();
		}
	}

	public long getSessionID()
	{
		return sessionID;
	}

	public void setSessionID(long sessionID)
	{
		this.sessionID = sessionID;
	}
	
	public String getPhone()
	{
		return phone;
	}
	
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	
	public String getPasswd()
	{
		return passwd;
	}
	
	public void setPasswd(String passwd)
	{
		this.passwd = passwd;
	}
	
	public void setAutoLogin(boolean autoLogin)
	{
		this.autoLogin = autoLogin;
	}
	
	public boolean isAutoLogin()
	{
		return autoLogin;
	}
	
	public void login(String userName, String password)
	{
		login(userName, password, false);
	}
	
	/**
	 * Switching to DisStartState first means a tick already in progress has its result discarded
	 * while the credentials are replaced. DisLoginState then makes the next tick attempt a login.
	 */
	public void login(String userName, String password, boolean autoLogin)
	{
		setMaintainState(MaintainStates.DisStartState);
		setPhone(userName);
		setPasswd(password);
		setAutoLogin(autoLogin);
		setMaintainState(MaintainStates.DisLoginState);
	}
	
	public void logout()
	{
		// Readiness is cleared by DisStartState on the next tick, not here.
		setMaintainState(MaintainStates.DisStartState);
		setPhone(null);
		setPasswd(null);		
	}
	
	/**
	 * Rejects only when both phone and passwd are empty. Third-party credentials, when present,
	 * take precedence over phone login. The session id is cleared first, so a failed attempt never
	 * keeps the old session.
	 */
	private LoginRet doLogin()
	{		
		if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(passwd))
		{
			Logger.verbose("User info is empty, phone:" + phone + " passwd:" + passwd);
			return LoginRet.REJECT;
		}		

		setSessionID(0);
		
		if(!NetUtil.isNetworkAvailable(SDKInitializer.getContext()))
		{
			return LoginRet.NO_RSP;
		}
		
		try
		{			
			if(!initializeUdp())
			{
				return LoginRet.NO_RSP;
			}
			// sendMessage refuses while not ready, so readiness must be set before any request
			// goes out over the new socket.
			setReady(true);
			// 1 means identity-manager credentials, 2 means stored user-data credentials, and 0
			// means none.
			if(canLoginByThirdPart()>0)
			{
				Logger.verbose("开始第三方登录");
				int type = -1;
				String uid = "";
				int res = canLoginByThirdPart();
				if(1==res)
				{
					type = Service.getInstance().getUserIdentityManager().getThirdPartLoginType();
					uid  = Service.getInstance().getUserIdentityManager().getThirdPartLoginUid();
				}else if(2==res)
				{
					type = Service.getInstance().getUserDataManager().getUserData().getThirdPartLoginType();
					uid = Service.getInstance().getUserDataManager().getUserData().getThirdPartLoginUid();
				}
				// The length field is the uid length plus one; for example, uid "abc" gives 4.
				ThirdPartLoginReq thirdPartLoginReq = new ThirdPartLoginReq((byte)type,(short)(uid.length()+1),uid);
				ThirdPartLoginRsp result =(ThirdPartLoginRsp)sendRequest(thirdPartLoginReq);
				if(result == null)
				{
					return LoginRet.NO_RSP;
				}
				if (result != null)
					{
					if (result.getResultCode() == 0) {
						sessionID = result.getId();
						if(result.getTel() != null){
						}
						System.out.println("login by third success:"+sessionID);
						return LoginRet.INDIVIDUALS_SUCCEED;
					} else {
						return LoginRet.REJECT;
					}

				}
			}
			else {
				PhoneLoginReq loginReq = new PhoneLoginReq(phone, passwd);
				PhoneLoginRsp rsp = (PhoneLoginRsp) sendRequest(loginReq);
				if (rsp == null) {
					return LoginRet.NO_RSP;
				}

				// Result codes map as follows: 0 to INDIVIDUALS_SUCCEED, 10 to BUSINESSES_SUCCEED,
				// 20 to MENBERS_SUCCEED and 4 to NOUSE. All four store the returned session id,
				// and any other code is REJECT.
				if(rsp.getResult() == 0) {
					sessionID = rsp.getSessionId();
					return LoginRet.INDIVIDUALS_SUCCEED;
				}
				else if(rsp.getResult() == 10){
					sessionID = rsp.getSessionId();
					return  LoginRet.BUSINESSES_SUCCEED;
				}
				else if(rsp.getResult() == 20)
				{
					sessionID = rsp.getSessionId();
					return  LoginRet.MENBERS_SUCCEED;
				}
				else if(rsp.getResult() == 4){
					sessionID = rsp.getSessionId();
					return  LoginRet.NOUSE;
				}
				else{
					return LoginRet.REJECT;
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return LoginRet.REJECT;
	}
	
	/**
	 * Uses its own socket with session id 0, so it works without a login. It makes up to 3
	 * attempts with sequence numbers 0, 1 and 2, and each attempt waits up to 2000 ms for a reply.
	 * It stops at the first send failure or the first received message; a message that is not a
	 * response yields null. The socket is closed in every case.
	 */
	public ServerResponseMessage sendRequestUnLogin(ServerRequestMessage req)
	{
		
		int resendTimes = 3;
		
		ServerResponseMessage rsp = null;
		
		UdpClientEntity udpClientEntity = createUdpClientEntity();
		
		if(udpClientEntity == null)
		{
			return null;
		}
		
		try
		{			
			req.setSessionId(0);
			
			for(int i = 0; i < resendTimes; ++ i)
			{
				req.setSeqNum(i);
				boolean sendRet = sendMessage(udpClientEntity.getUdpSocket(), udpClientEntity.getUdpAddr(), req);
				
				if(!sendRet)
				{
					break;
				}
				
				ServerMessage recvMsg = recvMessage(udpClientEntity.getUdpSocket());
				if(recvMsg != null)
				{
					if(recvMsg instanceof ServerResponseMessage)
					{
						rsp = (ServerResponseMessage)recvMsg;
						break;
					}
					else
					{
						break;
					}
				}					
			}		
		}
		
		finally
		{
			if(udpClientEntity != null)
			{
				udpClientEntity.getUdpSocket().close();
			}
		}
		
		return rsp;
	}
	
	/**
	 * Returns true only for a ServerGenRsp whose result is 0. A reply of another type is caught as
	 * a ClassCastException and counts as a failure.
	 */
	private boolean heartBeat()
	{
		boolean ret = false;
		
		try
		{
			long begTime = System.currentTimeMillis();
			
			HeartBeatReq heartBeatReq = new HeartBeatReq();
			ServerGenRsp genRsp = (ServerGenRsp)sendRequest(heartBeatReq);
			
			long endTime = System.currentTimeMillis();
			
			Logger.verbose("heartbeat time:" + (endTime-begTime) + "ms " + (genRsp!=null?"receive rsp":"wait rsp timeout"));
			
			if(genRsp != null)
			{
				if(genRsp.getResult() == 0)
				{
					ret = true;
				}
			}
		}
		catch (ClassCastException e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public ConnectionState getConnState()
	{
		return maintainThread.getMaintainState().getConnState();
	}
	
	public void setMaintainState(MaintainStates state)
	{
		Logger.verbose("server switch state from  " + maintainThread.getMaintainState() + " to " + state);
		maintainThread.setMaintainState(state);
	}
	
	/**
	 * Each constant's process runs once per tick and returns the next state plus an optional event
	 * to emit.
	 */
	enum MaintainStates implements MaintainState
	{
		DisStartState(ConnectionState.DIS_START)
		{
			public MaintainResult process(ServerClient serverClient)
			{
				// Clearing readiness makes sendMessage refuse traffic until the next login sets it
				// again.
				serverClient.setReady(false);
				return new MaintainResult(this);
			}
		},
		DisLoginState(ConnectionState.DIS_LOGIN)
		{
			public MaintainResult process(ServerClient serverClient)
			{
				// Non-silent login, so failures can leave this state and emit an event.
				return tryLogin(serverClient, false);
			}
		},
		LoginState(ConnectionState.LOGIN)
		{
			public MaintainResult process(ServerClient serverClient)
			{
				MaintainThread maintainThread = serverClient.maintainThread;
				
				// sleepTime counts only slept time, so processing time inside a tick is not
				// included in the 20 s interval.
				if(maintainThread.getSleepTime() < HEART_BEAT_INTERVAL)
				{
					return new MaintainResult(this);
				}
				
				// Resets before the heartbeat, so the next one waits a full interval whatever this
				// one's outcome.
				maintainThread.setSleepTime(0);					
				
				if(!serverClient.heartBeat())
				{
					// The count is reset before going offline, so a later login starts with a
					// clean count.
					if(maintainThread.increaseHeartFailCount() >= HEART_FAIL_COUNT_MAX)	// exceed max times
					{
						Logger.verbose("Heartbeat fail, reset state");
						maintainThread.setHeartFailCount(0);
						return new MaintainResult(OfflineState, ConnectionEventProcessor.ConnectionEvent.GO_OFFLINE);
					}
					else
					{
						return new MaintainResult(this);
					}
				}
				else
				{
					Logger.verbose("Heartbeat ok");
					maintainThread.setHeartFailCount(0);
					return new MaintainResult(this);
				}
			}
		},
		/**
		 * OfflineState and KickedState stay put until another caller, such as login(), sets a new
		 * state.
		 */
		OfflineState(ConnectionState.OFFLINE)
		{
			public MaintainResult process(ServerClient serverClient)
			{			
				return new MaintainResult(this);
			}
		},
		KickedState(ConnectionState.KICKED)
		{
			public MaintainResult process(ServerClient serverClient)
			{			
				return new MaintainResult(this);
			}
		}
		;

		private ConnectionState connState = null;
		
		MaintainStates(ConnectionState connState)
		{
			setConnState(connState);
		}
		
		public ConnectionState getConnState()
		{
			return connState;
		}
			
		public void setConnState(ConnectionState connState)
		{
			this.connState = connState;
		}
		
		/**
		 * Attempts a login only after LOGIN_INTERVAL of sleep has accumulated. Any success code,
		 * NOUSE included, moves to LoginState with a matching event. REJECT goes to DisStartState
		 * with LOGIN_REJECT. NO_RSP without autoLogin goes to DisStartState with LOGIN_NO_RSP;
		 * with autoLogin it stays and retries 1000 ms later. With silent set, every failure stays
		 * in place without an event.
		 */
		public MaintainResult tryLogin(ServerClient serverClient, boolean silent)
		{
			MaintainThread maintainThread = serverClient.maintainThread;
			MaintainResult result = null;
			
			if(maintainThread.getSleepTime() < LOGIN_INTERVAL)
			{
				return new MaintainResult(this);
			}
			
			maintainThread.setSleepTime(0);
				
			LoginRet ret = serverClient.doLogin();
			if(ret == LoginRet.INDIVIDUALS_SUCCEED)
			{
				Logger.verbose("LoginState succeed, sessionId:" + serverClient.sessionID);
				result = new MaintainResult(LoginState, ConnectionEventProcessor.ConnectionEvent.LOGIN_INDIVIDUALS_SUCCEED);
			}
			else if(ret == LoginRet.BUSINESSES_SUCCEED){
				Logger.verbose("用户登录成功");
				Logger.verbose("LoginState succeed, sessionId:" + serverClient.sessionID);
				result = new MaintainResult(LoginState, ConnectionEventProcessor.ConnectionEvent.LOGIN_BUSINESSES_SUCCEED);
			}
			else if(ret == LoginRet.MENBERS_SUCCEED){
				Logger.verbose("LoginState succeed, sessionId:" + serverClient.sessionID);
				result = new MaintainResult(LoginState, ConnectionEventProcessor.ConnectionEvent.LOGIN_MEMBAERS_SUCCEED);
			}
			else if(ret == LoginRet.NOUSE){
				Logger.verbose("用户被拉黑");
				result = new MaintainResult(LoginState, ConnectionEventProcessor.ConnectionEvent.NOUSE);
			}
			else
			{
				Logger.verbose("LoginState fail, ret=" + ret.toString());
				
				if(!silent)
				{				
					if(ret == LoginRet.REJECT)
					{
						result = new MaintainResult(DisStartState, ConnectionEventProcessor.ConnectionEvent.LOGIN_REJECT);
					}
					else if(!serverClient.autoLogin)
					{
						// not auto login and login fail, don't continue retry
						result = new MaintainResult(DisStartState, ConnectionEventProcessor.ConnectionEvent.LOGIN_NO_RSP);
					}
					else
					{
						// auto login fail and no response, keep try
						result = new MaintainResult(this);
					}
				}
				else
				{
					result = new MaintainResult(this);
				}
			}
			
			return result;
		}
	}
	
	interface MaintainState
	{
		public MaintainResult process(ServerClient serverClient);
	}
	
	/**
	 * A null event means the transition is applied without notifying anyone.
	 */
	static class MaintainResult
	{
		private MaintainStates state;
		private ConnectionEventProcessor.ConnectionEvent event;
		private String msg;
		
		public MaintainResult(MaintainStates state, ConnectionEventProcessor.ConnectionEvent event, String msg)
		{
			setState(state);
			setEvent(event);
			setMsg(msg);
		}
		
		public MaintainResult(MaintainStates state, ConnectionEventProcessor.ConnectionEvent event)
		{
			setState(state);
			setEvent(event);
			setMsg(null);
		}
		
		public MaintainResult(MaintainStates state)
		{
			setState(state);
			setEvent(null);
			setMsg(null);
		}
		
		public String getMsg()
		{
			return msg;
		}
		
		public void setMsg(String msg)
		{
			this.msg = msg;
		}
		
		public void setState(MaintainStates state)
		{
			this.state = state;
		}

		public MaintainStates getState()
		{
			return state;
		}

		public void setEvent(ConnectionEventProcessor.ConnectionEvent event)
		{
			this.event = event;
		}

		public ConnectionEventProcessor.ConnectionEvent getEvent()
		{
			return event;
		}
	}
	
	/**
	 * Drives the state machine: it runs one state step, applies the result, emits its event, and
	 * sleeps 100 ms.
	 */
	class MaintainThread extends Thread
	{
		/**
		 * volatile, so the loop sees states set by login, logout or kick handling on other
		 * threads.
		 */
		private volatile MaintainStates maintainState = null;
		
		private int heartFailCount = 0;
		/**
		 * Milliseconds slept since a state last reset it; only this thread advances it.
		 */
		private int sleepTime = 0;
		
		public MaintainThread()
		{
			maintainState = MaintainStates.DisStartState;
		}
		
		public synchronized void setMaintainState(MaintainStates maintainState)
		{
			this.maintainState = maintainState;
		}
		
		public MaintainStates getMaintainState()
		{
			return maintainState;
		}
		
		public void setHeartFailCount(int heartFailCount)
		{
			this.heartFailCount = heartFailCount;
		}
		
		public int getHeartFailCount()
		{
			return heartFailCount;
		}
		
		public int increaseHeartFailCount()
		{
			return ++ heartFailCount;
		}
		
		public void setSleepTime(int sleepTime)
		{
			this.sleepTime = sleepTime;
		}
		
		public int getSleepTime()
		{
			return sleepTime;
		}
		
		public void run() 
		{
			while(isRunning())
			{
				MaintainStates oldState = getMaintainState();
				MaintainResult result = oldState.process(ServerClient.this);
				
				boolean changed = false;
				// setMaintainState locks the same monitor, so this check-and-set is atomic. A
				// state set elsewhere during process wins, and the stale result and its event are
				// dropped.
				synchronized(this)
				{
					if(oldState == getMaintainState())
					{
						setMaintainState(result.getState());
						changed = true;
					}
				}
				if(changed && result.getEvent() != null)
				{
					emitConnectionEvent(result.getEvent());
				}
				
				try
				{
					sleep(CONN_MAINTAIN_INTERVAL);
					// An interrupted sleep skips the increment, which delays the next login or
					// heartbeat.
					sleepTime += CONN_MAINTAIN_INTERVAL;
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void handleMessage(MPlanetMessage msg)
	{
		if(msg instanceof KickNotifyReq)
		{
			handleKickNotifyReq((KickNotifyReq)msg);
		}
	}

	/**
	 * Replies while the session is still ready, then switches to KickedState. The event is emitted
	 * here because setMaintainState itself emits nothing.
	 */
	private void handleKickNotifyReq(KickNotifyReq kickNotifyReq)
	{
		sendResponse(kickNotifyReq, new KickNotifyRsp());
		setMaintainState(MaintainStates.KickedState);
		emitConnectionEvent(ConnectionEventProcessor.ConnectionEvent.KICKED);
	}

	/**
	 * Identity-manager credentials win over stored user data. A type of -1, or a null or empty
	 * uid, disqualifies a source.
	 */
	private int canLoginByThirdPart(){
		if(Service.getInstance().getUserIdentityManager() != null
				&&-1 != Service.getInstance().getUserIdentityManager().getThirdPartLoginType()
				&&Service.getInstance().getUserIdentityManager().getThirdPartLoginUid() != null
				&&!Service.getInstance().getUserIdentityManager().getThirdPartLoginUid().isEmpty())
		{
			return 1;
		}
		if(Service.getInstance().getUserDataManager() != null
				&&Service.getInstance().getUserDataManager().getUserData() != null
				&&-1 != Service.getInstance().getUserDataManager().getUserData().getThirdPartLoginType()
				&&Service.getInstance().getUserDataManager().getUserData().getThirdPartLoginUid() != null
				&&!Service.getInstance().getUserDataManager().getUserData().getThirdPartLoginUid().isEmpty())
		{
			return 2;
		}
		return 0;
	}

	/**
	 * Pairs a socket with its server address so callers can close the socket once they are
	 * finished.
	 */
	static class UdpClientEntity
	{
		private InetSocketAddress udpAddr;
		private DatagramSocket udpSocket;

		public UdpClientEntity()
		{
		}

		public DatagramSocket getUdpSocket()
		{
			return udpSocket;
		}

		public void setUdpSocket(DatagramSocket udpSocket)
		{
			this.udpSocket = udpSocket;
		}

		public InetSocketAddress getUdpAddr()
		{
			return udpAddr;
		}

		public void setUdpAddr(InetSocketAddress udpAddr)
		{
			this.udpAddr = udpAddr;
		}
	}

}
