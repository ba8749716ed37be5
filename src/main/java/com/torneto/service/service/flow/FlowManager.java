package com.torneto.service.service.flow;

import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.event.FlowUpdateEvent;
import com.torneto.service.service.param.FlowParam;
import com.torneto.service.service.result.FlowResult;
import com.torneto.service.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Background state machine that syncs flow data for terminals bound by you. It cycles DisStart,
 * then Complete, then Finish and back to DisStart, and stores one FlowDetail per terminal user
 * name.
 */
public class FlowManager {
	private static final int CHECK_FLOW_SLEEP_TIME = 60 * 1000; // 60 seconds.
	
	/**
	 * the thread to sync information of flow.
	 */
	private volatile FlowMaintainThread flowThread = new FlowMaintainThread();
	/** current all terminal list in the account.**/
	private List<TermInfo> allTermList = new ArrayList<TermInfo>();
	/** used to store current terminals list which are bound by you **/
	private List<TermInfo> myTermList = new ArrayList<TermInfo>();
	/** <K - termId , V - Flow information of terminal**/
	private volatile Map<String, FlowDetail> flowInfosMap = new HashMap<String, FlowDetail>();
	/** filled by the current sync pass and handed over to flowInfosMap once it is complete. **/
	private Map<String, FlowDetail> pendingFlowInfosMap = new HashMap<String, FlowDetail>();
	private volatile boolean isFlowRunning = false;
	private List<String> termNames = new ArrayList<String>();
	private List<String> termUIDs = new ArrayList<String>();
	private Map<String, Integer> termPositionList = new HashMap<String, Integer>();
	private ConcurrentLinkedQueue<FlowState> forceFlowStateQueue = new ConcurrentLinkedQueue<FlowState>();
	
	/**
	 * The flag is set before the thread starts so the run loop does not exit at once. A thread is
	 * started only when none is alive, and stop() only clears the flag, so the loop ends after its
	 * current step.
	 */
	public void start() {
		isFlowRunning = true;
		
		if (!flowThread.isAlive()) {
			if (flowThread.getState() == Thread.State.TERMINATED) {
				flowThread = new FlowMaintainThread();
			}
			flowThread.start();
		}
	}
	
	public void stop() {
		isFlowRunning = false;
	}
	
	/**
	 * get the all flow infomation structure about terminal.
	 * @param termUID
	 * @return an empty FlowDetail or the FlowDetail structure with all flow information about termianl.
	 */
	public FlowDetail getFlowDetail(final String termUID) {
		// Unknown terminals get a new, empty FlowDetail, so callers never get null from the map
		// lookup here.
		FlowDetail flowDetail = new FlowDetail();;
		
		final Map<String, FlowDetail> infos = flowInfosMap;
		if (infos.containsKey(termUID)) {
			flowDetail = infos.get(termUID);
		}
		
		return flowDetail;
	}

	/**
	 * get the total flow about specified termianl.
	 * @param termUID
	 * @return 0 if an error occurred or total flow of specified terminal.
	 */
	public int getAssiginTotalFlow(final String termUID) {
		int total = 0; 
		FlowDetail detail = new FlowDetail();
		
		final Map<String, FlowDetail> infos = flowInfosMap;
		if (infos.containsKey(termUID)) {
			detail = infos.get(termUID);
			total = detail.getTotalFlow();
		}
		
		return total;
	}
	
	/**
	 * get the used flow for specified termianl
	 * @param termUID
	 * @return 0 if error occurred or used flow of speicfied terminal.
	 */
	public int getAssiginUsedFlow(final String termUID) {
		int used = 0;
		FlowDetail detail = new FlowDetail();
		
		final Map<String, FlowDetail> infos = flowInfosMap;
		if (infos.containsKey(termUID)) {
			detail = infos.get(termUID);
			used = detail.getUsedFlow();
		}
		
		return used;
	}
	
	/**
	 * Clamped so overuse never shows as negative, e.g. total 500 and used 600 give 0, not -100.
	 */
	public int getAssiginRemainFlow(final String termUID) {
		int remain = getAssiginTotalFlow(termUID) - getAssiginUsedFlow(termUID);
		
		if (remain <= 0) {
			remain = 0;
		}
		
		return remain;
	}
	
	/**
	 * get sim card type about the specified termianl.
	 * @param termUID
	 * @return
	 */
	public boolean getAssiginSIMType(final String termUID) {
		FlowDetail detail = getFlowDetail(termUID);
		
		return detail.isMplanetSIM();
	}

	/**
	 * get the validity date. Tempting with "Date" structure.
	 * @param termUID -- the assigned terminal UID
	 * @return null if no validity time is known for the terminal, otherwise the validity time.
	 */
	public Date getAssiginValidityTimeWithDate(final String termUID) {
		Date validityTime    = null;
		FlowDetail detail = new FlowDetail();
		
		final Map<String, FlowDetail> infos = flowInfosMap;
		if (infos.containsKey(termUID)) {
			detail = infos.get(termUID);
			validityTime = detail.getValidityTime();
		}
	
		return validityTime;
	}
	
	/**
	 * get the validity time. Tempting with String structure.
	 * @param termUID -- the specified termianl UID.
	 * @return the string of validity time or 未知 if error occurred.
	 * validity time was reture with format such as "yyyy-MM-dd HH:mm"
	 */
	public String getAssiginValidityTimeWithString(final String termUID) {
		Date date = getAssiginValidityTimeWithDate(termUID);
		String time = "未知";
		
		if (date != null) {
			time = getDate(date.getTime());
		}
		
		return time;
	}
	
	public synchronized List<String> getTermNames() {
		return new ArrayList<String>(termNames);
	}
	
	public synchronized List<String> getTermUIDs() {
		return new ArrayList<String>(termUIDs);
	}
	
	public Map<String, Integer> getTermPositionList() {
		return termPositionList;
	}
	
	public synchronized int getTermPosition(final String termName) {
		// Keys are terminal user names, as stored in prepareFlowData. An unknown key returns 0,
		// which cannot be told apart from the terminal at index 0.
		return termPositionList.containsKey(termName) ? termPositionList.get(termName) : 0;
	}

	/**
	 * Everything is cleared first so a terminal that is no longer bound drops out of all lists and
	 * the map on the next pass.
	 */
	private synchronized void prepareFlowData() {
		allTermList.clear();
		myTermList.clear();
		termNames.clear();
		termUIDs.clear();
		pendingFlowInfosMap = new HashMap<String, FlowDetail>();
		termPositionList.clear();
		
		// Works on a copy of the service's list, so later changes to that list do not affect this
		// pass.
		allTermList = new ArrayList<TermInfo>(Service.getInstance().getTermList());
		
		if (allTermList == null || allTermList.size() == 0) {
			return;
		}
		
		myTermList = new ArrayList<TermInfo>();
		
		// add according to your term list to new nytermlist.
		int size = allTermList.size();
		
		for (int i = 0; i < size; i++) {
			final TermInfo info = allTermList.get(i);
			
			if (info.getBindState() == TermInfo.BindState.BIND_BY_YOU) {
				myTermList.add(info);
				termNames.add(info.getTermName());
				termUIDs.add(info.getUserName());
				// The position is the index in the full terminal list, not in myTermList. If bound
				// terminals sit at indices 0 and 3, their positions are 0 and 3.
				termPositionList.put(info.getUserName(), i);
			}
		}
	}
	
	private boolean ayncAllFlowInfo() {
		prepareFlowData();
		
		for (TermInfo info : myTermList) {
			checkFlow(info.getUserName());
		}
		
		return true;
	}

	/**
	 * Code 0 stores the flow list only when it is non-null. Code 1 stores a detail marked as not
	 * an Mplanet SIM. Any other code stores nothing, so the getters return their defaults.
	 */
	private void checkFlow(final String termUID) {
		FlowParam param = new FlowParam();
		param.setTermName(termUID);
		FlowResult result = Service.getInstance().getFlow(param);
		FlowDetail detail = new FlowDetail();
	
		switch (result.getResultCode()) {
		case 0:
			final List<FlowInfo> flows = result.getFlowList();
			
			if (flows != null) {
				detail.setFlowInfoList(flows);
				pendingFlowInfosMap.put(termUID, detail);
			}
			
			break;
			
		case 1:
			detail.setMplanetSIM(false);
			pendingFlowInfosMap.put(termUID, detail);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Totals are rebuilt from zero on every pass by summing all flow entries of each terminal.
	 */
	private void processFlowConsumption() {
		if (pendingFlowInfosMap == null || pendingFlowInfosMap.size() == 0) {
			return;
		}
		
		Iterator<Map.Entry<String, FlowDetail>> it = pendingFlowInfosMap.entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry<String, FlowDetail> entry = it.next();
			final FlowDetail detail = entry.getValue();
			int totalFlow = 0;
			int usedFlow = 0;
			Date validityTime = null;
			
			for (final FlowInfo info : detail.getFlowInfoList()) {
				totalFlow += info.getTotalFlow();
				usedFlow  += info.getUsedFlow();

				// Only entries with both a start and an end time count toward validity. The latest
				// end time wins, e.g. end times 100 and 200 give 200.
				if (info.getEndTime() != 0 && info.getStartTime() != 0) {
					Date tmpTime         = new Date(info.getEndTime() * 1000L);
					
					if (validityTime == null) {
						validityTime = tmpTime;
					}
					
					if (validityTime.compareTo(tmpTime) < 0) {
						validityTime = tmpTime;
					}
				}
			}

			detail.setTotalFlow(totalFlow);
			detail.setUsedFlow(usedFlow);
			detail.setValidityTime(validityTime);
		}
	}
	
	/**
	 * send the flow update event.
	 */
	private void sendFlowUpdateEvent() {
		FlowUpdateEvent event = new FlowUpdateEvent();
		Service.getInstance().emitServiceEvent(event);
	}
	
	private String getDate (long milliseconds) {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date date = new Date(milliseconds);
		return sdf.format(date);
	}
	
	/**
	 * The monitor must be held to call notify. This wakes the timed wait in Finish so the next
	 * sync starts early.
	 */
	public void notifyFlowThread() {
		synchronized (flowThread) {
			try {
				flowThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public enum FlowState implements FlowStateProcessor {
		DisStart {
			public WorkResult process(FlowManager flowManager) {
				final int size = Service.getInstance().getTermList().size();
				WorkResult workResult;
				
				// An empty terminal list means terminal info has not been synced yet, so DisStart
				// repeats about every 100 ms until it is.
				if (size == 0) {
					// 表示信息未同步
					workResult = new WorkResult(DisStart);
				} else {
					final boolean isCheckSuccess = flowManager.ayncAllFlowInfo();
					
					if (isCheckSuccess) {
						workResult = new WorkResult(Complete);
					} else {
						workResult = new WorkResult(DisStart);
					}
				}
				
				return workResult;
			}
		},
		
		Complete {
			public WorkResult process(FlowManager flowManager) {
				flowManager.processFlowConsumption();
				flowManager.flowInfosMap = flowManager.pendingFlowInfosMap;
				flowManager.sendFlowUpdateEvent();
				return new WorkResult(Finish);
			}
		},

		Finish {
			public WorkResult process(FlowManager flowManager) {
				synchronized (flowManager.flowThread) {
					try {
						// wait releases the monitor and returns after 60 seconds or on notify.
						// Either way the next state is DisStart.
						flowManager.flowThread.wait(CHECK_FLOW_SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				return new WorkResult(DisStart);
			}
		};
	}
	
	private static class WorkResult {
		private FlowState nextFlowState = null;
		
		public WorkResult(FlowState nextFlowState) {
			setNextWorkState(nextFlowState);
		}
		
		public void setNextWorkState(FlowState nextFlowState) {
			this.nextFlowState = nextFlowState;
		}
		
		public FlowState getNextWorkState() {
			return nextFlowState;
		}
	}
	
	interface FlowStateProcessor {
		public WorkResult process(FlowManager flowManager);
	}
	
	/**
	 * the flow work entry. this thread is running in background and examines
	 * all of flow information of the account.
	 */
	class FlowMaintainThread extends Thread {
		private FlowState flowState = null;
		private FlowState lastFlowState = null;
		private boolean processCancelled = false;
		private ReentrantLock stateLock = new ReentrantLock();
		
		public FlowMaintainThread() {
			setFlowState(FlowState.DisStart);
			setLastFlowState(getFlowState());
		}
		
		public void setLastFlowState(FlowState lastFlowState) {
			this.lastFlowState = lastFlowState;
		}

		public FlowState getLastFlowState() {
			return lastFlowState;
		}

		public void setFlowState(FlowState flowState) {
			if (this.flowState != flowState) {
				Logger.log("change flow state, from %s to %s", this.flowState, flowState);
			}
			
			this.flowState = flowState;
		}
		
		public FlowState getFlowState() {
			return flowState;
		}
		
		public ReentrantLock getStateLock() {
			return stateLock;
		}
		
		public void setProcessCancelled(boolean processCancelled) {
			this.processCancelled = processCancelled;
		}
		
		public boolean isProcessCancelled() {
			return processCancelled;
		}
		
		/**
		 * Setting the flag makes the run loop's next doIfNotCancelled throw. The result of the
		 * step in progress is then dropped, and newState is kept.
		 */
		public void cancelAndSetState(FlowState newState) {
			final ReentrantLock stateLock = getStateLock();
			stateLock.lock();
			
			setProcessCancelled(true);
			setFlowState(newState);
			
			stateLock.unlock();
		}
		
		/**
		 * Returns with the lock held, so the caller must unlock it. If the step was cancelled, the
		 * flag is cleared and the lock released before the throw.
		 */
		private ReentrantLock doIfNotCancelled() {
			final ReentrantLock lock = getStateLock();
			
			lock.lock();
			
			if (isProcessCancelled()) {
				setProcessCancelled(false);
				lock.unlock();
				
				throw new IllegalStateException("flow state has been cancelled");
			}
			
			return lock;
		}

		public void run() {
			while (isFlowRunning) {
				try {
					// A queued forced state overrides the current one. continue skips the 100 ms
					// pause.
					FlowState forceState = getForceFlowState();
					
					if (forceState != null) {
						setFlowState(forceState);
						continue;
					}
					
					ReentrantLock lock = doIfNotCancelled();
					final FlowState oldState = getFlowState();
					setProcessCancelled(false);
					lock.unlock();
					
					// Runs without the lock so a cancel can arrive while the step works.
					final WorkResult nextState = oldState.process(FlowManager.this);
					
					lock = doIfNotCancelled();
					setFlowState(nextState.getNextWorkState());
					setLastFlowState(nextState.getNextWorkState());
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
	
	private void addFlowStateResult(final FlowState flowState) {
		forceFlowStateQueue.add(flowState);
	}
	
	private FlowState getForceFlowState() {
		return forceFlowStateQueue.poll();
	}
	
	/**
	 * Queues DisStart and wakes a thread waiting in Finish so a fresh sync starts without waiting
	 * out the 60 seconds.
	 */
	public void forceSyncFlowInfo() {
		addFlowStateResult(FlowState.DisStart);
		
		synchronized (flowThread) {
			flowThread.notify();
		}
	}
}
