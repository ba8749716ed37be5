/*
 * Fetches the service configuration from the server on a background thread, which the constructor
 * starts at once and which retries every three seconds until a response parses. A successful fetch
 * appends the user id to the app-show URL, copies the data-API URLs into SDKSPManager and replaces
 * the stored Configuartion. It then emits a ConfigurationEvent and opens a one-shot latch.
 * getConfiguartion waits on that latch, so callers block until the first successful fetch.
 */
package com.torneto.service.service;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torneto.service.SDKSPManager;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.QueryConfigurationReq;
import com.torneto.service.net.msg.server.QueryConfigurationRsp;
import com.torneto.service.service.event.ConfigurationEvent;
import com.torneto.service.util.Logger;

import java.util.concurrent.CountDownLatch;

public class ConfigurationManager {

	private Configuartion configuartion;
	private boolean isRunning;
	private MaintainThread maintainThread;
	private CountDownLatch getConfigurationLock;

	public ConfigurationManager() {
		configuartion = new Configuartion();
		isRunning = true;
		maintainThread = new MaintainThread();
		getConfigurationLock = new CountDownLatch(1);
		start();
		
	}

	public Configuartion getConfiguartion(){
		try {
			// Blocks until the first successful check counts the latch down; an interrupt ends the
			// wait early and returns whatever is stored, which at first is an empty Configuartion.
			getConfigurationLock.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return configuartion;
	}
	
	public void setConfiguartion(Configuartion configuartion) {
		this.configuartion = configuartion;
	}

	public void start() {
		isRunning = true;
		if (!maintainThread.isAlive()) {
			maintainThread.start();
		}
	}

	private boolean checkConfiguration() {
		boolean result = false;
		QueryConfigurationReq getReq = new QueryConfigurationReq();
		MPlanetMessage rsp = Service.getInstance().getServerClient()
				.sendRequest(getReq);
		if (rsp instanceof QueryConfigurationRsp) {
			QueryConfigurationRsp getRsp = (QueryConfigurationRsp) rsp;
			try {
				Gson gson = new Gson();
				Configuartion conf = gson.fromJson(getRsp.getJson(),
						Configuartion.class);
				if (conf == null) {
					Logger.verbose("configuartion = null");
					return result;
				}
				// For an app-show URL ending in /show and user name u1, the stored value becomes
				// /show?user_id=u1.
				String appshowURL = conf.getAppShowURL() + "?user_id="
						+ SDKSPManager.getUserName();
				Logger.verbose(" 查询配置数据 " + getRsp.getJson().toString());
				conf.setAppshowURL(appshowURL);
				
				if (conf.getDataapi_url_new() != null && !conf.getDataapi_url_new().isEmpty()) {
					SDKSPManager.setRailBaseUrl(conf.getDataapi_url_new());
				}
				if (conf.getDataapi_url() != null && !conf.getDataapi_url().isEmpty()) {
					SDKSPManager.setDataApiUrl(conf.getDataapi_url());
				}
				setConfiguartion(conf);
				Service.getInstance().emitServiceEvent(new ConfigurationEvent());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return result;
			}
			// Reached only after a parsed, non-null config. A null result or a JSON syntax error
			// returns false first, which leaves waiters blocked and the thread retrying.
			getConfigurationLock.countDown();
			result = true;
		}
		return result;
	}

	class MaintainThread extends Thread {
		@Override
		public void run() {
			while (isRunning) {
				if (checkConfiguration()) {
					isRunning = false;
					break;
				} else {
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
