/*
 * Debounces start and stop requests for VA on the terminal. A stop is sent at once when nothing is
 * pending, while a start is held for two seconds on a timer. A stop that arrives during that wait
 * cancels the pending start and sends nothing. All state changes happen under one lock, and the
 * timer sends its request after releasing it.
 */
package com.torneto.service.service.termdata;

import com.torneto.service.net.msg.term.StartVaReq;
import com.torneto.service.net.msg.term.StopVaReq;
import com.torneto.service.service.Service;
import com.torneto.service.util.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class VaTaskManager {
	/**
	 * Delay, in milliseconds, before a start request is sent.
	 */
	private static final int VA_TASK_DELAY = 2000;
	private VaTask currentVaTask = VaTask.Idle;
	private ReentrantLock currentVaTaskLock = new ReentrantLock();
	private Timer pendingTimer;
    private enum VaTask{
		Start,
		Stop,
		Idle
	}
	/**
	 * 对VA的开关操作做延迟请求
	 */
	private void scheduleVaTask(final VaTask task){
		try{
			currentVaTaskLock.lock();
			
			// A second start while one is already pending is ignored.
			if(task == currentVaTask)
				Logger.log("repeated task:%s, ignore", task);
			else if(currentVaTask == VaTask.Idle){
				if(task == VaTask.Stop){//在延迟队列中没有此延迟任务，立即执行
					Service service = Service.getInstance();
					service.sendReqToTerminal(task == VaTask.Start ? new StartVaReq() : new StopVaReq());
				}else{
					Logger.log("schedule delayed task:%s", task);
					currentVaTask = task;
					final Timer timer = new Timer();
					pendingTimer = timer;
					timer.schedule(new TimerTask(){
						@Override
						public void run() {					
							VaTask task = VaTask.Idle;
							timer.cancel();
							
							try{
								currentVaTaskLock.lock();
								// Comparing against pendingTimer stops a timer that fired after
								// being cancelled or replaced from sending its request.
								if(currentVaTask == VaTask.Idle || pendingTimer != timer){
									Logger.log("previous task has been cancelled");
									return;
								}
							
								task = currentVaTask;
								currentVaTask = VaTask.Idle;
								
							}finally{
								currentVaTaskLock.unlock();
							}
							
							// The request is sent after the lock is released, so callers of
							// startVa and stopVa do not wait on it.
							if(task != VaTask.Idle){
								Service service = Service.getInstance();
		    					service.sendReqToTerminal(task == VaTask.Start ? new StartVaReq() : new StopVaReq());
							}
						}//run() end
					}, VA_TASK_DELAY);
				}
			}else{//有延迟任务在排队，这个延迟任务就熄火
				Logger.log("cancel task:%s", currentVaTask);
				currentVaTask = VaTask.Idle;
				if(pendingTimer != null){
					pendingTimer.cancel();
					pendingTimer = null;
				}
			}
			
		}finally{
			currentVaTaskLock.unlock();
		}
	}
	
	public void startVa(){
		scheduleVaTask(VaTask.Start);
	}
	
	public void stopVa(){
		scheduleVaTask(VaTask.Stop);
	}
}
