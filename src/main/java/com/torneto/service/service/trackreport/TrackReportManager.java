/*
 * Fetches a list of track reports from the configured track map URL. It stores each report's
 * thumbnail and GPS address XML in a folder under external storage for the current user and
 * terminal, then parses that XML into coordinates. Once start() is called, a MaintainThread runs
 * the TrackReportState machine about every 100 ms: DisStart prepares the folder and fetches the
 * list, and Finish watches for unbinding or a terminal switch. A separate download thread, started
 * by the constructor, polls a queue of DownLoadTask objects. It reports through the registered
 * DownloadProgressListener and through PARSER_FINISH service events. Separate locks are taken
 * around list replacement, queue polling and report state changes.
 */
package com.torneto.service.service.trackreport;

import android.os.Environment;
import android.text.TextUtils;

import com.torneto.service.SDKSPManager;
import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.msg.server.HttpResponseMessage;
import com.torneto.service.net.msg.server.TrackReportReq;
import com.torneto.service.service.Configuartion;
import com.torneto.service.service.Service;
import com.torneto.service.service.TermInfo;
import com.torneto.service.service.termdata.DownloadProgressListener;
import com.torneto.service.service.termdata.NetFileTransferListener;
import com.torneto.service.service.trackreport.TrackReport.ReportState;
import com.torneto.service.service.trackreport.TrackReportEvent.TrackReportEventType;
import com.torneto.service.service.upgrade.HttpUtilsExt;
import com.torneto.service.util.CollectionUtils;
import com.torneto.service.util.FileUtils;
import com.torneto.service.util.Logger;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

public class TrackReportManager {

	public interface DownloadListener {
		void onLoading(long total, long current, boolean isUploading);

		void onSuccess();

		void onFailure();
	}
	
	/**
	 * Subfolder of the terminal folder that receives downloaded thumbnails and address XML files;
	 * deleteOverdueFile prunes it.
	 */
	public static final String TRACK_REPORT_DIR="trackreport";
	
	/**
	 * Eager singleton, so loading the class runs the constructor and starts the download thread.
	 */
	private static TrackReportManager instance = new TrackReportManager();
	/**
	 * Replaced as a whole by checkTrackReport and cleared by prepareCache; callers of
	 * getTrackReportList get this same list object.
	 */
	private List<TrackReport> trackReportList=new ArrayList<TrackReport>();
	/**
	 * Read by MaintainThread at the top of each pass, so stop() ends the loop only after the
	 * current pass finishes.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Loop condition of the download thread's poll loop.
	 */
	private boolean isQueueRunning=true;
	private MaintainThread mainThread = new MaintainThread();
	private Thread downloadThread=null;
	private ReentrantLock downloadTaskLock=new ReentrantLock();
    /**
     * Producers add tasks without a lock; downloadTaskLock is held around poll and cancel so a
     * clear cannot interleave with taking the next task.
     */
    private ConcurrentLinkedQueue<DownLoadTask> downloadTaskQueue=new ConcurrentLinkedQueue<DownLoadTask>();
    /**
     * Written by the download thread when it polls and read by doDownload, which works on whatever
     * task was taken last.
     */
    private volatile DownLoadTask currentDownloadTask=null;
    private DownloadProgressListener downloadProgressListener=null;
    /**
     * Gate checked by waitAndLockDownloadProgressListener; while it is false the download thread
     * waits in 100 ms steps before each locked section.
     */
    private boolean downloadProgressListenerRuning=true;
    private ReentrantLock downloadProgressListenerLock=new ReentrantLock();
    private ReentrantLock trackReportListLock=new ReentrantLock();
    // /mnt/sdcard/lingtong/userName/termName
    private File rootDir=null;
    // /mnt/sdcard/lingtong/userName/termName/trackReport
    private File trackReportFile=null;
    /**
     * Terminal whose folder is in use. It is an empty TermInfo when the selected terminal is not
     * bound by you, and Finish compares its user name with the selected terminal's to detect a
     * switch.
     */
    private TermInfo curTermInfo=new TermInfo();
    
	/**
	 * Downloads can be processed as soon as tasks are queued, even before start(); only the state
	 * machine waits for start().
	 */
	public TrackReportManager(){
		downloadThread=new Thread(new DownloadRunnable());
		downloadThread.start();
	}
	
	/**
	 * Drops pending tasks and the current list, then builds the folders only for a terminal bound
	 * by you with non-empty user and device names. For example, user "a" and device "t1" give
	 * .../a/t1/trackreport under external storage. It returns true only when that folder is set
	 * up; a failed later fetch leaves the list empty.
	 */
	private boolean prepareCache() {
		boolean ret = false;
		// first lock
		trackReportListLock.lock();
		downloadTaskQueue.clear();
		trackReportList.clear();
		trackReportListLock.unlock();
		String userName = SDKSPManager.getUserName();
		TermInfo termInfo = Service.getInstance().getTermManager()
				.getSelectedTerminal();
		if (termInfo != null) {
			// On this path and when a name is empty, the method returns false and rootDir and
			// trackReportFile keep their previous values.
			if (termInfo.getBindState() != TermInfo.BindState.BIND_BY_YOU) {
				curTermInfo=new TermInfo();
			} else {
				curTermInfo = termInfo;
				String deviceName = termInfo.getUserName();
				if (!TextUtils.isEmpty(userName)
						&& !TextUtils.isEmpty(deviceName)) {
			        rootDir=new File(Environment.getExternalStorageDirectory(),
							"/lingtong/" + userName + "/"
									+ deviceName);
					// mkdirs also creates missing parents; an existing folder is fine, and the
					// result is not checked.
					rootDir.mkdirs();
					trackReportFile =new File(rootDir, TRACK_REPORT_DIR);
					if (!trackReportFile.exists()) {
						trackReportFile.mkdirs();
					}
					
					ret = true;
				}
			}

		}
		return ret;
	}
	
	public static TrackReportManager getInstance() {
		return instance;
	}

	/**
	 * Every type is denied first. Then null, primitives, String, ArrayList and classes in the
	 * trackreport package are allowed, so fromXML can only build those. processAnnotations
	 * registers the root type's aliases, and ignoreUnknownElements lets the XML carry elements
	 * these classes do not map without failing the parse.
	 */
	private static XStream createXStream(Class<?> rootType) {
		XStream xStream = new XStream(new DomDriver("utf8"));
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.allowTypes(new Class[] { String.class, ArrayList.class });
		xStream.allowTypesByWildcard(new String[] { "com.torneto.service.service.trackreport.*" });
		xStream.processAnnotations(rootType);
		xStream.ignoreUnknownElements();
		return xStream;
	}
	
	/**
	 * Stores the given list itself, with no copy.
	 */
	public void setTrackReportList(List<TrackReport> trackReportList) {
		this.trackReportList = trackReportList;
	}
	
	public List<TrackReport> getTrackReportList() {
		return trackReportList;
	}
	
	/**
	 * The flag is set before the thread starts so its first loop check passes. A terminated Thread
	 * cannot be restarted, so a new MaintainThread is made and begins again at DisStart. A thread
	 * that is still alive just keeps looping with the flag set back to true.
	 */
	public void start() {
		isRunning = true;
		if (!mainThread.isAlive()) {
			if (mainThread.getState() == Thread.State.TERMINATED) {
				mainThread = new MaintainThread();
			}
			mainThread.start();
		}
	}
	
	/**
	 * Only clears the flag; the download thread keeps polling its queue.
	 */
	public void stop() {
		isRunning = false;
	}
	/**
	 * Sends TrackReportReq to the track map URL and parses the reply into a TrackReportDetail.
	 * When Tag is true, it sorts the records and publishes them under the list lock. It returns
	 * false for an empty URL, a null response, a null parse, a false Tag, or any exception in
	 * parsing or reading the records.
	 */
	private boolean checkTrackReport() {
		boolean ret = true;
		Service service = Service.getInstance();
		Configuartion configuration = service.getConfigurationManager()
				.getConfiguartion();
		// servicse address
		String URL = configuration.getTrackMapURL();
		if (TextUtils.isEmpty(URL)) {
			ret = false;
		} else {
			MPlanetMessage rsp = Service.getInstance().getServerClient()
					.sendHttpMessage(URL, new TrackReportReq());

			if (rsp == null) {
				ret = false;
			} else {
				HttpResponseMessage getRsp = (HttpResponseMessage) rsp;
				
				XStream xStream = createXStream(TrackReportDetail.class);
				TrackReportDetail trd = new TrackReportDetail();
				try {
					String responseContent = getRsp.getResponseContent();
					trd = (TrackReportDetail) xStream
							.fromXML(responseContent);
					if (trd == null) {
						ret = false;
					} else {
						if (!trd.isTag()) {
							ret = false;
						} else {
							List<TrackReport> list = trd.getTrackReports()
									.getTrackReportList();
							// Published in this sorted order, so positions passed to
							// processTrackReport(int) and echoed in events index the sorted list.
							list = CollectionUtils
									.sortListByTrackReport(list);
							trackReportListLock.lock();
							try {
								this.setTrackReportList(list);
							} finally {
								trackReportListLock.unlock();
							}
							ret = true;
						}
					}
				} catch (Exception e) {
					ret = false;
					 
				}
			}
		}

		return ret;
	}
	/**
	 * Queues one task per report in list order without taking the list lock. Each task keeps the
	 * default position 0, and the method returns false for a null or empty list.
	 */
	private boolean processTrackReport() {
		boolean ret = true;
		if (trackReportList == null || trackReportList.size() == 0) {
			ret = false;
		} else {
			Iterator<TrackReport> listTaskIter = trackReportList.iterator();
			while (listTaskIter.hasNext()) {
				DownLoadTask task = new DownLoadTask();
				task.setTrackReport(listTaskIter.next());
				downloadTaskQueue.add(task);
			}
		}
		return ret;
	}
	
	/**
	 * Queues the report at a list index. An index equal to or above the size queues nothing; for
	 * example, with 3 reports, position 3 is ignored.
	 */
	public void processTrackReport(int position) {
		trackReportListLock.lock();
		try {
			if (position < trackReportList.size()) {
				DownLoadTask task = new DownLoadTask();
				task.setTrackReport(trackReportList.get(position));
				task.setPosition(position);
				downloadTaskQueue.add(task);
			}
		} finally {
			trackReportListLock.unlock();
		}
	}
	
	/**
	 * All download paths end in HttpUtilsExt.downloadFile with a DownloadCallBack; its boolean is
	 * the result.
	 */
	private boolean download(String remoteFilePath, File localFile) {
		return innerDownload(remoteFilePath, localFile, null);
	}
	/**
	 * A null listener takes the two-argument overload, which also passes null, so both branches
	 * call innerDownload the same way.
	 */
	private boolean download(String remoteFilePath, File localFile,
			DownloadProgressListener downloadListener) {
		return downloadListener == null ? download(remoteFilePath, localFile)
				: innerDownload(remoteFilePath, localFile, downloadListener);
	}
	private boolean innerDownload(String remoteFilePath, File localFile,
			DownloadProgressListener downloadListener) {
		boolean isDownloadSuccess = HttpUtilsExt.downloadFile(remoteFilePath,
				localFile, new DownloadCallBack(remoteFilePath, localFile,
						downloadListener));

		return isDownloadSuccess;
	}
	/**
	 * Clears only pending tasks; a task the download thread has already taken runs to the end.
	 */
	public void cancelDownload() {
		downloadTaskLock.lock();
		try {
			downloadTaskQueue.clear();
		} finally {
			downloadTaskLock.unlock();
		}
	}
	/**
	 * Holds a single listener, and a new one replaces the old. The download thread reads this
	 * field without locking, and null turns off progress callbacks.
	 */
	public void registerDownloadProcessor(
			DownloadProgressListener downloadProgressListener) {
		this.downloadProgressListener = downloadProgressListener;
	}

	private void sendTrackReportEvent(TrackReportEventType eventType) {
		TrackReportEvent event = new TrackReportEvent();
		event.setEventType(eventType);
		
		Service.getInstance().emitServiceEvent(event);
	}
	private void sendTrackReportEvent(TrackReportEvent event) {
		if (event != null) {
			Service.getInstance().emitServiceEvent(event);
		}
	}
	private void deleteOverdueFile() {
		if (trackReportList != null && trackReportList.size() != 0) {
			if (this.trackReportFile != null) {
				File[] files = this.trackReportFile.listFiles();
				if (files != null && files.length != 0) {
					for (File file : files) {
						boolean isValid=false;
						for(TrackReport trackReport:this.trackReportList) {
							if (!TextUtils.isEmpty(trackReport.getGpsAddress())) {
								String reportName=trackReport.getGpsAddress();
								// A gpsAddress with no dot in its last segment keeps the whole
								// segment as the base name.
								int nameStart=reportName.lastIndexOf("/")+1;
								int nameEnd=reportName.lastIndexOf(".");
								reportName=reportName.substring(nameStart, nameEnd>=nameStart?nameEnd:reportName.length());
								if(file.getAbsoluteFile().getName().contains(reportName)){
									isValid=true;
								}
							}
						}
						if (!isValid) {
							FileUtils.deleteFile(file);
						}
					}
				}
			}
		}
	}
	/**
	 * Returns with downloadProgressListenerLock held, so the caller must unlock. While the gate
	 * flag is false it releases the lock and sleeps 100 ms before checking again.
	 */
	private void waitAndLockDownloadProgressListener() {
		while (true) {
			downloadProgressListenerLock.lock();
			if (!downloadProgressListenerRuning) {
				downloadProgressListenerLock.unlock();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}
	}
	
	
	/**
	 * Bridges the HTTP download callbacks to a DownloadProgressListener. Progress passes the
	 * current byte count with a speed of 0; a result goes to notifyResult first and then to the
	 * listener with the local path.
	 */
	class DownloadCallBack extends HttpUtilsExt.DownloadSourceCallBack {
		
		private String remoteFilePath;
		private File localFile;
		private DownloadProgressListener downloadListener;

		public DownloadCallBack(String remoteFilePath, File localFile,
				DownloadProgressListener downloadListener) {
			this.remoteFilePath = remoteFilePath;
			this.localFile = localFile;
			this.downloadListener = downloadListener;
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (downloadListener != null) {
				downloadListener.transferred(remoteFilePath, (int) current,
						0);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			notifyResult(true);
			if (downloadListener != null) {
				downloadListener.completed(remoteFilePath, true,
						localFile.getAbsolutePath());
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			notifyResult(false);
			if (downloadListener != null) {
				downloadListener.completed(remoteFilePath, false,
						localFile.getAbsolutePath());
			}
		}
		

	}
	/**
	 * Answers true to every transfer callback and ignores completion; it only keeps the path it
	 * was built with.
	 */
	class TransferListener implements NetFileTransferListener {

		private String filePath = null;

		public TransferListener(String filePath) {
			this.filePath = filePath;
		}

		public String getFilePath() {
			return filePath;
		}

		@Override
		public boolean started() {
			return true;
		}

		@Override
		public boolean transferred(int length) {
			return true;
		}

		@Override
		public boolean transferred(int percent, int speed) {
			return true;
		}

		@Override
		public void completed(boolean succeed) {

		}
	}
	

	
	/**
	 * Position is the index the report had in trackReportList when queued; doDownload echoes it in
	 * the PARSER_FINISH event.
	 */
	class DownLoadTask{
		private int position;
		private TrackReport trackReport;
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		public TrackReport getTrackReport() {
			return trackReport;
		}
		public void setTrackReport(TrackReport trackReport) {
			this.trackReport = trackReport;
		}
	}
	
	 /**
	  * A single worker, so reports download one at a time in queue order.
	  */
	 class DownloadRunnable implements Runnable{
		/**
		 * Fetches the thumbnail, then the address XML, both into the trackreport folder, and
		 * parses the XML into coordinates. A failed thumbnail does not stop the XML step. Any
		 * exception, for example before any successful prepareCache or from a bad XML file, is
		 * printed and no event is sent.
		 */
		private void doDownload(){
			TrackReport trackReport=null;
			DownLoadTask trackTask=null;
			// Also covers a null task, since instanceof is false for null.
			if(currentDownloadTask instanceof DownLoadTask){
				trackTask=currentDownloadTask;
				trackReport=trackTask.getTrackReport();
			}
			if(trackTask != null){
				try {
					waitAndLockDownloadProgressListener();
					// downloading thumbnail
					String thumbnailFilePath=trackReport.getThumbnail();
					String trackReportFilaPath=trackReportFile.getAbsolutePath();
					File thumbnailFile=new File(thumbnailFilePath);
					File localThumbnailFile=new File(trackReportFilaPath,thumbnailFile.getName());
					trackReport.setThumbnailFilePath(localThumbnailFile.getAbsolutePath());
					boolean thumbnailResult=false;
					// An existing local file is reported as completed without downloading again.
					if(localThumbnailFile.exists()){
						thumbnailResult=true;
						if(downloadProgressListener!=null){
							downloadProgressListener.completed(thumbnailFilePath, thumbnailResult, thumbnailResult?localThumbnailFile.getAbsolutePath():null);
						}
					}else {
						thumbnailResult=download(thumbnailFilePath, localThumbnailFile, downloadProgressListener);
					}
					Logger.log("download report thumbnail:%s, ret:%s",thumbnailFilePath,thumbnailResult);
					
					// downloadding xml file 
					String addressFilePath=trackReport.getGpsAddress();
					File addressFile=new File(addressFilePath);
					File localAddressFile=new File(trackReportFilaPath,addressFile.getName());
					// The DOWNLOADING state and the started() callback happen while the listener
					// lock is held, and the lock is released before the slow download.
					trackTask.getTrackReport().setReportState(TrackReport.ReportState.DOWNLOADING);
					if(downloadProgressListener!=null){
						downloadProgressListener.started(addressFilePath);
					}
					downloadProgressListenerLock.unlock();
					Logger.log("%s start download", addressFilePath);
					trackReport.setAddressFilePath(localAddressFile.getAbsolutePath());
					boolean addressResult=false;
					if(localAddressFile.exists()){
						addressResult=true;
						if(downloadProgressListener!=null){
							downloadProgressListener.completed(addressFilePath, addressResult, addressResult?localAddressFile.getAbsolutePath():null);
						}
					}else {
						addressResult=download(addressFilePath, localAddressFile, downloadProgressListener);
					}
					Logger.log("download trackReport:%s, ret=%s, position=%s", addressFilePath, addressResult, trackTask.getPosition());
					// parser xml 
					if(addressResult && trackReport.getCoordinates()== null){
						
						// Runs only after a successful download and when the report has no
						// coordinates yet, so a queued report that already has them is not parsed
						// again.
						XStream xStream = createXStream(Coordinates.class);
						Coordinates coordinates=(Coordinates)xStream.fromXML(localAddressFile);
						trackReport.setCoordinates(coordinates);
					}
					// The final state is written under the same lock as DOWNLOADING.
					waitAndLockDownloadProgressListener();
					trackReport.setReportState(addressResult?ReportState.EXIST_ON_LOCAL:ReportState.DOWNLOAD_FAIL);
					downloadProgressListenerLock.unlock();
					TrackReportEvent event=new TrackReportEvent();
					event.setPosition(trackTask.getPosition());
					event.setEventType(TrackReportEventType.PARSER_FINISH);
					// The event's position is the task's own; tasks from processTrackReport()
					// carry 0.
					sendTrackReportEvent(event);
					Logger.log("%s finish download, ret:%s, position:%s", addressFilePath, addressResult, trackTask.getPosition());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void run() {
			// When the queue is empty it sleeps 100 ms and polls again; otherwise each task
			// finishes fully before the next poll.
			while(isQueueRunning){
				downloadTaskLock.lock();
				currentDownloadTask=downloadTaskQueue.poll();
				downloadTaskLock.unlock();
				if(currentDownloadTask==null) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				doDownload();
			}
		}
	}
	 
	/**
	 * Each constant returns the next state; MaintainThread stores it and calls process on it again
	 * on the next pass.
	 */
	public enum TrackReportState  implements TrackReportStateProcessor{
		/**
		 * Stays here while there is no selected terminal, it is not bound by you, or the folder
		 * cannot be prepared. On a failed fetch the request is sent again on the next pass. On
		 * success it announces HAS_NEW_DATA, prunes old files and moves to Finish; no downloads
		 * are queued on this path.
		 */
		DisStart {
			public TrackReportState process(TrackReportManager reportManager) {
				TrackReportState state = this;
				TermInfo termInfo = Service.getInstance().getTermManager()
						.getSelectedTerminal();
				if (termInfo == null) {
					return state;
				}
				if(termInfo.getBindState() != TermInfo.BindState.BIND_BY_YOU){
					return state;
				}
				if(!reportManager.prepareCache()){
					return state;
				}
				boolean isSuccess=reportManager.checkTrackReport();
				if(isSuccess){
					reportManager.sendTrackReportEvent(TrackReportEventType.HAS_NEW_DATA);
					reportManager.deleteOverdueFile();
				}
				state = isSuccess?Finish:state;
				return state;
			}
		},
		/**
		 * Queues every report and moves to Finish; with no reports it goes back to DisStart.
		 */
		ProcessTrackReport{
			@Override
			public TrackReportState process(TrackReportManager trackReportManager) {
				boolean isSuccess=trackReportManager.processTrackReport();
				return isSuccess?Finish:DisStart;
			}
		},
		/**
		 * Stays in Finish while the same terminal is selected or none is selected. Unbinding
		 * clears the cache and returns to DisStart.
		 */
		Finish{
			@Override
			public TrackReportState process(TrackReportManager trackReportManager) {
				TrackReportState state=this;
				TermInfo termInfo = Service.getInstance().getTermManager()
						.getSelectedTerminal();
				if (termInfo == null) {
					return state;
				}
				if(termInfo.getBindState() != TermInfo.BindState.BIND_BY_YOU){
					trackReportManager.prepareCache();
					state=DisStart;
				}else{
					// judge the selected term changed
					if(!TextUtils.equals(termInfo.getUserName(), trackReportManager.curTermInfo.getUserName())){
						// A different user name drops pending downloads and announces CHANGE_TERM;
						// DisStart then fetches the new terminal's list.
						trackReportManager.cancelDownload();
						trackReportManager.sendTrackReportEvent(TrackReportEventType.CHANGE_TERM);
						state=DisStart;
					}
				}
				return state;
			}
		}
	
	}
	interface TrackReportStateProcessor {
		TrackReportState process(TrackReportManager trackReportManager);
	}
	
	/**
	 * Runs the state machine. cancelAndSetState from another thread sets processCancelled under
	 * stateLock, so a pass already in progress throws at its second check. The state it computed
	 * is discarded, and the next pass starts from the new state.
	 */
	class MaintainThread extends Thread {

		private TrackReportState trackReportState = null;
		private TrackReportState lastTrackReportState = null;
		private boolean processCancelled = false;
		private ReentrantLock stateLock = new ReentrantLock();

		/**
		 * Starts at DisStart, with the last state mirroring it.
		 */
		public MaintainThread() {
			setTrackReportState(TrackReportState.DisStart);
			setLastTrackReportState(getTermUpgradeState());
		}

		public void setLastTrackReportState(
				TrackReportState lastTrackReportState) {
			this.lastTrackReportState = lastTrackReportState;
		}

		public TrackReportState getLastTrackReportState() {
			return lastTrackReportState;
		}

		public void setTrackReportState(TrackReportState trackReportState) {
			if (this.trackReportState != trackReportState) {
				Logger.log("change track report state, from %s to %s",
						this.trackReportState, trackReportState);
			}
			this.trackReportState = trackReportState;
		}

		/**
		 * Returns the current state, which run reads at the top of each pass.
		 */
		public TrackReportState getTermUpgradeState() {
			return trackReportState;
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
		 * Cancelling and setting the state happen under one lock hold, so run cannot store its
		 * result between them.
		 */
		public void cancelAndSetState(TrackReportState newState) {
			ReentrantLock stateLock = getStateLock();
			stateLock.lock();
			setProcessCancelled(true);
			setTrackReportState(newState);
			stateLock.unlock();
		}

		/**
		 * Returns stateLock held, and the caller must unlock. If a cancel is pending, it clears
		 * the flag, unlocks and throws IllegalStateException. run catches this and starts the next
		 * pass at once, without sleeping.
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

		@Override
		public void run() {
			while (isRunning) {
				try {
					ReentrantLock lock = doIfNotCancelled();
					TrackReportState oldState = getTermUpgradeState();
					setProcessCancelled(false);
					lock.unlock();

					// process runs without the lock so slow network work does not block
					// cancelAndSetState.
					TrackReportState nextState = oldState.process(TrackReportManager.this);

					lock = doIfNotCancelled();
					setTrackReportState(nextState);
					setLastTrackReportState(nextState);
					lock.unlock();
					try {
						// Spaces passes about 100 ms apart, so DisStart retries its fetch at that
						// rate.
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
	
}
