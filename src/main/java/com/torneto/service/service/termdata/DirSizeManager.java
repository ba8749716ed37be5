/*
 * Keeps a running byte total for one directory. A background thread started by the constructor
 * sets the initial total from a full scan of the tree. After that, callers report each file they
 * add or remove so that the total moves by that file's length without another scan. Until the scan
 * finishes, getTotalSize returns 0 and add and remove reports are dropped.
 */
package com.torneto.service.service.termdata;

import com.torneto.service.util.FileUtils;
import com.torneto.service.util.Logger;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class DirSizeManager {

	private File rootDir;
	private AtomicLong totalSize = null;
	/**
	 * Volatile so that the scanning thread's switch to false is seen by the threads that call
	 * addFile and removeFile.
	 */
	private volatile boolean initializing = true;

	// 传进来的File必须是目录

	public DirSizeManager(File dir) {
		totalSize = new AtomicLong(0);

		rootDir = dir;

		// 初始化大小，算出等待指定的文件夹大小
		new Thread() {
			public void run() {
				calculateInitSize();
			}
		}.start();
	}

	private void calculateInitSize() {
		long t1 = System.currentTimeMillis();
		long dirSize = FileUtils.dirSize(rootDir);
		long t2 = System.currentTimeMillis();
		Logger.log("%s size:%d, spend %dms", rootDir.getName(), dirSize,
				(t2 - t1));
		// The total is set before the flag clears, so adjustments made after the flag clears
		// always start from the scanned size.
		totalSize.set(dirSize);

		initializing = false;
	}

	public long getTotalSize() {
		return totalSize.get();
	}

	public File getRootDir() {
		return rootDir;
	}

	// 指定的文件必须在指定的目录之下
	private boolean checkOwnership(File file) {
		String path = rootDir.getAbsolutePath();
		String filePath = file.getAbsolutePath();
		// Appending the separator stops a sibling that shares a name prefix from matching: with
		// root /data/ab, /data/abc/x fails the test while /data/ab/x passes.
		String prefix = path.endsWith(File.separator) ? path : path + File.separator;
		return filePath.equals(path) || filePath.startsWith(prefix);
	}
	
	public void addFile(File file) {
		if (initializing) {
			// 在初始化阶段，文件增删不计算长度
			return;
		}
		if (checkOwnership(file)) {
			// Files outside the root leave the total unchanged; the length is read at the time of
			// the call.
			long newTotalSize = this.totalSize.addAndGet(file.length());
			Logger.log("add file %s, new total size: %d",
					file.getAbsolutePath(), newTotalSize);
		}
	}

	public void removeFile(File file) {
		if (initializing) {
			// 在初始化阶段，文件增删不计算长度
			return;
		}
		if (checkOwnership(file)) {
			// Subtracts the length that the file reports now, so call this while the file still
			// exists on disk.
			long newTotalSize = this.totalSize.addAndGet(-file.length());
			Logger.log("remove file %s, new total size: %d",
					file.getAbsolutePath(), newTotalSize);
		}
	}
}
