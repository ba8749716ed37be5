/*
 * Acts as a lazily created single object that ties the SDK's managers, network clients and request
 * actions together. getInstance builds it and runs init, which starts a memory-logging thread,
 * foreground/background tracking, configuration, user identity, terminal, flow and upgrade
 * managers, then the server client and the P2P client, in that order. Most public methods wrap one
 * action. A param is filled and set on the action, and doAction either runs on the caller's thread
 * with its result cast, or runs on a new ActionThread that hands the result to a
 * ServiceResultProcessor. Incoming messages go through RequestMessageFilter, connection events
 * through P2PConnectionFilter, and service events through serviceEventMap, with unhandled events
 * parked in cacheServiceEventMap.
 */
package com.torneto.service.service;

import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.torneto.service.SDKSPManager;
import com.torneto.service.database.AddressEntitiy;
import com.torneto.service.database.MplanetDBOpenHelper;
import com.torneto.service.net.P2PClient;
import com.torneto.service.net.ServerClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpJsonRequestExt;
import com.torneto.service.net.msg.server.TermStateNotifyReq;
import com.torneto.service.net.msg.server.TermStateNotifyRsp;
import com.torneto.service.net.msg.term.FtpSyncReq;
import com.torneto.service.net.msg.term.FtpSyncRsp;
import com.torneto.service.net.msg.term.MicrophoneStateReq;
import com.torneto.service.net.msg.term.MicrophoneStateRsp;
import com.torneto.service.net.msg.term.MonitorDisconnectReq;
import com.torneto.service.net.msg.term.P2PRequestMessage;
import com.torneto.service.net.msg.term.P2PResponseMessage;
import com.torneto.service.net.msg.term.TermFaultNotifyReq;
import com.torneto.service.net.msg.term.TermFaultNotifyRsp;
import com.torneto.service.net.msg.term.VideoEndReq;
import com.torneto.service.net.util.ConnectionEventProcessor;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.net.util.MessageProcessor;
import com.torneto.service.service.action.BindDeviceAction;
import com.torneto.service.service.action.BindTermAction;
import com.torneto.service.service.action.CancelLiveTelecastAction;
import com.torneto.service.service.action.CancelShareHttpAction;
import com.torneto.service.service.action.ChangeBindTelAction;
import com.torneto.service.service.action.DeviceShareAction;
import com.torneto.service.service.action.DeviceShareHttpAction;
import com.torneto.service.service.action.EquipNightVisionAction;
import com.torneto.service.service.action.FlowAction;
import com.torneto.service.service.action.FormatTFCardAction;
import com.torneto.service.service.action.GetDeviceBaseInfoAction;
import com.torneto.service.service.action.GetDeviceCurveDataAction;
import com.torneto.service.service.action.GetDeviceElectronicMonthlyAction;
import com.torneto.service.service.action.GetDeviceInfoAction;
import com.torneto.service.service.action.GetDeviceLocationAction;
import com.torneto.service.service.action.GetDeviceRailAction;
import com.torneto.service.service.action.GetDeviceWorkTimeDataAction;
import com.torneto.service.service.action.GetDeviceWorkingConditionAction;
import com.torneto.service.service.action.GetFaultCodeLogAction;
import com.torneto.service.service.action.GetHeadPortraitAction;
import com.torneto.service.service.action.GetMachineTypeAction;
import com.torneto.service.service.action.GetMotorcadeAction;
import com.torneto.service.service.action.GetPositionAction;
import com.torneto.service.service.action.GetRailAction;
import com.torneto.service.service.action.GetRailHistoryLocationsAction;
import com.torneto.service.service.action.GetTermParamAction;
import com.torneto.service.service.action.GetTermVersionAction;
import com.torneto.service.service.action.GetTextInformationAction;
import com.torneto.service.service.action.GetVerifyCodeAction;
import com.torneto.service.service.action.HandleJoinLiveTelecastAction;
import com.torneto.service.service.action.HandleStartLiveTelecastAction;
import com.torneto.service.service.action.JoinLiveTelecastAction;
import com.torneto.service.service.action.MaintenanceAction;
import com.torneto.service.service.action.MatchRCAction;
import com.torneto.service.service.action.ModifyAcceptNotificationAction;
import com.torneto.service.service.action.ModifyAcceptRemoteViewingAction;
import com.torneto.service.service.action.ModifyCameraMoveAction;
import com.torneto.service.service.action.ModifyHeadPortraitAction;
import com.torneto.service.service.action.ModifyNicknameAction;
import com.torneto.service.service.action.ModifyNightVisionAction;
import com.torneto.service.service.action.ModifyOnOffPromptAction;
import com.torneto.service.service.action.ModifyPasswordAction;
import com.torneto.service.service.action.ModifyRecordDurationAction;
import com.torneto.service.service.action.ModifyRecordStorageAction;
import com.torneto.service.service.action.ModifyRemoteConnectPromptAction;
import com.torneto.service.service.action.ModifyRemoteSnapSyncAction;
import com.torneto.service.service.action.ModifySexAction;
import com.torneto.service.service.action.ModifySleepTimeAction;
import com.torneto.service.service.action.ModifyTermApnAction;
import com.torneto.service.service.action.ModifyTermNameAction;
import com.torneto.service.service.action.ModifyVibrationMessageAction;
import com.torneto.service.service.action.ModifyVibrationSensAction;
import com.torneto.service.service.action.ModifyVideoQualityAction;
import com.torneto.service.service.action.ModifyVoiceBroadcastAction;
import com.torneto.service.service.action.ModifyWaterMarkAction;
import com.torneto.service.service.action.ModifyWifiPasswordAction;
import com.torneto.service.service.action.OpinionAction;
import com.torneto.service.service.action.Query808DevNumAction;
import com.torneto.service.service.action.QueryDevicesShareHistoryListAction;
import com.torneto.service.service.action.QueryDevicesShareListAction;
import com.torneto.service.service.action.QuerySIMAccessCodeAction;
import com.torneto.service.service.action.QueryUserInfoAction;
import com.torneto.service.service.action.RebootTermAction;
import com.torneto.service.service.action.RegisterAction;
import com.torneto.service.service.action.ResetTermAction;
import com.torneto.service.service.action.RotateCameraAction;
import com.torneto.service.service.action.RtmpHeartBeatAction;
import com.torneto.service.service.action.SearchMessageBoxAction;
import com.torneto.service.service.action.SearchUnreadAction;
import com.torneto.service.service.action.SetDeviceBaseInfoAction;
import com.torneto.service.service.action.SetDeviceRailAction;
import com.torneto.service.service.action.SetMachineAction;
import com.torneto.service.service.action.SetMessageReadedAction;
import com.torneto.service.service.action.SetRailAction;
import com.torneto.service.service.action.SetRailAction2;
import com.torneto.service.service.action.SetRailSerialAction;
import com.torneto.service.service.action.SetRailWarningSwitchAction;
import com.torneto.service.service.action.SetRecordAudioAction;
import com.torneto.service.service.action.SetTermHomeModelAction;
import com.torneto.service.service.action.SetTermVehicleModelAction;
import com.torneto.service.service.action.ShareMessageOperateAction;
import com.torneto.service.service.action.SnapAction;
import com.torneto.service.service.action.StartLiveTelecastAction;
import com.torneto.service.service.action.StartMonitorAction;
import com.torneto.service.service.action.StartRtmpAction;
import com.torneto.service.service.action.StopMonitorAction;
import com.torneto.service.service.action.StopRtmpAction;
import com.torneto.service.service.action.SyncTimeAction;
import com.torneto.service.service.action.ThirdPartBindAction;
import com.torneto.service.service.action.ThirdPartLoginAction;
import com.torneto.service.service.action.ThirdPartRegisterAction;
import com.torneto.service.service.action.TransformVideoAction;
import com.torneto.service.service.action.UnBindTermAction;
import com.torneto.service.service.action.WakeTermAction;
import com.torneto.service.service.compatibility.Feature;
import com.torneto.service.service.compatibility.FeatureManager;
import com.torneto.service.service.data.ThirdPartRegisterData;
import com.torneto.service.service.event.MicrophoneStateEvent;
import com.torneto.service.service.event.TermFaultEvent;
import com.torneto.service.service.event.TermNeedInitializationEvent;
import com.torneto.service.service.event.UserIdentityUpdateEvent;
import com.torneto.service.service.event.UserLoginEvent;
import com.torneto.service.service.flow.FlowManager;
import com.torneto.service.service.livetelecast.LiveTelecast;
import com.torneto.service.service.param.BindTermNewParam;
import com.torneto.service.service.param.BindTermParam;
import com.torneto.service.service.param.CancelShareHttpParam;
import com.torneto.service.service.param.ChangeBindTelParam;
import com.torneto.service.service.param.DeviceShareHttpParam;
import com.torneto.service.service.param.DeviceShareParam;
import com.torneto.service.service.param.EquipNightVisionParam;
import com.torneto.service.service.param.FlowParam;
import com.torneto.service.service.param.FormatTFCardParam;
import com.torneto.service.service.param.GetDeviceBaseInfoParam;
import com.torneto.service.service.param.GetDeviceCurveDataParam;
import com.torneto.service.service.param.GetDeviceElectronicMonthlyParam;
import com.torneto.service.service.param.GetDeviceInfoParam;
import com.torneto.service.service.param.GetDeviceLocationParam;
import com.torneto.service.service.param.GetDeviceRailInfoParam;
import com.torneto.service.service.param.GetDeviceWorkTimeDataParam;
import com.torneto.service.service.param.GetDeviceWorkingConditionParam;
import com.torneto.service.service.param.GetFaultCodeLogParam;
import com.torneto.service.service.param.GetHeadPortraitParam;
import com.torneto.service.service.param.GetMachineTypeParam;
import com.torneto.service.service.param.GetMotorcadeParam;
import com.torneto.service.service.param.GetRailHistoryLocationsParam;
import com.torneto.service.service.param.GetRailParam;
import com.torneto.service.service.param.GetTermVersionParam;
import com.torneto.service.service.param.GetVerifyCodeParam;
import com.torneto.service.service.param.HandleJoinLiveTelecastParam;
import com.torneto.service.service.param.HandleStartLiveTelecastParam;
import com.torneto.service.service.param.JoinLiveTelecastParam;
import com.torneto.service.service.param.MaintenanceParam;
import com.torneto.service.service.param.ModifyAcceptNotificationParam;
import com.torneto.service.service.param.ModifyAcceptRemoteViewingParam;
import com.torneto.service.service.param.ModifyCameraMoveParam;
import com.torneto.service.service.param.ModifyHeadPortraitParam;
import com.torneto.service.service.param.ModifyNicknameParam;
import com.torneto.service.service.param.ModifyNightVisionParam;
import com.torneto.service.service.param.ModifyOnOffPromptParam;
import com.torneto.service.service.param.ModifyPasswordParam;
import com.torneto.service.service.param.ModifyRecordDurationParam;
import com.torneto.service.service.param.ModifyRecordStoragePercentParam;
import com.torneto.service.service.param.ModifyRemoteConnectPromptParam;
import com.torneto.service.service.param.ModifyRemoteSnapSyncParam;
import com.torneto.service.service.param.ModifySexParam;
import com.torneto.service.service.param.ModifySleepTimeParam;
import com.torneto.service.service.param.ModifyTermApnParam;
import com.torneto.service.service.param.ModifyTermNameParam;
import com.torneto.service.service.param.ModifyVibrationMessageParam;
import com.torneto.service.service.param.ModifyVibrationSensParam;
import com.torneto.service.service.param.ModifyVideoQualityParam;
import com.torneto.service.service.param.ModifyVoiceBroadcastParam;
import com.torneto.service.service.param.ModifyWaterMarkParam;
import com.torneto.service.service.param.ModifyWifiPasswordParam;
import com.torneto.service.service.param.OpinionParam;
import com.torneto.service.service.param.Query808DevNumParam;
import com.torneto.service.service.param.QueryDevicesShareHistoryListParam;
import com.torneto.service.service.param.QueryDevicesShareListParam;
import com.torneto.service.service.param.QuerySIMAccessCodeParam;
import com.torneto.service.service.param.QueryUserInfoParam;
import com.torneto.service.service.param.RebootTermParam;
import com.torneto.service.service.param.RegisterParam;
import com.torneto.service.service.param.ResetTermParam;
import com.torneto.service.service.param.RotateCameraParam;
import com.torneto.service.service.param.RtmpHeartBeatParam;
import com.torneto.service.service.param.SearchMessageBoxParam;
import com.torneto.service.service.param.SearchUnreadParam;
import com.torneto.service.service.param.SetDeviceBaseInfoParam;
import com.torneto.service.service.param.SetDeviceRailParam;
import com.torneto.service.service.param.SetMachineParam;
import com.torneto.service.service.param.SetMessageReadedParam;
import com.torneto.service.service.param.SetRailParam;
import com.torneto.service.service.param.SetRailParam2;
import com.torneto.service.service.param.SetRailSerialParam;
import com.torneto.service.service.param.SetRailWarningSwitchParam;
import com.torneto.service.service.param.SetRecordAudioParam;
import com.torneto.service.service.param.SetTermHomeModelParam;
import com.torneto.service.service.param.SetTermVehicleModelParam;
import com.torneto.service.service.param.ShareMessageOperateParam;
import com.torneto.service.service.param.SnapParam;
import com.torneto.service.service.param.StartLiveTelecastParam;
import com.torneto.service.service.param.StartMonitorParam;
import com.torneto.service.service.param.StartRtmpParam;
import com.torneto.service.service.param.StopMonitorParam;
import com.torneto.service.service.param.StopRtmpParam;
import com.torneto.service.service.param.SyncTimeParam;
import com.torneto.service.service.param.ThirdPartBindParam;
import com.torneto.service.service.param.ThirdPartLoginParam;
import com.torneto.service.service.param.ThirdPartRegisterParam;
import com.torneto.service.service.param.TransformVideoParam;
import com.torneto.service.service.param.UnBindTermParam;
import com.torneto.service.service.param.UpdateDeviceInfoParam;
import com.torneto.service.service.param.WakeTermParam;
import com.torneto.service.service.result.BindTermResult;
import com.torneto.service.service.result.CancelLiveTelecastResult;
import com.torneto.service.service.result.FlowResult;
import com.torneto.service.service.result.FormatTFCardResult;
import com.torneto.service.service.result.GetHeadPortraitResult;
import com.torneto.service.service.result.GetPositionResult;
import com.torneto.service.service.result.GetTermParamResult;
import com.torneto.service.service.result.GetTermVersionResult;
import com.torneto.service.service.result.GetTextInformationResult;
import com.torneto.service.service.result.GetVerifyCodeResult;
import com.torneto.service.service.result.HandleJoinLiveTelecastResult;
import com.torneto.service.service.result.HandleStartLiveTelecastResult;
import com.torneto.service.service.result.JoinLiveTelecastResult;
import com.torneto.service.service.result.MatchRCResult;
import com.torneto.service.service.result.ModifyAcceptNotificationResult;
import com.torneto.service.service.result.ModifyAcceptRemoteViewingResult;
import com.torneto.service.service.result.ModifyCameraMoveResult;
import com.torneto.service.service.result.ModifyHeadPortraitResult;
import com.torneto.service.service.result.ModifyNicknameResult;
import com.torneto.service.service.result.ModifyOnOffPromptResult;
import com.torneto.service.service.result.ModifyPasswordResult;
import com.torneto.service.service.result.ModifyRecordDurationResult;
import com.torneto.service.service.result.ModifyRecordStoragePercentResult;
import com.torneto.service.service.result.ModifyRemoteConnectPromptResult;
import com.torneto.service.service.result.ModifyRemoteSnapSyncResult;
import com.torneto.service.service.result.ModifySexResult;
import com.torneto.service.service.result.ModifySleepTimeResult;
import com.torneto.service.service.result.ModifyTermNameResult;
import com.torneto.service.service.result.ModifyVibrationMessageResult;
import com.torneto.service.service.result.ModifyVibrationSensResult;
import com.torneto.service.service.result.ModifyVideoQualityResult;
import com.torneto.service.service.result.ModifyVoiceBroadcastResult;
import com.torneto.service.service.result.ModifyWaterMarkResult;
import com.torneto.service.service.result.ModifyWifiPasswordResult;
import com.torneto.service.service.result.OpinionResult;
import com.torneto.service.service.result.Query808DevNumResult;
import com.torneto.service.service.result.QuerySIMAccessCodeResult;
import com.torneto.service.service.result.RebootTermResult;
import com.torneto.service.service.result.RegisterResult;
import com.torneto.service.service.result.ResetTermResult;
import com.torneto.service.service.result.RotateCameraResult;
import com.torneto.service.service.result.SetRecordAudioResult;
import com.torneto.service.service.result.SetTermHomeModelResult;
import com.torneto.service.service.result.SetTermVehicleModelResult;
import com.torneto.service.service.result.SnapPhotoResult;
import com.torneto.service.service.result.SnapResult;
import com.torneto.service.service.result.SnapVideoResult;
import com.torneto.service.service.result.StartLiveTelecastResult;
import com.torneto.service.service.result.StartMonitorResult;
import com.torneto.service.service.result.StopMonitorResult;
import com.torneto.service.service.result.SyncTimeResult;
import com.torneto.service.service.result.ThirdPartLoginResult;
import com.torneto.service.service.result.WakeTermResult;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.service.trackreport.TrackReportManager;
import com.torneto.service.service.upgrade.AppUpgradeManager;
import com.torneto.service.service.upgrade.TermUpgradeManager;
import com.torneto.service.service.user.MessageBoxManager;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserDataManager;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.service.user.UserIdentityManager;
import com.torneto.service.util.Logger;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class Service {
	/**
	 * Null until the first getInstance call, which creates the object and runs init on it while
	 * holding intanceSync.
	 */
	private static Service instance = null;
	/**
	 * Lock object for the creation block in getInstance. It is never used for anything else in
	 * this class.
	 */
	private static Object intanceSync = new Object();
	
	/**
	 * Stays null until setDbOpenHelper is called. insertRecorderAddress checks for null and skips
	 * the insert. queryRecordAddressByPath and getAddress call through it directly, so they need
	 * the helper set first.
	 */
	private MplanetDBOpenHelper dbOpenHelper;
	private ServerClient serverClient = new ServerClient();
	/**
	 * One shared instance is used for both channels. It is registered on the server client for
	 * TermStateNotifyReq in initServerMessageFilter, and on each P2P client for terminal requests
	 * in loginToTerminal.
	 */
	private RequestMessageFilter requestMessageFilter = new RequestMessageFilter();
	/**
	 * Holds one processor per exact event class; a later put for the same class replaces the
	 * earlier one. For UserIdentityUpdateEvent and UserLoginEvent the value is a
	 * UserIdentityUpdateEventFilter installed during init, and outside processors are set inside
	 * that filter rather than stored here.
	 */
	private ConcurrentHashMap<Class<? extends ServiceEvent>, ServiceEventProcessor> serviceEventMap = new ConcurrentHashMap<Class<? extends ServiceEvent>, ServiceEventProcessor>();
	/**
	 * Keyed by the event class name, so it holds at most one pending event per class: the newest
	 * one emitted while no processor was registered. An entry is removed when a matching processor
	 * registers and accepts it, or when deRegisterServiceEventProcessor is called for that type.
	 */
	private ConcurrentHashMap<String, ServiceEvent> cacheServiceEventMap = new ConcurrentHashMap<String, ServiceEvent>();
	/**
	 * Created in initP2PConnectionEventFilter during init and reused for every later terminal
	 * login. Before init it is null, so the terminal login methods and
	 * registerP2PConnectionEventProcessor depend on getInstance having finished.
	 */
	private P2PConnectionFilter p2pConnEventFilter = null;
	private RunningStateManager runningStateManager = new RunningStateManager();
	private TermManager termManager = new TermManager();
	private UserIdentityManager userIdentityManager = new UserIdentityManager();
	private UserDataManager userDataManager = new UserDataManager();
	private TermUpgradeManager termUpgradeManager = new TermUpgradeManager();
	private AppUpgradeManager appUpgradeManager = new AppUpgradeManager();
	private MessageBoxManager messageBoxManager = new MessageBoxManager();
	private FeatureManager featureManager = new FeatureManager();
	private FlowManager flowManager = new FlowManager();
	private TrackReportManager reportManager = new TrackReportManager();
	private ConfigurationManager configurationManager = new ConfigurationManager();
	/**
	 * Read by the message box, unread search and read-flag requests, which turn it into an int
	 * through UserType.toInt when they build their params.
	 */
	private UserType userType;
	
	
	/**
	 * Private, so the only way to get an object is getInstance, which also runs init exactly once
	 * for it.
	 */
	private Service() {
		userType = UserType.ZHHZ;
	}
	
	/**
	 * The order matters for the steps that come later. The user event filters go into
	 * serviceEventMap in initUserInfo before the server and P2P modules start. The server message
	 * processors are registered before serverClient.start. P2PClient.initialize runs before the
	 * connection filter is created.
	 */
	private void init() {
		// Starts first, so memory figures are logged for the whole of the rest of the start-up
		// sequence.
		startMonitorSystem();
		monitorRunningState();
		Logger.log("init user info");
		initConfigurationManager();
		initUserInfo();
		initTermManager();
		initFlowManager();
		initTermUpgradeManager();
		Logger.log("init server module");
		initServerModule();
		Logger.log("init p2p module");
		initP2PModule();
		test();
	}

	private void initConfigurationManager() {
		configurationManager.start();
	}

	private void initFlowManager() {
		flowManager.start();
	}

	private void initTermManager() {
		termManager.start();
	}

	/**
	 * Starts both upgrade managers together; stopUpgradeThread stops the same pair.
	 */
	private void initTermUpgradeManager() {
		termUpgradeManager.start();
		appUpgradeManager.start();
	}

	private void test() {
		new Thread() {
			@Override
			public void run() {
				
			}
		}.start();
	}
	

	/**
	 * Teardown runs in this order. The running-state listener is cleared first, so no foreground
	 * change reaches termManager while it is stopping. Then the terminal manager, server client
	 * and flow manager stop, the terminal link is dropped and its faults are cleared, and the P2P
	 * library is de-initialised. System.exit(0) then ends the whole process, so this call never
	 * returns to its caller.
	 */
	public void stop() {
		runningStateManager.setListener(null);
		termManager.stop();
		serverClient.stop();
		flowManager.stop();
		disconnTerminal();
		P2PClient.deInitialize();
		System.exit(0);
	}

	/**
	 * Loops for the life of the process and logs the heap figures once per second. Each byte count
	 * is divided by 1024*1024 to give megabytes, so 52428800 bytes is logged as 50.00MB. An
	 * interrupt during the sleep only prints the stack trace, and the loop carries on.
	 */
	private void startMonitorSystem() {
		new Thread() {
			public void run() {
				Runtime runtime = Runtime.getRuntime();
				int i = 0;
				while (true) {
					Logger.verbose(
							"total:%.2fMB, " + 
							"used:%.2fMB, " + 
							"free:%.2fMB, " + 
							"max:%.2fMB",
							runtime.totalMemory() / (1024.0 * 1024),
							(runtime.totalMemory() - runtime.freeMemory()) / (1024.0 * 1024),
							runtime.freeMemory() / (1024.0 * 1024),
							runtime.maxMemory() / (1024.0 * 1024)
					);
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					// The counter is incremented before the test, so it reads 1, 2, 3 and so on.
					// gc is requested when it reaches 10, 20, 30, which is about once every ten
					// one-second passes.
					if (++i % 10 == 0) {
						runtime.gc();
					}
				}
			}
		}.start();
	}

	/**
	 * The outer null check avoids taking the lock once the object exists, and the inner check
	 * stops two racing callers from both building one. Because instance is assigned before init
	 * runs, a getInstance call made on the same thread during init gets this object back rather
	 * than building a second one.
	 */
	public static Service getInstance() {
		if (instance == null) {
			synchronized (intanceSync) {
				if (instance == null) {
					instance = new Service();
					instance.init();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Processors are registered before serverClient.start, so a TermStateNotifyReq or
	 * live-telecast message that arrives right after start already has a handler.
	 */
	private void initServerModule() {
		initServerMessageFilter();
		serverClient.start();
	}

	/**
	 * Forwards each foreground/background change to termManager and logs it. stop clears this
	 * listener before anything else is torn down.
	 */
	private void monitorRunningState() {
		runningStateManager.setListener(new RunningStateManager.RunningStateListener() {
			@Override
			public void onStateChanged(boolean isForeground) {
				Logger.log("running state changed, %s", isForeground ? "foreground" : "background");
				termManager.runningStateChanged(isForeground);
			}
		});
	}
	
	/**
	 * The identity manager starts first, and then the filters are put in place that turn identity
	 * events into termManager calls.
	 */
	private void initUserInfo() {
		userIdentityManager.start();
		initUserEventFilter();
	}
	
	/**
	 * Two separate filter objects are made, one per event type. The map has no entry for either
	 * type at this point, so registerServiceEventProcessor stores each filter directly. Any later
	 * registration for these types is then wrapped inside the stored filter.
	 */
	private void initUserEventFilter() {
		UserIdentityUpdateEventFilter userIdentityUpdateEventFilter = new UserIdentityUpdateEventFilter();
		UserIdentityUpdateEventFilter userLoginEventFilter = new UserIdentityUpdateEventFilter();
		registerServiceEventProcessor(UserIdentityUpdateEvent.class, userIdentityUpdateEventFilter);
		registerServiceEventProcessor(UserLoginEvent.class, userLoginEventFilter);
	}
	
	public UserIdentity getUserIdentity() {
		return userIdentityManager.getUserIdentity();
	}
	
	public UserData getUserData() {
		return userDataManager.getUserData();
	}
	
	/**
	 * Hands the credentials to the identity manager. Any resulting identity change comes back as a
	 * service event through the filter set up in initUserEventFilter.
	 */
	public void loginToServer(String userName, String passwd) {
		userIdentityManager.realLogin(userName, passwd);
	}
	
	/**
	 * The steps run in order. The identity manager logs out, termManager is told the account
	 * changed, the saved user name is overwritten with an empty string, and the terminal index is
	 * set to -1.
	 */
	public void logoutServer() {
		userIdentityManager.logout();
		termManager.userAccountChanged();
		SDKSPManager.setUserName("");
		selectTerminal(-1);
	}

	/**
	 * Switches to an anonymous session and tells termManager the account changed. Unlike
	 * logoutServer, it leaves the saved user name and the selected terminal as they are.
	 */
	public void loginAsTmpAccount() {
		userIdentityManager.anonymousLogin();
		termManager.userAccountChanged();
	}

	public List<TermInfo> getTermList() {
		return termManager.getTermList();
	}
	
	/**
	 * In this class it is only called from handleTermStateNotifyReq, with true, after the bind
	 * list has been refreshed from the server.
	 */
	private void updateTermList(boolean updateState) {
		termManager.updateTermList(updateState);
	}
	
	/**
	 * Both values must be present to count as connected. For example, ssid "a" with ip null takes
	 * the disconnect branch, and so does a call with both null.
	 */
	public void wifiChanged(String ssid, String ip) {
		if (ssid != null && ip != null) {
			termManager.connectWifi(ssid, ip);
		} else {
			termManager.disconnectWifi();
		}
	}

	/**
	 * Both overloads only ask termManager to reload its list; this one does not read devNum or
	 * bindType.
	 */
	public void afterSucceedBind(String devNum, byte bindType) {
		termManager.refreshList();
	}
	public void afterSucceedBind() {
		termManager.refreshList();
	}

	/**
	 * After a device is deleted, termManager is told the bind state changed, rather than being
	 * asked for the plain list refresh used after a bind.
	 */
	public void afterSucceedDelete() {
		termManager.bindStateChanged();
	}

	/**
	 * P2PClient.initialize runs before the filter is created. Message processors are added per
	 * client in loginToTerminal rather than here, because each login can produce a new client.
	 */
	private void initP2PModule() {
		P2PClient.initialize();
		initP2PMessageFilter();
		initP2PConnectionEventFilter();
	}
	
	/**
	 * The index is handed to termManager as is; logoutServer passes -1 through this method.
	 */
	public void selectTerminal(int index) {
		termManager.selectTerminal(index);
	}
	
	
	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}
	

	/**
	 * Does nothing when no terminal is selected. A WiFi terminal is logged in at once on the
	 * caller's thread. For any other terminal, a background thread first asks termManager whether
	 * the terminal is available. It logs in if it is, and pushes LOGIN_REJECT through the
	 * connection filter if it is not.
	 */
	public void loginToTerminalSyncState() {
		TermInfo termInfo = this.getTermManager().getSelectedTerminal();
		if (termInfo != null) {
			if (termInfo.isWifi()) {
				this.loginToTerminal();
			} else {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						boolean isAvailable = termManager.checkTermAvailable();
						if (isAvailable) {
							Service.this.loginToTerminal();
						} else {
							// Clears the filter's last event, so the LOGIN_REJECT below reaches
							// the app's processor even when the previous event it saw was also
							// LOGIN_REJECT.
							p2pConnEventFilter.resetFilter();
							Logger.verbose("query term status error : [%s]",
									p2pConnEventFilter == null ? "not register processor"
											: p2pConnEventFilter.getClass().toString());
							if (p2pConnEventFilter != null) {
								p2pConnEventFilter.processs(ConnectionEventProcessor.ConnectionEvent.LOGIN_REJECT);
								Logger.verbose("p2p登录被拒");
							}
						}
					}
				}).start();
			}

		}

	}

	/**
	 * termManager.loginToTerminal reports whether the login finished at once. The client is then
	 * fetched from termManager, and null is returned when there is none. Otherwise the shared
	 * connection filter is reset and attached, and five request types are routed. Four of them go
	 * to requestMessageFilter, and MonitorDisconnectReq goes to the LiveTelecast singleton.
	 */
	public P2PClient loginToTerminal() {
		boolean succeedImmediate = termManager.loginToTerminal();
		P2PClient p2pClient = termManager.getP2pClient();
		
		if (p2pClient == null) {
			p2pClient = null;
		} else {
			// Resetting first means the first event of this new connection always passes the
			// filter, even if it matches the last event from the previous connection.
			p2pConnEventFilter.resetFilter();
			p2pClient.registerConnectionEventProcessor(p2pConnEventFilter);
			p2pClient.registerMessageProcessor(VideoEndReq.class, requestMessageFilter);
			p2pClient.registerMessageProcessor(FtpSyncReq.class, requestMessageFilter);
			p2pClient.registerMessageProcessor(MonitorDisconnectReq.class, LiveTelecast.getInstance());
			p2pClient.registerMessageProcessor(TermFaultNotifyReq.class, requestMessageFilter);
			p2pClient.registerMessageProcessor(MicrophoneStateReq.class, requestMessageFilter);
			// When the login completed inside termManager, LOGIN_SUCCEED is pushed here, so
			// feature sync, task preparation and the parameter check run at once. Otherwise only
			// events the client later delivers to the attached filter drive those steps.
			if (succeedImmediate) {
				p2pConnEventFilter.processs(ConnectionEventProcessor.ConnectionEvent.LOGIN_SUCCEED);
			}
			Logger.verbose("p2p登录成功");
		}
		
		return p2pClient;
	}
	
	/**
	 * After the link is dropped, the selected terminal's fault list is emptied, so faults reported
	 * on the old connection are not kept for the next one. It is also called from stop and from
	 * P2PConnectionFilter on GO_OFFLINE and LOGIN_NO_RSP.
	 */
	public void disconnTerminal() {
		termManager.disconnTerminal();
		TermInfo termInfo = termManager.getSelectedTerminal();
		if (termInfo != null) {
			TermFaultManager termFaultManager = termInfo.getFaultManager();
			termFaultManager.removeAllFault();
		}
	}
	
	/**
	 * Returns null when there is no client or its state is anything other than LOGIN. Otherwise it
	 * returns whatever sendRequest returns, so callers must be ready for null either way.
	 */
	public MPlanetMessage sendReqToTerminal(P2PRequestMessage req) {
		P2PClient client = termManager.getP2pClient();
		if (client != null && client.getConnState() == ConnectionModule.ConnectionState.LOGIN) {
			return client.sendRequest(req);
		}
		return null;
	}

	/**
	 * When the client is missing or not in the LOGIN state, the response is dropped without
	 * notice.
	 */
	public void sendRspToTerminal(P2PRequestMessage req, P2PResponseMessage rsp) {
		P2PClient client = termManager.getP2pClient();
		if (client != null && client.getConnState() == ConnectionModule.ConnectionState.LOGIN) {
			client.sendResponse(req, rsp);
		}
	}
	
	/**
	 * Sets the app-side processor that p2pConnEventFilter forwards to after its own handling and
	 * de-duplication. The filter exists only after init, so this needs getInstance to have run
	 * first.
	 */
	public void registerP2PConnectionEventProcessor(ConnectionEventProcessor processor) {
		p2pConnEventFilter.setProcessor(processor);
	}
    
	/**
	 * For the two user event types, the first registration for a type is stored directly and
	 * returns at once, with no replay from the cache. That happens during init, when each filter
	 * is stored. Later calls set the outside processor inside the stored filter. Any other type
	 * simply replaces its previous processor. After the stored processor changes, an event cached
	 * for this type is replayed at once on the caller's thread.
	 */
	public void registerServiceEventProcessor(Class<? extends ServiceEvent> eventType, ServiceEventProcessor processor) {
		if (eventType == UserIdentityUpdateEvent.class || eventType == UserLoginEvent.class) {
			ServiceEventProcessor filter = serviceEventMap.get(eventType);
			if (filter == null) {
				serviceEventMap.put(eventType, processor);
				return;
			} else {
				// The filter stays in the map and only its inner processor changes. The
				// termManager reactions in UserIdentityUpdateEventFilter.process therefore keep
				// running whatever the app registers here.
				if (filter instanceof UserIdentityUpdateEventFilter) {
					UserIdentityUpdateEventFilter userIdentityUpdateEventFilter = (UserIdentityUpdateEventFilter) filter;
					userIdentityUpdateEventFilter.setProcessor(processor);
				} else {
					// Any other object under these keys is only logged; the call returns before
					// the cache is checked.
					Logger.error("impossible, %s 's filter is %s", eventType, filter);
					return;
				}
			}
		} else {
			serviceEventMap.put(eventType, processor);
		}
		
		// emit events if occured when processor has not been registed
		String eventName = eventType.getName();
		if (cacheServiceEventMap.containsKey(eventName)) {
		  ServiceEvent event = cacheServiceEventMap.get(eventName);
		  // A null expected type accepts any event; otherwise the class must match exactly, so a
		  // subclass is rejected. An accepted event is processed synchronously and removed from
		  // the cache, while a rejected one stays cached for a later registration.
		  if (processor.expectedEventType() == null || processor.expectedEventType() == event.getClass()) {
		     Logger.log("emit [%s] from cache, processor:%s accept", event.toString(), processor.toString());
		     processor.process(event);
		     Logger.log("remove cache event : [%s]", event.toString());
             cacheServiceEventMap.remove(eventName);
		  } else {
		     Logger.error("emit [%s] from cache, processor:%s reject", event.toString(), processor.toString());
		  }
		}
	}
	
	/**
	 * For the two user event types, the stored filter is kept and only its inner processor is
	 * cleared, so identity changes still reach termManager. Any other type is removed from the
	 * map. Either way a pending cached event of that type is thrown away, unless the error branch
	 * returns first.
	 */
	public void deRegisterServiceEventProcessor(Class<? extends ServiceEvent> eventType) {
		if (eventType == UserIdentityUpdateEvent.class || eventType == UserLoginEvent.class) {
			ServiceEventProcessor filter = serviceEventMap.get(eventType);
			if (filter == null) {
				serviceEventMap.remove(eventType);
				return;
			} else {
				if (filter instanceof UserIdentityUpdateEventFilter) {
					UserIdentityUpdateEventFilter userIdentityUpdateEventFilter 
                      = (UserIdentityUpdateEventFilter) filter;
					userIdentityUpdateEventFilter.setProcessor(null);
				} else {
					Logger.error("impossible, %s 's filter is %s", eventType, filter);
					return;
				}
			}
		} else {
			serviceEventMap.remove(eventType);
		}
		
		String eventName = eventType.getName();
	    cacheServiceEventMap.remove(eventName);
	}
	
	/**
	 * LiveTelecast and the message box manager register their own message types on the server
	 * client. Only TermStateNotifyReq is routed to requestMessageFilter here.
	 */
	private void initServerMessageFilter() {
		LiveTelecast.getInstance().initMessageProcessor(serverClient);
		serverClient.registerMessageProcessor(TermStateNotifyReq.class, requestMessageFilter);
		messageBoxManager.registerMessageProcessor(serverClient);
	}
	
	private void initP2PMessageFilter() {
	}
	
	/**
	 * One filter is made for the whole run; loginToTerminal and loginToTerminalSyncState reset it
	 * rather than replace it.
	 */
	private void initP2PConnectionEventFilter() {
		p2pConnEventFilter = new P2PConnectionFilter();
	}
	
	/**
	 * Looks up the processor by the event's exact class. With none registered, the event is cached
	 * under its class name, and both the replace and the put leave only the newest event: two
	 * MicrophoneStateEvent emits with no processor keep only the second. With a processor, the
	 * event is delivered synchronously on the emitting thread, or logged and dropped if the
	 * processor expects another type.
	 */
	public void emitServiceEvent(ServiceEvent event) {
		ServiceEventProcessor processor = serviceEventMap.get(event.getClass());
		if (processor == null) {
			String eventName = event.getClass().getName();
			if (cacheServiceEventMap.containsKey(eventName)) {
				// containsKey was checked just before, so replace overwrites the older event with
				// this one.
				cacheServiceEventMap.replace(eventName, event);
				Logger.error("emit [%s], processor:null, replace cache event [%s]", 
						event.toString(), event.getClass().getName());
			} else {
				cacheServiceEventMap.put(eventName, event);
				Logger.error("emit [%s], processor:null, put cache event [%s]", 
						event.toString(), event.getClass().getName());
			}
		} else {
			if (processor.expectedEventType() == null || processor.expectedEventType() == event.getClass()) {
				Logger.log("emit [%s], processor:%s accept", event.toString(), processor.toString());
				processor.process(event);
			} else {
				Logger.error("emit [%s], processor:%s reject", event.toString(), processor.toString());
			}
			
		}
	}

	public ServerClient getServerClient() {
		return serverClient;
	}
	
	public P2PClient getP2PClient() {
		return termManager.getP2pClient();
	}

	public MplanetDBOpenHelper getDbOpenHelper() {
		return dbOpenHelper;
	}
	
	/**
	 * Before setDbOpenHelper has been called, the insert is skipped without any error or log.
	 */
	public void insertRecorderAddress(AddressEntitiy addressEntity) {
		if (dbOpenHelper != null) {
			dbOpenHelper.getLocationAddressTable().insertRecorderAddress(addressEntity);
		}
	}
	
	/**
	 * Returns a freshly made empty AddressEntitiy instead of null when no row matches the path, so
	 * callers can read it without a null check. dbOpenHelper must already be set.
	 */
	public AddressEntitiy queryRecordAddressByPath(String path) {
		AddressEntitiy entitiy = dbOpenHelper.getLocationAddressTable().queryRecorderAddressByPath(path);
		if(entitiy == null) {
            entitiy = new AddressEntitiy();
            return entitiy;
		}
		return entitiy;
	}

	/**
	 * Requires setDbOpenHelper to have been called. Empty when no address is stored for the path.
	 */
	public List<AddressEntitiy> getAddress(String path) {
		return dbOpenHelper.getLocationAddressTable().queryRecorderAddressListByPath(path);
	}

	/**
	 * Must be called before queryRecordAddressByPath or getAddress, since those use the helper
	 * without checking it.
	 */
	public void setDbOpenHelper(MplanetDBOpenHelper dbOpenHelper) {
		this.dbOpenHelper = dbOpenHelper;
	}
	
	public RunningStateManager getRunningStateManager() {
		return runningStateManager;
	}
	
	public TermManager getTermManager() {
		return termManager;
	}
	
	/**
	 * Stops the same two managers that init started through initTermUpgradeManager.
	 */
	public void stopUpgradeThread() {
		termUpgradeManager.stop();
		appUpgradeManager.stop();
	}
	
	/**
	 * Unlike the other managers, track reporting is not started by init; it runs only once this is
	 * called.
	 */
	public void startTrackReportThread() {
		reportManager.start();
	}
	
	public UserIdentityManager getUserIdentityManager() {
		return userIdentityManager;
	}

	public UserDataManager getUserDataManager() {
		return userDataManager;
	}
	
	public MessageBoxManager getMessageBoxManager() {
		return messageBoxManager;
	}
	
	public TermUpgradeManager getTermUpgradeManager() {
		return termUpgradeManager;
	}
	
	public AppUpgradeManager getAppUpgradeManager() {
		return appUpgradeManager;
	}
	
	public FeatureManager getFeatureManager() {
		return featureManager;
	}

	public FlowManager getFlowManager() {
		return flowManager;
	}
	
	public TrackReportManager getTrackReportManager() {
		return reportManager;
	}
	
	public ConfigurationManager getConfigurationManager() {
		return configurationManager;
	}
	
	/**
	 * Synchronous form, used by every blocking wrapper below. The action runs on the caller's
	 * thread and its generic result is cast to the concrete type. A result of another class would
	 * throw ClassCastException, and a null result is returned as null.
	 */
	public GetVerifyCodeResult getVerifyCode(GetVerifyCodeParam param) {
		GetVerifyCodeAction action = new GetVerifyCodeAction();
		action.setServiceParam(param);
		return (GetVerifyCodeResult) action.doAction();
	}
	
	/**
	 * Asynchronous form, used by every callback wrapper below. The same action runs on a new
	 * ActionThread, and the processor, if not null, receives the result on that thread.
	 */
	public void getVerifyCode(GetVerifyCodeParam param, ServiceResultProcessor processor) {
		GetVerifyCodeAction action = new GetVerifyCodeAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public RegisterResult register(RegisterParam param) {
		RegisterAction action = new RegisterAction();
		action.setServiceParam(param);
		return (RegisterResult) action.doAction();
	}
	
	public void register(RegisterParam param, ServiceResultProcessor processor) {
	    RegisterAction action = new RegisterAction();
	    action.setServiceParam(param);
	    doAsyncAction(action, processor);
	}
	
	public BindTermResult bind(BindTermParam param) {
		BindTermAction action = new BindTermAction();
		action.setServiceParam(param);
		return (BindTermResult) action.doAction();
	}
	
	public void bind(BindTermParam param, ServiceResultProcessor processor) {
	    BindTermAction action = new BindTermAction();
	    action.setServiceParam(param);
	    doAsyncAction(action, processor);
	}
	
	public StartMonitorResult startMonitor(StartMonitorParam param) {
		StartMonitorAction action = new StartMonitorAction();
		action.setServiceParam(param);
		return (StartMonitorResult) action.doAction();
	}
	
	public void startMonitor(StartMonitorParam param, ServiceResultProcessor processor) {
		StartMonitorAction action = new StartMonitorAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * Does nothing when there is no P2P client; the same holds for speak and updateVideoSurface.
	 */
	public void listen() {
		P2PClient p2pClient = termManager.getP2pClient();
		if (p2pClient != null) {
			p2pClient.listen();
		}
	}
	
	public void speak() {
		P2PClient p2pClient = termManager.getP2pClient();
		if (p2pClient != null) {
			p2pClient.speak();
		}
	}
	
	/**
	 * Passes the new surface to the current P2P client only; a client created by a later login
	 * does not receive it from here.
	 */
	public void updateVideoSurface(SurfaceHolder surfaceHolder) {
		P2PClient p2pClient = termManager.getP2pClient();
		if (p2pClient != null) {
			p2pClient.updateSurfaceHolder(surfaceHolder);
		}
	}
	
	/**
	 * The stop request needs no input, so a default param is built here.
	 */
	public StopMonitorResult stopMonitor() {
		StopMonitorParam param = new StopMonitorParam();
		StopMonitorAction action = new StopMonitorAction();
		action.setServiceParam(param);
		return (StopMonitorResult) action.doAction();
	}
	
	public void stopMonitor(ServiceResultProcessor processor) {
		StopMonitorParam param = new StopMonitorParam();
		StopMonitorAction action = new StopMonitorAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public StartLiveTelecastResult startLiveTelecast(StartLiveTelecastParam param) {
		StartLiveTelecastAction action = new StartLiveTelecastAction();
		action.setServiceParam(param);
		return (StartLiveTelecastResult) action.doAction();
	}
	
	public void startLiveTelecast(StartLiveTelecastParam param, ServiceResultProcessor processor) {
		StartLiveTelecastAction action = new StartLiveTelecastAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public HandleStartLiveTelecastResult handleStartLiveTelecast(HandleStartLiveTelecastParam param) {
		HandleStartLiveTelecastAction action = new HandleStartLiveTelecastAction();
		action.setServiceParam(param);
		return (HandleStartLiveTelecastResult) action.doAction();
	}
	
	public void handleStartLiveTelecast(HandleStartLiveTelecastParam param, ServiceResultProcessor processor) {
		HandleStartLiveTelecastAction action = new HandleStartLiveTelecastAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public void handleJoinLiveTelecast(HandleJoinLiveTelecastParam param, ServiceResultProcessor processor) {
		HandleJoinLiveTelecastAction action = new HandleJoinLiveTelecastAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public HandleJoinLiveTelecastResult handleJoinLiveTelecast(HandleJoinLiveTelecastParam param) {
		HandleJoinLiveTelecastAction action = new HandleJoinLiveTelecastAction();
		action.setServiceParam(param);
		return (HandleJoinLiveTelecastResult) action.doAction();
	}
	
	public void joinLiveTelecast(JoinLiveTelecastParam param, ServiceResultProcessor processor) {
		JoinLiveTelecastAction action = new JoinLiveTelecastAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public JoinLiveTelecastResult joinLiveTelecast(JoinLiveTelecastParam param) {
		JoinLiveTelecastAction action = new JoinLiveTelecastAction();
		action.setServiceParam(param);
		return (JoinLiveTelecastResult) action.doAction();
	}
	
	/**
	 * The cancel action runs without any param being set.
	 */
	public void cancelLiveTelecast(ServiceResultProcessor processor) {
		CancelLiveTelecastAction action = new CancelLiveTelecastAction();
		doAsyncAction(action, processor);
	}
	
	public CancelLiveTelecastResult cancelLiveTelecast() {
		CancelLiveTelecastAction action = new CancelLiveTelecastAction();
		return (CancelLiveTelecastResult) action.doAction();
	}
	
	/**
	 * The boolean picks the kind of capture: true asks SnapParam for video, and snapPhoto passes
	 * false.
	 */
	public void snapVideo(ServiceResultProcessor processor) {
		snapData(true, processor);
	}
	
	/**
	 * The cast assumes SnapAction returns a SnapVideoResult when the param was built with true;
	 * snapPhoto makes the same assumption for SnapPhotoResult with false.
	 */
	public SnapVideoResult snapVideo() {
	    return (SnapVideoResult)snapData(true);
	}
		
	public void snapPhoto(ServiceResultProcessor processor) {
		snapData(false, processor);
	}
	
	public SnapPhotoResult snapPhoto() {
	    return (SnapPhotoResult)snapData(false);
	}
	
	private void snapData(boolean isVideo, ServiceResultProcessor processor) {
		SnapParam param = new SnapParam(isVideo);
		SnapAction action = new SnapAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	private SnapResult snapData(boolean isVideo) {
		SnapParam param = new SnapParam(isVideo);
		SnapAction action = new SnapAction();
		action.setServiceParam(param);
		return (SnapResult) action.doAction();
	}
	
	public void rotateCamera(RotateCameraParam param, ServiceResultProcessor processor) {
		RotateCameraAction action = new RotateCameraAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public RotateCameraResult rotateCamera(RotateCameraParam param) {
		RotateCameraAction action = new RotateCameraAction();
		action.setServiceParam(param);
		return (RotateCameraResult) action.doAction();
	}
	
	public void modifyHeadPortrait(ModifyHeadPortraitParam param, ServiceResultProcessor processor) {
		ModifyHeadPortraitAction action = new ModifyHeadPortraitAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyHeadPortraitResult modifyHeadPortrait(ModifyHeadPortraitParam param) {
		ModifyHeadPortraitAction action = new ModifyHeadPortraitAction();
		action.setServiceParam(param);
		return (ModifyHeadPortraitResult) action.doAction();
	}
	
	public void getHeadPortrait(GetHeadPortraitParam param, ServiceResultProcessor processor) {
		GetHeadPortraitAction action = new GetHeadPortraitAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public GetHeadPortraitResult getHeadPortrait(GetHeadPortraitParam param) {
		GetHeadPortraitAction action = new GetHeadPortraitAction();
		action.setServiceParam(param);
		return (GetHeadPortraitResult) action.doAction();
	}
	
	public void getTextInformation(ServiceResultProcessor processor) {
		GetTextInformationAction action = new GetTextInformationAction();
		doAsyncAction(action, processor);
	}
	
	public GetTextInformationResult getTextInformation() {
		GetTextInformationAction action = new GetTextInformationAction();
		return (GetTextInformationResult) action.doAction();
	}
	
	public void modifyNickname(ModifyNicknameParam param, ServiceResultProcessor processor) {
		ModifyNicknameAction action = new ModifyNicknameAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyNicknameResult modifyNickname(ModifyNicknameParam param) {
		ModifyNicknameAction action = new ModifyNicknameAction();
		action.setServiceParam(param);
		return (ModifyNicknameResult) action.doAction();
	}
	
	public void modifySex(ModifySexParam param, ServiceResultProcessor processor) {
		ModifySexAction action = new ModifySexAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifySexResult modifySex(ModifySexParam param) {
		ModifySexAction action = new ModifySexAction();
		action.setServiceParam(param);
		return (ModifySexResult) action.doAction();
	}
	
	public void modifyPassword(ModifyPasswordParam param, ServiceResultProcessor processor) {
		ModifyPasswordAction action = new ModifyPasswordAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyPasswordResult modifyPassword(ModifyPasswordParam param) {
		ModifyPasswordAction action = new ModifyPasswordAction();
		action.setServiceParam(param);
		return (ModifyPasswordResult) action.doAction();
	}
	
	public void getTermParam(ServiceResultProcessor processor) {
		GetTermParamAction action = new GetTermParamAction();
		doAsyncAction(action, processor);
	}
	
	public GetTermParamResult getTermParam() {
		GetTermParamAction action = new GetTermParamAction();
		return (GetTermParamResult) action.doAction();
	}
	
	public void modifyTermName(ModifyTermNameParam param, ServiceResultProcessor processor) {
		ModifyTermNameAction action = new ModifyTermNameAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyTermNameResult modifyTermName(ModifyTermNameParam param) {
		ModifyTermNameAction action = new ModifyTermNameAction();
		action.setServiceParam(param);
		return (ModifyTermNameResult) action.doAction();
	}
	
	public void modifyWifiPassword(ModifyWifiPasswordParam param, ServiceResultProcessor processor) {
		ModifyWifiPasswordAction action = new ModifyWifiPasswordAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyWifiPasswordResult modifyWifiPassword(ModifyWifiPasswordParam param) {
		ModifyWifiPasswordAction action = new ModifyWifiPasswordAction();
		action.setServiceParam(param);
		return (ModifyWifiPasswordResult) action.doAction();
	}
	
	public void modifyRecordDuration(ModifyRecordDurationParam param, ServiceResultProcessor processor) {
		ModifyRecordDurationAction action = new ModifyRecordDurationAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyRecordDurationResult modifyRecordDuration(ModifyRecordDurationParam param) {
		ModifyRecordDurationAction action = new ModifyRecordDurationAction();
		action.setServiceParam(param);
		return (ModifyRecordDurationResult) action.doAction();
	}
	
	public void modifyRecordStoragePercent(ModifyRecordStoragePercentParam param, ServiceResultProcessor processor) {
		ModifyRecordStorageAction action = new ModifyRecordStorageAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyRecordStoragePercentResult modifyRecordStoragePercent(ModifyRecordStoragePercentParam param) {
		ModifyRecordStorageAction action = new ModifyRecordStorageAction();
		action.setServiceParam(param);
		return (ModifyRecordStoragePercentResult) action.doAction();
	}
	
	public void modifySleepTime(ModifySleepTimeParam param, ServiceResultProcessor processor) {
		ModifySleepTimeAction action = new ModifySleepTimeAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifySleepTimeResult modifySleepTime(ModifySleepTimeParam param) {
		ModifySleepTimeAction action = new ModifySleepTimeAction();
		action.setServiceParam(param);
		return (ModifySleepTimeResult) action.doAction();
	}
	
	/**
	 * The boolean is wrapped into a fresh param on each call, so the caller never builds one; the
	 * other toggle-style wrappers below follow the same pattern.
	 */
	public ModifyVoiceBroadcastResult modifyVoiceBroadcast(boolean turnOn) {
		ModifyVoiceBroadcastParam param = new ModifyVoiceBroadcastParam();
		param.setVoiceFlag(turnOn);
		ModifyVoiceBroadcastAction action = new ModifyVoiceBroadcastAction();
		action.setServiceParam(param);
		return (ModifyVoiceBroadcastResult) action.doAction();
	}
	
	public void modifyVoiceBroadcast(boolean turnOn, ServiceResultProcessor processor) {
		ModifyVoiceBroadcastParam param = new ModifyVoiceBroadcastParam();
		param.setVoiceFlag(turnOn);
		ModifyVoiceBroadcastAction action = new ModifyVoiceBroadcastAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyRemoteSnapSyncResult modifyRemoteSnapSync(boolean turnOn) {
		ModifyRemoteSnapSyncParam param = new ModifyRemoteSnapSyncParam();
		param.setSync(turnOn);
		ModifyRemoteSnapSyncAction action = new ModifyRemoteSnapSyncAction();
		action.setServiceParam(param);
		return (ModifyRemoteSnapSyncResult) action.doAction();
	}
	
	public void modifyRemoteSnapSync(boolean turnOn, ServiceResultProcessor processor) {
		ModifyRemoteSnapSyncParam param = new ModifyRemoteSnapSyncParam();
		param.setSync(turnOn);
		ModifyRemoteSnapSyncAction action = new ModifyRemoteSnapSyncAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public void setRecordAudio(SetRecordAudioParam param, ServiceResultProcessor processor) {
		SetRecordAudioAction action = new SetRecordAudioAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public SetRecordAudioResult setRecordAudio(SetRecordAudioParam param) {
		SetRecordAudioAction action = new SetRecordAudioAction();
		action.setServiceParam(param);
		return (SetRecordAudioResult) action.doAction();
	}
	
	public ModifyAcceptNotificationResult modifyAcceptNotification(ModifyAcceptNotificationParam param) {
		ModifyAcceptNotificationAction action = new ModifyAcceptNotificationAction();
		action.setServiceParam(param);
		return (ModifyAcceptNotificationResult) action.doAction();
	}
	
	public void modifyAcceptNotification(ModifyAcceptNotificationParam param, ServiceResultProcessor processor) {
		ModifyAcceptNotificationAction action = new ModifyAcceptNotificationAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyAcceptRemoteViewingResult modifyAcceptRemoteViewing(ModifyAcceptRemoteViewingParam param) {
		ModifyAcceptRemoteViewingAction action = new ModifyAcceptRemoteViewingAction();
		action.setServiceParam(param);
		return (ModifyAcceptRemoteViewingResult) action.doAction();
	}
	
	public void modifyAcceptRemoteViewing(ModifyAcceptRemoteViewingParam param, ServiceResultProcessor processor) {
		ModifyAcceptRemoteViewingAction action = new ModifyAcceptRemoteViewingAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public SyncTimeResult syncTime(SyncTimeParam param) {
		SyncTimeAction action = new SyncTimeAction();
		action.setServiceParam(param);
		return (SyncTimeResult) action.doAction();
	}
	
	public void syncTime(SyncTimeParam param, ServiceResultProcessor processor) {
		SyncTimeAction action = new SyncTimeAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyRemoteConnectPromptResult modifyRemoteConnectPrompt(boolean prompt) {
		ModifyRemoteConnectPromptParam param = new ModifyRemoteConnectPromptParam();
		param.setPromptSwitch(prompt);
		ModifyRemoteConnectPromptAction action = new ModifyRemoteConnectPromptAction();
		action.setServiceParam(param);
		return (ModifyRemoteConnectPromptResult) action.doAction();
	}
	
	public void modifyRemoteConnectPrompt(boolean prompt, ServiceResultProcessor processor) {
		ModifyRemoteConnectPromptParam param = new ModifyRemoteConnectPromptParam();
		param.setPromptSwitch(prompt);
		ModifyRemoteConnectPromptAction action = new ModifyRemoteConnectPromptAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyOnOffPromptResult modifyOnOffPrompt(boolean prompt) {
		ModifyOnOffPromptParam param = new ModifyOnOffPromptParam();
		param.setPromptSwitch(prompt);
		ModifyOnOffPromptAction action = new ModifyOnOffPromptAction();
		action.setServiceParam(param);
		return (ModifyOnOffPromptResult) action.doAction();
	}
	
	public void modifyOnOffPrompt(boolean prompt, ServiceResultProcessor processor) {
		ModifyOnOffPromptParam param = new ModifyOnOffPromptParam();
		param.setPromptSwitch(prompt);
		ModifyOnOffPromptAction action = new ModifyOnOffPromptAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyVibrationMessageResult modifyVibrationMessage(boolean isOnlyText) {
		ModifyVibrationMessageParam param = new ModifyVibrationMessageParam();
		param.setVibrationType(isOnlyText);
		ModifyVibrationMessageAction action = new ModifyVibrationMessageAction();
		action.setServiceParam(param);
		return (ModifyVibrationMessageResult) action.doAction();
	}
	
	public void modifyVibrationMessage(boolean isOnlyText, ServiceResultProcessor processor) {
		ModifyVibrationMessageParam param = new ModifyVibrationMessageParam();
		param.setVibrationType(isOnlyText);
		ModifyVibrationMessageAction action = new ModifyVibrationMessageAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * The timeout is copied unchanged into the param, so its unit is whatever FormatTFCardParam
	 * and the action expect.
	 */
	public FormatTFCardResult formatTermTFCard(long timeout) {
		FormatTFCardParam param = new FormatTFCardParam();
		param.setTimeout(timeout);
		FormatTFCardAction action = new FormatTFCardAction();
		action.setServiceParam(param);
		return (FormatTFCardResult) action.doAction();
	}
	
	public void formatTermTFCard(long timeout, ServiceResultProcessor processor) {
		FormatTFCardParam param = new FormatTFCardParam();
		param.setTimeout(timeout);
		FormatTFCardAction action = new FormatTFCardAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * The sensitivity int is passed through with no range check here.
	 */
	public ModifyVibrationSensResult modifyVibrationSensitivity(int sensitivity) {
		ModifyVibrationSensParam param = new ModifyVibrationSensParam();
		param.setSensitivity(sensitivity);
		ModifyVibrationSensAction action = new ModifyVibrationSensAction();
		action.setServiceParam(param);
		return (ModifyVibrationSensResult) action.doAction();
	}
	
	public void modifyVibrationSensitivity(int sensitivity, ServiceResultProcessor processor) {
		ModifyVibrationSensParam param = new ModifyVibrationSensParam();
		param.setSensitivity(sensitivity);
		ModifyVibrationSensAction action = new ModifyVibrationSensAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyVideoQualityResult modifyVideoQuality(byte quality) {
		ModifyVideoQualityParam param = new ModifyVideoQualityParam();
		param.setVideoQuality(quality);
		ModifyVideoQualityAction action = new ModifyVideoQualityAction();
		action.setServiceParam(param);
		return (ModifyVideoQualityResult) action.doAction();
	}
	
	public void modifyVideoQuality(byte quality, ServiceResultProcessor processor) {
		ModifyVideoQualityParam param = new ModifyVideoQualityParam();
		param.setVideoQuality(quality);
		ModifyVideoQualityAction action = new ModifyVideoQualityAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * Only a blocking form is offered for the version query.
	 */
	public GetTermVersionResult getTermVersion(GetTermVersionParam param) {
		GetTermVersionAction action = new GetTermVersionAction();
		action.setServiceParam(param);
		return (GetTermVersionResult) action.doAction();
	}
	
	public void getPosition(ServiceResultProcessor processor) {
		GetPositionAction action = new GetPositionAction();
		doAsyncAction(action, processor);
	}
	
	public GetPositionResult getPosition() {
		GetPositionAction action = new GetPositionAction();
		return (GetPositionResult) action.doAction();
	}
	
	public void wakeTerm(WakeTermParam param, ServiceResultProcessor processor) {
		WakeTermAction action = new WakeTermAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public WakeTermResult wakeTerm(WakeTermParam param) {
		WakeTermAction action = new WakeTermAction();
		action.setServiceParam(param);
		return (WakeTermResult) action.doAction();
	}
	
	public void submitOpinion(OpinionParam param, ServiceResultProcessor processor) {
		OpinionAction action = new OpinionAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public OpinionResult submitOpinion(OpinionParam param) {
		OpinionAction action = new OpinionAction();
		action.setServiceParam(param);
		return (OpinionResult) action.doAction();
	}
	
	public void getFlow(FlowParam param, ServiceResultProcessor processor) {
		FlowAction action = new FlowAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public FlowResult getFlow(FlowParam param) {
		FlowAction action = new FlowAction();
		action.setServiceParam(param);
		return (FlowResult) action.doAction();
	}
	
	public MatchRCResult matchRC() {
		MatchRCAction action = new MatchRCAction();
		return (MatchRCResult) action.doAction();
	}
	
	public void matchRC(ServiceResultProcessor processor) {
		MatchRCAction action = new MatchRCAction();
		doAsyncAction(action, processor);
	}
	
	public Query808DevNumResult query808DevNum(String devName) {
		Query808DevNumParam param = new Query808DevNumParam();
		param.setDevName(devName);
		Query808DevNumAction action = new Query808DevNumAction();
		action.setServiceParam(param);
		return (Query808DevNumResult) action.doAction();
	}
	
	public void query808DevNum(String devName, ServiceResultProcessor processor) {
		Query808DevNumParam param = new Query808DevNumParam();
		param.setDevName(devName);
		Query808DevNumAction action = new Query808DevNumAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public QuerySIMAccessCodeResult querySIMAccessCode(String devName) {
		QuerySIMAccessCodeParam param = new QuerySIMAccessCodeParam();
		param.setDevName(devName);
		QuerySIMAccessCodeAction action = new QuerySIMAccessCodeAction();
		action.setServiceParam(param);
		return (QuerySIMAccessCodeResult) action.doAction();
	}
	
	public void querySIMAccessCode(String devName, ServiceResultProcessor processor) {
		QuerySIMAccessCodeParam param = new QuerySIMAccessCodeParam();
		param.setDevName(devName);
		QuerySIMAccessCodeAction action = new QuerySIMAccessCodeAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public RebootTermResult rebootTerm() {
		RebootTermParam param = new RebootTermParam();
		RebootTermAction action = new RebootTermAction();
		action.setServiceParam(param);
		return (RebootTermResult) action.doAction();
	}
	
	public void rebootTerm(ServiceResultProcessor processor) {
		RebootTermParam param = new RebootTermParam();
		RebootTermAction action = new RebootTermAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ResetTermResult resetTerm() {
		ResetTermParam param = new ResetTermParam();
		ResetTermAction action = new ResetTermAction();
		action.setServiceParam(param);
		return (ResetTermResult) action.doAction();
	}
	
	public void resetTerm(ServiceResultProcessor processor) {
		ResetTermParam param = new ResetTermParam();
		ResetTermAction action = new ResetTermAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public void modifyWaterMark(boolean isOpen, ServiceResultProcessor processor) {
		ModifyWaterMarkParam param = new ModifyWaterMarkParam();
		param.setSync(isOpen);
		ModifyWaterMarkAction action = new ModifyWaterMarkAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyWaterMarkResult modifyWaterMark(boolean isOpen) {
		ModifyWaterMarkParam param = new ModifyWaterMarkParam();
		param.setSync(isOpen);
		ModifyWaterMarkAction action = new ModifyWaterMarkAction();
		action.setServiceParam(param);
		return (ModifyWaterMarkResult) action.doAction();
	}
	
	/**
	 * The callback form takes a long degree, while the blocking form below takes a byte; both
	 * values go through the same setDegree call.
	 */
	public void modifyCameraMove(long degree, ServiceResultProcessor processor) {
		ModifyCameraMoveParam param = new ModifyCameraMoveParam();
		param.setDegree(degree);
		ModifyCameraMoveAction action = new ModifyCameraMoveAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyCameraMoveResult modifyCameraMove(byte degree) {
		ModifyCameraMoveParam param = new ModifyCameraMoveParam();
		param.setDegree(degree);
		ModifyCameraMoveAction action = new ModifyCameraMoveAction();
		action.setServiceParam(param);
		return (ModifyCameraMoveResult) action.doAction();
	}
	
	public void modifyNightVision(ModifyNightVisionParam param, ServiceResultProcessor processor) {
		ModifyNightVisionAction action = new ModifyNightVisionAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyWaterMarkResult modifyNightVision(ModifyNightVisionParam param) {
		ModifyNightVisionAction action = new ModifyNightVisionAction();
		action.setServiceParam(param);
		return (ModifyWaterMarkResult) action.doAction();
	}
	
	public void equipNightVision(boolean isEquip, ServiceResultProcessor processor) {
		EquipNightVisionParam param = new EquipNightVisionParam();
		param.setSync(isEquip);
		EquipNightVisionAction action = new EquipNightVisionAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public ModifyWaterMarkResult equipNightVision(boolean isEquip) {
		EquipNightVisionParam param = new EquipNightVisionParam();
		param.setSync(isEquip);
		EquipNightVisionAction action = new EquipNightVisionAction();
		action.setServiceParam(param);
		return (ModifyWaterMarkResult) action.doAction();
	}
	
	/**
	 * The WiFi name and password are copied into the param unchanged, with no null or empty check.
	 */
	public void setTermHomeModel(String wifiName, String wifiPassword, ServiceResultProcessor processor) {
		SetTermHomeModelParam param = new SetTermHomeModelParam();
		param.setWifiName(wifiName);
		param.setWifiPassword(wifiPassword);
		SetTermHomeModelAction action = new SetTermHomeModelAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public SetTermHomeModelResult setTermHomeModel(String wifiName, String wifiPassword) {
		SetTermHomeModelParam param = new SetTermHomeModelParam();
		param.setWifiName(wifiName);
		param.setWifiPassword(wifiPassword);
		SetTermHomeModelAction action = new SetTermHomeModelAction();
		action.setServiceParam(param);
		return (SetTermHomeModelResult) action.doAction();
	}
	
	public void setTermVehicleModel(ServiceResultProcessor processor) {
		SetTermVehicleModelParam param = new SetTermVehicleModelParam();
		SetTermVehicleModelAction action = new SetTermVehicleModelAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public SetTermVehicleModelResult setTermVehicleModel() {
		SetTermVehicleModelParam param = new SetTermVehicleModelParam();
		SetTermVehicleModelAction action = new SetTermVehicleModelAction();
		action.setServiceParam(param);
		return (SetTermVehicleModelResult) action.doAction();
	}
	
	/**
	 * The blocking form discards the action's result, so the caller cannot tell whether the change
	 * succeeded.
	 */
	public void transformVideo(byte transStatus) {
		TransformVideoParam param = new TransformVideoParam();
		param.setTransStatus(transStatus);
		TransformVideoAction action = new TransformVideoAction();
		action.setServiceParam(param);
		action.doAction();
	}
	
	public void transformVideo(byte transStatus, ServiceResultProcessor processor) {
		TransformVideoParam param = new TransformVideoParam();
		param.setTransStatus(transStatus);
		TransformVideoAction action = new TransformVideoAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * Only a callback form is offered; the APN string is passed through unchecked.
	 */
	public void modifyTermApn(String apn, ServiceResultProcessor processor) {
		ModifyTermApnParam param = new ModifyTermApnParam();
		param.setApn(apn);
		ModifyTermApnAction action = new ModifyTermApnAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * Returns without ever calling the processor when there is no user data or user name. A caller
	 * waiting on the callback must allow for that.
	 */
	public void searchUnreadMessage(ServiceResultProcessor processor) {
	    SearchUnreadParam param = new SearchUnreadParam();
	    if (getUserData() == null || getUserData().getUserName() == null){
	    	return;
		}
	    param.setUserID(getUserData().getUserName());
	    // Each bound is taken from its own currentTimeMillis call and divided by 1000 to get whole
	    // seconds, so 12345 ms becomes 12. If the two calls fall on either side of a second
	    // boundary, the end time is one greater than the start time.
	    param.setStartTime(System.currentTimeMillis() / 1000);
	    param.setEndTime(System.currentTimeMillis() / 1000);
	    param.setExt_data(new HttpJsonRequestExt());
	    param.setUserGroup(UserType.toInt(Service.getInstance().getUserType()));
	    
	    SearchUnreadAction action = new SearchUnreadAction();
	    action.setServiceParam(param);
	    doAsyncAction(action, processor);
	}
	
	/**
	 * The caller's starttime is used as both bounds with no unit conversion, unlike
	 * searchUnreadMessage, which builds seconds itself.
	 */
	public void searchMessageBoxList(long starttime, byte page, byte type, ServiceResultProcessor processor) {
	    SearchMessageBoxParam param = new SearchMessageBoxParam();
	    if (getUserData() == null || getUserData().getUserName() == null){
	    	return;
		}
	    param.setUserID(getUserData().getUserName());
	    param.setStartTime(starttime);
	    param.setEndTime(starttime);
	    param.setExt_data(new HttpJsonRequestExt());
	    param.setPage(page);
	    param.setType(type);
	    param.setUserGroup(UserType.toInt(Service.getInstance().getUserType()));

	    SearchMessageBoxAction action = new SearchMessageBoxAction();
	    action.setServiceParam(param);
	    doAsyncAction(action, processor);
	}
	

	/**
	 * Like the other HTTP wrappers below, it returns without calling the processor when the user
	 * or the required id is missing. setRequestType(getRequestType()) writes the param's own
	 * default request type back into it.
	 */
	public void getDeviceBaseInfo(String car_id, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || car_id == null){
			return;
		}

		GetDeviceBaseInfoParam param = new GetDeviceBaseInfoParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		param.setCar_id(car_id);

		GetDeviceBaseInfoAction action = new GetDeviceBaseInfoAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void getDeviceWorkingCondition(String car_id, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || car_id == null){
			return;
		}

		GetDeviceWorkingConditionParam param = new GetDeviceWorkingConditionParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		param.setCar_id(car_id);

		GetDeviceWorkingConditionAction action = new GetDeviceWorkingConditionAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * Only the user id is sent; no device id is set on this request.
	 */
	public void getDeviceLocation(ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		GetDeviceLocationParam param = new GetDeviceLocationParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());

		GetDeviceLocationAction action = new GetDeviceLocationAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * The three type arguments must not be null, because isEmpty would throw on null. Empty
	 * strings leave that machine type unset.
	 */
	public void getMachineType(String type1, String type2, String type3, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		GetMachineTypeParam param = new GetMachineTypeParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		if(!type1.isEmpty()) {
			param.setMachine_type1(type1);
		}
		if(!type2.isEmpty()) {
			param.setMachine_type2(type2);
		}
		if(!type3.isEmpty()) {
			param.setMachine_type3(type3);
		}
		
		GetMachineTypeAction action = new GetMachineTypeAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so any absent field is left unset in the param
	 * rather than sent empty.
	 */
	public void setMachine(String car_id, String license, String  model, String number, String motorcade_id, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		SetMachineParam param = new SetMachineParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		if(!TextUtils.isEmpty(car_id)) {
			param.setCar_id(car_id);
		}
		if(!TextUtils.isEmpty(license)) {
			param.setLicense(license);
		}
		if(!TextUtils.isEmpty(motorcade_id)) {
			param.setMotorcade_id(motorcade_id);
		}
		if(!TextUtils.isEmpty(number)) {
			param.setNumber(number);
		}
		if(!TextUtils.isEmpty(model)) {
			param.setModel(model);
		}
		
		SetMachineAction action = new SetMachineAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * device_sn is required. The other four fields are copied only when they are both non-null and
	 * non-empty.
	 */
	public void setDeviceBaseInfo(String device_sn, String device_name, String device_state, String device_remarks, String device_machinetype, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || device_sn == null){
			return;
		}

		SetDeviceBaseInfoParam param = new SetDeviceBaseInfoParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		param.setSN(device_sn);
		if (device_name != null&&!device_name.isEmpty()){
			param.setDevice_name(device_name);
		}
		if (device_state != null&&!device_state.isEmpty()){
			param.setDevice_state(device_state);
		}
		if (device_machinetype != null&&!device_machinetype.isEmpty()){
			param.setDevice_machinetype(device_machinetype);
		}
		if (device_remarks != null&&!device_remarks.isEmpty()){
			param.setDevice_remarks(device_remarks);
		}

		SetDeviceBaseInfoAction action = new SetDeviceBaseInfoAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void getDeviceElectronicMonthly(String month, String start_day, String end_day, String car_id, ServiceResultProcessor processor) {
		// The call is skipped unless car_id is present and either month is present or both days
		// are present. For example, month null with start and end set proceeds, while month null
		// with only start set returns.
		if (getUserData() == null || getUserData().getUserName() == null || car_id == null || (!(month != null)&&!(start_day != null&&end_day != null))){
			return;
		}

		GetDeviceElectronicMonthlyParam param = new GetDeviceElectronicMonthlyParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		// All three date fields are copied as given, so one of them may be null when the other
		// form of the range was used.
		param.setMonth(month);
		param.setStart_day(start_day);
		param.setEnd_day(end_day);
		param.setCar_id(car_id);

		GetDeviceElectronicMonthlyAction action = new GetDeviceElectronicMonthlyAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * The caller's param object is changed in place: its request type and user id are overwritten
	 * before the action runs.
	 */
	public void setRail(SetRailParam param, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || param == null){
			return;
		}

		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());

		SetRailAction action = new SetRailAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * car_id is optional here; when it is null the param's car id is left unset.
	 */
	public void getRail(String car_id, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		GetRailParam param = new GetRailParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		if(car_id!=null) {
			param.setCar_id(car_id);
		}

		GetRailAction action = new GetRailAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * Like setRail, the caller's param has its request type and user id overwritten before the
	 * action runs.
	 */
	public void setDeviceRail(SetDeviceRailParam param, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || param == null){
			return;
		}

		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());

		SetDeviceRailAction action = new SetDeviceRailAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * All three of car_id, start and end are required; the range strings are copied as given.
	 */
	public void getRailHistoryLocations(String car_id, String start, String end, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || car_id == null || start == null || end == null){
			return;
		}

		GetRailHistoryLocationsParam param = new GetRailHistoryLocationsParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		param.setCar_id(car_id);
		param.setStart_at(start);
		param.setEnd_at(end);

		GetRailHistoryLocationsAction action = new GetRailHistoryLocationsAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void getFaultCodeLog(String car_id, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || car_id == null){
			return;
		}

		GetFaultCodeLogParam param = new GetFaultCodeLogParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		param.setCar_id(car_id);

		GetFaultCodeLogAction action = new GetFaultCodeLogAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * The warning value is sent as a string exactly as passed.
	 */
	public void setRailWarningSwitch(String car_id, String warning, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || car_id == null || warning == null){
			return;
		}

		SetRailWarningSwitchParam param = new SetRailWarningSwitchParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		param.setCar_id(car_id);
		param.setWarning_sw(warning);

		SetRailWarningSwitchAction action = new SetRailWarningSwitchAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * Both device_sn and serial are required; the serial goes into the param's machine serial
	 * field.
	 */
	public void setRailSerial(String device_sn, String serial, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || device_sn == null || serial == null){
			return;
		}

		SetRailSerialParam param = new SetRailSerialParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		param.setSN(device_sn);
		param.setMachine_serial(serial);

		SetRailSerialAction action = new SetRailSerialAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void thirdPartLogin(byte type, short length, String uid, ServiceResultProcessor processor) {
		ThirdPartLoginParam param = new ThirdPartLoginParam();
		param.setType(type);
		// The length is increased by one and cast back to short. A length of 10 becomes 11, and
		// 32767 wraps to -32768.
		param.setLength((short) (length + 1));
		param.setUid(uid);

		ThirdPartLoginAction action = new ThirdPartLoginAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public ThirdPartLoginResult thirdPartLogin(byte type, short length, String uid) {
		ThirdPartLoginParam param = new ThirdPartLoginParam();
		param.setType(type);
		param.setLength((short) (length + 1));
		param.setUid(uid);
		
		ThirdPartLoginAction action = new ThirdPartLoginAction();
		action.setServiceParam(param);
		return (ThirdPartLoginResult) action.doAction();
	}

	/**
	 * Unlike the later deviceShare overload, this one makes no user check and sends the type,
	 * serial and account unchanged.
	 */
	public void deviceShare(byte type, String sn, String account, ServiceResultProcessor processor) {
		DeviceShareParam param = new DeviceShareParam();
		param.setType(type);
		param.setSn(sn);
		param.setAccount(account);

		DeviceShareAction action = new DeviceShareAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void queryDevicesShareList(String sn, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		// The start time is in milliseconds here, unlike the seconds built in searchUnreadMessage,
		// and the end time is fixed at 0.
		long startTime = System.currentTimeMillis();
		long endTime = 0;
		
		QueryDevicesShareListParam param = new QueryDevicesShareListParam();
		param.setDevicesSn(sn);
		param.setUserID(getUserData().getUserName());
		param.setStartTime(startTime);
		param.setEndTime(endTime);

		QueryDevicesShareListAction action = new QueryDevicesShareListAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void queryDevicesShareHistoryList(String car_id, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		// As in queryDevicesShareList, the start time is in milliseconds and the end time is fixed
		// at 0.
		long startTime = System.currentTimeMillis();
		long endTime = 0;
		
		QueryDevicesShareHistoryListParam param = new QueryDevicesShareHistoryListParam();
		param.setCar_id(car_id);
		param.setUserID(getUserData().getUserName());
		param.setStartTime(startTime);
		param.setEndTime(endTime);

		QueryDevicesShareHistoryListAction action = new QueryDevicesShareHistoryListAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * The account being looked up is sent together with the logged-in user name as the user id.
	 */
	public void queryUserInfo(String userAccount, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		long startTime = System.currentTimeMillis();
		long endTime = 0;
		
		QueryUserInfoParam param = new QueryUserInfoParam();
		param.setUserID(getUserData().getUserName());
		param.setStartTime(startTime);
		param.setEndTime(endTime);
		param.setExt_data(new HttpJsonRequestExt());
		param.setUserAccount(userAccount);

		QueryUserInfoAction action = new QueryUserInfoAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void setMessageReaded(String msgId, byte type, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		// One millisecond reading is used for both bounds, so start and end are always equal.
		long startTime = System.currentTimeMillis();
		
		SetMessageReadedParam param = new SetMessageReadedParam();
		param.setUserID(getUserData().getUserName());
		param.setStartTime(startTime);
		param.setEndTime(startTime);
		param.setExt_data(new HttpJsonRequestExt());
		param.setMsgId(msgId);
		param.setType(type);
		param.setUserGroup(UserType.toInt(Service.getInstance().getUserType()));

		SetMessageReadedAction action = new SetMessageReadedAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * The bind byte and type are passed through, and the length gets the same +1 short adjustment
	 * as thirdPartLogin.
	 */
	public void thirdPartBind(byte bind, byte type, short length, String uid, ServiceResultProcessor processor) {
		ThirdPartBindParam param = new ThirdPartBindParam();
		param.setBind(bind);
		param.setType(type);
		param.setLength((short) (length + 1));
		param.setUid(uid);

		ThirdPartBindAction action = new ThirdPartBindAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * Copies every field of the data object, adding one to its length. The data argument must not
	 * be null, since it is read without a check.
	 */
	public void thirdPartRegister(ThirdPartRegisterData data, ServiceResultProcessor processor) {
		ThirdPartRegisterParam param = new ThirdPartRegisterParam();
		param.setUsername(data.getUsername());
		param.setPassword(data.getPassword());
		param.setNickname(data.getNickname());
		param.setMessageCode(data.getMessageCode());
		param.setGroupId(data.getGroupId());
		param.setType(data.getType());
		param.setLength((short) (data.getLength() + 1));
		param.setUid(data.getUid());

		ThirdPartRegisterAction action = new ThirdPartRegisterAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * The phone number and code are sent with no user check and no null checks.
	 */
	public void changeBindTel(String tel, String code, ServiceResultProcessor processor) {
		ChangeBindTelParam param = new ChangeBindTelParam();
		param.setTel(tel);
		param.setCode(code);

		ChangeBindTelAction action = new ChangeBindTelAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * The handle and message id are copied unchanged; only a missing user stops the call.
	 */
	public void shareMessageOperate(String handle, String msgId, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		ShareMessageOperateParam param = new ShareMessageOperateParam();
		param.setUserID(getUserData().getUserName());
		param.setExt_data(new HttpJsonRequestExt());
		param.setHandle(handle);
		param.setMsgId(msgId);

		ShareMessageOperateAction action = new ShareMessageOperateAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * The three stream calls differ only in their action, and each sends just the device name.
	 */
	public void startRtmp(String deviceName, ServiceResultProcessor processor) {
		StartRtmpParam param = new StartRtmpParam();
		param.setDeviceName(deviceName);

		StartRtmpAction action = new StartRtmpAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void stopRtmp(String deviceName, ServiceResultProcessor processor) {
		StopRtmpParam param = new StopRtmpParam();
		param.setDeviceName(deviceName);

		StopRtmpAction action = new StopRtmpAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void rtmpHeartBeat(String deviceName, ServiceResultProcessor processor) {
		RtmpHeartBeatParam param = new RtmpHeartBeatParam();
		param.setDeviceName(deviceName);

		RtmpHeartBeatAction action = new RtmpHeartBeatAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * Both car_id and data_type are required and are copied unchanged.
	 */
	public void getDeviceCurveData(String car_id, String data_type, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || car_id == null || data_type == null){
			return;
		}

		GetDeviceCurveDataParam param = new GetDeviceCurveDataParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		param.setCar_id(car_id);
		param.setData_type(data_type);

		GetDeviceCurveDataAction action = new GetDeviceCurveDataAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void getDeviceWorkTimeData(String car_id, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || car_id == null){
			return;
		}

		GetDeviceWorkTimeDataParam param = new GetDeviceWorkTimeDataParam();
		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());
		param.setCar_id(car_id);

		GetDeviceWorkTimeDataAction action = new GetDeviceWorkTimeDataAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void bindDevice(String device_sn, String car_id, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || device_sn == null || car_id == null){
			return;
		}

		BindTermNewParam param = new BindTermNewParam();
		// This param type exposes its default through getRequest_type, unlike the getRequestType
		// accessor used by the older params above.
		param.setRequestType(param.getRequest_type());
		param.setUserID(getUserData().getUserName());
		param.setSn(device_sn);
		param.setCar_id(car_id);

		BindDeviceAction action = new BindDeviceAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	public void getDeviceInfo(String car_id, ServiceResultProcessor processor) {
		if (car_id == null || getUserData() == null || getUserData().getUserName() == null) {
			return;
		}

		GetDeviceInfoParam param = new GetDeviceInfoParam();
		param.setRequestType(param.getRequest_type());
		param.setUserID(getUserData().getUserName());
		param.setCar_id(car_id);

		GetDeviceInfoAction action = new GetDeviceInfoAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * car_id is optional, as in getRail.
	 */
	public void getDeviceRail(String car_id, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		GetDeviceRailInfoParam param = new GetDeviceRailInfoParam();
		param.setRequestType(param.getRequest_type());
		param.setUserID(getUserData().getUserName());
		if (car_id != null) {
			param.setCar_id(car_id);
		}

		GetDeviceRailAction action = new GetDeviceRailAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * The second rail param type follows the same in-place update as setRail: the request type and
	 * user id are overwritten before the action runs.
	 */
	public void setRailNew(SetRailParam2 param, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null || param == null){
			return;
		}

		param.setRequestType(param.getRequestType());
		param.setUserID(getUserData().getUserName());

		SetRailAction2 action = new SetRailAction2();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void getMotorcade(ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		GetMotorcadeParam param = new GetMotorcadeParam();
		param.setRequestType(param.getRequest_type());
		param.setUserID(getUserData().getUserName());

		GetMotorcadeAction action = new GetMotorcadeAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	/**
	 * Empty or null serial and car id are left unset, while the reset flag is always sent.
	 */
	public void unBind(String sn, String car_id, boolean isreset, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		UnBindTermParam param = new UnBindTermParam();
		param.setRequestType(param.getRequest_type());
		param.setUserID(getUserData().getUserName());
		if (!TextUtils.isEmpty(car_id)) {
			param.setCar_id(car_id);
		}
		if (!TextUtils.isEmpty(sn)) {
			param.setSn(sn);
		}
		param.setReset(isreset);
		UnBindTermAction action = new UnBindTermAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * This overload goes through the HTTP share action. The account becomes the param's user and
	 * the logged-in name becomes user_id; car_id and account are not checked for null.
	 */
	public void deviceShare(String car_id,String account,ServiceResultProcessor processor){
		if (getUserData()== null||getUserData().getUserName() == null){
			return;
		}
		DeviceShareHttpParam param = new DeviceShareHttpParam();
		param.setUser(account);
		param.setCar_id(car_id);
		param.setUser_id(getUserData().getUserName());
		param.setRequest_type(param.getRequest_type());

		DeviceShareHttpAction action = new DeviceShareHttpAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * This mirrors the HTTP deviceShare overload, with the same field mapping, but runs the cancel
	 * action.
	 */
	public void cancelShare(String car_id, String account,ServiceResultProcessor processor){
		if (getUserData() == null||getUserData().getUserName() == null){
			return;
		}
		CancelShareHttpParam param = new CancelShareHttpParam();
		param.setUser(account);
		param.setCar_id(car_id);
		param.setUser_id(getUserData().getUserName());
		param.setRequest_type(param.getRequest_type());
		CancelShareHttpAction action = new CancelShareHttpAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}
	
	/**
	 * The caller's param is changed in place: both user_id and user are set to the logged-in user
	 * name.
	 */
	public void sendMaintenanRecord(MaintenanceParam param,ServiceResultProcessor processor){
		if (getUserData() == null||getUserData().getUserName() == null){
			return;
		}
		param.setUser_id(getUserData().getUserName());
		param.setUser(getUserData().getUserName());
		param.setRequest_type(param.getRequest_type());
		MaintenanceAction action = new MaintenanceAction();
		action.setServiceParam(param);
		doAsyncAction(action, processor);
	}

	public void updateDeviceInfo(String car_id, String number, String model, String license, ServiceResultProcessor processor) {
		if (getUserData() == null || getUserData().getUserName() == null){
			return;
		}

		// Passes "" as the fleet id, which setMachine then skips. The arguments are reordered to
		// match setMachine's car_id, license, model, number order.
		setMachine(car_id, license, model, number, "", processor);
	}
	
	/**
	 * A new thread is started for each call. The processor therefore runs on that background
	 * thread, not on the caller's thread.
	 */
	private void doAsyncAction(ServiceAction action, ServiceResultProcessor processor) {
		ActionThread thread = new ActionThread(action,processor);
		thread.start();
	}
	
	/**
	 * Carries one action and its optional processor into a thread of its own.
	 */
	class ActionThread extends Thread {
		private ServiceAction action;
		private ServiceResultProcessor processor;

		public ActionThread(ServiceAction action, ServiceResultProcessor processor) {
			this.action = action;
			this.processor = processor;
		}
		
		@Override
		public void run() {
			// If doAction throws, the thread ends and the processor is never called.
			ServiceResult serviceResult = action.doAction();
			
			// A null processor makes this a fire-and-forget call, and the result is dropped.
			if (processor != null) {
				processor.process(serviceResult);
			}
		}
	}
	
	/**
	 * Sends each message to its handler by its runtime type. A message type with no branch here,
	 * including VideoEndReq, which loginToTerminal routes to this filter, is ignored without
	 * notice.
	 */
	class RequestMessageFilter implements MessageProcessor {
		@Override
		public void handleMessage(MPlanetMessage msg) {
			if (msg instanceof FtpSyncReq) {
				FtpSyncReq ftpSyncReq = (FtpSyncReq) msg;
				handleFtpSyncReq(ftpSyncReq);
			} else if (msg instanceof TermStateNotifyReq) {
				TermStateNotifyReq termStateNotifyReq = (TermStateNotifyReq) msg;
				handleTermStateNotifyReq(termStateNotifyReq);
			} else if (msg instanceof TermFaultNotifyReq) {
				TermFaultNotifyReq termFaultNotifyReq = (TermFaultNotifyReq) msg;
				handleTermFaultNotifyReq(termFaultNotifyReq);
			} else if (msg instanceof MicrophoneStateReq) {
				MicrophoneStateReq microPhoneStateNotifyReq = (MicrophoneStateReq) msg;
				handleMicrophoneStateNotifyReq(microPhoneStateNotifyReq);
			}
		}

		/**
		 * Sends result 0 back to the terminal before refreshing the remote snapshot list for the
		 * reported directory.
		 */
		private void handleFtpSyncReq(FtpSyncReq ftpSyncReq) {
			Logger.log("Receive ftp sync req, file dir:%s", ftpSyncReq.getFileDir());
			FtpSyncRsp ftpSyncRsp = new FtpSyncRsp();
			ftpSyncRsp.setResult((byte) 0);
			sendRspToTerminal(ftpSyncReq, ftpSyncRsp);
			TermDataManager.getInstance().updateRemoteSnapList(ftpSyncReq.getFileDir());
		}
		
		/**
		 * Replies over the server client with result 0. It then reloads the bind list from the
		 * server before rebuilding the terminal list with state update, so the rebuild works from
		 * the new bindings.
		 */
		private void handleTermStateNotifyReq(TermStateNotifyReq termStateNotifyReq) {
			TermStateNotifyRsp termStateNotifyRsp = new TermStateNotifyRsp();
            termStateNotifyRsp.setResult((byte)0);
            getServerClient().sendResponse(termStateNotifyReq, termStateNotifyRsp);
            userDataManager.updateBindListFromServer();
            updateTermList(true);
		}
		
		/**
		 * The response goes back before anything else, even when no terminal is selected. A state
		 * of 1 records the fault and any other value clears it, so a state of 0 or 2 removes it.
		 * The fault manager stores the raw type, while the event carries the TermFault it maps to.
		 */
		private void handleTermFaultNotifyReq(TermFaultNotifyReq termFaultNotifyReq) {
			boolean happen = true;
			TermFaultNotifyRsp termFaultNotifyRsp = new TermFaultNotifyRsp();
			sendRspToTerminal(termFaultNotifyReq, termFaultNotifyRsp);
			if (termFaultNotifyReq.getState() == 1) {
				happen = true;
			} else {
				happen = false;
			}
			TermInfo termInfo = termManager.getSelectedTerminal();
			// With no selected terminal the fault is neither stored nor emitted; only the reply
			// sent above remains.
			if (termInfo == null) {
				Logger.error("Hasn't term connection, ignore TermFaultNotifyReq");
			} else {
				TermFaultManager termFaultManager = termInfo.getFaultManager();
				TermFault termFault = TermFault.typeToTermFault(termFaultNotifyReq.getType());
				if (happen) {
					termFaultManager.addFault(termFaultNotifyReq.getType());
				} else {
					termFaultManager.removeFault(termFaultNotifyReq.getType());
				}
				TermFaultEvent termFaultEvent = new TermFaultEvent(termFault, happen);
				emitServiceEvent(termFaultEvent);
			}
		}
		
		/**
		 * Replies to the terminal first, then emits an event. A state of 0 means the microphone is
		 * off, and any other value means it is on.
		 */
		private void handleMicrophoneStateNotifyReq(MicrophoneStateReq microPhoneStateNotifyReq) {
			
			MicrophoneStateRsp microphoneStateRsp = new MicrophoneStateRsp();
			sendRspToTerminal(microPhoneStateNotifyReq, microphoneStateRsp);
			boolean microphoneOff = microPhoneStateNotifyReq.getState() == 0 ? true : false;
			MicrophoneStateEvent microphoneEvent = new MicrophoneStateEvent(microphoneOff);
			emitServiceEvent(microphoneEvent);
		}
	}
	
	/**
	 * Forwards an event to the app's processor when it is the first event since the last reset, or
	 * when it is LOGIN_SUCCEED, or when it differs from the last event. For example, GO_OFFLINE
	 * twice forwards only once, while LOGIN_SUCCEED twice forwards both.
	 */
	class ConnectionEventFilter implements ConnectionEventProcessor {
		private ConnectionEventProcessor processor = null;
		private ConnectionEvent lastEvent = null;
		
		public void setProcessor(ConnectionEventProcessor processor) {
			this.processor = processor;
		}

		@Override
		public void processs(ConnectionEvent event) {
			if (processor != null) {
			  if (lastEvent == null 
			    || event == ConnectionEvent.LOGIN_SUCCEED 
			    || lastEvent != event) {
			    processor.processs(event);
			   }
			  // The last event is recorded only while a processor is set, so events that arrive
			  // before registration do not suppress later matching ones.
			  lastEvent = event;
			}
		}
		
		public void resetFilter() {
		    lastEvent = null;
		}
	}
	
	/**
	 * Adds terminal-side reactions that run on every event, before the de-duplication in the base
	 * class decides whether the app's processor also sees it.
	 */
	class P2PConnectionFilter extends ConnectionEventFilter {
		@Override
		public void processs(ConnectionEvent event) {
			String remoteIp = null;
			boolean isInLan = false;
			// The client can be absent, in which case the task is prepared with isInLan false and
			// a null remote address.
			P2PClient p2pClient = getP2PClient();
			if (p2pClient != null) {
				isInLan = p2pClient.isInLan();
				remoteIp = p2pClient.getIpAddr();
				Logger.log("remote ip: %s", remoteIp);
			}
			// Runs for every event, with the login flag true only for LOGIN_SUCCEED.
			TermDataManager.getInstance().prepareTask(event == ConnectionEvent.LOGIN_SUCCEED, isInLan, remoteIp);
			
			// On a successful login the terminal's features are synchronised first, then read and
			// logged.
			if (event == ConnectionEvent.LOGIN_SUCCEED) {
				featureManager.synchronizeFeature();
				Feature feature = featureManager.getTermFeature();
				
				TermInfo termInfo = termManager.getSelectedTerminal();
				Logger.log("term(%s)'s feature:[%s]", termInfo != null ? termInfo.getUserName() : "null", feature);
				
				// The parameter check runs on its own thread, so the blocking getTermParam call
				// does not hold up the thread delivering the connection event.
				new Thread() {
					@Override
					public void run() {
						P2PConnectionFilter.this.parallelTask();
					}
				}.start();
			}
			
			// Both going offline and getting no login response drop the terminal and clear its
			// faults. Only GO_OFFLINE also tells LiveTelecast about the disconnect.
			if (event == ConnectionEvent.GO_OFFLINE || event == ConnectionEvent.LOGIN_NO_RSP) {
				disconnTerminal();
			}
			if (event == ConnectionEvent.GO_OFFLINE) {
				LiveTelecast.getInstance().handleDisconnEvent();
			}
			if (event == ConnectionEvent.LOGIN_SUCCEED) {
				
			}
			
			// The base class runs last, so the app's processor sees the event only after the
			// disconnection and task preparation above have taken place.
			super.processs(event);
		}

		/**
		 * Runs only for a terminal bound by this user. When the parameter query succeeds and
		 * reports the terminal as not initialised, it emits TermNeedInitializationEvent.
		 */
		private void parallelTask() {
			TermInfo termInfo = termManager.getSelectedTerminal();
			if (termInfo != null && termInfo.getBindState() == TermInfo.BindState.BIND_BY_YOU) {
				GetTermParamResult result = getTermParam();
				if (result.isQuerySucceed() && !result.isHasInitialized()) {
					emitServiceEvent(new TermNeedInitializationEvent());
				}
			}
		}
	}
	
	/**
	 * Sits in serviceEventMap for both user event types and reacts to identity changes before
	 * passing every event on to the processor the app registered. Returning null from
	 * expectedEventType lets it accept UserLoginEvent as well as UserIdentityUpdateEvent.
	 */
	private class UserIdentityUpdateEventFilter implements ServiceEventProcessor {
		private ServiceEventProcessor processor;

		public ServiceEventProcessor getProcessor() {
			return processor;
		}

		public void setProcessor(ServiceEventProcessor processor) {
			this.processor = processor;
		}
		
		@Override
		public void process(ServiceEvent event) {
			if (event instanceof UserIdentityUpdateEvent) {
				UserIdentityUpdateEvent userIdentityUpdateEvent = (UserIdentityUpdateEvent) event;
				UserIdentity userIdentity = userIdentityUpdateEvent.getUserIdentity();
				// OFFLINE calls userOffline. ONLINE, UNKNOWN, KICKED and NOUSE call
				// userAccountChanged. Any other identity changes nothing in termManager but is
				// still forwarded to the app.
				if (userIdentity == UserIdentity.OFFLINE) {
					termManager.userOffline();
				}
				if (userIdentity == UserIdentity.ONLINE 
						|| userIdentity == UserIdentity.UNKNOWN 
						|| userIdentity == UserIdentity.KICKED
						|| userIdentity == UserIdentity.NOUSE) {
					termManager.userAccountChanged();
				}
			}
			// Every event this filter receives reaches the inner processor when one is set,
			// whatever its class.
			notifyUser(event);
		}
		
		/**
		 * The processor is read once into a local, so a deregistration that clears it on another
		 * thread cannot leave a null here between the check and the call.
		 */
		private void notifyUser(ServiceEvent event) {
			ServiceEventProcessor processor = getProcessor();
			if (processor != null) {
				processor.process(event);
			}
		}

		@Override
		public Class<? extends ServiceEvent> expectedEventType() {
			// Null is the wildcard that emitServiceEvent and registerServiceEventProcessor accept
			// for any event class.
			return null;
		}
	}
}
