/*
 * Keeps the list of reachable terminals, and the one the user has selected, up to date. A
 * background thread takes Wi-Fi, account and polling events from a queue and drives the
 * WifiTermState machine. That machine finds the terminal behind the current Wi-Fi address, learns
 * its device number and then its bind state. Whenever the state enters or leaves BindStateUnknown
 * or Identified, the list is rebuilt with the Wi-Fi terminal first and bound terminals after it,
 * and the selection is placed again. Other threads post events through connectWifi, disconnectWifi
 * and userAccountChanged, pick a terminal, and then log in over a P2PClient held in a field; the
 * worker runs only after start.
 */
package com.torneto.service.service;

import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.torneto.service.SDKInitializer;
import com.torneto.service.database.MplanetDBOpenHelper;
import com.torneto.service.database.TermBindListTable;
import com.torneto.service.net.P2PAssistanceClient;
import com.torneto.service.net.P2PClient;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.QueryTermBindStateReq;
import com.torneto.service.net.msg.server.QueryTermBindStateRsp;
import com.torneto.service.net.msg.server.QueryTermStatusReq;
import com.torneto.service.net.msg.server.QueryTermStatusRsp;
import com.torneto.service.net.msg.term.QueryDevNumReq;
import com.torneto.service.net.msg.term.QueryDevNumRsp;
import com.torneto.service.net.msg.term.assist.GetTermInfoReq;
import com.torneto.service.net.msg.term.assist.GetTermInfoRsp;
import com.torneto.service.net.msg.term.assist.P2PAssistMessage;
import com.torneto.service.net.type.BindInfo;
import com.torneto.service.net.util.ConnectionModule.ConnectionState;
import com.torneto.service.service.TermInfo.BindState;
import com.torneto.service.service.event.TermListChangeEvent;
import com.torneto.service.service.event.TermStateUpdateEvent;
import com.torneto.service.service.flow.FlowManager;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserDataManager;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 核心模块，mplanet一切由此开始。
 * 在后台线程中，持续更新BindList、TermList等。
 * 监听事件有：WIFI状态变化、账户变化、绑定状态变化。
 */

public class TermManager {
	
	/**
	 * The single worker that runs the state machine; a Java Thread can be started only once, so a
	 * second start call throws instead of restarting it.
	 */
	private WifiTermMaintainThread maintainThread = new WifiTermMaintainThread();
	/**
	 * Registered by runningStateChanged(true) for network state broadcasts and unregistered by
	 * runningStateChanged(false).
	 */
	private WifiChangeReceiver wifiChangeReceiver = new WifiChangeReceiver();
	
	/**
	 * Checked by the worker loop on each turn; volatile so that a stop issued from another thread
	 * is seen without a lock.
	 */
	private volatile boolean isRunning = false;
	
	/** 以下为与服务子线程级状态相关的变量 */
	private TermInfo wifiTerm = null; // TODO 需要考虑※多线程访问。如果考虑到，那么在所有访问此变量的地方都加synchronized？
	/**
	 * Held while the not-exist state replaces wifiTerm and while updateTermList reads and patches
	 * it, so the list builder does not see the reference swapped partway through.
	 */
	private Object wifiTermSync = new Object();
	
	/**
	 * Set by preprocessStateEvent on the worker thread when a Wi-Fi event is taken off the queue,
	 * not when it is posted; connectWifi reads it on the caller's thread to drop repeated
	 * connects.
	 */
	private String ssid = null;
	private void setSsid(String ssid) {
		this.ssid = ssid;
	}

	private String getSsid() {
		return ssid;
	}

	private String wifiIp = null;

	/**
	 * Public, and also overwritten by the worker from each Wi-Fi event; the not-exist state uses
	 * it as the address to query.
	 */
	public void setWifiIp(String wifiIp) {
		this.wifiIp = wifiIp;
	}

	public String getWifiIp() {
		return wifiIp;
	}
	
	private boolean firstDetect = false;

	/**
	 * 设置当前Wifi的第一次探测标记，连接Wifi时置为true，断开时置为false。
	 * @param firstDetect >true<表示服务第一次探测当前Wifi信号
	 */
	public void setFirstDetect(boolean firstDetect) {
		this.firstDetect = firstDetect;
	}

	public boolean isFirstDetect() {
		return firstDetect;
	}

	/**
	 * Current state of the Wi-Fi terminal machine; it stays null until the worker thread starts
	 * and sets WifiTermNotExistState.
	 */
	private WifiTermState wifiTermState = null;
	
	/**
	 * Holds events posted by other threads; the queue object is also the monitor for wait and
	 * notify between addStateEvent and getStateEvent.
	 */
	private ConcurrentLinkedQueue<StateEvent> stateEventQueue = new ConcurrentLinkedQueue<TermManager.StateEvent>();
		
	/** 以下为与外部线程共享的变量，注意多线程同步 */

	private Object termListRefSync = new Object();
	
	/** 终端列表：Wifi终端及绑定列表中的终端 */ 
	private List<TermInfo> termList = new ArrayList<TermInfo>();
	public List<TermInfo> getTermList() {
		return termList; // TODO 返回给外部的公共实例，屈险
	}
	/**
	 * updateTermList swaps in a whole new list rather than editing this one, so a caller still
	 * iterating an earlier list keeps the same list object.
	 */
	private void setTermList(List<TermInfo> termList) {
		this.termList = termList;
	}
	
	/**
	 * Null when no user data is loaded yet; otherwise it is the user's bind list as UserData
	 * returns it.
	 */
	public List<BindInfo> getBindList() {
		UserData userData = Service.getInstance().getUserDataManager().getUserData();
		return userData == null ? null : userData.getBindList();
	}
	
	private void turnOffBindList() {
	}

	/** 当前选中的终端 @see #termList */
	private TermInfo selectedTerminal = null;
	/** selectedTerminal在termList中的index */
	private int selectedTermIndex = -1;
	/** 是否处在自动选择状态 */
	private boolean autoSelect = true;
	

	/** P2P客户端，开始登录时创建，断开时置空 */
	private P2PClient p2pClient = null;
	
	/**
	 * The flag is set before the thread starts, so the loop's first check already sees true.
	 */
	public void start() {
		isRunning = true;
		maintainThread.start();
	}
	
	/**
	 * Only clears the flag; the worker exits after the event in hand is done, including any 5 s
	 * sleep or network wait inside a state.
	 */
	public void stop() {
		isRunning = false;
	}
	
	/**
	 * Selects the entry at deviceIndex, or clears the selection when the index is -1 or past the
	 * end; for example, index 3 on a 2-item list stores null and index -1. Any P2P connection is
	 * dropped unless the old and new selections are both null or share a user name. The term data
	 * cache is then prepared for the account name (null for anonymous users) and the new
	 * terminal's name.
	 */
	private void selectTerminal(int deviceIndex, boolean autoSet) {
		TermInfo terminal = null;
		List<TermInfo> termList = this.getTermList();
		
		if (deviceIndex != -1 && deviceIndex < termList.size()) {
			terminal = termList.get(deviceIndex);
		} else {
			deviceIndex = -1;
		}
		
		Logger.log("selected term state:%s, selected term:%s, new term:%s", getSelectedTermState(),
				getSelectedTerminal(), terminal);
		
		boolean sameTerminal = false;
		TermInfo lastSelectedTerm = this.getSelectedTerminal();
		// True only when both are non-null or both are null; a change from null to a terminal, or
		// from a terminal to null, counts as different.
		if ((terminal != null || lastSelectedTerm == null) && (terminal == null || lastSelectedTerm != null)) {
			if (terminal == null && lastSelectedTerm == null) {
				sameTerminal = true;
			} else if (lastSelectedTerm.getUserName().equals(terminal.getUserName())) {
				sameTerminal = true;
			}
		}
		
		Logger.log("prepare terminal:%s, userIdentity:%s", (terminal == null ? "null" : terminal.getUserName()),
				Service.getInstance().getUserIdentity());
		
		if (!sameTerminal) // 如果选取同样的终端，不需要重新做整套prepare过程
			disconnTerminal();
		
		// Selection, index and auto flag are written together under the lock updateSelectedTerm
		// holds; the lock is reentrant when this method is reached from there.
		synchronized (termListRefSync) {
			this.setSelectedTerminal(terminal);
			
			this.setSelectedTermIndex(deviceIndex);
			
			this.setAutoSelect(autoSet);
		}

		Service service = Service.getInstance();
		UserIdentity userIdentity = service.getUserIdentity();
		// No cache is prepared while the identity is still UNKNOWN.
		if (userIdentity != UserIdentity.UNKNOWN) {
			UserData userData = service.getUserData();
			String userName = null;
			if (userIdentity != UserIdentity.ANONYMOUS) {
				userName = userData.getUserName();
			}
			String devName = terminal != null ? terminal.getUserName() : null;
			TermDataManager.getInstance().prepareTermCache(userName, devName);
		
		}
	}
	
	/**
	 * A public selection is a manual choice, so auto selection is turned off; updateSelectedTerm
	 * then looks this terminal up by car_id instead of jumping to a Wi-Fi terminal at the head of
	 * the list.
	 */
	public void selectTerminal(int deviceIndex) {
		this.selectTerminal(deviceIndex, false);
	}

	
	/**
	 * Starts a P2P client to the selected terminal, acting as host (1) only when the terminal is
	 * bound to this user. Returns true only when a client already existed and was kept. A newly
	 * started client and both error cases (no ready account, nothing selected) all return false.
	 */
	public boolean loginToTerminal() {
		boolean isAlreadyExisted = false;

		Service service = Service.getInstance();
		UserData userData = service.getUserData();
		
		/* 不能仅凭UserData是否存在就进行直接更新，还需要判断数据是否就绪 */
		if (service.getUserIdentity() == UserIdentity.UNKNOWN 
				|| userData == null) {
			Logger.error("User hasn't account, login to terminal fail");
			
		} else {
			TermInfo terminal = this.getSelectedTerminal();
			if (terminal == null) {
				Logger.error("Hasn't select a terminal, should prepare terminal first");
			} else {
				String userName = userData.getUserName();
				String hostId = terminal.getUid();
				// Clearing the new-Wi-Fi flag makes shouldAutoLogin return false for this terminal
				// afterwards, so automatic login happens once per discovery.
				if (terminal.isNewWifi()) {
					terminal.setNewWifi(false);
				}
				
				byte isHost = 0;
				if (terminal.getBindState() == BindState.BIND_BY_YOU)
					isHost = 1;
				P2PClient p2pClient = this.getP2pClient();
				
				// An existing client is kept as is; selectTerminal clears it when the selection
				// moves to a different terminal, so the next call starts a new one.
				if (p2pClient == null) {
					p2pClient = P2PClient.startClient(hostId, userName, isHost, true);
					this.setP2pClient(p2pClient);
				} else {
					Logger.log("P2PClient(uid:%s) is already established",
							p2pClient.getUid());
					isAlreadyExisted = true;
				}
				
			}
			
		}
		
		return isAlreadyExisted;
	}
	
	/**
	 * 收到服务器消息时，修正终端列表中指定终端的状态，目前只能修正工作状态。
	 * @param devName 终端名称
	 * @param workState 工作状态
	 */
	private void syncTermInfo(String devName, byte workState) {
		// Entries with another name are skipped, and a matching entry whose state already equals
		// workState ends the loop without an event. A matching entry with a different state gets
		// the new state, becomes the selected terminal, and is reported in a TermStateUpdateEvent
		// with the current selected index.
		List<TermInfo> termList = this.termList;
		
		for (TermInfo termInfo : termList) {
			if (!TextUtils.equals(termInfo.getUserName(), devName)) {
				continue;
			}
			
			if (termInfo.getWorkState() == workState) {
				break;
			}
			
			termInfo.setWorkState(workState);
			this.setSelectedTerminal(termInfo);
			
			TermStateUpdateEvent termStateUpdateEvent = new TermStateUpdateEvent(termList);
			termStateUpdateEvent.setSelectedIndex(this.getSelectedTermIndex());
			Service.getInstance().emitServiceEvent(termStateUpdateEvent);
		}
	}
	
	/**
	 * 登录之前，调用此方法向服务器查询当前选中的终端是否可用。
	 * @return <code>true</code>，if 工作状态不为0、4、5，<br>
	 * <code>false</code>
	 */
	public boolean checkTermAvailable() {
		// A terminal must be selected before this is called.
		TermInfo terminal = this.getSelectedTerminal();
		String devName = terminal.getUserName();
		
		// Stays 0 when the request fails, when the reply is another type or when its result is
		// non-zero; syncTermInfo then records 0 for the terminal and the method returns false.
		byte workState = 0;
		
		boolean isUsable = false;
		if (TextUtils.isEmpty(devName)) {
			isUsable = false;
		} else {
			QueryTermStatusReq querySelectedTermInfoReq = new QueryTermStatusReq();
			querySelectedTermInfoReq.setUserName(devName);

			ServerClient client = Service.getInstance().getServerClient();
			MPlanetMessage rsp = client.sendRequest(querySelectedTermInfoReq);
			if (rsp instanceof QueryTermStatusRsp) {
				QueryTermStatusRsp rspMsg = (QueryTermStatusRsp)rsp;
				if (rspMsg.getResult() == 0) {
					Logger.log("query term state [%s]", rspMsg.getWorkState());

					workState = rspMsg.getWorkState();
					
					// Example: a reply with result 0 and workState 3 gives true, while workState 4
					// gives false.
					switch (workState) {
					case 0:
					case 4:
					case 5:
						isUsable = false;
						break;
					default:
						isUsable = true;
					}
				}
			}
			
			this.syncTermInfo(devName, workState);
		}
		
		return isUsable;
	}
	
	
	/**
	 * 用户操作，断开已选择的终端
	 */
	public void disconnTerminal() {
		// The field is cleared before stopping, so getSelectedTermState reports DIS_START and
		// loginToTerminal starts a fresh client straight away, while stopNow runs on its own
		// thread.
		P2PClient paramP2pClient = this.getP2pClient();
		this.setP2pClient(null);
		// 停止P2P可能耗时，放到新线程中执行（尤其在UI线程调用时）
		new Thread() {
			@Override
			public void run() {
				if (paramP2pClient != null)
					paramP2pClient.stopNow();
			}
		}.start();
	}
	
	/**
	 * Same hand-off as disconnTerminal, but stopWithEvent runs on the calling thread.
	 */
	private void disconnTerminalWithEvent() {
		P2PClient paramP2pClient = this.getP2pClient();
		this.setP2pClient(null);
		if (paramP2pClient != null) {
			paramP2pClient.stopWithEvent();
		}
	}

	/**
	 * 断开当前选中的远程（非Wifi）终端的P2P连接，并发出事件。
	 * 与disconnTerminal对应，后者由用户手动触发。
	 */
	public void disconnRemoteTerminal() {
		// Does nothing when there is no client or when the selection is a Wi-Fi terminal;
		// runningStateChanged(false) calls it so that going to the background drops only remote
		// connections.
		if (getSelectedTermState() != ConnectionState.DIS_START) {
			TermInfo term = getSelectedTerminal();
			if (term != null && !term.isWifi()) { // 如果当前用户选择的是Wifi热点车机，则该请求忽略
				disconnTerminalWithEvent();
			}
		}
	}
	
	/**
	 * 更新终端列表：Wifi终端在前，其后为绑定列表中的终端。
	 * @param timerUpdate true时发出TermStateUpdateEvent，否则发出TermListChangeEvent
	 */
	public void updateTermList(boolean timerUpdate) {
		// Builds a new list, swaps it in, syncs the flow info and emits one event. Example: with
		// Wi-Fi terminal A found and bind list [A, B], the result is [Wi-Fi A, B], because the
		// bound copy of A is skipped by name. With no Wi-Fi terminal found, the result is [A, B],
		// each marked BIND_BY_YOU.
		Service service = Service.getInstance();
		List<TermInfo> termList = new ArrayList<TermInfo>();
		
		String wifiTermName = null;
		// The Wi-Fi terminal is listed only once its device number is known, in BindStateUnknown
		// or Identified; in DevNumUnknown it is left out.
		if (this.getWifiTermState() == WifiTermState.Identified ||
				this.getWifiTermState() == WifiTermState.BindStateUnknown) { // 当前有连接成功的wifi终端
			synchronized(wifiTermSync) {
				if (this.wifiTerm != null) {
					List<BindInfo> bindTermList = getBindList();
					
					if (bindTermList != null) {
						// Copies the model and type fields from the matching bind entry, so the
						// Wi-Fi terminal shows the same details as its bound copy.
						for (BindInfo bindInfo : bindTermList) {
							if (bindInfo != null) {
								if (bindInfo.getUserName().equals(this.wifiTerm.getUserName())) {
									this.wifiTerm.setModule(bindInfo.getModule());
									this.wifiTerm.setMc_type1(bindInfo.getMc_type1());
									this.wifiTerm.setMc_type2(bindInfo.getMc_type2());
									this.wifiTerm.setMc_type3(bindInfo.getMc_type3());
									this.wifiTerm.setMc_module(bindInfo.getMc_module());
									this.wifiTerm.setSerial(bindInfo.getSerial());
								}
							}
						}
					}
					wifiTermName = this.wifiTerm.getUserName();
					
					// A POPULAR Wi-Fi terminal is listed only when its name appears in the bind
					// list; other varieties are listed whenever found.
					if (this.wifiTerm.getTermVariety() == TermInfo.TermVariety.POPULAR) {	
						List<BindInfo> bindList = this.getBindList();
						if (bindList != null)
							for (BindInfo bindInfo : bindList) {
								if (TextUtils.equals(bindInfo.getUserName(),
										this.wifiTerm.getUserName())) {
									termList.add(this.wifiTerm);
								}
							}
					} else {
						termList.add(this.wifiTerm);
					}
				}
			}
		}
		
		List<BindInfo> bindList = this.getBindList();
		if (bindList != null) {
			for (BindInfo bindInfo : bindList) {
				// New TermInfo objects are built from the entries on every rebuild, so
				// updateSelectedTerm finds a previous selection again by car_id rather than by
				// reference.
				TermInfo terminal = new TermInfo(bindInfo);
				terminal.setBindState(TermInfo.BindState.BIND_BY_YOU);
				if (wifiTermName == null || !wifiTermName.equals(terminal.getUserName()))
					termList.add(terminal);
			}
		}
		
		// Swapped in before the flow sync and the event, so both of them work on the new list.
		this.setTermList(termList);
		
		FlowManager flowManager = Service.getInstance().getFlowManager();
		// 使flowInfo的属性跟随termList中对应terminal实例
		flowManager.forceSyncFlowInfo();

		// false emits TermListChangeEvent and true emits TermStateUpdateEvent; both carry the
		// selected index as it stands when the event is built.
		if (!timerUpdate) {
			TermListChangeEvent termListChangeEvent = new TermListChangeEvent(termList);
			termListChangeEvent.setSelectedIndex(this.getSelectedTermIndex());
			service.emitServiceEvent(termListChangeEvent);
		} else {
			TermStateUpdateEvent termListUpdateEvent = new TermStateUpdateEvent(termList);
			termListUpdateEvent.setSelectedIndex(this.getSelectedTermIndex());
			service.emitServiceEvent(termListUpdateEvent);
		}
	
	}

	public void setP2pClient(P2PClient p2pClient) {
		this.p2pClient = p2pClient;
	}
	public P2PClient getP2pClient() {
		return p2pClient;
	}

	public void setSelectedTerminal(TermInfo selectedTerminal) {
		this.selectedTerminal = selectedTerminal;
	}
	public TermInfo getSelectedTerminal() {
		return selectedTerminal;
	}

	public void setSelectedTermIndex(int selectedIndex) {
		this.selectedTermIndex = selectedIndex;
	}
	public int getSelectedTermIndex() {
		return selectedTermIndex;
	}


	/**
	 * 是否处于自动选择终端的标志位
	 * @see #autoSelect
	 * @param autoSelect
	 */
	public void setAutoSelect(boolean autoSelect) {
		this.autoSelect = autoSelect;
	}
	public boolean isAutoSelect() {
		return autoSelect;
	}


	/**
	 * 终端列表变化后，重新定位当前选择的终端；
	 * 已选终端无效时，自动选择第一个终端。
	 * The list's listeners heard of the list before the selection moved: they then hear where it is.
	 */
	private void updateSelectedTerm() {
		// Finds the selected terminal again in the rebuilt list; the finally block emits a
		// TermStateUpdateEvent on every return path.
		synchronized (termListRefSync) {
			List<TermInfo> termList = this.getTermList();
			
			try {
				TermInfo selectedTerm = this.getSelectedTerminal();
				// Reset first, so a terminal that is not found in the new list leaves the index at
				// -1.
				this.setSelectedTermIndex(-1);
				// With nothing selected, the finally block picks index 0 automatically when the
				// list is not empty.
				if (selectedTerm == null) {
					return; // 跳转到finally标记
				}

				if (!termList.isEmpty()) {
					// In automatic mode, a Wi-Fi terminal at the head of the list replaces the old
					// selection; a manual choice skips this and is looked up by car_id.
					if (isAutoSelect()) {
						TermInfo firstTerm = termList.get(0);
						if (firstTerm.isWifi()) {
							// 自动选择状态下优先选中Wifi终端
							this.selectTerminal(0, true);
							return; // 跳转到finally标记
						}
					}
				}

				// 寻找在新列表中是否存在原先的已选终端，如果有，更新状态
				int i;
				// Example: an old selection with car_id X and a new list [W, B(X)] gives index 1
				// and the new B object. If no entry has X, i ends equal to the size and the
				// selection is cleared.
				for (i = 0; i < termList.size(); i++) {
					TermInfo terminal = termList.get(i);
					
					// 如果前后car_id相同，则视为同一终端
					if (TextUtils.equals(selectedTerm.getCar_id(), terminal.getCar_id())) {
						this.setSelectedTerminal(terminal);
						this.setSelectedTermIndex(i);
						break;
					}
				}
				
				if (i == termList.size()) {
					this.setSelectedTerminal(null);
				}
			} finally {
				/* 当已选的内容无效时，触发自动选择 */
				if (this.getSelectedTerminal() == null && !termList.isEmpty()) {
					this.setAutoSelect(true);
					this.selectTerminal(0, true);
				}
				TermStateUpdateEvent termStateUpdateEvent = new TermStateUpdateEvent(termList);
				termStateUpdateEvent.setSelectedIndex(this.getSelectedTermIndex());
				Service.getInstance().emitServiceEvent(termStateUpdateEvent);
			}
		}
	}


	/**
	 * 当前选择的终端是否为新连接的Wifi终端，是则应自动登录。
	 */
	public boolean shouldAutoLogin() {
		// Stays true only until loginToTerminal clears the terminal's new-Wi-Fi flag.
		TermInfo selectedTerm = this.getSelectedTerminal();
		
		return (selectedTerm == null ? false : selectedTerm.isNewWifi());
	}

	/**
	 * DIS_START stands for having no client at all, which is also the state disconnTerminal leaves
	 * behind.
	 */
	public ConnectionState getSelectedTermState() {
		ConnectionState connectionState;
		
		P2PClient p2pClient = this.getP2pClient();
		if (p2pClient == null)
			connectionState = ConnectionState.DIS_START;
		else
			connectionState = p2pClient.getConnState(); 
		
		return connectionState;
	}
	
	/**
	 * Compares with the ssid last applied by the worker, so a broadcast that repeats the current
	 * network is dropped; the new values are applied later, in preprocessStateEvent.
	 */
	public void connectWifi(String ssid, String ip) {
		String oldSsid = this.getSsid();
		if (TextUtils.equals(oldSsid, ssid)) {
			Logger.log("repeat wifi connection, old ssid:%s, new ssid:%s, ignore", oldSsid, ssid);
			return;
		}
		
		WifiEvent wifiEvent = new WifiEvent();
		wifiEvent.setSsid(ssid);
		wifiEvent.setIp(ip);
		wifiEvent.setConnected(true);
		addStateEvent(wifiEvent);
	}
	
	/**
	 * Queued every time; preprocessStateEvent clears the ssid, the ip and the first-detect flag
	 * before the state handles the event.
	 */
	public void disconnectWifi() {
		WifiEvent wifiEvent = new WifiEvent();
		wifiEvent.setConnected(false);
		addStateEvent(wifiEvent);
	}
	
	
	/**
	 * The AccountChangedEvent is only queued, so the rebuild here uses the current Wi-Fi state;
	 * the worker rebuilds again if the event moves Identified back to BindStateUnknown.
	 */
	private void bindListChanged() {
		// notify the state machine, then rebuild the term list
		addStateEvent(new AccountChangedEvent());
		this.updateTermList(false);
	}
	public void userAccountChanged() {
		this.bindListChanged();
	}
	/**
	 * Calls must alternate between true and false, because unregistering a receiver that is not
	 * registered throws on Android.
	 */
	public void runningStateChanged(boolean foreground) {
		if (foreground) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			SDKInitializer.getContext().registerReceiver(wifiChangeReceiver, filter);
		} else {
			this.disconnRemoteTerminal();
			SDKInitializer.getContext().unregisterReceiver(wifiChangeReceiver);
		}
	}
	
	/**
	 * Rebuilds the list and reports it as a TermStateUpdateEvent.
	 */
	public void userOffline() {
		this.turnOffBindList();
		
		this.updateTermList(true);
	}

	/**
	 * Refreshes the bind list from the server, queues the account event, rebuilds the list and
	 * then places the selection again; refreshList does the same without moving the selection.
	 */
	public void bindStateChanged() {
		UserDataManager userDataManager = Service.getInstance().getUserDataManager(); 
		userDataManager.updateBindListFromServer();
		this.bindListChanged();
		this.updateSelectedTerm();
	}
	
	public void refreshList() {
		UserDataManager userDataManager = Service.getInstance().getUserDataManager(); 
		userDataManager.updateBindListFromServer();
		this.bindListChanged();
	}
	
	/**
	 * Each turn takes one event, applies its Wi-Fi data and asks the current state for the next
	 * one. The list and selection are rebuilt only when the state enters or leaves
	 * BindStateUnknown or Identified. Example: WifiTermNotExistState to DevNumUnknown shows no
	 * change, while DevNumUnknown to BindStateUnknown, and then to Identified, each trigger a
	 * rebuild.
	 */
	class WifiTermMaintainThread extends Thread {
		@Override
		public void run() {
			setWifiTermState(WifiTermState.WifiTermNotExistState);
			
			while (isRunning) {
				StateEvent stateEvent = getStateEvent();
				// Must run before the state handler, so a state reset by a Wi-Fi connect sees the
				// new ssid and ip on its next poll.
				preprocessStateEvent(stateEvent);
				
				WifiTermState oldState = getWifiTermState();
				WifiTermState nextState = null;
				if (stateEvent instanceof PollingEvent) {
					nextState = oldState.process(TermManager.this);
				} else if (stateEvent instanceof WifiEvent) {
					WifiEvent wifiEvent = (WifiEvent)stateEvent;
					if (wifiEvent.isConnected()) {
						nextState = oldState.connectWifi(TermManager.this);
					} else {
						nextState = oldState.disconnectWifi(TermManager.this);
					}
				} else if (stateEvent instanceof AccountChangedEvent) {
					nextState = oldState.userAccountChanged(TermManager.this);
				} else {
					Logger.error("unknown StateEvent:%s", stateEvent.getClass());
				}
				
				setWifiTermState(nextState);
				
				// 只有wifi终端状态进入或离开Identified/BindStateUnknown时，才更新list
				if (oldState != nextState) {
					if (anyEqual(oldState, nextState, WifiTermState.Identified) ||
							anyEqual(oldState, nextState, WifiTermState.BindStateUnknown)) {
						updateTermList(false);
						updateSelectedTerm();
					}
				}
			}
		}
	}
	
	public WifiTermState getWifiTermState() {
		return wifiTermState;
	}
	public void setWifiTermState(WifiTermState wifiTermState) {
		if (this.wifiTermState != wifiTermState)
			Logger.log("change wifi term state, from %s to %s", this.wifiTermState, wifiTermState);
		this.wifiTermState = wifiTermState;
	}
	
	/**
	 * 判断old和new状态中是否有等于给定状态的
	 * @param oldState
	 * @param newState
	 * @param condition
	 * @return >true<if either oldState or newState equal to condition, 
	 * otherwise return >false<
	 */
	private boolean anyEqual(WifiTermState oldState, WifiTermState newState, WifiTermState condition) {
		return (oldState == condition || newState == condition);
	}
	
	/**
	 * Returns a queued event if there is one. Otherwise it waits up to 100 ms for the notify in
	 * addStateEvent and, if the queue is still empty, returns a PollingEvent, so an idle worker
	 * asks the state to process roughly every 100 ms.
	 */
	private StateEvent getStateEvent() {
		StateEvent stateEvent;
		
		
		synchronized (this.stateEventQueue) {
			stateEvent = this.stateEventQueue.poll();
			if (stateEvent == null) {
				try {
					this.stateEventQueue.wait(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				stateEvent = this.stateEventQueue.poll();
				
				if (stateEvent == null)
					stateEvent = new PollingEvent();
			}
		}
		
		return stateEvent;
	}
	
	/**
	 * Adding and notifying under the queue's monitor wakes a worker blocked in wait as soon as an
	 * event arrives.
	 */
	private void addStateEvent(StateEvent stateEvent) {
		synchronized (this.stateEventQueue) {
			this.stateEventQueue.add(stateEvent);
			this.stateEventQueue.notify();
		}
	}
	
	/**
	 * Marker types with no data of their own; the worker dispatches on the concrete class.
	 */
	class StateEvent {
	}
	class AccountChangedEvent extends StateEvent {
		
	}
	class PollingEvent extends StateEvent {
		
	}
	/**
	 * Carries the network data to preprocessStateEvent; a disconnect sets only connected to false.
	 */
	class WifiEvent extends StateEvent {
		private boolean connected;
		private String ssid;
		private String ip;
		public boolean isConnected() {
			return connected;
		}
		public void setConnected(boolean connected) {
			this.connected = connected;
		}
		public String getSsid() {
			return ssid;
		}
		public void setSsid(String ssid) {
			this.ssid = ssid;
		}
		public String getIp() {
			return ip;
		}
		public void setIp(String ip) {
			this.ip = ip;
		}
	}
	
	/**
	 * 预处理StateEvent以为以后的状态初始化数据。
	 * @param stateEvent
	 */
	private void preprocessStateEvent(StateEvent stateEvent) {
		// Only Wi-Fi events change this data.
		if (stateEvent instanceof WifiEvent) {
			WifiEvent wifiEvent = (WifiEvent)stateEvent;
			if (wifiEvent.isConnected()) {
				setSsid(wifiEvent.getSsid());
				setWifiIp(wifiEvent.getIp());
				setFirstDetect(true);
			} else {
				setSsid(null);
				setWifiIp(null);
				setFirstDetect(false);
			}
		}
	}

	/**
	 * Each method returns the state to move to; returning the receiver keeps the current state.
	 */
	interface WifiTermStateProcessor {
		/**
		 * 轮询时处理当前状态
		 * @return 返回到下一个状态 */
		public WifiTermState process(TermManager termManager);
	
		public WifiTermState connectWifi(TermManager termManager);
		
		public WifiTermState disconnectWifi(TermManager termManager);
		
		public WifiTermState userAccountChanged(TermManager termManager);
	}
		
	/**
	 * Discovery goes from WifiTermNotExistState to DevNumUnknown or BindStateUnknown, and then to
	 * Identified. A Wi-Fi connect or disconnect sends every other state back to
	 * WifiTermNotExistState, and an account change sends Identified back to BindStateUnknown.
	 */
	enum WifiTermState implements WifiTermStateProcessor {
		WifiTermNotExistState {
			@Override
			public WifiTermState process(TermManager termManager) {
				// Clears wifiTerm first, so the list builder sees no Wi-Fi terminal while the
				// search runs. Each failed pass (identity UNKNOWN, no ssid or ip, no usable reply)
				// sleeps 5 s and stays in this state, and queued events wait during the sleep.
				WifiTermState nextState = this;
				
				synchronized (termManager.wifiTermSync) {
					termManager.wifiTerm = null;
				}

				UserIdentity userIdentity = Service.getInstance().getUserIdentity(); 
				if (userIdentity == UserIdentity.UNKNOWN) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				} else { // 用户已完成初始化，只是登没登录而已

					String ssid = termManager.getSsid();
					
					String ip = termManager.getWifiIp();
					
					if (ssid == null || ip == null) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					} else {
						
						// Drops one pair of surrounding double quotes, so "Home" in quotes becomes
						// Home.
						if (ssid.startsWith("\"") && ssid.endsWith("\""))
							ssid = ssid.substring(1, ssid.length() - 1);
						
						Logger.verbose("ssid ......" + ssid);
						
						Logger.verbose("searching wifi term (new method) ........");
						// 向Wifi地址发送查询请求，获取终端信息
						Logger.verbose("searching wifi ip:" + ip);
						
						// Queries the address taken from the Wi-Fi event for the terminal's
						// details; a null reply or one of another type counts as no terminal.
						P2PAssistanceClient p2pAssistClient = new P2PAssistanceClient(ip);
						p2pAssistClient.sendMessage(new GetTermInfoReq());
						P2PAssistMessage assistMsg = p2pAssistClient.recvMessage();
						
						TermInfo termInfo;
						if (assistMsg != null && assistMsg instanceof GetTermInfoRsp) {
							GetTermInfoRsp getTermInfoRsp = (GetTermInfoRsp)assistMsg;
							// A non-zero result is logged, and the device number is then confirmed
							// in DevNumUnknown. The reply's fields are still used below.
							if (getTermInfoRsp.getCommonResult() != 0) {
								Logger.error("get term info fail, retCode=%d", getTermInfoRsp.getCommonResult());
							}
							
							String uid = getTermInfoRsp.getUid();
							String devNum = getTermInfoRsp.getDevNum();
							byte termType = getTermInfoRsp.getTermType();
							Logger.log("search wifi, find term(devNum:%s,uid:%s)", devNum, uid);

							// 优先复用终端列表中同名的终端
							termInfo = null;
							// Reusing the listed object keeps the list's and the selection's
							// references pointing at the terminal being updated.
							if (devNum != null) {
								if (Service.getInstance().getTermList() != null)
									for (TermInfo t : Service.getInstance().getTermList()) {
										if (t != null) {
											if (devNum.equals(t.getUserName())) {
												termInfo = t;
												break;
											}
										}
									}
							}
							
							if (termInfo == null) {
								termInfo = new TermInfo();
							}
							
							termInfo.setUid(uid);
							termInfo.setUserName(devNum);
							termInfo.setWifiName(ssid);
							termInfo.setTermType(termType);
							termInfo.setWifi(true);
							termInfo.setNewWifi(true);
							
							// Starts as bound by someone else with work state 3; checkBindList or
							// the server query in a later state corrects the bind state.
							termInfo.setBindState(BindState.BIND_BY_OTHER);
							termInfo.setWorkState((byte) 3);
							
							/* 沿用数据库中保存的终端名称 */
							MplanetDBOpenHelper dbOpenHelper = Service.getInstance().getDbOpenHelper();
							TermBindListTable termBindListTable = dbOpenHelper.getTermBindListTable();
							BindInfo sqlInfo = termBindListTable.queryBindInfo(devNum);
				    		// Only a non-empty stored label is copied, and the row is then written
				    		// back with the new Wi-Fi data.
				    		if (sqlInfo != null) {
				    			String termLabel = sqlInfo.getIdName();
				    			if (!TextUtils.isEmpty(termLabel)) {
    								termInfo.setIdName(sqlInfo.getIdName());
					    			termBindListTable.insertBindInfo(termInfo);
				    			}
				    		}
							
							// The new terminal is published under the same lock updateTermList
							// reads it with.
							synchronized (termManager.wifiTermSync) {
								termManager.wifiTerm = termInfo;
							}
							// Goes straight to BindStateUnknown when the reply succeeded and carries
							// the device number; otherwise DevNumUnknown queries it.
							nextState = (getTermInfoRsp.getCommonResult() != 0 || devNum == null)
									? DevNumUnknown : BindStateUnknown;
						} else { // 搜索无线wifi结果为无设备
							Logger.verbose("search wifi term  (new method), find nothing");
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
				
				return nextState;
			}

			@Override
			public WifiTermState connectWifi(TermManager termManager) {
				return this;
			}

			@Override
			public WifiTermState disconnectWifi(TermManager termManager) {
				return this;
			}

			@Override
			public WifiTermState userAccountChanged(TermManager termManager) {
				return this;
			}
		},
		
		DevNumUnknown {
			@Override
			public WifiTermState process(TermManager termManager) {
				// Requires an ssid, wifiTerm, its uid and its term name; if any is missing, the
				// machine resets to WifiTermNotExistState. Otherwise the user name is cleared and
				// learned again: a temporary P2P client logs in under a temporary name and asks
				// for the device number.
				WifiTermState nextState = this;
				
				TermInfo wifiTerm = termManager.wifiTerm;

				if (termManager.getSsid() == null ||
						wifiTerm == null ||
						wifiTerm.getUid() == null ||
						wifiTerm.getTermName() == null) {
					/* 当前状态的条件：1. 有ssid 2. 有wifiTerm 3. 有uid 4. 有termName */
					Logger.log("Condition doesn't accord to this state:%s, reset", this);
					nextState = WifiTermNotExistState;
				} else {
					wifiTerm.setUserName(null);
					wifiTerm.setBindState(BindState.BIND_BY_OTHER);
					
					String wifiUid = wifiTerm.getUid();

					if (checkBindList(termManager, wifiTerm)) {
						nextState = Identified;
					} else {
						// 通过临时连接向终端查询设备号
						P2PClient tmpP2PClient = P2PClient.startClient(wifiUid, UserDataManager.getTmpName(), (byte)0, false);
						// A failed login, or a reply without a number, keeps this state, so the
						// whole query is retried on the next poll with a new client.
						if (!tmpP2PClient.waitToLogin(10000)) {
							Logger.log("Try to get device number, fail because login fail");
							tmpP2PClient.stopNow();
							return nextState;
						}
						
						QueryDevNumReq queryDevNumReq = new QueryDevNumReq();
						MPlanetMessage rsp = tmpP2PClient.sendRequest(queryDevNumReq);
						String devNum = null;
						if (rsp instanceof QueryDevNumRsp) {
							QueryDevNumRsp queryDevNumRsp = (QueryDevNumRsp)rsp;
							devNum = queryDevNumRsp.getDevNum();
						}

						/* execute the next state, but remember to release connection */
						if (devNum == null) {
							Logger.log("Try to get device number, fail because query fail");
							tmpP2PClient.stopNow();
							return nextState;
						}
						
						// On success the temporary client is stopped with stopLater rather than
						// stopNow.
						tmpP2PClient.stopLater();
						wifiTerm.setUserName(devNum);
						Logger.log("After querying by temporary connection, confirm devName of wifi term(%s)", wifiTerm);
						nextState = BindStateUnknown;
					}
				}
				
				return nextState;
			}

			@Override
			public WifiTermState connectWifi(TermManager termManager) {
				return WifiTermNotExistState;
			}

			@Override
			public WifiTermState disconnectWifi(TermManager termManager) {
				return WifiTermNotExistState;
			}

			@Override
			public WifiTermState userAccountChanged(TermManager termManager) {
				return this;
			}
			
		},
		
		BindStateUnknown {
			@Override
			public WifiTermState process(TermManager termManager) {
				// Anonymous users get BIND_BY_OTHER at once. Logged-in users are first matched
				// against the bind list, and only ONLINE users ask the server; an OFFLINE user
				// whose terminal is not in the bind list stays here and is checked again on every
				// poll.
				WifiTermState nextState = this;
				
				TermInfo wifiTerm = termManager.wifiTerm;
				
				if (termManager.getSsid() == null || wifiTerm == null ||
						wifiTerm.getUid() == null || 
						wifiTerm.getTermName() == null || wifiTerm.getUserName() == null) {
					Logger.log("Condition doesn't accord to this state:%s, reset", this);
					nextState = WifiTermNotExistState;
				} else {

					wifiTerm.setBindState(BindState.BIND_BY_OTHER);

					Service service = Service.getInstance();
					UserIdentity userIdentity = service.getUserIdentity();
					if (userIdentity == UserIdentity.ANONYMOUS) {
						wifiTerm.setBindState(BindState.BIND_BY_OTHER);
						Logger.log("Temporary account, wifiTerm(%s) is binded by others", wifiTerm);
						nextState = Identified;
					} else {
						
						if (checkBindList(termManager, wifiTerm)) {
							nextState = Identified;
						} else {
							if (userIdentity == UserIdentity.ONLINE) {
								ServerClient serverClient = service.getServerClient();
								String termName = termManager.wifiTerm.getUserName();
								QueryTermBindStateReq queryTermBindStateReq = new QueryTermBindStateReq();
								queryTermBindStateReq.setDevNum(termName);
								MPlanetMessage rsp = serverClient.sendRequest(queryTermBindStateReq);
								// A reply of any other type leaves BIND_BY_OTHER; bind state 0
								// means NOT_BIND, and any other value lets the host user name
								// decide between this user and another.
								BindState bindState = BindState.BIND_BY_OTHER;
								if (rsp instanceof QueryTermBindStateRsp) {
									QueryTermBindStateRsp queryTermBindStateRsp = (QueryTermBindStateRsp)rsp;
									byte locBindState = queryTermBindStateRsp.getBindState();
									if (locBindState == 0) {
										bindState = BindState.NOT_BIND;
									} else {
										if (!queryTermBindStateRsp.getHostUserName()
												.equals(service.getUserData().getUserName()))
											bindState = BindState.BIND_BY_OTHER;
										else
											bindState = BindState.BIND_BY_YOU;
									}
								}
								wifiTerm.setBindState(bindState);
								Logger.log("After querying server, confirm bind state of wifi term(%s)", wifiTerm);
								nextState = Identified;
								
							}
						}
					}
				}
				
				return nextState;
			}

			@Override
			public WifiTermState connectWifi(TermManager termManager) {
				return WifiTermNotExistState;
			}

			@Override
			public WifiTermState disconnectWifi(TermManager termManager) {
				return WifiTermNotExistState;
			}

			@Override
			public WifiTermState userAccountChanged(TermManager termManager) {
				return this;
			}
			
		},
		
		Identified {
			@Override
			public WifiTermState process(TermManager termManager) {
				// Only checks that the data found earlier is still complete; nothing is queried
				// while in this state.
				WifiTermState nextState = this;

				TermInfo wifiTerm = termManager.wifiTerm;

				if  (termManager.getSsid() == null ||
						wifiTerm == null || wifiTerm.getUid() == null ||
						wifiTerm.getTermName() == null || wifiTerm.getUserName() == null) {
					Logger.log("Condition doesn't accord to this state:%s, reset", this);
					nextState = WifiTermNotExistState;
				}
				
				return nextState;
			}

			@Override
			public WifiTermState connectWifi(TermManager termManager) {
				// connect wifi： 换wifi
				return WifiTermNotExistState;
			}

			@Override
			public WifiTermState disconnectWifi(TermManager termManager) {
				// disconnect wifi: 关wifi或切其它热点
				return WifiTermNotExistState;
			}

			@Override
			public WifiTermState userAccountChanged(TermManager termManager) {
				// Sends the terminal back to have its bind state checked for the new account.
				return BindStateUnknown;
			}
		
		};
		
		/**
		 * 在bindList中查找wifi终端，找到则标记为BIND_BY_YOU
		 * @param wifiTerm
		 * @return 在bindList中找到时返回true
		 */
		public boolean checkBindList(TermManager termManager, TermInfo wifiTerm) {
			// Only OFFLINE and ONLINE users are checked. A match by user name sets BIND_BY_YOU and
			// returns true; a null name, a null list or no match returns false and leaves the
			// terminal unchanged.
			UserIdentity userIdentity = Service.getInstance().getUserIdentity();
			if (userIdentity== UserIdentity.OFFLINE ||
					userIdentity == UserIdentity.ONLINE) { // 仅在已登录（在线或离线）时查询bindList
				BindInfo bindInfo = null;
				String devName = wifiTerm.getUserName();
				List<BindInfo> bindList = termManager.getBindList();
				if (bindList != null && devName != null) {
					for (BindInfo t : bindList) {
						if (devName.equals(t.getUserName())) {
							bindInfo = t;
							break;
						}
					}
				}
				if (bindInfo != null) {
					wifiTerm.setBindState(BindState.BIND_BY_YOU);
					wifiTerm.setUserName(bindInfo.getUserName());
					Logger.log("wifi term(%s) exists in bindList", wifiTerm);
					
					return true;
				}
			}
			
			return false;
		}
	}
}
