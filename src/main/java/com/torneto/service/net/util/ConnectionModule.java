/*
 * Runs a request/response message layer over a transport that subclasses supply through
 * recvMessage and getConnState. start launches one receive thread and a pool of handler threads.
 * The receive thread reads only while the module is ready or some thread is registered as a
 * temporary communicator. Incoming requests go into a shared queue, and handler threads pass each
 * one to the processor registered for its class. Incoming responses are matched by sequence number
 * in messageMap to the request that sendRequest is waiting on through that request's monitor.
 */
package com.torneto.service.net.util;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.util.ConnectionEventProcessor.ConnectionEvent;
import com.torneto.service.util.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConnectionModule {
	public enum ConnectionState{
		DIS_START,         //启动之后，未处于连接状态
		DIS_LOGIN,         //未登录
		LOGIN,             //登录成功      
		OFFLINE,           //离线
		KICKED,            //踢下线
	}
	/**
	 * Requests awaiting a response, keyed by sequence number; sendRequest adds and removes
	 * entries, and RecvThread removes one when its response arrives.
	 */
	private ConcurrentHashMap<Long, MPlanetMessage> messageMap = new ConcurrentHashMap<Long, MPlanetMessage>();
	private ConcurrentHashMap<Class<? extends MPlanetMessage>, MessageProcessor>
													  processorMap = new ConcurrentHashMap<Class<? extends MPlanetMessage>, MessageProcessor>();
	/**
	 * Incoming requests queued by RecvThread and taken by HandleThreads; every access synchronizes
	 * on the list, which is also the wait/notify monitor.
	 */
	private LinkedList<MPlanetMessage> reqMsgList = new LinkedList<MPlanetMessage>();
	private RecvThread recvThread = null;
	private ArrayList<HandleThread> handleThreadList = new ArrayList<ConnectionModule.HandleThread>();	
	private ConnectionEventProcessor connEventProc = null;
	private volatile boolean isRunning = true;
	private volatile boolean isReady = false;
	/**
	 * Threads keyed by thread id that let RecvThread and sendRequest work while isReady is false.
	 */
	private Hashtable<Long, Thread> tmpCommThreads = new Hashtable<Long, Thread>();
	protected ConnectionState connState;
	
	private long sequenceNum = 0;
	private Object sequenceNumMutex = new Object();
	public static final int DEFAULT_TIMEOUT = 2000;
	public static final int DEFAULT_RETRY_TIME = 3;
	public static final int DEFAULT_HANDLE_THREAD_NUM = 4;
	
	/**
	 * Creates the threads without starting them; with handleThreadNum zero, queued requests are
	 * never handled.
	 */
	public ConnectionModule(int handleThreadNum) {
		recvThread = new RecvThread();
		for(int i = 0; i < handleThreadNum; i++)
			handleThreadList.add(new HandleThread());
	}
	
	public ConnectionModule() {
		this(ConnectionModule.DEFAULT_HANDLE_THREAD_NUM);
	}	
	
	/**
	 * Callable once only, since Thread.start throws IllegalThreadStateException on a second call.
	 */
	public void start(){
		recvThread.start();
		for(HandleThread thread: handleThreadList)
			thread.start();
	}
	
	/**
	 * Only RecvThread is joined; handler threads leave on their next loop pass after seeing
	 * isRunning false. Registered processors are cleared too.
	 */
	protected void stop() {
		setReady(false);
		setRunning(false);
		Logger.log("Begin join recvThread");
		try {
			recvThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Logger.log("Finish join recvThread");
		messageMap.clear();
		processorMap.clear();
		synchronized(reqMsgList) {
			reqMsgList.clear();
		}
	}
	
	/**
	 * The base implementation only logs and reports success; a false return makes sendRequest give
	 * up at once.
	 */
	public boolean sendMessage(MPlanetMessage msg) {
		Logger.log("send msg: %s", msg.toString());
		return true;
	}
	
	public abstract MPlanetMessage recvMessage(long timeOut);
	
	/**
	 * 获取连接状态
	 */
	public abstract ConnectionState getConnState();

	protected void logRecvMessage(MPlanetMessage msg) {
		Logger.log("recv %s(rspSeqNum:%d)", msg.toString(), msg.getSeqNum());
	}
	
	/**
	 * Returns the response, or null after up to three attempts of up to 2000 ms each, or at once
	 * if sending fails. Each attempt takes a new sequence number, so a late reply to an earlier
	 * attempt finds no map entry and is dropped.
	 */
	public MPlanetMessage sendRequest(MPlanetMessage reqMsg) {
		MPlanetMessage rspMsg = null;
		long seqNum;
		for(int i = 0; i < DEFAULT_RETRY_TIME && (isReady() || hasTmpCommThread()) && isRunning(); i++) {
			seqNum = this.getSequenceNum();
			reqMsg.setSeqNum(seqNum);
			synchronized(reqMsg){
				messageMap.put(seqNum, reqMsg);
				if(!sendMessage(reqMsg)) {
					messageMap.remove(seqNum);
					return rspMsg;
				}
				try {
					reqMsg.wait(DEFAULT_TIMEOUT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// If the entry is already gone but no response is set, RecvThread has removed it
				// and is blocked on this monitor, so a second wait lets it store the response.
				MPlanetMessage tmpMsg = messageMap.remove(seqNum);
				if(tmpMsg == null && reqMsg.getRspMsg() == null) {
					try {
						reqMsg.wait(DEFAULT_TIMEOUT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(reqMsg.getRspMsg() == null)
						Logger.log("impossible");
				}
			}
			rspMsg = reqMsg.getRspMsg();
			if(rspMsg != null)
				break;
		}
		return rspMsg;
	}
	
	public void handleRequestMessage(MPlanetMessage reqMsg) {
		synchronized(reqMsgList) {
			reqMsgList.addLast(reqMsg);
			reqMsgList.notify();
		}
	}
	
	/**
	 * Returns the processor this one replaced for the class, or null.
	 */
	public MessageProcessor registerMessageProcessor(Class<? extends MPlanetMessage> msgClass, MessageProcessor processor) {
		return processorMap.put(msgClass, processor);
	}

	public MessageProcessor deRegisterMessageProcessor(Class<? extends MPlanetMessage> msgClass) {
		return processorMap.remove(msgClass);
	}
	
	/**
	 * @return the isRunning
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * @param isRunning the isRunning to set
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * @return the isReady
	 */
	public boolean isReady() {
		return isReady;
	}

	/**
	 * @param isReady the isReady to set
	 */
	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}
	
	protected void addTmpCommThread() {
		Thread thread = Thread.currentThread();
		tmpCommThreads.put(thread.getId(), thread);
	}
	
	protected void removeTmpCommThread() {
		Thread thread = Thread.currentThread();
		tmpCommThreads.remove(thread.getId());
	}
	
	protected boolean hasTmpCommThread() {
		return tmpCommThreads.size() > 0 ? true : false;
	}

	/**
	 * Returns the current value, then advances it and wraps after 0xffffffff: a call that sees
	 * 0xffffffff returns it, and the next call returns 0.
	 */
	public long getSequenceNum() {
		synchronized(sequenceNumMutex) {
			long seqNum = sequenceNum++;
			if(sequenceNum > 0xffffffffL)
				sequenceNum = 0;
			return seqNum;
		}
	}
	
	/**
	 * If connState is already LOGIN, LOGIN_SUCCEED is delivered synchronously on the caller's
	 * thread.
	 */
	public void registerConnectionEventProcessor(ConnectionEventProcessor processor){
		this.connEventProc = processor;
		if(this.connState == ConnectionState.LOGIN){
			connEventProc.processs(ConnectionEvent.LOGIN_SUCCEED);
		}
	}
	/**
	 * Each event gets its own thread, so two events emitted in turn may reach the processor in
	 * either order.
	 */
	protected void emitConnectionEvent(final ConnectionEvent event){
		final ConnectionEvent paramEvent = event;
		Thread emitThread = new Thread(){
			public void run(){
				Logger.log("emit %s, processor:%s", paramEvent, connEventProc);
				if(connEventProc != null)
					connEventProc.processs(paramEvent);
			}
		};
		emitThread.start();
	}
	
	/**
	 * Polls every 100 ms; with timeout 3000 it sleeps at most 30 times, and the state is checked
	 * once more after the loop.
	 */
	public boolean waitToLogin(int timeout){
		int waitSum,onceWaitTime;
		for(onceWaitTime = 100,waitSum = 0; getConnState() != ConnectionState.LOGIN && waitSum < timeout; waitSum += onceWaitTime ){
			try {
				Thread.sleep(onceWaitTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return (getConnState() == ConnectionState.LOGIN)? true: false;
	}
	public boolean waitToLogin(){
		return waitToLogin( 3 * 1000);
	}
	
	/**
	 * Waits up to 2000 ms while the list is empty, then takes at most one message. An empty list throws
	 * NoSuchElementException, which is ignored. A message with no processor is logged and dropped.
	 */
	class HandleThread extends Thread{
		public void run(){
			Logger.log("Thread[%d] start", this.getId());
			while(isRunning()) {
				MPlanetMessage msg = null;
				MessageProcessor processor = null;
				synchronized(reqMsgList) {
					try {
						if(reqMsgList.isEmpty())
							reqMsgList.wait(DEFAULT_TIMEOUT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					try {
						msg = reqMsgList.removeFirst();
						// The lookup uses the exact runtime class, so a processor registered for a
						// superclass is not found.
						processor = processorMap.get(msg.getClass());
						if(processor == null)
							Logger.log("HandleThread[%d] hanlde msg:%s, can't find processor", this.getId(), msg.getClass().getName());
						else
							Logger.log("HandleThread[%d] hanlde msg:%s, find processor%s", this.getId(), 
									msg.getClass().getName(), processor.getClass().getName());
					}
					catch(NoSuchElementException e) {}
				}
				if(msg != null && processor != null) {
					// Runs outside the list lock, so other handler threads can dequeue in the
					// meantime.
					processor.handleMessage(msg);
				}
			}
			Logger.log("Thread[%d] stop", this.getId());
		}
	}
	
	class RecvThread extends Thread {
		
		public void run() {
			while(isRunning()) {
				if(isReady() || hasTmpCommThread()) {
					MPlanetMessage msg = recvMessage(DEFAULT_TIMEOUT);
					if(msg != null) {
						logRecvMessage(msg);
						if(msg.isRequest()) {
							handleRequestMessage(msg);
						}
						else {
							long seqNum = msg.getSeqNum();
							// A response with no waiting request, such as one to an attempt that
							// timed out, is ignored.
							MPlanetMessage reqMsg = messageMap.remove(seqNum);
							if(reqMsg != null) {
								synchronized(reqMsg) {
									reqMsg.setRspMsg(msg);
									reqMsg.notify();
								}
							}
						}
					}
				}
				else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
