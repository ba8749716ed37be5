/*
 * Maps each UI feature to the conditions that gate it and answers through a fresh AuthorityMatcher
 * on every call. Methods returning PresentAuthority decide only whether to show an element, and
 * those returning ExecutableAuthority decide whether it may run and why not. Many features come in
 * such pairs, for example canShowMessageBoxButton and canShowMessageBox. Shared condition objects
 * are built once with the eager singleton, while compatibility checks get a new
 * CompatibleCondition with its feature id on each call. Every answer reflects service state at the
 * moment of the call, so it must be asked again after that state changes.
 */
package com.torneto.service.service.authority;

public class AuthorityManager {
	
	/**
	 * Created when the class is initialised, and the final condition fields below are built in
	 * that same step. Each condition constructor reads strings through SDKInitializer's context,
	 * so that context must be available before AuthorityManager is first used.
	 */
	private static AuthorityManager instance = new AuthorityManager();
	
	public final AuthorityCondition ALWAYS_PASS_CONDITION = new AlwaysPassCondition();// 该状态常用于需要设置按钮可见但控制按钮是否可执行的情况
	public final AuthorityCondition FUNCTION_FORBIDDEN_CONDITION = new FunctionForbiddenCondition();// 该权限常用于暂时禁用所有功能（直播）
	public final AuthorityCondition REAL_LOGIN_CONDITION = new RealLoginCondition();// 该状态常用于至少真实登录后可用（绑定，消息盒子）
	public final AuthorityCondition ONLINE_CONDITION = new OnlineCondition();// 该状态常用于联网时才可以执行的操作
	public final AuthorityCondition HAS_BIND_TERM_CONDITION = new HasBindTerminalCondition();// 该状态常用于必须已经绑定了一个或一个以上终端
	public final AuthorityCondition SELECT_TERM_CONDITION = new SelectTermCondition();// 该状态常用于当前已经选定了需要操作的终端
	public final AuthorityCondition CONNECT_TERM_CONDITION = new ConnectTerminalCondition();// 该状态常用于当前连接到某台终端
	public final AuthorityCondition TERM_AVAILABLE_CONDITION = new TerminalAvailableCondition();// 该状态常用于当前终端可用
	public final AuthorityCondition SELECT_BIND_TERM_CONDITION = new SelectBindTermCondition();// 该状态常用于当前已选中一个绑定的终端
	public final AuthorityCondition SELECT_WIFI_TERM_CONDITION = new SelectWifiTerm();// 该状态常用于已经连接至Wifi终端
	public final AuthorityCondition SD_AVAILABLE_CONDITION = new SDAvailable();// 该状态常用于当前终端的SD卡可用
	public final AuthorityCondition NETWORK_TERM_CONDITION = new TermHasNetworkCondition();

	private AuthorityManager() {}
	
	public static AuthorityManager getInstance() {
		return instance;
	}
	
	/**
	 * Gives visibility only. REAL_LOGIN_CONDITION accepts both OFFLINE and ONLINE identities, so
	 * the bind entry shows even when ONLINE_CONDITION would fail.
	 */
	public PresentAuthority canShowBind() {
		return AuthorityMatcher.create().match(REAL_LOGIN_CONDITION).getPresentAuthority();
	}
	
	/**
	 * FUNCTION_FORBIDDEN_CONDITION always fails, so this and the three live telecast methods below
	 * always answer hidden or not executable. The not-executable answers carry the
	 * sdk_function_borbiden message.
	 */
	public PresentAuthority canShowStartLiveTelecastButton() {
		return AuthorityMatcher.create().match(FUNCTION_FORBIDDEN_CONDITION).getPresentAuthority();
	}
	
	public ExecutableAuthority canStartLiveTelecast() {
		return AuthorityMatcher.create().match(FUNCTION_FORBIDDEN_CONDITION).getExecutableAuthority();
	}
	
	public PresentAuthority canShowJoinLiveTelecastButton() {
		return AuthorityMatcher.create().match(FUNCTION_FORBIDDEN_CONDITION).getPresentAuthority();
	}
	
	public ExecutableAuthority canJoinLiveTelecast() {
		return AuthorityMatcher.create().match(FUNCTION_FORBIDDEN_CONDITION).getExecutableAuthority();
	}
	
	/**
	 * Showing and running locate use the same SELECT_TERM_CONDITION, so in a given state the
	 * button is visible exactly when it can be pressed.
	 */
	public PresentAuthority canShowLocateButton() {
		return AuthorityMatcher.create().match(SELECT_TERM_CONDITION).getPresentAuthority();
	}
	
	public ExecutableAuthority canLocate() {
		return AuthorityMatcher.create().match(SELECT_TERM_CONDITION).getExecutableAuthority();
	}
	
	public PresentAuthority canShowMessageBoxButton() {
		return AuthorityMatcher.create().match(REAL_LOGIN_CONDITION).getPresentAuthority();
	}
	
	public ExecutableAuthority canShowMessageBox() {
		return AuthorityMatcher.create().match(REAL_LOGIN_CONDITION).getExecutableAuthority();
	}
	
	/**
	 * Differs from canConnectTerm further down, which checks SELECT_BIND_TERM_CONDITION instead of
	 * TERM_AVAILABLE_CONDITION.
	 */
	public ExecutableAuthority canConnectTerminal() {
		return AuthorityMatcher.create().match(TERM_AVAILABLE_CONDITION).getExecutableAuthority();
	}
	
	/**
	 * ALWAYS_PASS_CONDITION keeps the snap button visible in every state, while canSnapPhoto
	 * decides whether pressing it is allowed.
	 */
	public PresentAuthority canShowSnapPhotoButton() {
		return AuthorityMatcher.create().match(ALWAYS_PASS_CONDITION).getPresentAuthority();
	}
	
	/**
	 * Connection is checked before the SD card. With no logged-in terminal the result carries the
	 * connect message, and the SD message can appear only once that check has passed.
	 */
	public ExecutableAuthority canSnapPhoto() {
		return AuthorityMatcher.create().match(CONNECT_TERM_CONDITION).match(SD_AVAILABLE_CONDITION).getExecutableAuthority();
	}
	
	public PresentAuthority canShowSnapVideoButton() {
		return AuthorityMatcher.create().match(ALWAYS_PASS_CONDITION).getPresentAuthority();
	}
	
	public ExecutableAuthority canSnapVideo() {
		return AuthorityMatcher.create().match(CONNECT_TERM_CONDITION).match(SD_AVAILABLE_CONDITION).getExecutableAuthority();
	}
	
	public PresentAuthority canShowDrivingRecordButton() {
		return AuthorityMatcher.create().match(ALWAYS_PASS_CONDITION).getPresentAuthority();
	}
	
	public ExecutableAuthority canShowDrivingRecord() {
		return AuthorityMatcher.create().match(SELECT_BIND_TERM_CONDITION).getExecutableAuthority();
	}
	
	/**
	 * Runs three conditions in order: a terminal bound by this user, then
	 * SELECT_WIFI_TERM_CONDITION, then a logged-in connection. Any failure hides the button, and
	 * because this is a PresentAuthority the reason is discarded.
	 */
	public PresentAuthority canShowTermDrivingRecordButton() {
		return AuthorityMatcher.create().match(SELECT_BIND_TERM_CONDITION).match(SELECT_WIFI_TERM_CONDITION).match(CONNECT_TERM_CONDITION).getPresentAuthority();
	}
	
	public PresentAuthority canShowUserManageMenu() {
		return AuthorityMatcher.create().match(REAL_LOGIN_CONDITION).getPresentAuthority();
	}
	
	/**
	 * Worked case: identity OFFLINE passes REAL_LOGIN_CONDITION, then fails ONLINE_CONDITION and
	 * gives the sdk_server_offline message. An identity that is neither fails the first check and
	 * reports sdk_has_no_account without testing the second.
	 */
	public ExecutableAuthority canShowUserManage() {
		return AuthorityMatcher.create().match(REAL_LOGIN_CONDITION).match(ONLINE_CONDITION).getExecutableAuthority();
	}
	
	/**
	 * The menu shows once any terminal is bound, while canShowTermSetting needs a selected
	 * terminal bound by this user that is also connected.
	 */
	public PresentAuthority canShowTermSettingMenu() {
		return AuthorityMatcher.create().match(HAS_BIND_TERM_CONDITION).getPresentAuthority();
	}
	
	public ExecutableAuthority canShowTermSetting() {
		return AuthorityMatcher.create().match(SELECT_BIND_TERM_CONDITION).match(CONNECT_TERM_CONDITION).getExecutableAuthority();
	}
	
	/**
	 * Each compatibility method builds a new CompatibleCondition, so the sdk_compatible_error
	 * string is looked up again on every call. The number is only passed on to the terminal
	 * feature's isSupport.
	 */
	public ExecutableAuthority canModifyRemoteSnapSync() {
		return AuthorityMatcher.create().match(new CompatibleCondition(1)).getExecutableAuthority();
	}
	
	public ExecutableAuthority canSyncTime() {
		return AuthorityMatcher.create().match(new CompatibleCondition(2)).getExecutableAuthority();
	}
	
	public ExecutableAuthority canModifyRemoteConnectPrompt() {
		return AuthorityMatcher.create().match(new CompatibleCondition(3)).getExecutableAuthority();
	}
	
	public ExecutableAuthority canModifyOnOffPrompt() {
		return AuthorityMatcher.create().match(new CompatibleCondition(12)).getExecutableAuthority();
	}
	
	/**
	 * The SD check runs first, so a faulted card or no selection reports the SD message even when
	 * feature 4 is also unsupported.
	 */
	public ExecutableAuthority canFormatTermTFCard() {
		return AuthorityMatcher.create().match(SD_AVAILABLE_CONDITION).match(new CompatibleCondition(4)).getExecutableAuthority();
	}
	
	public ExecutableAuthority canModifyVibrationSensitivity() {
		return AuthorityMatcher.create().match(new CompatibleCondition(5)).getExecutableAuthority();
	}
	
	/**
	 * Showing and running are gated separately. Visibility depends on NETWORK_TERM_CONDITION,
	 * while canModifyVibrationSensitivity checks feature 5, so a visible control can still be
	 * refused.
	 */
	public PresentAuthority canShowModifyVibrationSensitivity() {
		return AuthorityMatcher.create().match(NETWORK_TERM_CONDITION).getPresentAuthority();
	}
	
	public PresentAuthority canShowFlowManageMenu() {
		return AuthorityMatcher.create().match(HAS_BIND_TERM_CONDITION).getPresentAuthority();
	}
	
	public PresentAuthority canShowUpgradeTerminalButton() {
		return AuthorityMatcher.create().match(HAS_BIND_TERM_CONDITION).getPresentAuthority();
	}
	
	/**
	 * Uses the same chain as canShowTermDrivingRecordButton but returns an ExecutableAuthority, so
	 * the first failing condition's message is kept.
	 */
	public ExecutableAuthority canShowUpgradeTerminal() {
		return AuthorityMatcher.create().match(SELECT_BIND_TERM_CONDITION).match(SELECT_WIFI_TERM_CONDITION).match(CONNECT_TERM_CONDITION).getExecutableAuthority();
	}
	
	/**
	 * Needs only a selected terminal bound by this user, without the Wi-Fi and connection checks
	 * used by canShowUpgradeTerminal.
	 */
	public ExecutableAuthority canShowUpgradeTermPackage() {
		return AuthorityMatcher.create().match(SELECT_BIND_TERM_CONDITION).getExecutableAuthority();
	}
	
	public PresentAuthority canShowOpinionMenu() {
		return AuthorityMatcher.create().match(REAL_LOGIN_CONDITION).getPresentAuthority();
	}
	
	public ExecutableAuthority canShowOpinion() {
		return AuthorityMatcher.create().match(REAL_LOGIN_CONDITION).match(ONLINE_CONDITION).getExecutableAuthority();
	}
	
	public ExecutableAuthority canModifyVideoQuality() {
		return AuthorityMatcher.create().match(new CompatibleCondition(6)).getExecutableAuthority();
	}

	public ExecutableAuthority canRebootTerm() {
		return AuthorityMatcher.create().match(new CompatibleCondition(8)).getExecutableAuthority();
	}

	public ExecutableAuthority canResetTerm() {
		return AuthorityMatcher.create().match(new CompatibleCondition(9)).getExecutableAuthority();
	}

	public ExecutableAuthority canModifyWaterMark() {
		return AuthorityMatcher.create().match(new CompatibleCondition(7)).getExecutableAuthority();
	}

	public ExecutableAuthority canModifyCameraMove() {
		return AuthorityMatcher.create().match(new CompatibleCondition(10)).getExecutableAuthority();
	}
	
	public ExecutableAuthority canConnectTerm() {
		return AuthorityMatcher.create().match(SELECT_BIND_TERM_CONDITION).getExecutableAuthority();
	}

	public ExecutableAuthority canModifyNightVision() {
		return AuthorityMatcher.create().match(new CompatibleCondition(11)).getExecutableAuthority();
	}

	public ExecutableAuthority canModifyVibrationMessage() {
		return AuthorityMatcher.create().match(new CompatibleCondition(13)).getExecutableAuthority();
	}

	/**
	 * These NETWORK_TERM_CONDITION methods, canAutoBindTerm included, return PresentAuthority, so
	 * callers get visibility only and no failure message.
	 */
	public PresentAuthority canShowGPS() {
		return AuthorityMatcher.create().match(NETWORK_TERM_CONDITION).getPresentAuthority();
	}
	
	public PresentAuthority canShowFlowManage() {
		return AuthorityMatcher.create().match(NETWORK_TERM_CONDITION).getPresentAuthority();
	}

	public PresentAuthority canShowModifyRemoteSnapSnyc() {
		return AuthorityMatcher.create().match(NETWORK_TERM_CONDITION).getPresentAuthority();
	}

	public PresentAuthority canAutoBindTerm() {
		return AuthorityMatcher.create().match(NETWORK_TERM_CONDITION).getPresentAuthority();
	}

	public PresentAuthority canShowModifySleepTime() {
		return AuthorityMatcher.create().match(NETWORK_TERM_CONDITION).getPresentAuthority();
	}

	public PresentAuthority canShowModifyVibrationMessage() {
		return AuthorityMatcher.create().match(NETWORK_TERM_CONDITION).getPresentAuthority();
	}

	public PresentAuthority canShowLocationAddress() {
		return AuthorityMatcher.create().match(NETWORK_TERM_CONDITION).getPresentAuthority();
	}

	public PresentAuthority canShowRemoteConnectPrompt() {
		return AuthorityMatcher.create().match(NETWORK_TERM_CONDITION).getPresentAuthority();
	}

	public ExecutableAuthority canModifyTermModel() {
		return AuthorityMatcher.create().match(new CompatibleCondition(14)).getExecutableAuthority();
	}

	/**
	 * Unlike the compatibility checks, this tests the selected terminal's variety and passes for
	 * anything but OFFICIAL.
	 */
	public ExecutableAuthority canChangeToHomeModel() {
		return AuthorityMatcher.create().match(new HomeModelAvailable()).getExecutableAuthority();
	}

	public ExecutableAuthority canTransformVideo() {
		return AuthorityMatcher.create().match(new CompatibleCondition(15)).getExecutableAuthority();
	}

	public ExecutableAuthority canSetApn() {
		return AuthorityMatcher.create().match(new CompatibleCondition(16)).getExecutableAuthority();
	}

}
