/*
 * Runs a background state machine that tracks the user's identity and drives login, cache loading
 * and profile refresh. A worker thread loops about every 100 ms: it first applies any queued
 * forced result, otherwise it asks the current WorkState for its regularProcess result and applies
 * that, setting the next state and emitting an optional ServiceEvent. Public calls such as
 * realLogin, logout and anonymousLogin, and connection events delivered to processs, push forced
 * results onto a concurrent queue. tryLogin blocks the worker until processs hands back the login
 * outcome through a shared ConnectResult. Boolean flags set from outside gate the work each state
 * performs.
 */
package com.torneto.service.service.user;

import com.torneto.service.net.ServerClient;
import com.torneto.service.net.util.ConnectionEventProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.ServiceEvent;
import com.torneto.service.service.event.UserDataUpdateEvent;
import com.torneto.service.service.event.UserIdentityUpdateEvent;
import com.torneto.service.service.event.UserLoginEvent;
import com.torneto.service.util.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UserIdentityManager implements ConnectionEventProcessor{
	/**
	 * Each constant pairs a UserIdentity with two behaviours: regularProcess, polled by the worker
	 * thread, and processConnectionEvent, called from processs for server events when no login is
	 * pending; a null return from the latter means the event changes nothing.
	 */
	public enum WorkState implements StateProcessor
	{
		/**
		 * Initial state: it idles until startMaintainUserIdentity sets the flag, then moves to
		 * OFFLINE if the cached account loads or to NO_IDENTITY otherwise, emitting the matching
		 * identity update.
		 */
		UNKNOWN(UserIdentity.UNKNOWN)
		{
			@Override
			public com.torneto.service.service.user.UserIdentityManager.WorkResult regularProcess(UserIdentityManager mgr)
			{
				WorkResult result = null;
				if(mgr.isBeginMaintainUserIdentity()) //当前一切就绪，可以维护用户身份去了
				{
					UserDataManager udm = mgr.getUserDataManager();					
					if(udm.loadFromCache())//本地缓存的帐号可用
						result = new WorkResult(OFFLINE,new UserIdentityUpdateEvent(OFFLINE.getUserIdentity()));
					else//本地没有帐号或者缓存的帐号不可用				
						result = new WorkResult(NO_IDENTITY,new UserIdentityUpdateEvent(NO_IDENTITY.getUserIdentity()));
				}
				else
					result = new WorkResult(this);

				return result;
			}
			@Override
			public WorkResult processConnectionEvent(UserIdentityManager mgr,
					ConnectionEvent serverConnEvent) {
				return null;
			}
		},
		/**
		 * Reports UserIdentity.UNKNOWN, the same as UNKNOWN, so getUserIdentity cannot tell these
		 * two states apart.
		 */
		NO_IDENTITY(UserIdentity.UNKNOWN)
		{
			@Override
			public WorkResult regularProcess(UserIdentityManager mgr) 
			{
				// Both flags are set on every poll, so after a successful login ONLINE runs its
				// extended-info work once, and a later OFFLINE state retries login straight away.
				mgr.setBeginUpdateUserBaseInfo(true);
				mgr.setBeginUpdateUserExtInfo(true);
				WorkResult result = null;				
				// realLogin sets this flag together with the temporary credentials read below.
				if(mgr.isBeginLogin())
				{					
					String userName = mgr.getTmpUserName();
					String passwd = mgr.getTmpPasswd();
					// Blocks this worker thread until processs delivers the server's answer into
					// the pending ConnectResult.
					ConnectionEvent connEvent = mgr.tryLogin(userName, passwd);
					// Any of the three LOGIN_*_SUCCEED events counts as success; every other
					// event, including LOGIN_REJECT or a null from an interrupted wait, keeps
					// NO_IDENTITY and reports the event through UserLoginEvent.
					if((connEvent == ConnectionEvent.LOGIN_BUSINESSES_SUCCEED)||(connEvent == ConnectionEvent.LOGIN_INDIVIDUALS_SUCCEED)||(connEvent == ConnectionEvent.LOGIN_MEMBAERS_SUCCEED))//登录成功了
					{
						UserDataManager udm = mgr.getUserDataManager();
						// The real account must exist before the third-party login fields are
						// copied onto it and before saveToCache writes it.
						udm.createRealAccount(userName, passwd);//创建真实账号以便后续过程使用
						if((Service.getInstance().getUserIdentityManager()!=null)&&(Service.getInstance().getUserDataManager().getUserData() != null))
						{
							Service.getInstance().getUserDataManager().getUserData().setThirdPartLoginType(Service.getInstance().getUserIdentityManager().getThirdPartLoginType());
							Service.getInstance().getUserDataManager().getUserData().setThirdPartLoginUid(Service.getInstance().getUserIdentityManager().getThirdPartLoginUid());
						}
						// The result is only applied by handleResult after this method returns, so
						// the ONLINE switch and its UserLoginEvent come after the bind list, text
						// info and cache save below.
						result = new WorkResult(ONLINE,new UserLoginEvent(ONLINE.getUserIdentity(),connEvent));
						udm.updateBindListFromServer();
						udm.updateTextInfoFromServer();//马上更新文本信息保证上层肯定能获取文本信息
						udm.saveToCache();
					}
					else
					{	
						Logger.verbose("1111");
						result =  new WorkResult(this,new UserLoginEvent(getUserIdentity(),connEvent));
					}
					Logger.verbose("1111");
					// Cleared on success and failure alike, so a failed attempt is not retried
					// until realLogin is called again.
					mgr.setBeginLogin(false);
				}
				else 
				{
					result = new WorkResult(this);
				}
				return result;
			}

			@Override
			public WorkResult processConnectionEvent(UserIdentityManager mgr,
					ConnectionEvent serverConnEvent) {
				return null;
			}
			
		},
		/**
		 * Holds a cached account not yet confirmed by the server; each poll with the base-info
		 * flag set tries to log in with the stored credentials.
		 */
		OFFLINE(UserIdentity.OFFLINE)
		{
			@Override
			public WorkResult regularProcess(UserIdentityManager mgr) 
			{
				WorkResult result = null;
				if(mgr.isBeginUpdateUserBaseInfo())
				{
					UserDataManager udm = mgr.getUserDataManager();
					UserData userData = udm.getUserData();
					ConnectionEvent connEvent = mgr.tryLogin(userData.getUserName(), userData.getPasswd());
					if((connEvent == ConnectionEvent.LOGIN_BUSINESSES_SUCCEED)||(connEvent == ConnectionEvent.LOGIN_INDIVIDUALS_SUCCEED)||(connEvent == ConnectionEvent.LOGIN_MEMBAERS_SUCCEED)) //登录成功了
					{
						udm.updateBindListFromServer();
						udm.updateTextInfoFromServer();//马上更新文本信息保证上层肯定能获取文本信息
						udm.saveToCache();
						UserDataUpdateEvent event = new UserDataUpdateEvent();
						event.setDataType(UserDataUpdateEvent.DataType.TEXT);
						event.setUserData(udm.getUserData());
						// The text-data event is emitted here directly, before the identity update
						// that handleResult emits from the returned result.
						Service.getInstance().emitServiceEvent(event);
						result = new WorkResult(ONLINE,new UserIdentityUpdateEvent(ONLINE.getUserIdentity()));
					}
					else if(connEvent == ConnectionEvent.LOGIN_REJECT)//登录被拒绝
					{
						result = new WorkResult(NO_IDENTITY,new UserIdentityUpdateEvent(NO_IDENTITY.getUserIdentity()));
					}
					else if(connEvent == ConnectionEvent.NOUSE)
					{
						Logger.verbose("登录返回被拉黑");
						result = new WorkResult(NOUSE,new UserIdentityUpdateEvent(NOUSE.getUserIdentity()));
					}
					else
					{
						// Any other outcome stays OFFLINE; because the flag is not cleared, login
						// is retried on the next poll about 100 ms later.
						result = new WorkResult(this);
					}
				}
				else
				{
					result = new WorkResult(this);
				}
				return result;
			}
			
			@Override
			public WorkResult processConnectionEvent(UserIdentityManager mgr,
					ConnectionEvent serverConnEvent) {
				return null;
			}
			
		},
		/**
		 * ONLINE is the only state whose processConnectionEvent returns a result.
		 */
		ONLINE(UserIdentity.ONLINE)
		{
			@Override
			public WorkResult regularProcess(UserIdentityManager mgr) 
			{
				// The flag is cleared at the end of this block, so the avatar refresh, message
				// sync and thread start run once each time NO_IDENTITY or startUpdateUserExtInfo
				// re-arms it.
				if(mgr.isBeginUpdateUserExtInfo())
				{
					UserDataManager udm = mgr.getUserDataManager();
					udm.updateHeadPortraitFromServer();//更新头像信息
					UserDataUpdateEvent event = new UserDataUpdateEvent();
					event.setDataType(UserDataUpdateEvent.DataType.HEAD);
					event.setUserData(udm.getUserData());
					Service.getInstance().emitServiceEvent(event);					
					MessageBoxManager msgboxManager = mgr.getMessageBoxManager();
					msgboxManager.prepareFile();
					msgboxManager.syncOfflineMessage();
					msgboxManager.syncVibrationMessage();
					mgr.setBeginUpdateUserExtInfo(false);					
					Service.getInstance().startTrackReportThread();	//开启定位上报线程
					Service.getInstance().getFlowManager().notifyFlowThread();
				}
				return new WorkResult(this);
			}
			@Override
			public WorkResult processConnectionEvent(UserIdentityManager mgr,
					ConnectionEvent serverConnEvent) {
				WorkResult workResult = null;
				// GO_OFFLINE, KICKED and NOUSE each map to the state of the same name; any other
				// event returns null and leaves ONLINE unchanged.
				if(serverConnEvent == ConnectionEvent.GO_OFFLINE)
				{
					workResult = new WorkResult(OFFLINE,new UserIdentityUpdateEvent(OFFLINE.getUserIdentity()));
				}
				else if(serverConnEvent == ConnectionEvent.KICKED)
				{
					workResult = new WorkResult(KICKED,new UserIdentityUpdateEvent(KICKED.getUserIdentity()));
				}
				else if(serverConnEvent == ConnectionEvent.NOUSE)
				{
					Logger.verbose("被拉黑 执行下线");
					workResult = new WorkResult(NOUSE,new UserIdentityUpdateEvent(NOUSE.getUserIdentity()));
				}
				return workResult;
			}
			
		},
		/**
		 * Leaves only when beginLogin is set; realLogin also queues a forced NO_IDENTITY, which
		 * the worker applies before polling this state.
		 */
		KICKED(UserIdentity.KICKED)
		{
			@Override
			public WorkResult regularProcess(UserIdentityManager mgr) 
			{
				if(mgr.isBeginLogin())
				{
					return new WorkResult(NO_IDENTITY);
				}
				else
				{
					return new WorkResult(this);
				}
			}
			@Override
			public WorkResult processConnectionEvent(UserIdentityManager mgr,
					ConnectionEvent serverConnEvent) {
				return null;
			}
			
		}, 
		NOUSE(UserIdentity.NOUSE)
		{
			@Override
			public WorkResult regularProcess(UserIdentityManager mgr) 
			{
				// Logs on every poll, roughly every 100 ms, for as long as this state lasts.
				Logger.verbose("被拉黑 执行下线");
				if(mgr.isBeginLogin())
				{
					return new WorkResult(NO_IDENTITY);
				}
				else
				{
					return new WorkResult(this);
				}
			}
			@Override
			public WorkResult processConnectionEvent(UserIdentityManager mgr,
					ConnectionEvent serverConnEvent) {
				return null;
			}
			
		},
		/**
		 * Entered only through the forced result queued by anonymousLogin, and left only through
		 * another forced result.
		 */
		ANONYMOUS(UserIdentity.ANONYMOUS)
		{
			@Override
			public WorkResult regularProcess(UserIdentityManager mgr) 
			{
				return new WorkResult(this);
			}
			@Override
			public WorkResult processConnectionEvent(UserIdentityManager mgr,
					ConnectionEvent serverConnEvent) {
				return null;
			}
			
		};
		
		
		/**
		 * Enum constants exist once per JVM, so setUserIdentity changes what that constant reports
		 * to every caller.
		 */
		private UserIdentity userIdentity;
		
		private WorkState(UserIdentity userIdentity)
		{
			this.setUserIdentity(userIdentity);
		}

		public void setUserIdentity(UserIdentity userIdentity) {
			this.userIdentity = userIdentity;
		}

		public UserIdentity getUserIdentity() {
			// Logs on every call, including each getUserIdentity of the manager.
			Logger.verbose("身份信息 ："+userIdentity);
			return userIdentity;
		}
	}
	/**
	 * Outcome of one step: the state to switch to and an optional event; a null serviceEvent means
	 * handleResult emits nothing.
	 */
	private static class WorkResult
	{
		private WorkState nextWorkState = null;
		private ServiceEvent serviceEvent = null;
		
		public WorkResult(WorkState nextWorkState)
		{
			this.setNextWorkState(nextWorkState);
		}
		
		public WorkResult(WorkState nextWorkState,ServiceEvent serviceEvent)
		{
			this.setNextWorkState(nextWorkState);
			this.setServiceEvent(serviceEvent);
		}		

		public void setNextWorkState(WorkState nextWorkState) {
			this.nextWorkState = nextWorkState;
		}

		public WorkState getNextWorkState() {
			return nextWorkState;
		}

		public void setServiceEvent(ServiceEvent serviceEvent) {
			this.serviceEvent = serviceEvent;
		}

		public ServiceEvent getServiceEvent() {
			return serviceEvent;
		}
	}

	private interface StateProcessor
	{
		WorkResult processConnectionEvent(UserIdentityManager mgr, ConnectionEvent serverConnEvent);

		WorkResult regularProcess(UserIdentityManager mgr);
	}

	/**
	 * Volatile because processs, which must run outside the worker thread for tryLogin ever to
	 * return, reads the state the worker sets.
	 */
	private volatile WorkState currentWorkState = WorkState.UNKNOWN;	
	
	/**
	 * Results queued here from other threads take priority over the current state's regularProcess
	 * on the next worker iteration.
	 */
	private ConcurrentLinkedQueue<WorkResult> forceWorkResultQueue = new ConcurrentLinkedQueue<WorkResult>();
	
	
	//下面几个标志定义了用户身份管理的生命周期
	private boolean beginMaintainUserIdentity = false;
	private boolean beginUpdateUserBaseInfo = false;
	private boolean beginUpdateUserExtInfo = false;	
	/**
	 * Set by realLogin and cleared by NO_IDENTITY after one attempt; KICKED and NOUSE also read it
	 * to leave their state.
	 */
	private boolean beginLogin = false;
	private boolean isLogin = false;	
	private String tmpUserName = null;
	private String tmpPasswd = null;
	
	/**
	 * Non-null only while tryLogin waits; processs uses it to send the next connection event to
	 * the login instead of to the current state.
	 */
	private ConnectResult connResult = null;
	
	/**
	 * -1 until set; copied onto the user data by NO_IDENTITY after a successful login.
	 */
	private int thirdPartLoginType = -1;
	
	private String thirdPartLoginUid = "";	
	
	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	private boolean isQuit = false;//用户是否曾经退出登录了
	public boolean isQuit() {
		return isQuit;
	}

	public void setQuit(boolean isQuit) {
		this.isQuit = isQuit;
	}

	public int getThirdPartLoginType() {
		return thirdPartLoginType;
	}

	public void setThirdPartLoginType(int thirdPartLoginType) {
		this.thirdPartLoginType = thirdPartLoginType;
	}

	public String getThirdPartLoginUid() {
		return thirdPartLoginUid;
	}

	public void setThirdPartLoginUid(String thirdPartLoginUid) {
		this.thirdPartLoginUid = thirdPartLoginUid;
	}

	/**
	 * Registers for connection events before starting the worker; it can run only once, since stop
	 * discards the thread and a Thread cannot be started twice.
	 */
	public void start()
	{
		Service service = Service.getInstance();
		service.getServerClient().registerConnectionEventProcessor(this);
		setRunning(true);
		workThread.start();
	}
	
	/**
	 * The worker ends after its current iteration; it is not interrupted, so one blocked in
	 * tryLogin keeps waiting until an event arrives.
	 */
	public void stop()
	{
		setRunning(false);
		workThread = null;
	}

	public boolean isBeginMaintainUserIdentity() {
		return beginMaintainUserIdentity;
	}

	public void setBeginMaintainUserIdentity(boolean beginMaintainUserIdentity) {
		this.beginMaintainUserIdentity = beginMaintainUserIdentity;
	}

	public boolean isBeginUpdateUserBaseInfo() {
		return beginUpdateUserBaseInfo;
	}

	public void setBeginUpdateUserBaseInfo(boolean beginUpdateUserBaseInfo) {
		this.beginUpdateUserBaseInfo = beginUpdateUserBaseInfo;
	}
	
	public boolean isBeginUpdateUserExtInfo() {
		return beginUpdateUserExtInfo;
	}

	public void setBeginUpdateUserExtInfo(boolean beginUpdateUserExtInfo) {
		this.beginUpdateUserExtInfo = beginUpdateUserExtInfo;
	}

	public boolean isBeginLogin() {
		return beginLogin;
	}

	public void setBeginLogin(boolean beginLogin) {
		this.beginLogin = beginLogin;
	}

	public String getTmpUserName() {
		return tmpUserName;
	}

	public void setTmpUserName(String tmpUserName) {
		this.tmpUserName = tmpUserName;
	}

	public String getTmpPasswd() {
		return tmpPasswd;
	}

	public void setTmpPasswd(String tmpPasswd) {
		this.tmpPasswd = tmpPasswd;
	}	
	
	public void setConnResult(ConnectResult connResult) {
		this.connResult = connResult;
	}

	public ConnectResult getConnResult() {
		return connResult;
	}

	private void setCurrentWorkState(WorkState currentWorkState)
	{
		// Logs only on a real change, so the worker's repeated same-state results stay silent.
		if(this.currentWorkState != currentWorkState)
			Logger.log("switch identity work state, from %s to %s",this.currentWorkState,currentWorkState);		
		this.currentWorkState = currentWorkState;
	}
	
	private WorkState getCurrentWorkState()
	{
		return this.currentWorkState;
	}
	
	private void addForceWorkResult(WorkResult workResult)
	{
		forceWorkResultQueue.add(workResult);
	}
	
	private WorkResult getForceWorkResult()
	{
		return forceWorkResultQueue.poll();
	}
	
	private boolean hasForceWorkResult()
	{
		return forceWorkResultQueue.size() > 0;
	}	

	private boolean isRunning = false;
	
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
	

	public boolean isRunning() {
		return isRunning;
	}
	
	private UserDataManager getUserDataManager()
	{
		return Service.getInstance().getUserDataManager();
	}
	
	private MessageBoxManager getMessageBoxManager()
	{
		return Service.getInstance().getMessageBoxManager();
	}
	
	
	/**
	 * Creates the anonymous account before queuing the switch, so ANONYMOUS starts with its data
	 * in place; no event is emitted.
	 */
	public void anonymousLogin()
	{
		UserDataManager udm = getUserDataManager();
		udm.createAnonymous();
		WorkResult workResult = new WorkResult(WorkState.ANONYMOUS);
		addForceWorkResult(workResult);
	}
	
	/**
	 * Credentials and the flag are set before the forced NO_IDENTITY is queued, so the first
	 * NO_IDENTITY poll already sees them.
	 */
	public void realLogin(String userName,String passwd)
	{
		setTmpUserName(userName);
		setTmpPasswd(passwd);
		setBeginLogin(true);
		WorkResult workResult = new WorkResult(WorkState.NO_IDENTITY);
		addForceWorkResult(workResult);
	}
	
	/**
	 * Sends the logout, clears local user data and forces NO_IDENTITY with no event; NO_IDENTITY
	 * then waits for the next realLogin.
	 */
	public void logout()
	{
		Service service = Service.getInstance();
		ServerClient serverClient = service.getServerClient();
		serverClient.logout();//发送下线消息
		
		UserDataManager udm = getUserDataManager();
		udm.clean();//清空用户自身数据信息
		WorkResult workResult = new WorkResult(WorkState.NO_IDENTITY);//强制工作状态转为还没有任何身份
		addForceWorkResult(workResult);		
	}
	

	public void startMaintainUserIdentity()
	{
		setBeginMaintainUserIdentity(true);
	}
	
	public void startUpdateUserBaseInfo()
	{
		setBeginUpdateUserBaseInfo(true);
	}
	
	public void startUpdateUserExtInfo()
	{
		setBeginUpdateUserExtInfo(true);
	}	
	
	
	/**
	 * While a login is pending, every event, whatever its kind, becomes that login's result; only
	 * otherwise does the current state interpret it.
	 */
	@Override
	public void processs(ConnectionEvent event) {		 
		ConnectResult tmpConnResult = getConnResult(); // 如果当前正在等待登录结果
		if(tmpConnResult != null)
		{
			synchronized(tmpConnResult.getResultNotification())
			{
				tmpConnResult.setConnectionEvent(event);
				tmpConnResult.getResultNotification().notify();
			}
		}
		else
		{	
			WorkResult workResult = getCurrentWorkState().processConnectionEvent(this, event);	
			
			if(workResult != null)
			{
				addForceWorkResult(workResult);
			}
		}
	}

	private WorkThread workThread = new WorkThread();
	/**
	 * Single worker that owns all state changes; forced results from the queue are applied without
	 * sleeping.
	 */
	private class WorkThread extends Thread
	{
		@Override
		public void run() {
			while(isRunning())
			{
				WorkResult workResult = getForceWorkResult();
				if(workResult != null)
				{
					handleResult(workResult);
				}
				else
				{
					WorkState currentWorkState = getCurrentWorkState();
					workResult = currentWorkState.regularProcess(UserIdentityManager.this);
					// If a forced result arrived while regularProcess ran, possibly blocked in
					// tryLogin, the regular result is dropped and the next iteration applies the
					// forced one. Example: realLogin during OFFLINE's login wait queues
					// NO_IDENTITY, so OFFLINE's ONLINE result and its event are discarded, though
					// its cache save already happened.
					if(!hasForceWorkResult())
					{
						handleResult(workResult);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		/**
		 * Applies the state first, then emits the event, so listeners that query getUserIdentity
		 * see the new identity.
		 */
		private void handleResult(WorkResult workResult)
		{
			setCurrentWorkState(workResult.getNextWorkState());
			ServiceEvent serviceEvent = workResult.getServiceEvent();
			if(serviceEvent != null)
			{
				Service.getInstance().emitServiceEvent(serviceEvent);
			}
		}		
	}	
	
	/**
	 * One-shot mailbox: processs stores the event and notifies on resultNotification, waking
	 * tryLogin.
	 */
	private static class ConnectResult
	{
		private ConnectionEvent connectionEvent;
		private Object resultNotification = new Object();
		
		public Object getResultNotification()
		{
			return resultNotification;
		}

		public ConnectionEvent getConnectionEvent() {
			return connectionEvent;
		}

		public void setConnectionEvent(ConnectionEvent connectionEvent) {
			this.connectionEvent = connectionEvent;
		}
	}
	
	private ConnectionEvent tryLogin(String userName,String passwd)
	{
		ConnectResult connResult = new ConnectResult();
		setConnResult(connResult);		
		// The monitor is held across login and wait, so processs, which synchronizes on the same
		// object, cannot notify before wait has released it.
		synchronized(connResult.getResultNotification())
		{
			Service service = Service.getInstance();
			service.getServerClient().login(userName,passwd,false);
			try {
				connResult.getResultNotification().wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Cleared after waking so later events go to the current state's processConnectionEvent
		// again.
		setConnResult(null);
		return connResult.getConnectionEvent();		
	}	
	
	/**
	 * NO_IDENTITY and UNKNOWN both report UserIdentity.UNKNOWN.
	 */
	public UserIdentity getUserIdentity()
	{
		return getCurrentWorkState().getUserIdentity();
	}
	
}
