/*
 * Keeps a local mirror of a remote device's recorded videos, event videos, thumbnails, GPS files
 * and snap files, and lists, downloads and deletes them on either side. prepareTermCache must run
 * first to build the local directory tree and set ready, and prepareTask then installs the client
 * builder and the two worker clients. The constructor starts two worker threads that poll queues
 * every 100 ms while idle: one fetches whole videos and snaps queued by downloadRecord,
 * downloadEvent and updateRemoteSnapList, and the other fetches thumbnail and GPS pairs queued by
 * downloadVideoDesc. Remote snap lists and their path set are shared under remoteSnapListLock,
 * while downloadTaskLock pairs reads of the task queue with currentDownloadTask. Video names are
 * parsed as timestamps to build day lists and RecordData entries.
 */
package com.torneto.service.service.termdata;

import android.os.Environment;

import com.torneto.service.service.Service;
import com.torneto.service.service.event.SnapDataUpdateEvent;
import com.torneto.service.util.CollectionUtils;
import com.torneto.service.util.FileUtils;
import com.torneto.service.util.Logger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Eager singleton reached through getInstance. Building the instance starts both worker threads,
 * and their loops run for as long as isRunning stays true.
 */
public class TermDataManager {

    /**
     * Local subdirectory names. prepareTermCache places the record, event, GPS and thumbnail
     * directories under rootDir, and the two snap directories under userRootDir.
     */
    public static final String EVENT_VIDEOS_DIR = "event";

    public static final String RECORD_VIDEOS_DIR = "videos";

    public static final String GPS_DIR = "gps";

    public static final String RECORD_THUMBNAIL_DIR = "thumbnail";

    public static final String SNAP_VIDEOS_DIR = "snap_videos";

    public static final String SNAP_PHOTOS_DIR = "snap_photos";


    /**
     * Remote paths on the device. Callers build remote files by string joining, so TERM_EVENT_DIR
     * + "/" + "X.jpg" gives "//event_videos/X.jpg" with the double slash kept.
     */
    public static final String TERM_ROOT_DIR = "/";

    public static final String TERM_RECORD_DIR = "//videos";

    public static final String TERM_EVENT_DIR = "//event_videos";

    public static final String TERM_RECORD_GPS_DIR = "//gps";

    public static final String TERM_EVENT_GPS_DIR = "//gps_event";

    public static final String TERM_UPGRADE_DIR = "//update";

    /**
     * Created during class initialisation, so the constructor and its two threads start the first
     * time the class is used.
     */
    private static TermDataManager instance = new TermDataManager();

    /**
     * Set only when prepareTermCache receives a non-null device name. The record, event, GPS and
     * thumbnail directories hang off it.
     */
    private File rootDir = null;

    /**
     * Always set by prepareTermCache. With a null device name the string concatenation makes the
     * text "null" the last path segment. cleanCache wipes this whole tree.
     */
    private File userRootDir = null;

    private File recordDir = null;

    private File thumbnailDir = null;

    private File eventDir = null;

    private File gpsDir = null;

    private File snapVideosDir = null;

    private File snapPhotosDir = null;

    /**
     * While this is null, cacheAddFile and cacheRemoveFile do nothing and getCacheSize returns 0.
     * cleanCache assigns a new one.
     */
    private DirSizeManager cacheSizeManager = null;

    /**
     * Holds the remote record and event name lists. prepareTask marks it unavailable so that the
     * next remote listing reloads both lists from the device.
     */
    private TermDirCacheManager termDirCacheManager = new TermDirCacheManager();

    /**
     * Set at the start of a cleanOldDescData pass and cleared at its end. A cleanup thread that
     * starts while another pass is running skips its own pass.
     */
    private boolean isCleanOldDescData = false;

    /**
     * Becomes true only when prepareTermCache gets a device name. Methods that check it log "not
     * ready" and return an empty list or leave their outputs null-filled.
     */
    private boolean ready = false;

    /**
     * Loop condition shared by BigDownloadRunnable and DownloadVideoDescRunnable.
     */
    private boolean isRunning = true;

    /**
     * Replaced by prepareTask. The no-argument builder is used before the first prepareTask and
     * whenever it reports no connection. Listing, thumbnail, GPS, delete and upload calls each
     * create their own client from it.
     */
    private NetFileClientBuilder netFileClientBuilder = new NetFileClientBuilder();

    // big download data, like video, photo
    private Thread downloadThread = null;

    /**
     * Used only by the big-download thread. While it is null, doDownload logs an error and drops
     * the polled task.
     */
    private NetFileClient downloadClient = null;

    /**
     * Taken around the poll in BigDownloadRunnable.run and around every read that pairs the queue
     * with currentDownloadTask. A task therefore cannot move from the queue to current in the
     * middle of such a read. Adding to the queue does not take this lock.
     */
    private ReentrantLock downloadTaskLock = new ReentrantLock();

    /**
     * FIFO of plain video tasks and DownloadSnapTask entries. Only BigDownloadRunnable removes
     * entries by polling, apart from cancelDownload removing a queued match.
     */
    private ConcurrentLinkedQueue<DownLoadTask> downloadTaskQueue = new ConcurrentLinkedQueue<DownLoadTask>();

    /**
     * Written by the download thread on each poll and read by cancelDownload, getRecordList and
     * deleteRemoteSnapData on other threads. volatile makes each new value visible to those
     * readers.
     */
    private volatile DownLoadTask currentDownloadTask = null;

    /**
     * At most one listener. It is swapped under downloadProgressListenerLock so a swap cannot land
     * inside a callback.
     */
    private DownloadProgressListener downloadProgressListener = null;

    /**
     * When false, the download thread waits before its started and completed callbacks. Progress
     * callbacks from InnerDownloadListener only take the lock and do not read this flag, so they
     * keep arriving while paused.
     */
    private boolean downloadProgressListenerRuning = true;

    private ReentrantLock downloadProgressListenerLock = new ReentrantLock();

    // small download data, like thumbnail, gps file
    private ConcurrentLinkedQueue<DownloadVideoDescTask> downloadVideoDescTaskQueue = new ConcurrentLinkedQueue<DownloadVideoDescTask>();

    /**
     * Client used by the thumbnail and GPS worker thread. cancelDownloadVideoDesc aborts it.
     */
    private NetFileClient downloadVideoDescClient = null;

    private Thread downloadVideoDescThread = null;

    // snap data, ftp dir only contain video and photo data
    private ReentrantLock remoteSnapListLock = new ReentrantLock();

    /**
     * Group 1 is the yyyyMMdd-HHmmss timestamp. Optional group 3 holds two numbers joined by "-",
     * each with digits and dots and the second allowed a leading minus. A literal dot must follow.
     * For "<stamp>-1.5--2.5.jpg", group 3 is "1.5--2.5". The match is made with find(), so it may
     * start anywhere in the name.
     */
    private static final String SNAP_FILE_NAME_PREFIX_PATTERN = "(\\d{8}-\\d{6})(-(-?[\\d\\.]+--?[\\d\\.]+))?\\.";

    private static final String WHOLE_DATE_FORMAT = "yyyyMMdd-HHmmss";

    private static final String HMS_FORMAT = "HH:mm:ss";

    /**
     * Remote snaps that are waiting or downloading. updateRemoteSnapList adds to these lists, and
     * doDownload's finally block or deleteRemoteSnapData removes from them.
     */
    private List<SnapData> remoteSnapVideoList = new ArrayList<SnapData>();

    private List<SnapData> remoteSnapPhotoList = new ArrayList<SnapData>();

    /**
     * Remote snap paths already seen, in calculatePath form. Repeated updateRemoteSnapList calls
     * use it to skip files that are already listed or queued.
     */
    private HashSet<String> remoteSnapPathSet = new HashSet<String>();

    /**
     * The most recent upload client, kept so cancelUploadTerm can abort it. It is never reset
     * after an upload ends.
     */
    private NetFileClient uploadTermClient = null;

    private VaTaskManager vaTaskManager = new VaTaskManager();

    public static TermDataManager getInstance() {
        return instance;
    }

    /**
     * Both threads start immediately and idle with 100 ms sleeps until tasks arrive. Downloads
     * fail until prepareTask installs the clients.
     */
    private TermDataManager() {
        // big data download thread
        this.downloadThread = new Thread(new BigDownloadRunnable());
        this.downloadThread.start();

        this.downloadVideoDescThread = new Thread(new DownloadVideoDescRunnable());
        this.downloadVideoDescThread.start();
    }

    /**
     * Directories are created under external storage as <fixed folder>/<user>/<device>, and a null
     * user becomes "anonymous". The record, event, GPS and thumbnail directories and the ready
     * flag depend on a non-null device name. The snap directories are made in every case. When
     * deviceName is null, ready keeps its previous value.
     */
    public void prepareTermCache(String userName, String deviceName) {
        if (userName == null) {
            userName = "anonymous";
        }

        if (deviceName != null) {
            this.rootDir = new File(Environment.getExternalStorageDirectory(), "/lingtong/"
                    + userName + "/" + deviceName);
            this.rootDir.mkdirs();

            this.thumbnailDir = new File(this.rootDir, RECORD_THUMBNAIL_DIR);
            this.thumbnailDir.mkdirs();

            this.recordDir = new File(this.rootDir, RECORD_VIDEOS_DIR);
            this.recordDir.mkdirs();

            this.eventDir = new File(this.rootDir, EVENT_VIDEOS_DIR);
            this.eventDir.mkdirs();

            this.gpsDir = new File(this.rootDir, GPS_DIR);
            this.gpsDir.mkdirs();

            this.ready = true;
        }

        this.userRootDir = new File(Environment.getExternalStorageDirectory(), "/lingtong/"
                + userName
                + "/" + deviceName);

        this.snapVideosDir = new File(this.userRootDir, SNAP_VIDEOS_DIR);
        this.snapVideosDir.mkdirs();

        this.snapPhotosDir = new File(this.userRootDir, SNAP_PHOTOS_DIR);
        this.snapPhotosDir.mkdirs();

        // Drops pending tasks for the previous device. A task already running in doDownload is
        // left to finish.
        this.downloadTaskQueue.clear();

        // All three remote snap structures are cleared under one lock hold, so getSnapList and
        // updateRemoteSnapList never see them partly cleared.
        this.remoteSnapListLock.lock();
        this.remoteSnapVideoList.clear();
        this.remoteSnapPhotoList.clear();
        this.remoteSnapPathSet.clear();
        this.remoteSnapListLock.unlock();

        this.createCacheSizeManager();
    }

    /**
     * The term cache is marked unavailable first, so the next remote listing reloads from the new
     * connection. Queued desc downloads are cancelled and the old desc client is aborted before
     * the client fields are replaced. Two create() calls then supply the clients for the two
     * worker threads.
     */
    public void prepareTask(boolean hasNetConnection, boolean isLan, String ip) {
        termDirCacheManager.setAvailable(false);

        cancelDownloadVideoDesc(true);

        if (!hasNetConnection) {
            this.netFileClientBuilder = new NetFileClientBuilder();
        } else {
            this.netFileClientBuilder = new NetFileClientBuilder(isLan, ip);
        }
        Logger.verbose("ip " + ip);
        this.setDownloadVideoDescClient(this.netFileClientBuilder.create());

        this.setDownloadClient(this.netFileClientBuilder.create());
    }

    private void setDownloadClient(NetFileClient client) {
        this.downloadClient = client;
    }

    private NetFileClient getDownloadClient() {
        return this.downloadClient;
    }

    private void setDownloadVideoDescClient(NetFileClient client) {
        this.downloadVideoDescClient = client;
    }

    private NetFileClient getDownloadVideoDescClient() {
        return this.downloadVideoDescClient;
    }

    /**
     * A new client from the current builder for each listing.
     */
    private NetFileClient prepareClient() {
        return this.netFileClientBuilder.create();
    }

    /**
     * Timing is logged per call. A null result from listFileNames passes through tryGetList
     * unchanged and becomes an empty list in getList.
     */
    private List<String> listFtpDir(String dir) {
        long begTime = System.currentTimeMillis();

        List<String> names = prepareClient().listFileNames(dir);

        long endTime = System.currentTimeMillis();

        Logger.log("list ftp dir:%s, spend:%dms", dir, endTime - begTime);

        return names;
    }

    /**
     * File.list returns null for a missing directory or an I/O error, and this method turns that
     * into an empty list.
     */
    private List<String> listLocalDir(String dir) {
        List<String> names = new ArrayList<String>();
        File mDir = new File(dir);
        String[] localNames = mDir.list();
        if (localNames != null) {
            for (String name : localNames) {
                names.add(name);
            }
        }

        return names;
    }

    /**
     * A null suffix or null date turns that filter off. The suffix is matched with endsWith
     * without a dot, so "mov" keeps "X.mov". The date becomes a yyyyMMdd prefix in the default
     * locale and time zone, so only names starting with that day's 8 digits are kept.
     */
    private List<String> filterFileList(List<String> names, String suffix,
                                        Date dateCondition) {
        List<String> newNames = new ArrayList<String>();

        String dateDesc = null;
        if (dateCondition != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            dateDesc = sdf.format(dateCondition);
        }
        for (String name : names) {
            if (suffix == null || name.endsWith(suffix)) {
                if (dateDesc == null || name.startsWith(dateDesc)) {
                    newNames.add(name);
                }
            }
        }

        return newNames;
    }

    /**
     * java.io.File collapses repeated slashes on Android. So "//videos" with "X.mov" yields
     * "/videos/X.mov", while the string joins elsewhere in this class keep "//videos/X.mov".
     */
    private String calculatePath(String dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    private List<String> tryGetList(String dir, boolean getRemote, String suffix,
                                    Date dateCondition) {

        List<String> nameList = null;
        if (getRemote) {
            nameList = listFtpDir(dir);
        } else {
            nameList = listLocalDir(dir);
        }

        if (nameList != null) {
            nameList = filterFileList(nameList, suffix, dateCondition);
        }

        return nameList;
    }

    /**
     * Never returns null. A failed or empty listing gives an empty list, so callers can iterate
     * without checks.
     */
    private List<String> getList(String dir, boolean getRemote, String suffix,
                                 Date dateCondition) {
        List<String> nameList = null;

        nameList = tryGetList(dir, getRemote, suffix, dateCondition);

        if (nameList == null) {
            nameList = new ArrayList<String>();
        }

        return nameList;

    }

    /**
     * Loads both remote lists on first use, or after prepareTask has marked them unavailable.
     * getRecord picks the record list, and false picks the event list.
     */
    private List<String> getTermCacheList(boolean getRecord) {
        if (!(this.termDirCacheManager.isAvailable())) {
            updateTermCache();
        }

        return getRecord ? this.termDirCacheManager.getRecordList()
                : this.termDirCacheManager.getEventList();
    }

    /**
     * Makes two remote listings, filtered to "mov", then stores them. Cleanup of stale thumbnails
     * and GPS files runs on a new thread so the caller does not wait on local deletes. Every call
     * starts another thread, and the isCleanOldDescData flag keeps their passes from overlapping.
     */
    private void updateTermCache() {
        List<String> recordList = getList(TERM_RECORD_DIR, true, "mov", null);
        List<String> eventList = getList(TERM_EVENT_DIR, true, "mov", null);

        this.termDirCacheManager.update(recordList, eventList);

        new Thread() {
            @Override
            public void run() {
                cleanOldDescData();
            }
        }.start();
    }

    /**
     * Requires prepareTermCache to have set the record, event, thumbnail and GPS directories,
     * because their list() results are used directly. A thumbnail or GPS file is kept only if its
     * base name plus ".mov" appears in the remote record list, the remote event list, or the local
     * record or event directory. For example, "X.jpg" and "X.xml" both map to "X.mov". Files with
     * no dot are deleted outright.
     */
    private void cleanOldDescData() {
        if (!this.isCleanOldDescData) {
            this.isCleanOldDescData = true;

            Logger.log("start to clean old thumbnail and gps file");

            List<String> termRecordDir = this.termDirCacheManager.getRecordList();
            List<String> termEventDir = this.termDirCacheManager.getEventList();

            File localRecordDir = this.recordDir;
            File localEventDir = this.eventDir;
            String[] tmpRecordDir = localRecordDir.list();
            String[] tmpEventDir = localEventDir.list();

            Set<String> dataSet = new HashSet<String>();
            dataSet.addAll(termRecordDir);
            dataSet.addAll(termEventDir);
            if (tmpRecordDir != null) {
                Collections.addAll(dataSet, tmpRecordDir);
            }
            if (tmpEventDir != null) {
                Collections.addAll(dataSet, tmpEventDir);
            }

            File thumbnailDir = this.thumbnailDir;
            File gpsDir = this.gpsDir;

            File[] thumbnailFiles = thumbnailDir.listFiles();
            File[] gpsFiles = gpsDir.listFiles();

            List<File> fileList = new ArrayList<File>();
            if (thumbnailFiles != null) {
                Collections.addAll(fileList, thumbnailFiles);
            }
            if (gpsFiles != null) {
                Collections.addAll(fileList, gpsFiles);
            }

            for (File file : fileList) {
                String descFileName = file.getName();

                // lastIndexOf strips only the final extension, so "A.B.jpg" maps to "A.B.mov".
                int dot = descFileName.lastIndexOf('.');

                if (dot == -1) {
                    Logger.log("delete unknown file: %s",
                            file.getAbsolutePath());
                    file.delete();
                    continue;
                }

                String dataFileName = descFileName.substring(0, dot) + ".mov";

                if (!dataSet.contains(dataFileName)) {
                    Logger.log("delete old file: %s",
                            file.getAbsolutePath());
                    file.delete();
                }
            }

            Logger.log("finish to clean old thumbnail and gps file");
            this.isCleanOldDescData = false;
        }
    }

    /**
     * Reloads both remote name lists, whatever isEvent is, and starts the cleanup thread.
     */
    public void updateVideoList(boolean isEvent) {
        if (!this.ready) {
            Logger.error("not ready");
            return;
        }
        updateTermCache();
    }

    /**
     * For remote lists, the cached names are used: the record list when dir is "//videos",
     * otherwise the event list. Only the date filter is applied to them. Local lists read dir with
     * the "mov" filter. Each name is parsed from the text before its first dot as yyyyMMdd-HHmmss,
     * and names without a dot or that fail to parse are skipped. For remote entries, the download
     * path uses ftpVideoPath, and existOnLocal checks localVideoPath for the same file name.
     */
    private List<RecordData> getRecordList(String dir, boolean getRemote,
                                           Date dateCondition, String ftpVideoPath, String localVideoPath) {
        List<RecordData> recordList = new ArrayList<RecordData>();

        List<String> nameList = null;
        if (getRemote) {
            nameList = getTermCacheList(dir.equals("//videos"));

            nameList = filterFileList(nameList, null, dateCondition);
        } else {
            nameList = getList(dir, getRemote, "mov", dateCondition);
        }

        SimpleDateFormat wholeDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss",
                Locale.getDefault());
        SimpleDateFormat prefixDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        HashSet<String> set = new HashSet<String>();
        String downloadingPath = null;

        // The queue paths and the current path are read in one lock hold, because run() polls
        // under the same lock. Otherwise a task could be missed as it moves from waiting to
        // downloading.
        if (getRemote) {
            this.downloadTaskLock.lock();
            for (DownLoadTask task : this.downloadTaskQueue) {
                set.add(task.getRemoteFilePath());
            }
            if (this.currentDownloadTask != null) {
                downloadingPath = this.currentDownloadTask.getRemoteFilePath();
            }
            this.downloadTaskLock.unlock();
        }

        for (String name : nameList) {
            Date date = null;

            int dot = name.indexOf('.');

            if (dot == -1) {
                continue;
            } else {
                try {
                    // SimpleDateFormat.parse reads from the start and ignores trailing text, so
                    // the timestamp only has to lead the part before the dot.
                    date = wholeDateFormat.parse(name.substring(0, dot));
                } catch (ParseException e) {
                    continue;
                }
            }

            RecordData data = new RecordData();
            data.setLocation("");
            data.setPlayFilePath(calculatePath(dir, name));
            data.setTimeDesc(prefixDateFormat.format(date));
            data.setDate(date);
            data.setRemote(getRemote);
            if (getRemote) {
                data.setDownloadFilePath(calculatePath(ftpVideoPath, name));
                File file = new File(localVideoPath, name);
                data.setExistOnLocal(file.exists());
                // The downloading mark takes precedence over the waiting mark. Both compare
                // against the calculatePath form, so they match only tasks queued with that same
                // path text.
                if ((downloadingPath != null) && (downloadingPath.equals(data.getDownloadFilePath()))) {
                    data.setDownloading(true);
                } else if (set.contains(data.getDownloadFilePath())) {
                    data.setWaitForDownload(true);
                }
            }
            recordList.add(data);
        }

        set.clear();
        return recordList;
    }


    /**
     * A fresh client is stored in uploadTermClient so cancelUploadTerm can abort it from another
     * thread. upload runs on the calling thread and its boolean result is returned. Without a
     * listener, no callbacks are forwarded.
     */
    public boolean uploadTermPackage(File localFile, String
            remoteFile, UploadProgressListener listener) {
        uploadTermClient = netFileClientBuilder.create();
        TransferListener transferListener = null;
        if (listener != null) {
            transferListener = new InnerUploadListener(remoteFile, listener);
        }
        return uploadTermClient.upload(localFile, remoteFile, transferListener);
    }

    /**
     * Returns false only if no upload has ever started. After that it aborts the last client and
     * returns true, even if that upload already ended.
     */
    public boolean cancelUploadTerm() {
        if (uploadTermClient == null) {
            return false;
        }
        uploadTermClient.abort();
        return true;
    }

    /**
     * Relays callbacks to the user listener, tagged with the remote path. Unlike
     * InnerDownloadListener, these return true unconditionally, so cancellation goes only through
     * cancelUploadTerm.
     */
    class InnerUploadListener extends TransferListener {
        private UploadProgressListener userListener = null;

        public InnerUploadListener(String filePath, UploadProgressListener userListener) {
            super(filePath);
            this.userListener = userListener;
        }

        @Override
        public boolean started() {
            this.userListener.started(this.getFilePath());
            return true;
        }

        @Override
        public boolean transferred(int percent, int speed) {
            this.userListener.transferred(this.getFilePath(), percent, speed);
            return true;
        }

        @Override
        public void completed(boolean isSucceed) {
            this.userListener.completed(this.getFilePath(), isSucceed);
        }


    }


    /**
     * Base listener that carries the path reported in callbacks. Every callback returns true and
     * completion is ignored.
     */
    class TransferListener implements NetFileTransferListener {
        private String filePath = null;

        public TransferListener(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return this.filePath;
        }

        @Override
        public boolean started() {
            return true;
        }

        @Override
        public boolean transferred(int percent, int speed) {
            return true;
        }

        @Override
        public boolean transferred(int length) {
            return true;
        }

        @Override
        public void completed(boolean isSucceed) {
        }
    }

    /**
     * The size tracker is told first, so it drops the file even if the delete then fails.
     */
    private boolean deleteLocalFile(File file) {
        this.cacheRemoveFile(file);

        return file.delete();
    }

    /**
     * Download without a listener, used for thumbnails and GPS files, which have no progress or
     * cancellation.
     */
    private boolean download(NetFileClient client, String ftpFilePath, File localFile) {
        return this.innerDownload(client, ftpFilePath, localFile, null);
    }

    /**
     * The file is added to the size tracker only after a successful download.
     */
    private boolean innerDownload(NetFileClient client, String ftpFilePath, File localFile, NetFileTransferListener listener) {
        boolean ret = client.download(ftpFilePath, localFile, listener);

        if (ret) {
            this.cacheAddFile(localFile);
        }

        return ret;
    }

    /**
     * With a task, InnerDownloadListener forwards progress and stops the transfer once the task is
     * no longer running. A null task downloads with no listener.
     */
    private boolean download(NetFileClient client, String ftpFilePath, File localFile,
                             DownLoadTask task) {
        NetFileTransferListener l = null;
        if (task != null) {
            l = new InnerDownloadListener(ftpFilePath, task);
        }

        return this.innerDownload(client, ftpFilePath, localFile, l);
    }

    /**
     * The remote file is deleted after a successful download, or when the task was stopped.
     */
    private boolean fetch(NetFileClient client, String ftpFilePath, File localFile,
                          DownLoadTask task) {
        boolean ret = download(client, ftpFilePath, localFile, task);

        if (ret || (task != null && !task.isRunning())) {
            client.delete(ftpFilePath);
        }

        return ret;
    }

    /**
     * Names are sorted so that names from the same day sit together before getDataList removes
     * repeats. The result holds one Date per distinct day prefix. Remote names come from the
     * cached record list, and local names from recordDir filtered by "mov".
     */
    public List<Date> getRecordDateList(boolean getRemote) {
        Logger.log("begin getRecordDateList(%s)", getRemote);

        if (!this.ready) {
            Logger.error("not ready");
            return new ArrayList<Date>();
        }

        List<String> nameList = null;
        if (getRemote) {
            nameList = getTermCacheList(true);
        } else {
            nameList = getList(this.recordDir
                    .getAbsolutePath(), false, "mov", null);
        }
        Collections.sort(nameList);
        List<Date> list = new ArrayList<Date>();

        list = getDataList(nameList);
        Logger.log("record date list:%s", list);

        Logger.log("end getRecordDateList(%s)", getRemote);

        return list;
    }

    /**
     * Same as getRecordDateList, but reads the cached event list remotely or eventDir locally.
     */
    public List<Date> getEventDateList(boolean getRemote) {
        Logger.log("begin getRecordDateList(%s)", getRemote);

        if (!this.ready) {
            Logger.error("not ready");
            return new ArrayList<Date>();
        }

        List<String> nameList = null;
        if (getRemote) {
            nameList = getTermCacheList(false);
        } else {
            nameList = getList(this.eventDir
                    .getAbsolutePath(), false, "mov", null);
        }
        Collections.sort(nameList);
        List<Date> list = new ArrayList<Date>();

        list = getDataList(nameList);
        Logger.log("record date list:%s", list);

        Logger.log("end getEventDateList(%s)", getRemote);

        return list;
    }

    /**
     * Reads the text before the first '-' as yyyyMMdd. Only consecutive equal dates are collapsed,
     * so the input must be sorted. For example, names "A-1.mov", "A-2.mov", "B-1.mov", with A and
     * B as day strings, give [A, B]. Names without '-' or with an unparsable prefix are skipped.
     */
    private List<Date> getDataList(List<String> nameList) {

        List<Date> dateList = new ArrayList<Date>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        Date lastDate = null;
        for (String name : nameList) {
            Date date = null;

            int index = name.indexOf('-');
            if (index == -1) {
                continue;
            } else {
                try {
                    date = sdf.parse(name.substring(0, index));
                } catch (ParseException e) {
                    continue;
                }

                if ((lastDate == null) || (!date.equals(lastDate))) {
                    dateList.add(date);

                    lastDate = date;
                }
            }
        }
        return dateList;
    }

    /**
     * For remote lists, TERM_RECORD_DIR is both the listing and download base, and recordDir is
     * checked for local copies. Every entry is marked as a non-event before it is returned.
     */
    public List<RecordData> getRecordList(Date dateCondition, boolean getRemote) {
        Logger.log("begin getRecordList(%s)", getRemote);

        if (!this.ready) {
            Logger.error("not ready");
            return new ArrayList<RecordData>();
        }

        List<RecordData> recordList = null;

        if (getRemote) {
            recordList = getRecordList(TERM_RECORD_DIR, getRemote, dateCondition, TERM_RECORD_DIR,
                    this.recordDir.getAbsolutePath());
        } else {
            recordList = getRecordList(this.recordDir.getAbsolutePath(),
                    getRemote, dateCondition, null, null);
        }
        for (RecordData data : recordList) {
            data.setEvent(false);
        }

        Logger.log("end getRecordList(%s)", getRemote);

        return recordList;
    }

    /**
     * The event counterpart of getRecordList, marking every entry as an event.
     */
    public List<RecordData> getEventList(Date dateCondition, boolean getRemote) {
        Logger.log("begin getEventList(%s)", getRemote);

        if (!this.ready) {
            Logger.error("not ready");
            return new ArrayList<RecordData>();
        }

        List<RecordData> recordList = null;
        if (getRemote) {
            recordList = getRecordList(TERM_EVENT_DIR, getRemote, dateCondition, TERM_EVENT_DIR,
                    this.eventDir.getAbsolutePath());
        } else {
            recordList = getRecordList(this.eventDir.getAbsolutePath(),
                    getRemote, dateCondition, null, null);
        }
        for (RecordData data : recordList) {
            data.setEvent(true);
        }

        Logger.log("end getEventList(%s)", getRemote);

        return recordList;
    }

    /**
     * Same as getEventList(Date, boolean) with no date filter, and without begin and end logging.
     */
    public List<RecordData> getEventList(boolean getRemote) {
        if (!this.ready) {
            Logger.error("not ready");
            return new ArrayList<RecordData>();
        }

        List<RecordData> recordList = null;
        if (getRemote) {
            recordList = getRecordList(TERM_EVENT_DIR, getRemote, null, TERM_EVENT_DIR,
                    this.eventDir.getAbsolutePath());
        } else {
            recordList = getRecordList(this.eventDir.getAbsolutePath(),
                    getRemote, null, null, null);
        }
        for (RecordData data : recordList) {
            data.setEvent(true);
        }

        return recordList;
    }


    /**
     * Record days and event days are merged through a HashSet, so a day present in both appears
     * once. The order then comes from CollectionUtils.sortListByData. Each underlying call checks
     * ready by itself.
     */
    public List<Date> getAllRecordDateList(boolean getRemote) {
        List<RecordData> recordList = new ArrayList<RecordData>();
        List<Date> dateList = new ArrayList<Date>();

        List<Date> recordDate = getRecordDateList(getRemote);
        List<Date> eventDate = getEventDateList(getRemote);

        dateList.addAll(recordDate);
        dateList.addAll(eventDate);

        Set<Date> dateSet = new HashSet<Date>(dateList);
        dateList.clear();
        dateList.addAll(dateSet);

        CollectionUtils.sortListByData(dateList);

        return dateList;
    }

    /**
     * Record entries come first, then event entries, and CollectionUtils.sortListByRecordData
     * orders the combined list. An empty list results when not ready.
     */
    public List<RecordData> getAllRecordList(Date dateCondition, boolean getRemote) {
        List<RecordData> recordList = new ArrayList<RecordData>();
        List<RecordData> eventList = new ArrayList<RecordData>();

        recordList = getRecordList(dateCondition, getRemote);
        eventList = getEventList(dateCondition, getRemote);

        List<RecordData> allList = new ArrayList<RecordData>();

        allList.addAll(recordList);
        allList.addAll(eventList);

        CollectionUtils.sortListByRecordData(allList);

        return allList;
    }

    /**
     * Runs synchronously on the calling thread with one fresh client. thumbnailPath[i] matches
     * dataList.get(i), up to the shorter of the two lengths. The output is null-filled first, so
     * entries that are skipped, failed or hit by an exception stay null. Remote thumbnails sit
     * beside their video. For example, event "X.mov" maps to "//event_videos/X.jpg" and is saved
     * as thumbnailDir/X.jpg.
     */
    public void downloadThumbnail(List<RecordData> dataList, String[] thumbnailPath) {
        Arrays.fill(thumbnailPath, null);
        if (!this.ready) {
            Logger.error("not ready");
            return;
        }

        try {
            NetFileClient client = this.netFileClientBuilder.create();
            int size = dataList.size();

            for (int i = 0; i < size && i < thumbnailPath.length; i++) {
                RecordData data = dataList.get(i);
                String playFilePath = data.getPlayFilePath();
                File playFile = new File(playFilePath);

                String thumbnailName = playFile.getName().replace(".mov", ".jpg");

                String ftpThumbnailPath = null;
                if (data.isEvent()) {
                    ftpThumbnailPath = TERM_EVENT_DIR + "/" + thumbnailName;
                } else {
                    ftpThumbnailPath = TERM_RECORD_DIR + "/" + thumbnailName;
                }

                File localThumbnail = new File(this.thumbnailDir,
                        thumbnailName);

                boolean downloadRet = download(client,
                        ftpThumbnailPath, localThumbnail);

                if (downloadRet) {
                    thumbnailPath[i] = localThumbnail.getAbsolutePath();
                } else {
                    thumbnailPath[i] = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The array form of downloadThumbnail(List, String[]). One isEvent flag chooses the remote
     * directory for every entry.
     */
    public void downloadThumbnail(String[] playFilePath, boolean isEvent,
                                  String[] thumbnailPath) {
        Arrays.fill(thumbnailPath, null);
        if (!this.ready) {
            Logger.error("not ready");
            return;
        }

        try {
            NetFileClient client = this.netFileClientBuilder.create();

            for (int i = 0; i < playFilePath.length
                    && i < thumbnailPath.length; i++) {
                File playFile = new File(playFilePath[i]);

                String thumbnailName = playFile.getName().replace(".mov", ".jpg");
                String ftpThumbnailPath = null;
                if (!isEvent) {
                    ftpThumbnailPath = TERM_RECORD_DIR + "/" + thumbnailName;
                } else {
                    ftpThumbnailPath = TERM_EVENT_DIR + "/" + thumbnailName;
                }

                File localThumbnail = new File(this.thumbnailDir, thumbnailName);

                boolean downloadRet = download(client, ftpThumbnailPath, localThumbnail);

                if (downloadRet) {
                    thumbnailPath[i] = localThumbnail.getAbsolutePath();
                } else {
                    thumbnailPath[i] = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GPS files live in separate remote directories with ".xml" in place of ".mov". For example,
     * record "X.mov" maps to "//gps/X.xml" and is saved as gpsDir/X.xml. The output alignment and
     * null rules are the same as in downloadThumbnail.
     */
    public void downloadGPSFile(List<RecordData> dataList, String[] gpsPath) {
        Arrays.fill(gpsPath, null);
        if (!this.ready) {
            Logger.error("not ready");
            return;
        }

        try {
            NetFileClient client = this.netFileClientBuilder.create();
            int size = dataList.size();

            for (int i = 0; i < size && i < gpsPath.length; i++) {
                RecordData data = dataList.get(i);
                String playFilePath = data.getPlayFilePath();
                File playFile = new File(playFilePath);

                String ftpGPSDir = null;
                if (data.isEvent()) {
                    ftpGPSDir = TERM_EVENT_GPS_DIR;
                } else {
                    ftpGPSDir = TERM_RECORD_GPS_DIR;
                }

                String gpsName = playFile.getName().replace(".mov", ".xml");

                String ftpGPSPath = ftpGPSDir + "/" + gpsName;

                File localGPSFile = new File(this.gpsDir, gpsName);

                boolean downloadRet = download(client, ftpGPSPath, localGPSFile);

                if (downloadRet) {
                    gpsPath[i] = localGPSFile.getAbsolutePath();
                } else {
                    gpsPath[i] = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The array form of downloadGPSFile(List, String[]). The remote GPS directory is chosen once
     * from isEvent for all entries.
     */
    public void downloadGPSFile(String[] playFilePath, boolean isEvent, String[] gpsPath) {
        Arrays.fill(gpsPath, null);
        if (!this.ready) {
            Logger.error("not ready");
            return;
        }

        try {
            String ftpGPSDir = null;
            if (isEvent) {
                ftpGPSDir = TERM_EVENT_GPS_DIR;
            } else {
                ftpGPSDir = TERM_RECORD_GPS_DIR;
            }

            NetFileClient client = this.netFileClientBuilder.create();

            for (int i = 0; i < playFilePath.length && i < gpsPath.length; i++) {
                File playFile = new File(playFilePath[i]);

                String gpsName = playFile.getName().replace(".mov", ".xml");
                String ftpGPSPath = ftpGPSDir + "/" + gpsName;

                File localGPSFile = new File(this.gpsDir, gpsName);

                boolean downloadRet = download(client, ftpGPSPath, localGPSFile);

                if (downloadRet) {
                    gpsPath[i] = localGPSFile.getAbsolutePath();
                } else {
                    gpsPath[i] = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two outcomes. If either local file already exists, a result with the existing paths is
     * returned at once, with null for the missing one, and nothing is queued. Otherwise a task is
     * queued for the desc thread and null is returned. The listener then receives both paths
     * through notifyResult. Only the file name of videoRemoteFilePath is used.
     */
    public DownloadVideoDescResult downloadVideoDesc(String videoRemoteFilePath,
            boolean isEvent, DownloadVideoDescListener listener) {
        String videoName = new File(videoRemoteFilePath).getName();

        String thumbnailName = videoName.replace(".mov", ".jpg");
        String gpsFileName = videoName.replace(".mov", ".xml");

        String thumbnailRemoteFilePath = null;
        String thumbnailLocalFilePath = null;
        String gpsRemoteFilePath = null;
        String gpsLocalFilePath = null;

        if (isEvent) {
            thumbnailRemoteFilePath = TERM_EVENT_DIR + "/" + thumbnailName;
            thumbnailLocalFilePath = new File(this.thumbnailDir, thumbnailName)
                    .getAbsolutePath();
            gpsRemoteFilePath = TERM_EVENT_GPS_DIR + "/" + gpsFileName;
            gpsLocalFilePath = new File(this.gpsDir, gpsFileName)
                    .getAbsolutePath();
        } else {
            thumbnailRemoteFilePath = TERM_RECORD_DIR + "/" + thumbnailName;
            thumbnailLocalFilePath = new File(this.thumbnailDir, thumbnailName)
                    .getAbsolutePath();
            gpsRemoteFilePath = TERM_RECORD_GPS_DIR + "/" + gpsFileName;
            gpsLocalFilePath = new File(this.gpsDir, gpsFileName)
                    .getAbsolutePath();
        }

        if (new File(thumbnailLocalFilePath).exists()
                || new File(gpsLocalFilePath).exists()) {
            if (!(new File(thumbnailLocalFilePath).exists())) {
                thumbnailLocalFilePath = null;
            }

            if (!(new File(gpsLocalFilePath).exists())) {
                gpsLocalFilePath = null;
            }

            DownloadVideoDescResult result = new DownloadVideoDescResult(thumbnailLocalFilePath,
                    gpsLocalFilePath);

            return result;
        }

        DownloadVideoDescTask task = new DownloadVideoDescTask();

        task.setListener(listener);
        task.setRemoteThumbnailPath(thumbnailRemoteFilePath);
        task.setLocalThumbnailPath(thumbnailLocalFilePath);
        task.setRemoteGPSPath(gpsRemoteFilePath);
        task.setLocalGPSPath(gpsLocalFilePath);
        task.setListener(listener);

        this.downloadVideoDescTaskQueue.add(task);

        return null;
    }

    /**
     * Pending desc tasks are dropped. When cancelDownloading is true, the current transfer is
     * aborted as well. The worker still calls notifyResult for that task, with null for each file
     * whose download returned false.
     */
    public void cancelDownloadVideoDesc(boolean cancelDownloading) {
        this.downloadVideoDescTaskQueue.clear();

        if (cancelDownloading) {
            NetFileClient client = this.getDownloadVideoDescClient();
            if (client != null) {
                client.abort();
            }
        }
    }

    /**
     * Plain holder for one thumbnail and GPS pair. Remote and local paths are given in full by
     * downloadVideoDesc.
     */
    class DownloadVideoDescTask {
        private String remoteThumbnailPath = null;

        private String remoteGPSPath = null;

        private String localThumbnailPath = null;

        private String localGPSPath = null;

        private DownloadVideoDescListener listener = null;

        public void setLocalGPSPath(String localGPSPath) {
            this.localGPSPath = localGPSPath;
        }

        public String getLocalGPSPath() {
            return this.localGPSPath;
        }

        public void setLocalThumbnailPath(String localThumbnailPath) {
            this.localThumbnailPath = localThumbnailPath;
        }

        public String getLocalThumbnailPath() {
            return this.localThumbnailPath;
        }

        public void setRemoteGPSPath(String remoteGPSPath) {
            this.remoteGPSPath = remoteGPSPath;
        }

        public String getRemoteGPSPath() {
            return this.remoteGPSPath;
        }

        public void setRemoteThumbnailPath(String remoteThumbnailPath) {
            this.remoteThumbnailPath = remoteThumbnailPath;
        }

        public String getRemoteThumbnailPath() {
            return this.remoteThumbnailPath;
        }

        public void setListener(DownloadVideoDescListener listener) {
            this.listener = listener;
        }

        public DownloadVideoDescListener getListener() {
            return this.listener;
        }
    }

    /**
     * Local lookup only, with no network access. localPath[i] is set only when the file derived
     * from playFilePath[i], with ".mov" replaced by targetSuffix, exists in localParentDir. All
     * other entries stay null.
     */
    private void getLocalFile(String[] playFilePath, File localParentDir, String targetSuffix,
                              String[] localPath) {
        Arrays.fill(localPath, null);

        for (int i = 0; i < playFilePath.length && i < localPath.length; i++) {
            File playFile = new File(playFilePath[i]);

            // videoName like: 19991231-123456.mov
            String videoName = playFile.getName();

            String fileName = videoName.replace(".mov", targetSuffix);

            File localFile = new File(localParentDir, fileName);

            if (localFile.exists()) {
                localPath[i] = localFile.getAbsolutePath();
            }
        }
    }

    /**
     * When not ready, thumbnailPath is left untouched rather than null-filled.
     */
    public void getLocalThumbnail(String[] playFilePath, String[] thumbnailPath) {
        if (!this.ready) {
            Logger.error("not ready");
            return;
        }

        getLocalFile(playFilePath, this.thumbnailDir, ".jpg", thumbnailPath);
    }

    public void getLocalGPS(String[] playFilePath, String[] gpsPath) {
        if (!this.ready) {
            Logger.error("not ready");
            return;
        }

        getLocalFile(playFilePath, this.gpsDir, ".xml", gpsPath);
    }

    /**
     * Adds the task to the big-download queue without locking and always returns null. The result
     * arrives through the download progress listener. The queue accepts the same remote path more
     * than once. downloadRecord saves into recordDir and downloadEvent into eventDir.
     */
    private String downloadVideo(String remoteFilePath, File localDir) {
        DownLoadTask task = new DownLoadTask();
        task.setRemoteFilePath(remoteFilePath);
        task.setLocalDir(localDir.getAbsolutePath());

        this.downloadTaskQueue.add(task);

        return null;
    }

    public String downloadRecord(String remoteFilePath) {
        return downloadVideo(remoteFilePath, this.recordDir);
    }

    public String downloadEvent(String remoteFilePath) {
        return downloadVideo(remoteFilePath, this.eventDir);
    }

    /**
     * A matching current task is stopped through its running flag, and InnerDownloadListener stops
     * the transfer on its next callback. Otherwise the first matching queued task is removed. The
     * lock keeps the worker from polling that task between the check and the removal.
     */
    public void cancelDownload(String remoteFilePath) {
        this.downloadTaskLock.lock();

        if ((this.currentDownloadTask != null)
                && (remoteFilePath.equals(this.currentDownloadTask
                .getRemoteFilePath()))) {
            this.currentDownloadTask.setRunning(false);
        } else {
            for (DownLoadTask task : this.downloadTaskQueue) {
                if (remoteFilePath.equals(task.getRemoteFilePath())) {
                    this.downloadTaskQueue.remove(task);
                    break;
                }
            }
        }

        this.downloadTaskLock.unlock();
    }

    /**
     * Remote deletion removes the video, thumbnail and GPS file on the device and drops the name
     * from the cached list. Local deletion removes the chosen local video and its thumbnail and
     * GPS file without checking whether the other local directory still holds the same name.
     * Results of the deletes are not checked.
     */
    private void deleteVideo(NetFileClient client, String videoName, boolean delRemote,
                             boolean isEvent) {
        String thumbnailName = videoName.replace(".mov", ".jpg");
        String gpsName = videoName.replace(".mov", ".xml");

        if (delRemote && client == null) {
            Logger.error("client is null");
        } else if (delRemote) {
            // delete remote file
            String remoteVideoPath = null;
            String remoteThumbnailPath = null;
            String remoteGPSPath = null;
            if (!isEvent) {
                remoteVideoPath = TERM_RECORD_DIR + "/" + videoName;
                remoteThumbnailPath = TERM_RECORD_DIR + "/" + thumbnailName;
                remoteGPSPath = TERM_RECORD_GPS_DIR + "/" + gpsName;
            } else {
                remoteVideoPath = TERM_EVENT_DIR + "/" + videoName;
                remoteThumbnailPath = TERM_EVENT_DIR + "/" + thumbnailName;
                remoteGPSPath = TERM_EVENT_GPS_DIR + "/" + gpsName;
            }

            client.delete(remoteVideoPath);
            client.delete(remoteThumbnailPath);

            Logger.log("delete remote file:[%s], [%s]", remoteVideoPath, remoteThumbnailPath);

            // Updating the cached list keeps the deleted file out of remote listings without a
            // reload.
            if (!isEvent) {
                this.termDirCacheManager.deleteRecord(videoName);
            } else {
                this.termDirCacheManager.deleteEvent(videoName);
            }

            client.delete(remoteGPSPath);

            Logger.log("delete remote file:[%s]", remoteGPSPath);

            // local thumbnail and gps are only removed when no local video uses them
            File localRecordFile = new File(this.recordDir, videoName);
            File localEventFile = new File(this.eventDir, videoName);
            File localThumbnailFile = new File(this.thumbnailDir, thumbnailName);
            File localGPSFile = new File(this.gpsDir, gpsName);

            if (!localRecordFile.exists() && !localEventFile.exists()) {
                if (localThumbnailFile.exists()) {
                    this.deleteLocalFile(localThumbnailFile);
                    Logger.log("delete local file:[%s]", localThumbnailFile.getAbsolutePath());
                }
                if (localGPSFile.exists()) {
                    this.deleteLocalFile(localGPSFile);
                    Logger.log("delete local file:[%s]", localGPSFile.getAbsolutePath());
                }
            }
        } else {
            File file = null;

            if (!isEvent) {
                file = new File(this.recordDir, videoName);
            } else {
                file = new File(this.eventDir, videoName);
            }

            File thumbnail = new File(this.thumbnailDir, thumbnailName);
            File gps = new File(this.gpsDir, gpsName);

            if (file.exists()) {
                this.deleteLocalFile(file);
            }

            if (thumbnail.exists()) {
                this.deleteLocalFile(thumbnail);
            }

            if (gps.exists()) {
                this.deleteLocalFile(gps);
            }

            Logger.log("delete local file:[%s], [%s], [%s]",
                    file.getAbsolutePath(), thumbnail.getAbsolutePath(), gps.getAbsolutePath());
        }
    }

    public void deleteVideo(String videoName, boolean delRemote, boolean isEvent) {
        NetFileClient client = null;

        if (delRemote) {
            client = this.netFileClientBuilder.create();
        }

        this.deleteVideo(client, videoName, delRemote, isEvent);
    }

    /**
     * One client is shared by the whole batch. A null client is passed when only local files are
     * deleted.
     */
    public void deleteVideos(List<String> videoNameList, boolean delRemote, boolean isEvent) {
        NetFileClient client = null;

        if (delRemote) {
            client = this.netFileClientBuilder.create();
        }

        for (String videoName : videoNameList) {
            this.deleteVideo(client, videoName, delRemote, isEvent);
        }
    }

    /**
     * Local snaps whose file name matches a remote entry are dropped, so the remote, not yet
     * downloaded, entry is shown instead. Only the first local match is removed per remote entry.
     * The result lists the remaining local entries first, then the remote ones, built under
     * remoteSnapListLock.
     */
    private List<SnapData> getSnapList(boolean isVideo) {
        List<SnapData> list = new ArrayList<SnapData>();

        List<SnapData> localList = getLocalSnapList(isVideo);

        list.addAll(localList);

        this.remoteSnapListLock.lock();

        List<SnapData> remoteList = null;
        if (isVideo) {
            remoteList = this.remoteSnapVideoList;
        } else {
            remoteList = this.remoteSnapPhotoList;
        }
        for (SnapData remoteData : remoteList) {
            String remoteFileName = new File(remoteData.getFilePath()).getName();
            for (int i = 0; i < list.size(); i++) {
                SnapData localData = list.get(i);
                String localFileName = new File(localData.getFilePath()).getName();

                if (localFileName.equals(remoteFileName)) {
                    list.remove(i);
                    break;
                }
            }
        }

        list.addAll(remoteList);

        this.remoteSnapListLock.unlock();

        return list;
    }

    private List<SnapData> getLocalSnapList(boolean isVideo) {
        List<SnapData> list = new ArrayList<SnapData>();

        List<String> nameList = new ArrayList<String>();

        String dir = null;
        if (isVideo && this.snapVideosDir != null) {
            dir = this.snapVideosDir.getAbsolutePath();
            nameList = getList(dir, false, "mov", null);
        } else if (this.snapPhotosDir != null) {
            dir = this.snapPhotosDir.getAbsolutePath();
            nameList = getList(dir, false, "jpg", null);
        }

        // The pattern has no extension, so any name whose timestamp prefix matches is accepted.
        // Names that do not match make createSnapData return null and are skipped.
        Pattern p = Pattern.compile(SNAP_FILE_NAME_PREFIX_PATTERN);

        SimpleDateFormat wholeDateFormat = new SimpleDateFormat(WHOLE_DATE_FORMAT, Locale.getDefault());
        SimpleDateFormat prefixDateFormat = new SimpleDateFormat(HMS_FORMAT, Locale.getDefault());

        for (String name : nameList) {

            SnapData data = this.createSnapData(name, isVideo, p, wholeDateFormat,
                    prefixDateFormat);

            if (data != null) {
                data.setSnapState(SnapData.SnapState.EXIST_ON_LOCAL);
                data.setFilePath(calculatePath(dir, name));
                if (isVideo) {
                    // A snap video's thumbnail is stored beside it in the same directory, which is
                    // where doDownload saves it. replace changes every "mov" in the name, so
                    // "X.mov" becomes "X.jpg".
                    File thumbnailFile = new File(dir, name.replace("mov", "jpg"));
                    if (thumbnailFile.exists()) {
                        data.setThumbnailFilePath(thumbnailFile.getAbsolutePath());
                    } else {
                        data.setThumbnailFilePath(null);
                    }
                }

                list.add(data);
            }
        }

        return list;
    }

    /**
     * remoteDir may be a single remote file ending in .mov or .jpg, or a directory to list. New
     * paths become WAIT_FOR_DOWNLOAD snap entries and download tasks. Every new name goes into
     * remoteSnapPathSet before classification, including skipped names, so later calls ignore them
     * too. The update event is emitted before the entries join the remote lists. The tasks are
     * queued last, so the doDownload finally block always finds the entries it removes.
     */
    public void updateRemoteSnapList(String remoteDir) {
        Pattern snapVideoPattern = Pattern.compile(SNAP_FILE_NAME_PREFIX_PATTERN + "mov");
        Pattern snapPhotoPattern = Pattern.compile(SNAP_FILE_NAME_PREFIX_PATTERN + "jpg");
        Pattern snapFilePattern = Pattern.compile(SNAP_FILE_NAME_PREFIX_PATTERN);
        List<String> nameList = null;

        SimpleDateFormat wholeDateFormat = new SimpleDateFormat(WHOLE_DATE_FORMAT, Locale.getDefault());
        SimpleDateFormat prefixDateFormat = new SimpleDateFormat(HMS_FORMAT, Locale.getDefault());

        if (remoteDir.endsWith(".mov") || remoteDir.endsWith(".jpg")) {
            nameList = new ArrayList<String>();
            File file = new File(remoteDir);
            remoteDir = file.getParent();
            nameList.add(file.getName());
        } else {
            nameList = getList(remoteDir, true, null, null);
        }

        List<SnapData> newSnapList = new ArrayList<SnapData>();
        List<DownLoadTask> taskList = new ArrayList<DownLoadTask>();

        this.remoteSnapListLock.lock();
        for (String name : nameList) {
            String remoteSnapFile = calculatePath(remoteDir, name);
            if (!this.remoteSnapPathSet.contains(remoteSnapFile)) {
                this.remoteSnapPathSet.add(remoteSnapFile);
                boolean isVideo = false;
                Matcher m = snapVideoPattern.matcher(name);
                if (m.find()) {
                    isVideo = true;
                } else {
                    m = snapPhotoPattern.matcher(name);
                    // A .jpg counts as a photo only when no .mov of the same base name is in the
                    // same listing, because such a .jpg is the video's thumbnail. In single-file
                    // mode the listing holds one name, so a lone .jpg is always taken as a photo.
                    if (m.find() && !nameList.contains(name.replace(".jpg", ".mov"))) {
                        isVideo = false;
                    } else {
                        continue;
                    }
                }

                SnapData data = this.createSnapData(name, isVideo, snapFilePattern,
                        wholeDateFormat, prefixDateFormat);

                String localParentDir = null;

                if (isVideo) {
                    localParentDir = this.snapVideosDir.getAbsolutePath();
                } else {
                    localParentDir = this.snapPhotosDir.getAbsolutePath();
                }

                DownloadSnapTask task = new DownloadSnapTask();

                // A name that fails the prefix pattern yields null data. It gets no task, yet
                // stays in remoteSnapPathSet.
                if (data != null) {
                    task.setSnapData(data);
                    task.setRemoteFilePath(remoteSnapFile);
                    data.setSnapState(SnapData.SnapState.WAIT_FOR_DOWNLOAD);
                    data.setFilePath(remoteSnapFile);
                    task.setLocalDir(localParentDir);

                    if (isVideo) {
                        String remoteSnapThumbnail = name.replace(".mov", ".jpg");
                        remoteSnapThumbnail = calculatePath(remoteDir, remoteSnapThumbnail);
                        task.setRemoteThumbnailPath(remoteSnapThumbnail);
                    }

                    newSnapList.add(data);
                    taskList.add(task);
                }
            }
        }
        this.remoteSnapListLock.unlock();

        SnapDataUpdateEvent event = new SnapDataUpdateEvent();
        event.setNewSnapDataList(newSnapList);

        // Emitted outside the lock, so listeners do not run while holding remoteSnapListLock. A
        // listener calling getSnapList at this point does not yet see the new entries.
        Service.getInstance().emitServiceEvent(event);

        this.remoteSnapListLock.lock();
        for (SnapData data : newSnapList) {
            if (data.isVideo()) {
                this.remoteSnapVideoList.add(data);
            } else {
                this.remoteSnapPhotoList.add(data);
            }
        }
        this.remoteSnapListLock.unlock();

        for (DownLoadTask task : taskList) {
            this.downloadTaskQueue.add(task);
        }
    }

    /**
     * Returns null when the prefix is not found. On a date parse failure, the date becomes epoch 0
     * and timeDesc is left unset. groupCount counts the pattern's groups rather than the matched
     * ones, so it is 3 here. Group 3 is therefore read for every video and is null when the
     * optional part is absent.
     */
    private SnapData createSnapData(String name, boolean isVideo, Pattern snapFilePattern,
                                    SimpleDateFormat wholeDateFormat, SimpleDateFormat prefixDateFormat) {
        Matcher m = snapFilePattern.matcher(name);

        SnapData data = null;

        if (m.find()) {
            data = new SnapData();
            data.setVideo(isVideo);
            try {
                Date date = wholeDateFormat.parse(m.group(1));
                String timeDesc = prefixDateFormat.format(date);
                data.setTimeDesc(timeDesc);
                data.setDate(date);
            } catch (Exception e) {
                Logger.log("parse snap date fail:%s", name);
                data.setDate(new Date(0));
            }

            data.setLocation("");

            if (isVideo && (m.groupCount() >= 3)) {
                data.setGpsDesc(m.group(3));
            }
        } else {
            Logger.log("illegal snap file:%s", name);
        }
        return data;
    }

    public List<SnapData> getSnapVideoList() {
        return getSnapList(true);
    }

    public List<SnapData> getSnapPhotoList() {
        return getSnapList(false);
    }

    /**
     * Removes the entry from the remote lists and from the path set, which is keyed by the remote
     * path stored in filePath while waiting. A matching task is found by identity and stopped. A
     * running task stops at its next callback and fetch deletes the remote file. A queued task
     * stays queued, and doDownload deletes its remote files when it is polled.
     */
    private void deleteRemoteSnapData(SnapData data) {
        this.remoteSnapListLock.lock();
        if (data.isVideo()) {
            this.remoteSnapVideoList.remove(data);
        } else {
            this.remoteSnapPhotoList.remove(data);
        }

        this.remoteSnapPathSet.remove(data.getFilePath());

        this.remoteSnapListLock.unlock();

        this.downloadTaskLock.lock();

        if ((this.currentDownloadTask != null)
                && (this.currentDownloadTask instanceof DownloadSnapTask)
                && (((DownloadSnapTask) this.currentDownloadTask).getSnapData() == data)) {
            this.currentDownloadTask.setRunning(false);

            Logger.log("cancel current download snap task, %s", data.getFilePath());
        } else {
            for (DownLoadTask task : this.downloadTaskQueue) {
                if ((task instanceof DownloadSnapTask)
                        && (((DownloadSnapTask) task).getSnapData() == data)) {
                    task.setRunning(false);
                    Logger.log("cancel download snap task, %s", data.getFilePath());
                    break;
                }
            }
        }

        this.downloadTaskLock.unlock();
    }

    /**
     * Deletes the local snap and, for videos, its local thumbnail. Both go through deleteLocalFile
     * so the size tracker stays in step.
     */
    private void deleteLocalSnapData(SnapData data) {
        File file = new File(data.getFilePath());

        if (file.exists()) {
            this.deleteLocalFile(file);

            Logger.log("delete snap:%s", data.getFilePath());
        }

        if (data.isVideo() && (data.getThumbnailFilePath() != null)) {
            File thumbnailFile = new File(data.getThumbnailFilePath());

            if (thumbnailFile.exists()) {
                this.deleteLocalFile(thumbnailFile);

                Logger.log("delete snap:%s", data.getThumbnailFilePath());
            }
        }
    }

    /**
     * Any state other than EXIST_ON_LOCAL, such as waiting, downloading or failed, is handled as a
     * remote entry.
     */
    public void deleteSnapData(SnapData data) {
        if (data.getSnapState() == SnapData.SnapState.EXIST_ON_LOCAL) {
            this.deleteLocalSnapData(data);
        } else {
            this.deleteRemoteSnapData(data);
        }
    }

    public void deleteSnapList(List<SnapData> dataList) {
        for (SnapData data : dataList) {
            this.deleteSnapData(data);
        }
    }


    /**
     * Null is accepted and turns off the started, progress and completed callbacks.
     */
    public void registerDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListenerLock.lock();
        this.downloadProgressListener = listener;
        this.downloadProgressListenerLock.unlock();
    }

    /**
     * Holds the download thread at its next started or completed callback until resume is called.
     * The transfer itself keeps running.
     */
    public void pauseDownloadProgressListener() {
        this.downloadProgressListenerLock.lock();
        this.downloadProgressListenerRuning = false;
        this.downloadProgressListenerLock.unlock();
    }

    public void resumeDownloadProgressListener() {
        this.downloadProgressListenerLock.lock();
        this.downloadProgressListenerRuning = true;
        this.downloadProgressListenerLock.unlock();
    }

    // returns with downloadProgressListenerLock held once the listener is not paused
    private void waitAndLockDownloadProgressListener() {
        // Takes the lock, and if the listener is paused, releases it and sleeps 100 ms before
        // retrying. Releasing the lock lets resumeDownloadProgressListener acquire it. An
        // interrupt is logged and the wait continues.
        while (true) {
            this.downloadProgressListenerLock.lock();

            if (this.downloadProgressListenerRuning) {
                break;
            } else {
                this.downloadProgressListenerLock.unlock();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void createCacheSizeManager() {
        if (this.cacheSizeManager == null) {
        } else {
            if (this.cacheSizeManager.getRootDir().equals(this.userRootDir)) {
            } else {
            }
        }
    }

    public long getCacheSize() {
        return (this.cacheSizeManager == null) ? 0 : this.cacheSizeManager.getTotalSize();
    }

    private void cacheAddFile(File file) {
        if (this.cacheSizeManager != null) {
            this.cacheSizeManager.addFile(file);
        }
    }

    private void cacheRemoveFile(File file) {
        if (this.cacheSizeManager != null) {
            this.cacheSizeManager.removeFile(file);
        }
    }


    /**
     * Wipes everything under userRootDir, including the video, thumbnail, GPS and snap folders,
     * then starts size tracking afresh at that root. It does nothing before prepareTermCache has
     * run.
     */
    public void cleanCache() {
        if (this.userRootDir != null) {
            FileUtils.cleanDir(this.userRootDir);

            this.cacheSizeManager = new DirSizeManager(this.userRootDir);
        }
    }

    public void startVa() {
        this.vaTaskManager.startVa();
    }

    public void stopVa() {
        this.vaTaskManager.stopVa();
    }

    /**
     * A queued request for one remote file. It starts running. cancelDownload or
     * deleteRemoteSnapData set isRunning to false, and InnerDownloadListener and doDownload read
     * it.
     */
    class DownLoadTask {

        private String localDir;

        private String remoteFilePath;

        private boolean isRunning = true;

        public void setLocalDir(String dir) {
            this.localDir = dir;
        }

        public String getLocalDir() {
            return this.localDir;
        }

        public void setRemoteFilePath(String path) {
            this.remoteFilePath = path;
        }

        public String getRemoteFilePath() {
            return this.remoteFilePath;
        }

        public boolean isRunning() {
            return this.isRunning;
        }

        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
    }

    /**
     * The SnapData is compared by identity in deleteRemoteSnapData. The remote thumbnail path is
     * set only for snap videos.
     */
    class DownloadSnapTask extends DownLoadTask {
        private SnapData snapData = null;

        private String remoteThumbnailPath = null;

        public void setSnapData(SnapData data) {
            this.snapData = data;
        }

        public SnapData getSnapData() {
            return this.snapData;
        }

        public void setRemoteThumbnailPath(String path) {
            this.remoteThumbnailPath = path;
        }

        public String getRemoteThumbnailPath() {
            return this.remoteThumbnailPath;
        }
    }

    /**
     * Handles one task at a time, with index 0 for the thumbnail and index 1 for the GPS file. An
     * existing local file is reported without downloading. Otherwise it is downloaded with the
     * current desc client. notifyResult is called once per polled task, with null for each file
     * that could not be obtained.
     */
    class DownloadVideoDescRunnable implements Runnable {

        @Override
        public void run() {
            while (isRunning) {
                DownloadVideoDescTask task = downloadVideoDescTaskQueue.poll();

                if (task == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                String[] remotePath = new String[2];
                remotePath[0] = task.getRemoteThumbnailPath();
                remotePath[1] = task.getRemoteGPSPath();
                String[] localPath = new String[2];
                localPath[0] = task.getLocalThumbnailPath();
                localPath[1] = task.getLocalGPSPath();
                String[] retPath = new String[2];
                Arrays.fill(retPath, null);

                for (int i = 0; i < remotePath.length; i++) {
                    if (new File(localPath[i]).exists()) {
                        retPath[i] = localPath[i];
                    } else {
                        NetFileClient client = getDownloadVideoDescClient();

                        if (client == null) {
                            Logger.error("hasn't net connection");
                            // Without a client, the loop stops, so the GPS entry is not tried
                            // either and stays null.
                            break;
                        }

                        boolean ret = download(client, remotePath[i], new File(localPath[i]));
                        if (!ret) {
                            Logger.error("download " + remotePath[i] + " fail");
                        } else {
                            retPath[i] = localPath[i];
                        }
                    }
                }

                task.getListener().notifyResult(retPath[0], retPath[1]);
            }
        }
    }

    class BigDownloadRunnable implements Runnable {

        /**
         * Runs one polled task on the big-download thread. Order matters: a stopped snap task only
         * deletes its remote files; a snap video fetches its thumbnail before the video; the state
         * becomes DOWNLOADING and the start callback fires under the progress lock; the snap file
         * is fetched, which deletes it remotely once downloaded or stopped; the final state and
         * completion callback are set under the lock. The finally block always drops the snap
         * entry from the remote lists and path set, even on the early returns, so getSnapList then
         * shows the local copy instead.
         */
        private void doDownload() {
            DownloadSnapTask snapDownloadTask = null;
            SnapData snapData = null;

            // Only snap tasks fill these two variables. Plain video tasks leave them null, which
            // is what later snap-only branches test.
            if (currentDownloadTask instanceof DownloadSnapTask) {
                snapDownloadTask = (DownloadSnapTask) currentDownloadTask;
                snapData = snapDownloadTask.getSnapData();
            }

            try {
                NetFileClient client = getDownloadClient();

                if (client == null) {
                    Logger.error("client is null");
                    return;
                }


                if (snapDownloadTask != null) {
                    if (!snapDownloadTask.isRunning()) {
                        client.delete(snapDownloadTask.getRemoteFilePath());

                        Logger.log("delete snap data %s", snapDownloadTask.getRemoteFilePath());

                        if (snapData.isVideo()) {
                            client.delete(snapDownloadTask.getRemoteThumbnailPath());

                            Logger.log("delete snap data %s", snapDownloadTask.getRemoteThumbnailPath());
                        }

                        return;
                    } else if (snapData.isVideo()) {
                        String remoteThumbnailFilePath = snapDownloadTask.getRemoteThumbnailPath();
                        String localFilePath = currentDownloadTask.getLocalDir();
                        File ftpThumbnailFile = new File(remoteThumbnailFilePath);
                        File localThumbnailFile = new File(localFilePath, ftpThumbnailFile.getName());

                        boolean ret = download(client, remoteThumbnailFilePath, localThumbnailFile);

                        Logger.log("download snap thumbnail:%s, ret:%s", remoteThumbnailFilePath, ret);

                        snapData.setThumbnailFilePath(ret ? localThumbnailFile.getAbsolutePath()
                                : null);
                    }
                }

                String remoteFilePath = currentDownloadTask.getRemoteFilePath();
                String localFilePath = currentDownloadTask.getLocalDir();
                File ftpFile = new File(remoteFilePath);
                File localFile = new File(localFilePath, ftpFile.getName());


                // The state change and the started callback happen together under the lock, so a
                // listener swap cannot interleave with them.
                waitAndLockDownloadProgressListener();

                if (snapDownloadTask != null) {
                    ((DownloadSnapTask) currentDownloadTask).getSnapData().setSnapState(
                            SnapData.SnapState.DOWNLOADING);
                }

                if (downloadProgressListener != null) {
                    downloadProgressListener.started(remoteFilePath);
                }


                // The lock is released before the transfer, so InnerDownloadListener.transferred
                // can take it for progress callbacks.
                downloadProgressListenerLock.unlock();


                Logger.log("%s start download", remoteFilePath);

                boolean ret = false;
                // Snaps go through fetch, which removes the remote copy afterwards. Record and
                // event videos use download, which leaves the device files in place.
                if (snapDownloadTask != null) {
                    ret = fetch(client, remoteFilePath, localFile, snapDownloadTask);
                } else {
                    ret = download(client, remoteFilePath, localFile, currentDownloadTask);
                }

                Logger.log("download vidoe/picture:%s, ret=%s", remoteFilePath, ret);

                waitAndLockDownloadProgressListener();

                if (snapDownloadTask != null) {
                    snapData.setSnapState(ret ? SnapData.SnapState.EXIST_ON_LOCAL : SnapData.SnapState.DOWNLOAD_FAIL);
                    // On success, filePath switches from the remote path to the local file, and on
                    // failure it becomes null.
                    snapData.setFilePath(ret ? localFile.getAbsolutePath() : null);
                    if (ret && !snapData.isVideo()) {
                    }

                    if (snapData.isVideo() && (snapDownloadTask.getRemoteThumbnailPath() != null)) {
                        client.delete(snapDownloadTask.getRemoteThumbnailPath());
                    }
                }

                if (downloadProgressListener != null) {
                    downloadProgressListener.completed(remoteFilePath, ret, ret ? localFile.getAbsolutePath() : null);
                }

                downloadProgressListenerLock.unlock();

                Logger.log("%s finish download, ret:%s", remoteFilePath, ret);
            } finally {
                if (snapDownloadTask != null) {
                    remoteSnapListLock.lock();
                    if (snapData.isVideo()) {
                        remoteSnapVideoList.remove(snapData);
                    } else {
                        remoteSnapPhotoList.remove(snapData);
                    }
                    remoteSnapPathSet.remove(snapDownloadTask.getRemoteFilePath());
                    remoteSnapListLock.unlock();
                }
            }
        }

        @Override
        public void run() {
            // Polling under downloadTaskLock pairs with the snapshot in getRecordList and with
            // cancelDownload. currentDownloadTask stays set during doDownload and becomes null at
            // the next poll of an empty queue.
            while (isRunning) {
                downloadTaskLock.lock();

                currentDownloadTask = downloadTaskQueue.poll();

                downloadTaskLock.unlock();

                if (currentDownloadTask == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    doDownload();
                }
            }
        }

    }

    /**
     * Binds transfer callbacks to a task's running flag. started and transferred(length) return
     * false once the task is stopped. transferred(percent, speed) forwards progress under the
     * listener lock only while the task runs, and it does not wait when the listener is paused. A
     * speed of 2048 is logged as 2.000000 KB/s.
     */
    class InnerDownloadListener extends TransferListener {

        private DownLoadTask task = null;

        public InnerDownloadListener(String filePath, DownLoadTask task) {
            super(filePath);

            this.task = task;
        }

        @Override
        public boolean started() {
            return !this.shouldAbort();
        }

        @Override
        public boolean transferred(int length) {
            return !this.shouldAbort();
        }

        @Override
        public boolean transferred(int percent, int speed) {
            boolean result = false;
            if (!this.shouldAbort()) {
                result = true;

                downloadProgressListenerLock.lock();
                if (downloadProgressListener != null) {
                    downloadProgressListener.transferred(this.getFilePath(), percent, speed);
                }
                downloadProgressListenerLock.unlock();

                Logger.verbose("%s in downloading, percent:%d%%, speed:%fKB/s",
                        this.getFilePath(), percent,
                        speed / 1024.0);
            }

            return result;
        }

        /**
         * A null task counts as stopped, so a listener built without a task would stop the
         * transfer at its first callback.
         */
        private boolean shouldAbort() {
            return ((this.task == null) || (!(this.task.isRunning())));
        }

    }

}
