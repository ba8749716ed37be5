/*
 * Runs the first-use introduction as a state machine on a background thread. DISSTART waits for an
 * ONLINE or OFFLINE identity; BIND, CONNECT and TERM then each ask the IntroduceListener to show
 * its guide; FINISH stays put. Each pass reads the state under a lock, calls its process, stores
 * the returned state and sleeps 100 ms. When a show call returns false, that guide counts as done:
 * its APPSPManager flag is saved as false and the next state follows, so a guide whose flag is
 * already false is skipped. setContinue(false) holds the current state.
 */
package com.rendalin.lingtong.ui.introduce;

import com.torneto.service.service.Service;
import com.torneto.service.service.user.UserIdentity;
import com.torneto.service.util.Logger;
import com.rendalin.lingtong.APPSPManager;

import java.util.concurrent.locks.ReentrantLock;

public class IntroduceManager {

	public static IntroduceManager instance = null;
	private static Object intanceSync = new Object();

	/**
	 * While this is false, BIND, CONNECT and TERM return themselves and the thread keeps polling.
	 */
	private boolean isContinue = true;

	/**
	 * Builds one shared instance on first use, checking again under intanceSync so that two racing
	 * callers do not both construct it.
	 */
	public static IntroduceManager getInstance() {
		if (instance == null) {
			synchronized (intanceSync) {
				if (instance == null) {
					instance = new IntroduceManager();
				}
			}
		}
		return instance;
	}

	public interface IntroduceListener {
		boolean showIntroduceTerm();
		boolean showIntroduceBind();
		boolean showIntroduceConnect();
	}
	private IntroduceListener introduceListener;

	private volatile boolean isRunning = false;
	private volatile IntroduceMainThread mainThread = new IntroduceMainThread();

	public void setIntroduceListener(IntroduceListener introduceListener) {
		this.introduceListener = introduceListener;
	}

	public IntroduceListener getIntroduceListener() {
		return introduceListener;
	}

	public void setContinue(boolean aContinue) {
		isContinue = aContinue;
	}

	public boolean isContinue() {
		return isContinue;
	}

	/**
	 * Starts the thread only if it is not already alive, so repeated calls while it runs add
	 * nothing. After stop, a fresh thread is built.
	 */
	public void start() {
		this.isRunning = true;

		if (mainThread == null) {
			mainThread = new IntroduceMainThread();
		}
		if (!mainThread.isAlive()) {
			mainThread.start();
		}
	}

	/**
	 * Clearing mainThread makes the identity check in the run loop fail, so the old thread exits
	 * after its current step, even if start later installs a new thread.
	 */
	public void stop() {
		this.isRunning = false;

		mainThread = null;
	}


	class IntroduceMainThread extends Thread
	{
		/**
		 * Guarded by stateLock in run and in cancelAndSetState. The constructor sets both state
		 * fields to DISSTART.
		 */
		private IntroduceState introduceState = null;
		private IntroduceState lastIntroduceState = null;
		private boolean processCancelled = false;
		private ReentrantLock stateLock = new ReentrantLock();

		public IntroduceMainThread() {
			final IntroduceState offState = IntroduceState.DISSTART;
			setIntroduceState(offState);
			setLastIntroduceState(getIntroduceState());
		}

		public void setLastIntroduceState(IntroduceState lastAppUpgradeState){
			this.lastIntroduceState = lastAppUpgradeState;
		}

		public IntroduceState getLastIntroduceState(){
			return this.lastIntroduceState;
		}

		public void setIntroduceState(IntroduceState introcueState){
			if (IntroduceMainThread.this.introduceState != introcueState) {
				Logger.log("change app introduce state, from %s to %s", IntroduceMainThread.this.introduceState, introcueState);
			}
			IntroduceMainThread.this.introduceState = introcueState;
		}

		public IntroduceState getIntroduceState(){
			return IntroduceMainThread.this.introduceState;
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
		 * Under the lock, sets the new state and raises the cancel flag, so the next
		 * doIfNotCancelled discards the result of the step in progress.
		 */
		public void cancelAndSetState(IntroduceState newState) {
			final ReentrantLock stateLock = getStateLock();
			stateLock.lock();

			setProcessCancelled(true);
			setIntroduceState(newState);

			stateLock.unlock();
		}

		/**
		 * Returns the lock still held, for the caller to unlock. If a cancel is pending, it clears
		 * the flag, releases the lock and throws, so run skips the rest of the step.
		 */
		private ReentrantLock doIfNotCancelled() {
			final ReentrantLock lock = getStateLock();
			lock.lock();
			if (isProcessCancelled()) {
				setProcessCancelled(false);
				lock.unlock();
				throw new IllegalStateException("app upgrade state has been cancelled");
			}

			return lock;
		}

		@Override
		public void run() {
			// Example: if cancelAndSetState(TERM) is called during BIND's process, the second
			// doIfNotCancelled throws, BIND's result is dropped, and the next pass processes TERM.
			while (isRunning && IntroduceManager.this.mainThread == this) {
				try {
					// change state if this task not be cancelled
					ReentrantLock lock = doIfNotCancelled();
					IntroduceState oldState = getIntroduceState();
					setProcessCancelled(false);
					lock.unlock();

					// process the current state

					IntroduceState nextState = oldState.process(IntroduceManager.this);

					lock = doIfNotCancelled();
					setIntroduceState(nextState);
					setLastIntroduceState(nextState);
					lock.unlock();

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (IllegalStateException exp) {
					exp.printStackTrace();
				}
			}

		}
	}

	public enum IntroduceState implements introduceStateProcessor {
		DISSTART {

			@Override
			public IntroduceState process(IntroduceManager manager) {
				IntroduceState state = this;
				boolean isHasBind;
				final Service service = Service.getInstance();
				UserIdentity userIdentity = service.getUserIdentity();
				if(userIdentity == UserIdentity.OFFLINE || userIdentity == UserIdentity.ONLINE){
					isHasBind = true;
				}else {
					isHasBind = false;
				}
				if(isHasBind) {//进入绑定引导
					state = BIND;
				}
 				return state;
			}
		},
		CONNECT {
			@Override
			public IntroduceState process(IntroduceManager manager) {
				IntroduceState state = this;
				if(manager.isContinue()) {
					if(APPSPManager.getIntroduceConnect()) {
						// With no listener set, the state stays CONNECT and is retried. A true
						// result also keeps it, so the listener is called again on the next pass.
						if (manager.introduceListener != null) {
							boolean result = manager.introduceListener.showIntroduceConnect();
							if (!result) {
								APPSPManager.setIntroduceConnect(result);
								state = TERM;
							}
						}
					}else{
						state = TERM;
					}
				}
				return state;
			}
		},
		BIND {
			@Override
			public IntroduceState process(IntroduceManager manager) {
				IntroduceState state = this;
				if (manager.isContinue()) {
					if(APPSPManager.getIntroduceBind()) {
						if (manager.introduceListener != null) {
							boolean result = manager.introduceListener.showIntroduceBind();
							if (!result) {
								APPSPManager.setIntroduceBind(result);
								state = CONNECT;
							}
						}
					}else{
						state = CONNECT;
					}
				}
				return state;
			}
		},
		TERM {
			@Override
			public IntroduceState process(IntroduceManager manager) {
				IntroduceState state = this;
				if(manager.isContinue()) {
					if(APPSPManager.getIntroduceTerm()) {
						if (manager.introduceListener != null) {
							boolean result = manager.introduceListener.showIntroduceTerm();
							if (!result) {
								APPSPManager.setIntroduceTerm(result);
								state = FINISH;
							}
						}
					}else{
						state = FINISH;
					}
				}
				return state;
			}
		},
		/**
		 * Terminal state; the thread keeps looping on it until stop is called.
		 */
		FINISH {
			@Override
			public IntroduceState process(IntroduceManager manager) {
				return this;
			}

		}

	}

	/**
	 * Lets each IntroduceState constant supply its own process method, which returns the next
	 * state.
	 */
	interface introduceStateProcessor {
		IntroduceState process(IntroduceManager manager);

	}
}
