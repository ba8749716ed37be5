/*
 * Keeps firmware packages for a user's bound terminals up to date through a state machine that
 * runs on a TermUpgradeMaintainThread worker. On each pass the worker calls process() on the
 * current TermUpgradeState. That state checks that the logged-in user, identity and bind list are
 * unchanged. It then fetches version data from the server or a per-user cached copy, rebuilds
 * versionInfo, and downloads .tar.gz packages into per-group folders. Once the selected terminal
 * is logged in and older than its group's firmware, it prompts the listener, uploads the package
 * and triggers the upgrade. UI code steers the machine through shared flags and listeners; start()
 * runs the worker and stop() ends it after its current step.
 */
package com.torneto.service.service.upgrade;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torneto.service.SDKInitializer;
import com.torneto.service.SDKSPManager;
import com.torneto.service.net.P2PClient;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.CheckVersionInfoNewReq;
import com.torneto.service.net.msg.server.CheckVersionInfoNewRsp;
import com.torneto.service.net.msg.term.CheckTermFirmwareReq;
import com.torneto.service.net.msg.term.CheckTermFirmwareRsp;
import com.torneto.service.net.msg.term.QueryFirmwareReq;
import com.torneto.service.net.msg.term.QueryFirmwareRsp;
import com.torneto.service.net.msg.term.UpgradeTermReqAfter20;
import com.torneto.service.net.msg.term.UpgradeTermReqBefore20;
import com.torneto.service.net.msg.term.UpgradeTermRspAfter20;
import com.torneto.service.net.msg.term.UpgradeTermRspBefore20;
import com.torneto.service.net.type.BindInfo;
import com.torneto.service.net.util.ConnectionModule;
import com.torneto.service.net.util.MessageProcessor;
import com.torneto.service.service.Service;
import com.torneto.service.service.TermFault;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.TermManager;
import com.torneto.service.service.authority.AuthorityManager;
import com.torneto.service.service.authority.ExecutableAuthority;
import com.torneto.service.service.event.UpgradeEvent;
import com.torneto.service.service.termdata.TermDataManager;
import com.torneto.service.service.termdata.UploadProgressListener;
import com.torneto.service.service.user.UserData;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.Logger;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TermUpgradeManager {

	private static final String TAG = "TermUpgradeManager";

	/**
	 * 定义终端在升级前后两种升级方式中区分的版本指标
	 */
	private final int TERM_VERSION_CRITICAL_VALUE = 20;

	/**
	 * 当前登录用户名
	 */
	private String userName;

	/**
	 * Last identity seen by syncCurUser; any difference from the service's current identity sends
	 * every state back to DisStart.
	 */
	private UserIdentity userIdentity;

	/**
	 * Snapshot of the bind list kept by syncCurUser; only its size is compared, so a list with
	 * different members but the same count counts as unchanged.
	 */
	private List<BindInfo> termList;

	/**
	 * Handed to every TermDownloadCallBack and also told of each download's outcome with the same
	 * random notification number; may be null.
	 */
	private DownloadListener downloadListener;

	/** 获取默认的升级文件保存的路径 */
	private final String DEFAULT_TERM_UPGRADE_FILE_PATH = UpgradeManagerTool
			.getFileSavePath("upgrade/term");

	/**
	 * Optional UI callback; several states branch on it being null, usually by parking in a
	 * waiting state instead of prompting.
	 */
	private TermUpgradeListener termUpgradeListener;

	/**
	 * Told by UpgradeTerm whether the upgrade command succeeded; when null, UpgradeTerm returns to
	 * WaitingConnectTerm without reporting the result.
	 */
	private TermUpgradeStartListener upgradeStartListener;

	/**
	 * Must be non-null before WaitingForUserUpgradeTerm uploads anything; it is cleared after each
	 * upload or upgrade attempt, so the UI must set it again for each try.
	 */
	private UploadProgressListener uploadProgressListener;

	/**
	 * Reused instance so sendTermUpgradeEvent can compare the new flag with the last one it
	 * emitted and skip repeats.
	 */
	private UpgradeEvent event;

	/**
	 * Read by the worker loop on every pass; volatile so a stop() from another thread is seen
	 * without locking.
	 */
	private volatile boolean isTermRunning = false;

	/**
	 * Shared result of recombineVersion; the worker, the download threads and UI callers all read
	 * and update its device and group lists and their download statuses.
	 */
	private VersionInfo versionInfo = new VersionInfo();

	private DeviceDetail curDevice = new DeviceDetail();

	/**
	 * Firmware version reported by the connected terminal; 0 means not yet queried, so
	 * WaitingConnectTerm asks the terminal only while it is 0 and resets it to 0 when the terminal
	 * disconnects.
	 */
	private int curConnectTermVersion = 0;

	/**
	 * Created unstarted by the field initializer; stop() nulls it, and the running thread's loop
	 * exits once this no longer refers to itself.
	 */
	private volatile TermUpgradeMaintainThread termThread = new TermUpgradeMaintainThread();

	/**
	 * Set while DownloadNewVersionPackage has announced a new package and cleared when
	 * WaitingConnectTerm is entered.
	 */
	private boolean isTermFindNewPackage = false;

	/**
	 * Cached result of the last version comparison; while true, WaitingConnectTerm skips the
	 * comparison and polls every 10 s until a disconnect clears it.
	 */
	private boolean isCurTermVersionNewest = false;

	/**
	 * Set by the UI to request a download; WaitingForUserDownloadNewVersion consumes it and resets
	 * it to false.
	 */
	private boolean downloadNewPackage = false;

	/**
	 * Set true by the UI to confirm the upgrade; each upload failure or upgrade attempt resets it
	 * to false.
	 */
	private boolean isUpgradeStart = false;

	private void setCurConnectTermVersion(int curConnectTermVersion) {
		this.curConnectTermVersion = curConnectTermVersion;
	}

	private int getCurConnectTermVersion() {
		return curConnectTermVersion;
	}

	public void setDownloadNewPackage(boolean downloadNewPackage) {
		this.downloadNewPackage = downloadNewPackage;
	}

	public boolean isDownloadNewPackage() {
		return downloadNewPackage;
	}

	public UploadProgressListener getUploadProgressListener() {
		return uploadProgressListener;
	}

	public void setUploadProgressListener(
			UploadProgressListener uploadProgressListener) {
		this.uploadProgressListener = uploadProgressListener;
	}

	public boolean isCurTermVersionNewest() {
		return isCurTermVersionNewest;
	}

	public void setCurTermVersionNewest(boolean isCurTermVersionNewest) {
		this.isCurTermVersionNewest = isCurTermVersionNewest;
	}

	public boolean isTermFindNewPackage() {
		return isTermFindNewPackage;
	}

	public void setTermFindNewPackage(boolean isTermFindNewPackage) {
		this.isTermFindNewPackage = isTermFindNewPackage;
	}

	public DownloadListener getDownloadListener() {
		return downloadListener;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserIdentity(UserIdentity userIdentity) {
		this.userIdentity = userIdentity;
	}

	public UserIdentity getUserIdentity() {
		return userIdentity;
	}

	private void setTermList(List<BindInfo> termList) {
		this.termList = termList;
	}

	private List<BindInfo> getTermList() {
		return this.termList;
	}

	public TermUpgradeManager() {
		event = new UpgradeEvent();
		termList = new ArrayList<BindInfo>();
	}

	/**
	 * 启动终端升级管理线程
	 */
	public void start() {
		// The flag is raised before any thread starts, so the loop condition in run() already
		// holds when it begins.
		isTermRunning = true;
		// After stop() the old thread is gone, and a Thread object can be started only once, so a
		// fresh one is built and started here.
		if (termThread == null) {
			termThread = new TermUpgradeMaintainThread();
			termThread.start();
		}

		// Covers the thread made by the field initializer, which exists but has not been started.
		if (!termThread.isAlive()) {
			termThread.start();
		}
	}

	/**
	 * 停止终端升级管理线程
	 */
	public void stop() {
		// Both writes make the loop condition false, but a process() call already in progress,
		// including its sleeps, still runs to completion.
		isTermRunning = false;
		termThread = null;
	}

	/**
	 * 获取当前主机升级状态
	 */
	public TermUpgradeState getTermUpgradeState() {
		// Reads the volatile field once so a concurrent stop() cannot null it between the check
		// and the call.
		TermUpgradeMaintainThread thread = termThread;
		return thread == null ? TermUpgradeState.DisStart : thread
				.getTermUpgradeState();
	}

	public VersionInfo getNewestVersionInfo() {
		return versionInfo;
	}

	public void setNewestVersionInfo(VersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public boolean isUpgradeStart() {
		return isUpgradeStart;
	}

	public void setUpgradeStart(boolean isUpgradeStart) {
		this.isUpgradeStart = isUpgradeStart;
	}

	public boolean cancelUploadTerm() {
		return TermDataManager.getInstance().cancelUploadTerm();
	}

	/**
	 * 将服务端返回的升级信息进行重组
	 */
	private void recombineVersion(VersionInfo versionInfo, Version version) {
		if (versionInfo == null || version == null) {
			return;
		}
		// 将服务器返回的基本信息绑定上
		versionInfo.setAppUrl(version.getApp_url());
		versionInfo.setAppVer(version.getApp_ver());

		// 重组设备列表
		List<DeviceDetail> deviceDetails = new ArrayList<DeviceDetail>();
		int sizeOfDevices = version.getDevices().size();
		for (int i = 0; i < sizeOfDevices; i++) {
			Device device = version.getDevices().get(i);
			DeviceDetail deviceDetail = new DeviceDetail();
			deviceDetail.setGroup(device.getGroup());
			deviceDetail.setSn(device.getSn());
			deviceDetail.setName(device.getName());
			deviceDetail.setSsid(device.getSsid());
			deviceDetail.setVersoin(device.getVersoin());
			deviceDetails.add(deviceDetail);
		}

		// 重组分组列表
		List<GroupDetail> groupDetails = new ArrayList<GroupDetail>();
		int sizeOfgroups = version.getGroups().size();
		for (int j = 0; j < sizeOfgroups; j++) {
			Group group = version.getGroups().get(j);
			GroupDetail groupDetail = new GroupDetail();
			groupDetail.setGroup(group.getGroup());
			groupDetail.setMainfwLog(group.getMainfwLog());
			groupDetail.setMainfwUrl(group.getMainfwUrl());
			groupDetail.setMainfw_ver(group.getMainfw_ver());
			groupDetails.add(groupDetail);
		}
		versionInfo.setGroups(groupDetails);
		// 在versionInfo中把服务器返回的升级信息分类添加到groups和devices中
		Map<String, Group> tmpGroups = new HashMap<String, Group>();
		for (Group group : version.getGroups()) {
			tmpGroups.put(group.getGroup(), group);
		}
		int size = deviceDetails.size();
		for (int k = 0; k < size; k++) {
			DeviceDetail device = deviceDetails.get(k);
			if (tmpGroups.containsKey(device.getGroup())) {
				deviceDetails.get(k).setGroupInfo(
						tmpGroups.get(device.getGroup()));
			}
		}

		versionInfo.setDevices(deviceDetails);
	}

	/**
	 * Returns the server's version data and caches it as JSON in shared preferences, tagged with
	 * the current user name. If the server gives no usable answer, it falls back to the cached
	 * JSON only when the tag equals the current user. For example, data cached for user "a" is not
	 * used after user "b" logs in and the server request fails; that case returns null.
	 */
	private Version checkVersionInfo() {
		String versionInfo = "";
		Version version = null;
		CheckVersionInfoNewReq checkMsg = new CheckVersionInfoNewReq();
		MPlanetMessage rsp = Service.getInstance().getServerClient()
				.sendTcpMessage(checkMsg);
		String name = Service.getInstance().getUserData().getUserName();
		// 获取上次保存记录的Tag，再根据Tag获取上次保存的版本信息
		String tagName = SDKSPManager.getTermVersionTag();
		if (rsp instanceof CheckVersionInfoNewRsp) {
			CheckVersionInfoNewRsp getRsp = (CheckVersionInfoNewRsp) rsp;
			version = getRsp.getVersionInfo();
			Gson gson = new Gson();
			try {
				versionInfo = gson.toJson(version);
			} catch (Exception e) {
				Logger.verbose("version parser is error");
			}

			if (!TextUtils.isEmpty(versionInfo)) {
				// 将Tag保存到data里面
				if (!TextUtils.equals(name, tagName)) {
					SDKSPManager.setTermVersionTag(name);
				}
				Logger.verbose(versionInfo.toString());
				SDKSPManager.setTermVersionInfo(versionInfo);
				return version;
			} else {
				Logger.verbose("version == null");
			}
		}

		if (TextUtils.equals(name, tagName)) {
			// 如果读取的Tag和当前用户名称一致则有权限读取上次保存的升级信息
			versionInfo = SDKSPManager.getTermVersionInfo();
			if (!TextUtils.isEmpty(versionInfo)) {
				try {
					Type type = new TypeToken<Version>() {
					}.getType();
					Gson gson = new Gson();
					// A JSON syntax error is only printed, leaving version null, so a corrupt
					// cache yields null just like an empty one.
					version = gson.fromJson(versionInfo, type);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return version;
			}
		}
		return null;
	}

	private void sendTermUpgradeEvent(boolean isUpgrade) {
		// Emits only when the flag changes, so repeated calls from polling states do not flood
		// listeners with identical events.
		if (event.isTermHaveUpgrade() != isUpgrade) {
			event.setTermHaveUpgrade(isUpgrade);
			Service.getInstance().emitServiceEvent(event);
		}
	}

	private void sendTermPackageDownloadEvent(boolean isDownloading) {
		// A new event is built for every call, so each call is emitted whatever the last value
		// was.
		UpgradeEvent event = new UpgradeEvent();
		event.setTermDownloading(isDownloading);
		Service.getInstance().emitServiceEvent(event);
	}

	@Deprecated
	public void sendTermUploadPackageEvent(boolean isFailed) {
		UpgradeEvent event = new UpgradeEvent();
		event.setUploadPackageSuccess(isFailed);
		Service.getInstance().emitServiceEvent(event);
	}

	/**
	 * 设置终端升级监听器
	 */
	public void setUpgradeListener(TermUpgradeListener upgradeListener) {
		this.termUpgradeListener = upgradeListener;
	}

	/**
	 * 用于在上传终端安装包服务器校验成功，即用户提交执行升级操作事件后想做的一些操作
	 * 
	 * @param listener
	 */
	public void setTermUpgradeStartListener(TermUpgradeStartListener listener) {
		this.upgradeStartListener = listener;
	}

	/**
	 * 获取终端升级监听器
	 */
	public TermUpgradeListener getUpgradeListener() {
		return this.termUpgradeListener;
	}

	/**
	 * 
	 * @return 本地的终端升级安装包是否都是正确的，即所有已绑定的终端
	 */
	private boolean checkLocalTermPackage() {
		int size = versionInfo.getDevices().size();
		boolean isLocalPackageCorrect = true;
		for (int i = 0; i < size; i++) {
			DeviceDetail device = versionInfo.getDevices().get(i);
			if (device == null || device.getGroupInfo() == null
					|| TextUtils.isEmpty(device.getGroupInfo().getMainfwUrl())) {
				continue;
			}

			String packagePath = device.getGroupInfo().getMainfwUrl();
			if (!TextUtils.isEmpty(packagePath)) {
				// 文件保存在本地的路径
				packagePath = packagePath.substring(
						packagePath.lastIndexOf("/") + 1, packagePath.length());
				File file = getPackageFile(device.getGroup(), packagePath);
				if (file == null) {
					continue;
				}
				// Group index defaults to 0 when no group name matches; on several matches the
				// last one wins.
				int position = 0;
				for (int j = 0; j < versionInfo.getGroups().size(); j++) {
					Group group = versionInfo.getGroups().get(j);
					if (TextUtils.equals(group.getGroup(), device.getGroup())) {
						position = j;
					}
				}

				if (!file.exists()
						&& !"0".equals(versionInfo.getGroups().get(position)
								.getMainfw_ver())) {
					// A DOWNLOADING status is left as is, so an in-flight download is not shown as
					// idle while its file does not exist yet.
					if (versionInfo.getDevices().get(i)
							.getDownloadStatus() != PackageDownloadStatus.DOWNLOADING) {
						versionInfo.getDevices().get(i)
								.setDownloadStatus(PackageDownloadStatus.NO_DOWNLOAD);
					}
					if (versionInfo.getGroups().get(position)
							.getDownloadStatus() != PackageDownloadStatus.DOWNLOADING) {
						versionInfo.getGroups().get(position)
								.setDownloadStatus(PackageDownloadStatus.NO_DOWNLOAD);
					}
					isLocalPackageCorrect = false;
				} else {
					versionInfo.getDevices().get(i)
							.setDownloadStatus(PackageDownloadStatus.DOWNLOAD_COMPLETE);
					versionInfo.getGroups().get(position)
							.setDownloadStatus(PackageDownloadStatus.DOWNLOAD_COMPLETE);
				}
			}
		}
		return isLocalPackageCorrect;
	}

	/**
	 * 
	 * @return 终端升级安装包是否存在，对于传入的已绑定的终端的终端是否存在
	 */
	private boolean checkLocalTermPackage(DeviceDetail device) {
		if (device == null || device.getGroupInfo() == null
				|| TextUtils.isEmpty(device.getGroupInfo().getMainfwUrl())) {
			return false;
		}

		String packagePath = device.getGroupInfo().getMainfwUrl();
		if (!TextUtils.isEmpty(packagePath)) {
			// 文件保存在本地的路径
			packagePath = packagePath.substring(
					packagePath.lastIndexOf("/") + 1, packagePath.length());
			File file = getPackageFile(device.getGroup(), packagePath);
			if (file != null && file.exists()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 根据分组名和文件名获取安装包在本地的保存位置，位置不在保存目录下时返回null
	 */
	private File getPackageFile(String group, String fileName) {
		File file = new File(DEFAULT_TERM_UPGRADE_FILE_PATH + group + "/"
				+ fileName);
		try {
			String basePath = new File(DEFAULT_TERM_UPGRADE_FILE_PATH)
					.getCanonicalPath();
			if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/**
	 * @param listener
	 *            提供当前监听器，用于回调给其他的对象，用于其他对象的UI处理
	 * @return 上传数据成功返回true，失败返回false
	 */
	private boolean uploadTermPackage(UploadProgressListener listener) {
		TermManager termManager = Service.getInstance().getTermManager();
		String curSN = termManager.getSelectedTerminal().getUserName();
		boolean result = false;
		for (DeviceDetail device : versionInfo.getDevices()) {
			if (!TextUtils.equals(curSN, device.getSn())) {
				continue;
			}

			setCurSelectedDevice(device);
			String downloadURL = device.getGroupInfo().getMainfwUrl();
			String fileName = downloadURL.substring(
					downloadURL.lastIndexOf("/") + 1, downloadURL.length());
			String filePath = DEFAULT_TERM_UPGRADE_FILE_PATH
					+ device.getGroup() + "/" + fileName;
			File file = getPackageFile(device.getGroup(), fileName);
			if (file == null) {
				listener.completed(filePath, false);
				return false;
			}
			result = TermDataManager.getInstance().uploadTermPackage(file,
					"//update/" + fileName, listener);
			if (!result) {
				listener.completed(filePath, false);
			}
			return result;
		}

		return result;
	}

	private boolean upgradeTerm(int termVersion) {
		boolean result = true;
		// The terminal's reported version picks the protocol: 19 uses the single request and
		// reply, while 20 and above use the firmware-check handshake. An unknown version of 0
		// takes the older path.
		if (termVersion < TERM_VERSION_CRITICAL_VALUE) {
			Logger.verbose("upgradeTerm:termVersion[%d]", termVersion);
			result = upgradeTermBefore20();
		} else {
			Logger.verbose("upgradeTerm:termVersion[%d]", termVersion);
			result = upgradeTermAfter20();
		}
		return result;
	}

	private boolean upgradeTermBefore20() {
		boolean result = false;
		Service service = Service.getInstance();
		UpgradeTermReqBefore20 upgradeTermReq = new UpgradeTermReqBefore20();
		MPlanetMessage rsp = service.sendReqToTerminal(upgradeTermReq);
		if (rsp instanceof UpgradeTermRspBefore20) {
			UpgradeTermRspBefore20 getRsp = (UpgradeTermRspBefore20) rsp;
			// Success requires a reply of the expected type whose result code is 0; a missing or
			// mistyped reply counts as failure.
			if (getRsp.getResult() == 0) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Two-step handshake. The terminal first accepts the firmware check with result 0. It then
	 * sends its own UpgradeTermReqAfter20 carrying the verify result, which the handler answers
	 * and records. The caller blocks for up to 60 s waiting for that message; a timeout leaves the
	 * result false.
	 */
	private boolean upgradeTermAfter20() {
		boolean result = false;
		Service service = Service.getInstance();
		CheckTermFirmwareReq checkFirmwareReq = new CheckTermFirmwareReq();
		MPlanetMessage rsp = service.sendReqToTerminal(checkFirmwareReq);
		if (!(rsp instanceof CheckTermFirmwareRsp)) {
			return result;
		}
		CheckTermFirmwareRsp checkRsp = (CheckTermFirmwareRsp) rsp;
		if (checkRsp.getResult() != 0) {
			return result;
		}

		final VerifyResult verifyResult = new VerifyResult();
		P2PClient p2pClient = Service.getInstance().getP2PClient();
		p2pClient.registerMessageProcessor(UpgradeTermReqAfter20.class,
				new MessageProcessor() {

					@Override
					public void handleMessage(MPlanetMessage msg) {
						if (msg instanceof UpgradeTermReqAfter20) {
							UpgradeTermReqAfter20 upgradeTermReq = (UpgradeTermReqAfter20) msg;
							UpgradeTermRspAfter20 upgradeTermRsp = new UpgradeTermRspAfter20();
							Service.getInstance().sendRspToTerminal(
									upgradeTermReq, upgradeTermRsp);
							// Writing the flag and notifying under the same monitor that the
							// waiter holds keeps the wake-up from slipping in between the waiter's
							// check and its wait.
							synchronized (verifyResult.getSync()) {
								verifyResult
										.setSucceed(upgradeTermReq
												.getResult() == 0 ? true
												: false);
								verifyResult.getSync().notify();
							}
						}
					}
				});
		// 等待终端返回校验结果，最多等待60秒
		synchronized (verifyResult.getSync()) {
			try {
				// The check runs inside the monitor, so a success recorded before this point
				// returns at once instead of waiting the full 60 s.
				if (!verifyResult.isSucceed()) verifyResult.getSync().wait(60 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		// Removing the handler keeps later messages of this type from reaching a handler whose
		// waiter has already returned.
		p2pClient.deRegisterMessageProcessor(UpgradeTermReqAfter20.class);
		result = verifyResult.isSucceed();

		return result;
	}

	/**
	 * 终端下载安装包
	 */
	private void downloadPackage() {
		for (DeviceDetail device : versionInfo.getDevices()) {
			downloadPackage(device);
		}
	}

	/**
	 * 下载某一个终端升级安装包
	 * 
	 * @param curPosition
	 *            更新位置
	 */
	public void downloadPackage(final int curPosition) {
		if (curPosition >= versionInfo.getGroups().size()) {
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				GroupDetail groupDetail = versionInfo.getGroups().get(
						curPosition);
				String fileURL = groupDetail.getMainfwUrl();
				if (TextUtils.isEmpty(fileURL)
						|| "0".equals(groupDetail.getMainfw_ver())) {
					return;
				}
				// 终端下载安装包必须为.tar.gz格式，否则返回
				Pattern pattern = Pattern.compile(".*\\.tar\\.gz$");

				Matcher matcher = pattern.matcher(fileURL);
				if (matcher.find()) {
					Logger.verbose("term package url is correct");
					// Avoids starting a second download of the same group while one is marked in
					// progress.
					if (versionInfo.getGroups().get(curPosition)
							.getDownloadStatus() == PackageDownloadStatus.DOWNLOADING) {
						if (termUpgradeListener != null) {
							termUpgradeListener
									.upgradeTermResult(
											false,
											SDKInitializer
													.getContext()
													.getString(
															SDKInitializer
																	.getContext()
																	.getResources()
																	.getIdentifier(
																			"sdk_downloading2",
																			"string",
																			SDKInitializer
																					.getContext()
																					.getPackageName())));
						}
						return;
					}

					String fileName = fileURL
							.substring(fileURL.lastIndexOf("/") + 1,
									fileURL.length());
					File file = getPackageFile(groupDetail.getGroup(), fileName);
					if (file == null) {
						Logger.verbose("term package path is wrong : [%s] ",
								groupDetail.getGroup());
						return;
					}
					if (!file.exists()) {
						versionInfo.getGroups()
								.get(curPosition)
								.setDownloadStatus(
										PackageDownloadStatus.DOWNLOADING);
						// Random id shared by the callback's progress events and the final success
						// or failure report, so a listener can pair them.
						int notiNum = new Random().nextInt();
						boolean isDownloadSuccess = HttpUtilsExt.downloadFile(
								fileURL,
								file,
								new TermDownloadCallBack(downloadListener,
										notiNum));
						// The status drops back to NO_DOWNLOAD on failure, so the package checks
						// treat the group as missing and a later attempt can retry.
						versionInfo
								.getGroups()
								.get(curPosition)
								.setDownloadStatus(
										isDownloadSuccess ? PackageDownloadStatus.DOWNLOAD_COMPLETE
												: PackageDownloadStatus.NO_DOWNLOAD);
						if (termUpgradeListener != null) {
							termUpgradeListener
									.upgradeTermResult(
											isDownloadSuccess,
											isDownloadSuccess ? SDKInitializer
													.getContext()
													.getString(
															SDKInitializer
																	.getContext()
																	.getResources()
																	.getIdentifier(
																			"sdk_download_complete",
																			"string",
																			SDKInitializer
																					.getContext()
																					.getPackageName()))
													: SDKInitializer
															.getContext()
															.getString(
																	SDKInitializer
																			.getContext()
																			.getResources()
																			.getIdentifier(
																					"sdk_download_failed",
																					"string",
																					SDKInitializer
																							.getContext()
																							.getPackageName())));
						}

						if (downloadListener != null) {
							if (isDownloadSuccess) {
								downloadListener.onSuccess(notiNum);
							} else {
								downloadListener.onFailure(notiNum);
							}
						}
					}
				} else {
					Logger.verbose("term package url is wrong : [%s] ", fileURL);
					if (termUpgradeListener != null) {
						termUpgradeListener
								.upgradeTermResult(
										false,
										SDKInitializer
												.getContext()
												.getString(
														SDKInitializer
																.getContext()
																.getResources()
																.getIdentifier(
																		"sdk_term_package_url_error",
																		"string",
																		SDKInitializer
																				.getContext()
																				.getPackageName())));
					}
				}
			}
		}).start();
	}

	/**
	 * 下载某一个终端升级的安装包
	 */
	private void downloadPackage(DeviceDetail device) {
		if (device == null || device.getGroupInfo() == null
				|| TextUtils.isEmpty(device.getGroupInfo().getMainfwUrl())) {
			return;
		}

		String fileURL = device.getGroupInfo().getMainfwUrl();
		if (TextUtils.isEmpty(fileURL)) {
			return;
		}

		// 终端下载安装包必须为.tar.gz格式，否则返回
		Pattern pattern = Pattern.compile(".*\\.tar\\.gz$");

		Matcher matcher = pattern.matcher(fileURL);
		if (matcher.find()) {
			Logger.verbose("term package url is correct");
			String fileName = fileURL.substring(
					fileURL.lastIndexOf("/") + 1, fileURL.length());
			File file = getPackageFile(device.getGroup(), fileName);
			if (file == null) {
				return;
			}
			// Same lookup as in checkLocalTermPackage: index 0 if no group matches, the last match
			// otherwise.
			int position = 0;
			for (int j = 0; j < versionInfo.getGroups().size(); j++) {
				Group group = versionInfo.getGroups().get(j);
				if (TextUtils.equals(group.getGroup(), device.getGroup())) {
					position = j;
				}
			}
			if (file.exists()) {
				device.setDownloadStatus(PackageDownloadStatus.DOWNLOAD_COMPLETE);
				versionInfo.getGroups().get(position).setDownloadStatus(
						PackageDownloadStatus.DOWNLOAD_COMPLETE);
			} else {
				device.setDownloadStatus(PackageDownloadStatus.DOWNLOADING);
				versionInfo.getGroups().get(position).setDownloadStatus(
						PackageDownloadStatus.DOWNLOADING);
				int notiNum = new Random().nextInt();
				boolean isDownloadSuccess = HttpUtilsExt.downloadFile(fileURL,
						file, new TermDownloadCallBack(downloadListener,
								notiNum));
				device.setDownloadStatus(isDownloadSuccess ? PackageDownloadStatus.DOWNLOAD_COMPLETE
						: PackageDownloadStatus.NO_DOWNLOAD);
				versionInfo
						.getGroups()
						.get(position)
						.setDownloadStatus(
								isDownloadSuccess ? PackageDownloadStatus.DOWNLOAD_COMPLETE
										: PackageDownloadStatus.NO_DOWNLOAD);

				if (downloadListener != null) {
					if (isDownloadSuccess) {
						downloadListener.onSuccess(notiNum);
					} else {
						downloadListener.onFailure(notiNum);
					}
				}
			}
		} else {
			Logger.verbose("term package url is wrong : [%s] ", fileURL);
			if (termUpgradeListener != null) {
				termUpgradeListener.upgradeTermResult(
						false,
						SDKInitializer
								.getContext()
								.getString(
										SDKInitializer
												.getContext()
												.getResources()
												.getIdentifier(
														"sdk_term_package_url_error",
														"string",
														SDKInitializer
																.getContext()
																.getPackageName())));
			}
		}

	}

	/***
	 * 下载当前选定终端的升级安装包
	 */
	public void downloadCurrentSelectedPackage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				TermInfo termInfo = Service.getInstance().getTermManager()
						.getSelectedTerminal();
				if (termInfo == null) {
					return;
				}

				String curSN = termInfo.getUserName();
				int size = versionInfo.getDevices().size();
				for (int i = 0; i < size; i++) {
					final DeviceDetail device = versionInfo.getDevices().get(i);
					if (!TextUtils.equals(curSN, device.getSn())) {
						continue;
					}
					setCurSelectedDevice(versionInfo.getDevices().get(i));
					downloadPackage(versionInfo.getDevices().get(i));
				}
			}
		}).start();
	}

	/**
	 * Asks the connected terminal for its firmware version; any missing or unexpected reply gives
	 * 0, which callers read as unknown.
	 */
	private int checkConnectTermVersion() {
		int version = 0;
		Service service = Service.getInstance();
		QueryFirmwareReq queryFrimwareReq = new QueryFirmwareReq();
		MPlanetMessage rsp = service.sendReqToTerminal(queryFrimwareReq);
		if (rsp != null && rsp instanceof QueryFirmwareRsp) {
			QueryFirmwareRsp getRsp = (QueryFirmwareRsp) rsp;
			version = getRsp.getTermVersion();
		}
		return version;
	}

	/**
	 * Builds a comma-separated list of module names for devices that have an SN and no local
	 * package, and whose group firmware version is numerically greater than the device version.
	 * For example, group version "35" against device version "30" adds the name, while "30"
	 * against "30" does not. Both version strings must parse as integers, and devices whose module
	 * name is empty are left out.
	 */
	public String getNeedDownloadNames() {
		StringBuffer content = new StringBuffer();
		int sizeOfDevices = versionInfo.getDevices().size();
		for (int i = 0; i < sizeOfDevices; i++) {
			DeviceDetail device = versionInfo.getDevices().get(i);
			if (checkLocalTermPackage(device)
					|| TextUtils.isEmpty(device.getSn())) {
				continue;
			}

			int sizeOfGroups = versionInfo.getGroups().size();
			for (int j = 0; j < sizeOfGroups; j++) {
				GroupDetail group = versionInfo.getGroups().get(j);
				if (TextUtils.isEmpty(group.getMainfw_ver())) {
					continue;
				}

				if (TextUtils.equals(group.getGroup(), device.getGroup())
						&& !TextUtils.isEmpty(device.getVersoin())
						&& Integer.valueOf(group.getMainfw_ver()) > Integer
								.valueOf(device.getVersoin())) {
					String name = getModuleNameBySn(device.getSn());
					if (name == null || name.isEmpty()) {
						continue;
					}

					if (content.length() > 0) {
						content.append(",");
					}
					content.append(name);
				}
			}
		}

		return content.toString();
	}

	/**
	 * Ignores package state and just returns the module name of each device whose SN matches the
	 * selected terminal, joined with no separator; it returns an empty string when nothing is
	 * selected.
	 */
	public String getCurNeedDownloadName() {
		StringBuffer content = new StringBuffer();
		TermInfo termInfo = Service.getInstance().getTermManager()
				.getSelectedTerminal();
		if (termInfo == null) {
			return content.toString();
		}
		String curSN = termInfo.getUserName();
		int sizeOfDevices = versionInfo.getDevices().size();
		for (int i = 0; i < sizeOfDevices; i++) {
			DeviceDetail device = versionInfo.getDevices().get(i);
			if (TextUtils.equals(curSN, device.getSn())) {
				String name = getModuleNameBySn(device.getSn());
				content.append(name);
			}
		}
		return content.toString();
	}

	/**
	 * Looks up a terminal by user name in a copy of the service's terminal list and formats it as
	 * type-module-serial; it returns an empty string when the SN is empty or no terminal matches.
	 */
	private String getModuleNameBySn(String sn) {
		String moduleName = "";
		if (TextUtils.isEmpty(sn)) {
			return moduleName;
		}
		List<TermInfo> termList = new ArrayList<TermInfo>();
		termList.addAll(Service.getInstance().getTermList());
		if (termList != null) {
			for (TermInfo termInfo : termList) {
				if (termInfo != null && termInfo.getUserName() != null
						&& sn.equals(termInfo.getUserName())) {
					moduleName = termInfo.getMc_type3() + "-"
							+ termInfo.getMc_module() + "-"
							+ termInfo.getSerial();
					return moduleName;
				}
			}
		}
		return moduleName;
	}

	/**
	 * Returns the first device whose SN matches, or null for an empty SN or when no device
	 * matches.
	 */
	public DeviceDetail getAssignDevice(String SN) {
		if (versionInfo == null || TextUtils.isEmpty(SN)) {
			return null;
		}
		for (DeviceDetail deviceDetail : versionInfo.getDevices()) {
			if (TextUtils.equals(SN, deviceDetail.getSn())) {
				return deviceDetail;
			}
		}
		return null;
	}

	public DeviceDetail getCurSelectedDevice() {
		return curDevice;
	}

	public void setCurSelectedDevice(DeviceDetail device) {
		this.curDevice = device;
	}

	/**
	 * True only when user data exists with a non-empty user name and the identity is ONLINE;
	 * DisStart uses it only to decide whether to back off for 5 s.
	 */
	private boolean isUserData() {
		UserData userData = Service.getInstance().getUserData();
		if (userData != null) {
			String curUserName = userData.getUserName();
			if (TextUtils.isEmpty(curUserName)) {
				Logger.verbose("当用户没有登录时curUserName == null 延迟5秒查询一次");
				return false;
			}

			UserIdentity userIdentity = Service.getInstance().getUserIdentity();
			if (UserIdentity.ONLINE != userIdentity) {
				Logger.verbose("用户非在线状态 全部不予更新");
				return false;
			}

			return true;
		} else {
			Logger.verbose("当用户没有登录时userData == null 延迟5秒查询一次");
			return false;
		}

	}

	/**
	 * Returns true only when the bind-list size, the identity and a non-empty user name all match
	 * the values kept from earlier calls. Each check that differs stores the new value and returns
	 * false at once, so a fresh manager needs several calls before it returns true. For example,
	 * with two bound terminals, the first call stores the list and the next stores the identity.
	 * The call after that stores the name, and only the fourth returns true. Every state except
	 * DisStart returns to DisStart on false.
	 */
	private boolean syncCurUser() {
		UserData userData = Service.getInstance().getUserData();
		if (userData == null) {
			Logger.verbose("userData == null");
			return false;
		}

		List<BindInfo> termList = Service.getInstance().getTermManager()
				.getBindList();
		if (termList == null) {
			Logger.verbose("termList == null");
			return false;
		}

		int size = termList.size();
		if (size != getTermList().size()) {
			setTermList(termList);
			return false;
		}

		UserIdentity userIdentity = Service.getInstance().getUserIdentity();
		if (userIdentity != getUserIdentity()) {
			setUserIdentity(userIdentity);
			return false;
		}

		String curUserName = userData.getUserName();
		if (TextUtils.isEmpty(curUserName)) {
			return false;
		}

		if (TextUtils.equals(getUserName(), curUserName)) {
			return true;
		}

		setUserName(curUserName);

		return false;
	}

	/**
	 * Holds the current state, a cancel flag and the lock that guards both between the worker and
	 * cancelAndSetState callers.
	 */
	class TermUpgradeMaintainThread extends Thread {
		private TermUpgradeState termUpgradeState = null;
		private TermUpgradeState lastTermUpgradeState = null;
		private boolean processCancelled = false;
		private ReentrantLock stateLock = new ReentrantLock();

		public TermUpgradeMaintainThread() {
			setTermUpgradeState(TermUpgradeState.DisStart);
			setLastTermUpgradeState(getTermUpgradeState());

		}

		public void setLastTermUpgradeState(
				TermUpgradeState lastTermUpgradeState) {
			this.lastTermUpgradeState = lastTermUpgradeState;
		}

		public TermUpgradeState getLastTermUpgradeState() {
			return this.lastTermUpgradeState;
		}

		public void setTermUpgradeState(TermUpgradeState termUpgradeState) {
			if (this.termUpgradeState != termUpgradeState) {
				Logger.verbose("change term upgrade state, from %s to %s",
						this.termUpgradeState, termUpgradeState);
			}
			this.termUpgradeState = termUpgradeState;
		}

		public TermUpgradeState getTermUpgradeState() {
			return this.termUpgradeState;
		}

		public ReentrantLock getStateLock() {
			return this.stateLock;
		}

		public void setProcessCancelled(boolean processCancelled) {
			this.processCancelled = processCancelled;
		}

		public boolean isProcessCancelled() {
			return this.processCancelled;
		}

		/**
		 * Lets another thread force a state. The flag makes the loop throw away the next state of
		 * a process() call still in progress rather than overwrite the forced one.
		 */
		public void cancelAndSetState(TermUpgradeState newState) {
			ReentrantLock stateLock = getStateLock();
			stateLock.lock();
			setProcessCancelled(true);
			setTermUpgradeState(newState);
			stateLock.unlock();
		}

		/**
		 * Returns the state lock held, and the caller must unlock it. If a cancel is pending, it
		 * clears the flag, releases the lock and throws, so callers never hold the lock on that
		 * path.
		 */
		private ReentrantLock doIfNotCancelled() {
			ReentrantLock lock = getStateLock();
			lock.lock();
			if (isProcessCancelled()) {
				setProcessCancelled(false);
				lock.unlock();
				throw new IllegalStateException(
						"term upgrade state has been cancelled");
			}
			return lock;
		}

		/**
		 * Each pass reads the state under the lock and runs process() without holding the lock,
		 * since process may sleep for up to about 15 s. It then retakes the lock and stores the
		 * result unless a cancel came in meanwhile. The 100 ms pause spaces out states that return
		 * without sleeping. A cancel surfaces as IllegalStateException, which is caught so the
		 * loop continues from the forced state.
		 */
		@Override
		public void run() {
			while (isTermRunning && termThread == this) {
				try {
					ReentrantLock lock = doIfNotCancelled();
					TermUpgradeState oldState = getTermUpgradeState();
					setProcessCancelled(false);
					lock.unlock();
					TermUpgradeState nextState = oldState
							.process(TermUpgradeManager.this);
					lock = doIfNotCancelled();
					setTermUpgradeState(nextState);
					setLastTermUpgradeState(nextState);
					lock.unlock();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Lets each enum constant supply its own step logic; process returns the next state to run.
	 */
	interface TermUpgradeStateProcessor {
		TermUpgradeState process(TermUpgradeManager upgradeManager);
	}

	/**
	 * Each constant's process runs on the worker thread and may block on network calls, downloads
	 * or sleeps before returning the next state.
	 */
	public enum TermUpgradeState implements TermUpgradeStateProcessor {
		// 用户未登录或者未绑定终端时禁用终端升级
		DisStart {
			@Override
			public TermUpgradeState process(TermUpgradeManager upgradeManager) {
				// Stays here until the user data has been stable across consecutive checks; it
				// backs off 5 s only while no one is logged in or online, otherwise it retries on
				// the next 100 ms pass.
				if (!upgradeManager.syncCurUser()) {
					if (!upgradeManager.isUserData()) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					return DisStart;
				}

				// 检查是否有新版本升级
				Version version = upgradeManager.checkVersionInfo();
				if (version == null) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Logger.verbose("version == null");
					return DisStart;
				}
				// Writes into the shared versionInfo in place, so UI readers see the new device
				// and group lists as soon as this returns.
				upgradeManager.recombineVersion(upgradeManager.versionInfo,
						version);
				Logger.verbose("CheckNewVersionInfo");
				return CheckNewVersionInfo;
			}
		},
		// 检查是否存在可以升级的安装包
		CheckNewVersionInfo {
			@Override
			public TermUpgradeState process(TermUpgradeManager upgradeManager) {
				if (!upgradeManager.syncCurUser()) {
					return DisStart;
				}
				// True means every device with a URL has its package on disk, or its group version
				// is "0".
				boolean isLocalPackageCurrect = upgradeManager
						.checkLocalTermPackage();
				Logger.verbose(
						"TermUpgradeState CheckNewVersionInfo : isHaveNewPackage : [%s]",
						isLocalPackageCurrect);
				if (isLocalPackageCurrect) {
					Logger.verbose("WaitingConnectTerm");
					return WaitingConnectTerm;
				} else {
					Logger.verbose("DownloadNewVersionPackage");
					return DownloadNewVersionPackage;
				}
			}
		},
		// 有新版本安装包，判断用户权限是否可以下载
		DownloadNewVersionPackage {
			@Override
			public TermUpgradeState process(TermUpgradeManager upgradeManager) {
				if (!upgradeManager.syncCurUser()) {
					return DisStart;
				}
				// 告知用户有新版本存在
				upgradeManager.sendTermUpgradeEvent(true);
				// 标记已发现新版本安装包
				upgradeManager.setTermFindNewPackage(true);

				ExecutableAuthority authority = AuthorityManager.getInstance()
						.canShowUpgradeTermPackage();
				boolean isExecuteable = authority == null ? false : authority
						.isExecutable();
				if (!isExecuteable) {
					return DownloadNewVersionPackage;
				}

				// 用户决定是否下载安装包,当没有填入的TermUpgradeListener监听器时
				if (upgradeManager.termUpgradeListener == null) {
					Logger.verbose("WaitingForUserDownloadNewVersion 1");
					return WaitingForUserDownloadNewVersion;
				}

				// 用户同意下载安装包，则告知下载
				if (upgradeManager.termUpgradeListener.findNewPackage()) {
					upgradeManager.sendTermPackageDownloadEvent(true);
					upgradeManager.downloadPackage();
					Logger.verbose("WaitingConnectTerm");
					return WaitingConnectTerm;
				} else {
					// 用户不同意下载则等待用户选择
					upgradeManager.sendTermUpgradeEvent(true);
					upgradeManager.sendTermPackageDownloadEvent(true);
					Logger.verbose("WaitingForUserDownloadNewVersion 2");
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return WaitingForUserDownloadNewVersion;
				}

			}
		},
		// 等待用户下载选择确认
		WaitingForUserDownloadNewVersion {
			@Override
			public TermUpgradeState process(TermUpgradeManager upgradeManager) {
				if (!upgradeManager.syncCurUser()) {
					return DisStart;
				}

				// Moves on once all packages are present, or once just the selected terminal's
				// package is present; otherwise it polls every 10 s for the UI's download request.
				boolean isPackageCorrect = upgradeManager
						.checkLocalTermPackage();
				if (isPackageCorrect) {
					// 全部安装包下载完成准备进入下一步
					Logger.verbose("WaitingConnectTerm 1");
					return WaitingConnectTerm;
				} else {
					// 全部软件包没有下载
					// 获取当前终端的版本信息
					TermInfo selelctTerm = Service.getInstance()
							.getTermManager().getSelectedTerminal();
					if (selelctTerm == null) {
						Logger.verbose("selelctTerm == null");
						return WaitingForUserDownloadNewVersion;
					}

					String curSN = selelctTerm.getUserName();
					for (DeviceDetail device : upgradeManager
							.getNewestVersionInfo().getDevices()) {
						if (!TextUtils.equals(curSN, device.getSn())) {
							continue;
						}
						upgradeManager.setCurSelectedDevice(device);

						if (upgradeManager.checkLocalTermPackage(device)) {
							// 当前终端的安装包下载完成准备进入下一步
							Logger.verbose("WaitingConnectTerm 2");
							return WaitingConnectTerm;
						}
					}

					// Consumes the UI's request: the flag is reset, then all packages are
					// downloaded on the worker before the next state is chosen.
					if (upgradeManager.isDownloadNewPackage()) {
						Logger.verbose("TermUpgradeState UpgradeTerm : start download package");
						upgradeManager.setDownloadNewPackage(false);
						upgradeManager.sendTermPackageDownloadEvent(true);
						upgradeManager.downloadPackage();
						upgradeManager.sendTermUpgradeEvent(true);
						upgradeManager.setDownloadNewPackage(false);
						if (upgradeManager.termUpgradeListener == null) {
							Logger.verbose("TermUpgradeListener is null");
							return WaitingForUserDownloadNewVersion;
						} else {
							Logger.verbose("WaitingConnectTerm 3");
							// 下载已经开启准备进入下一步
							return WaitingConnectTerm;
						}
					} else {
						// 没有通知开始下载始终等待用户点击下载开启
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return WaitingForUserDownloadNewVersion;
					}
				}
			}
		},

		// 准备通知连接终端，并比较和当前版本
		WaitingConnectTerm {
			@Override
			public TermUpgradeState process(TermUpgradeManager upgradeManager) {
				if (!upgradeManager.syncCurUser()) {
					return DisStart;
				}
				// 清除发现新安装包的标志
				upgradeManager.setTermFindNewPackage(false);

				TermManager termManager = Service.getInstance()
						.getTermManager();
				boolean isTermConnect = termManager
						.getSelectedTermState() == ConnectionModule.ConnectionState.LOGIN ? true
						: false;
				// While the selected terminal is not logged in, the cached version and the
				// up-to-date flag are reset so both are recomputed after reconnecting.
				if (!isTermConnect) {
					upgradeManager.setCurConnectTermVersion(0);
					upgradeManager.setCurTermVersionNewest(false);
					upgradeManager.sendTermUpgradeEvent(false);
					Logger.verbose("获取所选终端的p2p连接状态未连接");
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return WaitingConnectTerm;
				}

				if (upgradeManager.isCurTermVersionNewest()) {
					upgradeManager.sendTermUpgradeEvent(false);
					Logger.verbose("当前以是最新版本");
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return WaitingConnectTerm;
				}

				upgradeManager.sendTermUpgradeEvent(true);
				// The terminal is queried only once per connection; a failed query leaves 0, so
				// the next pass asks again.
				if (upgradeManager.getCurConnectTermVersion() == 0) {
					int curVersion = upgradeManager.checkConnectTermVersion();
					upgradeManager.setCurConnectTermVersion(curVersion);
				}

				// 通知用户是否执行终端升级 -------start-----------------
				TermInfo selectTerm = termManager.getSelectedTerminal();
				String curSN = "";
				if (selectTerm != null) {
					curSN = selectTerm.getUserName();
				}

				// A terminal reporting incomplete firmware is upgraded even when its version is
				// already current.
				boolean isFirmWareIncomplete = selectTerm != null
						&& selectTerm.hasFault(TermFault.FIRMWARE_INCOMPLETE);
				for (DeviceDetail device : upgradeManager.getNewestVersionInfo()
						.getDevices()) {
					if (TextUtils.equals(curSN, device.getSn())) {
						upgradeManager.setCurSelectedDevice(device);
						if (device.getGroupInfo() == null
								|| TextUtils.isEmpty(device.getGroupInfo()
										.getMainfw_ver())) {
							continue;
						}

						// The group's firmware version string must be numeric here.
						int newestVersion = Integer.valueOf(device
								.getGroupInfo().getMainfw_ver());
						boolean isNeedUpgrade = UpgradeManagerTool
								.isNewVersion(
										upgradeManager.getCurConnectTermVersion(),
										newestVersion);
						// 固件不完整时强制升级
						if (isFirmWareIncomplete && !isNeedUpgrade) {
							isNeedUpgrade = true;
						}
						upgradeManager.setCurTermVersionNewest(!isNeedUpgrade);

						if (!isNeedUpgrade) {
							Logger.verbose("isNeedUpgrade = false");
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return WaitingConnectTerm;
						}

						// The package for this device is missing, so the machine goes back to
						// downloading before it prompts.
						if (!upgradeManager.checkLocalTermPackage(device)) {
							// 本地没有当前终端的升级包，需要重新下载升级包
							Logger.verbose("DownloadNewVersionPackage");
							return DownloadNewVersionPackage;
						}

						// 用户决定升级或者不升级
						if (upgradeManager.termUpgradeListener == null) {
							Logger.verbose("TermUpgradeListener is null");
							return WaitingForUserUpgradeTerm;
						}

						// 用户是否有权限执行升级终端
						ExecutableAuthority authority = AuthorityManager
								.getInstance().canShowUpgradeTerminal();
						if (authority.isExecutable()) {
							// 用户可以开启升级
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							upgradeManager.termUpgradeListener
									.needUpgradeTerm(isFirmWareIncomplete);
							Logger.verbose("WaitingForUserUpgradeTerm");
							return WaitingForUserUpgradeTerm;
						} else {
							// 没有权限则继续等待
							return WaitingConnectTerm;
						}
					}
				}
				// 通知用户是否执行终端升级 -------end-----------------
				return DisStart;

			}
		},
		// 用户是否已经选中点击确定
		WaitingForUserUpgradeTerm {
			@Override
			public TermUpgradeState process(TermUpgradeManager upgradeManager) {
				if (!upgradeManager.syncCurUser()) {
					return DisStart;
				}
				TermManager termManager = Service.getInstance()
						.getTermManager();

				boolean isTermConnect = termManager
						.getSelectedTermState() == ConnectionModule.ConnectionState.LOGIN ? true
						: false;
				if (!isTermConnect) {
					return WaitingConnectTerm;
				}

				// Set by the UI through setUpgradeStart; until then this state repeats every pass.
				if (!upgradeManager.isUpgradeStart()) {
					return WaitingForUserUpgradeTerm;
				}

				Logger.verbose("TermUpgradeState WaitingForUserUpgradeTerm : start upload Package");

				UploadProgressListener listener = upgradeManager
						.getUploadProgressListener();
				if (listener == null) {
					Logger.verbose("TermUpgradeState WaitingForUserUpgradeTerm : need set uploadProgressListener");
					return WaitingForUserUpgradeTerm;
				}

				// Va on TermDataManager is stopped for the upload and restarted only on failure
				// here or in UpgradeTerm.
				TermDataManager.getInstance().stopVa();
				boolean isUploadSuccess = upgradeManager
						.uploadTermPackage(listener);
				if (isUploadSuccess) {
					Logger.verbose("TermUpgradeState WaitingForUserUpgradeTerm : upload Package success, start upgrade");
				} else {
					Logger.verbose("TermUpgradeState WaitingForUserUpgradeTerm : upload Package failed");
					TermDataManager.getInstance().startVa();
					// Both are reset so that a retry needs the UI to confirm again and supply a
					// new progress listener.
					upgradeManager.setUpgradeStart(false);
					upgradeManager.setUploadProgressListener(null);
					if (upgradeManager.termUpgradeListener == null) {
						Logger.verbose("TermUpgradeListener is null");
					} else {
						upgradeManager.termUpgradeListener
								.upgradeTermResult(
										false,
										SDKInitializer
												.getContext()
												.getString(
														SDKInitializer
																.getContext()
																.getResources()
																.getIdentifier(
																		"sdk_upgrade_error_hint",
																		"string",
																		SDKInitializer
																				.getContext()
																				.getPackageName())));
					}
					return WaitingForUserUpgradeTerm;
				}

				return UpgradeTerm;
			}
		},
		// 执行终端升级
		UpgradeTerm {
			@Override
			public TermUpgradeState process(TermUpgradeManager upgradeManager) {
				if (!upgradeManager.syncCurUser()) {
					return DisStart;
				}
				// Uses the version cached in WaitingConnectTerm to choose the protocol, so 0 takes
				// the pre-20 path.
				boolean result = upgradeManager
						.upgradeTerm(upgradeManager.curConnectTermVersion);
				// Cleared whatever the result, so every later upload needs a fresh confirmation
				// and listener.
				upgradeManager.setUploadProgressListener(null);
				upgradeManager.setUpgradeStart(false);
				TermManager termManager = Service.getInstance()
						.getTermManager();
				boolean isTermConnect = termManager
						.getSelectedTermState() == ConnectionModule.ConnectionState.LOGIN ? true
						: false;
				if (!isTermConnect) {
					return WaitingConnectTerm;
				}

				if (upgradeManager.upgradeStartListener == null) {
					return WaitingConnectTerm;
				}

				if (result) {
					upgradeManager.upgradeStartListener.executeUpgrade();
				} else {
					upgradeManager.upgradeStartListener.upgradeError();
				}

				if (result) {
					// 验证成功，等待终端升级
					Logger.verbose("TermUpgradeState UpgradeTerm : waiting for term upgrade");
					// After a successful start, WaitingForUserUpgradeTerm idles because
					// isUpgradeStart is now false, until the terminal drops its login and the flow
					// returns to WaitingConnectTerm.
					return TermUpgradeState.WaitingForUserUpgradeTerm;
				}

				TermDataManager.getInstance().startVa();
				Logger.verbose("TermUpgradeState UpgradeTerm : upload term error");
				if (upgradeManager.termUpgradeListener == null) {
					Logger.verbose("TermUpgradeListener is null");
					return TermUpgradeState.WaitingForUserUpgradeTerm;
				}

				upgradeManager.termUpgradeListener
						.upgradeTermResult(
								false,
								SDKInitializer
										.getContext()
										.getString(
												SDKInitializer
														.getContext()
														.getResources()
														.getIdentifier(
																"sdk_upgrade_error_hint",
																"string",
																SDKInitializer
																		.getContext()
																		.getPackageName())));
				return TermUpgradeState.WaitingForUserUpgradeTerm;
			}

		};

	}

	/**
	 * Adapts download callbacks to DownloadListener, adding the random id to each, and passes the
	 * outcome to the superclass's notifyResult.
	 */
	static class TermDownloadCallBack extends HttpUtilsExt.DownloadSourceCallBack {
		private DownloadListener downloadListener;
		private int notiNum;

		public TermDownloadCallBack(DownloadListener downloadListener,
				int notiNum) {
			this.downloadListener = downloadListener;
			this.notiNum = notiNum;
		}

		@Override
		public void onStart() {
			if (downloadListener != null) {
				downloadListener.onStart();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (downloadListener != null) {
				downloadListener.onLoading(notiNum, total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (downloadListener != null) {
				downloadListener.onSuccess(notiNum);
			}
			notifyResult(true);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Shows a short toast built from the "upgrade_pkg_download_failed" resource id looked
			// up by name.
			Toast.makeText(
					SDKInitializer.getContext(),
					SDKInitializer
							.getContext()
							.getResources()
							.getIdentifier("upgrade_pkg_download_failed",
									"string",
									SDKInitializer.getContext()
											.getPackageName()),
					Toast.LENGTH_SHORT).show();
			Log.d(TAG, "Download upgrade package failed");
			if (downloadListener != null) {
				downloadListener.onFailure(notiNum);
			}
			notifyResult(false);
		}
	}

	/**
	 * Monitor and flag shared between the handshake waiter and the message handler; the flag is
	 * read and written under the monitor, apart from the final read after the handler is removed.
	 */
	private class VerifyResult {
		private Object sync = new Object();
		private boolean succeed = false;

		public boolean isSucceed() {
			return succeed;
		}

		public void setSucceed(boolean success) {
			this.succeed = success;
		}

		public Object getSync() {
			return sync;
		}
	}

	/**
	 * Told by UpgradeTerm of the upgrade command's outcome, and only while the selected terminal
	 * is still logged in: executeUpgrade on success, upgradeError on failure.
	 */
	public interface TermUpgradeStartListener {
		public void executeUpgrade();

		public void upgradeError();
	}
}
