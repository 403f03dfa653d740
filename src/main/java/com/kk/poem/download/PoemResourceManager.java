/*
 * Maps each resource name to its local file, installed version, update flag and download settings,
 * and starts, cancels or pauses downloads through the updater library. Names are matched by exact
 * string in long if-chains; a name outside the known poem and font names is logged and falls to a
 * default: version 0, false, one thread or an empty path. Resource data goes under cacheDir/dict/,
 * fonts under cacheDir/font/ as .ttf files, and partial downloads under cacheDir/download/.
 */
package com.kk.poem.download;

import android.content.Context;
import android.text.TextUtils;

import com.kk.poem.author.AuthorDatabase;
import com.kk.poem.beijing.BeijingDatabase;
import com.kk.poem.dict.cipai.CipaiDict;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.dict.gelv.GelvDict;
import com.kk.poem.shangxidb.ShangxiDatabase;
import com.kk.poem.yingwendb.YingwenDatabase;
import com.kk.poem.a.yiwen.YiwenDatabase;
import com.kk.poem.a.zhujie.ZhujieDatabase;
import com.kk.poem.provider.DownloadDao;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;
import com.kk.update.PackageDownloader;
import com.kk.update.ResourceDownloader;

import java.io.File;
import java.util.List;

/**
 * Interface for download manager
 */
public class PoemResourceManager {
	/**
	 * Returns the version of the copy already on disk: the owning database's version when the file
	 * exists, 1 for a font that exists, and 0 when the file is missing or the name is unknown.
	 * hasUpdate and startDownload rely on 0 meaning not installed.
	 */
	public static int getRemoteVersion(String resName) {
		int remoteVersion = 0;
		if(resName.equals("poem_zhujie")) {
			boolean isFile = hasLocalFile("poem_zhujie");
			if(isFile) {
				remoteVersion = ZhujieDatabase.getInstance().getVersion();
			}
		} else if(resName.equals("poem_beijing")) {
			boolean isFile = hasLocalFile("poem_beijing");
			if(isFile) {
				remoteVersion = BeijingDatabase.getInstance().getVersion();
			}
		} else if(resName.equals("poem_yiwen")) {
			boolean isFile = hasLocalFile("poem_yiwen");
			if(isFile) {
				remoteVersion = YiwenDatabase.getInstance().getVersion();
			}
		} else if(resName.equals("poem_shangxi")) {
			boolean isFile = hasLocalFile("poem_shangxi");
			if(isFile) {
				remoteVersion = ShangxiDatabase.getInstance().getVersion();
			}
		} else if(resName.equals("poem_yingwen")) {
			boolean isFile = hasLocalFile("poem_yingwen");
			if(isFile) {
				remoteVersion = YingwenDatabase.getInstance().getVersion();
			}
		} else if(resName.equals("poem_gelv")) {
			boolean isFile = hasLocalFile("poem_gelv");
			if(isFile) {
				remoteVersion = GelvDict.getInstance().getVersion();
			}
		} else if(resName.equals("poem_cipai")) {
			boolean isFile = hasLocalFile("poem_cipai");
			if(isFile) {
				remoteVersion = CipaiDict.getInstance().getVersion();
			}
		} else if(resName.equals("poem_zuozhe")) {
			boolean isFile = hasLocalFile("poem_zuozhe");
			if(isFile) {
				remoteVersion = AuthorDatabase.getInstance().getVersion();
			}
		} else if(resName.equals("poem_full")) {
			boolean isFile = hasLocalFile("poem_full");
			if(isFile) {
				remoteVersion = PoemRepository.getInstance().getPoemVersion();
			}
		} else if(resName.equals("font_SentyZHAO") || resName.equals("font_ruifs")
				|| resName.equals("font_ruikt") || resName.equals("font_ruinb")
				|| resName.equals("font_ruiyt") || resName.equals("font_ksj")
				|| resName.equals("font_hwzs")) {
			// No version is read for fonts; a present font file counts as version 1.
			boolean isFile = hasLocalFile(resName);
			if(isFile) {
				remoteVersion = 1;
			}
		} else {
			Logger3.log(resName);
		}
		return remoteVersion;
	}
	/**
	 * Tasks ResourceDownloader currently holds; getWaitingList instead reads PackageDownloader's
	 * pending names.
	 */
	public static List<String> getDownloadingNames() {
		return ResourceDownloader.getTaskNames();
	}
	/**
	 * Runs the PackageDownloader flow on the resource's local file with DeleteBroadcastSender as
	 * listener, so its progress goes out as the delete broadcasts. A name already pending returns
	 * at once, so a repeat call starts no second task.
	 */
	public static void startDictDownload(Context context, String resName) {
		boolean waiting = PackageDownloader.isPending(resName);
		if(waiting) {
			return;
		}
		String localFile = getLocalPath(resName);
		PackageDownloader downloader = new PackageDownloader();
		downloader.start(context, resName, localFile, new DeleteBroadcastSender());
	}
	/**
	 * Starts a ResourceDownloader task unless one is already active for the name. It passes the
	 * installed version (0 if none), the per-resource thread count, the byte count already
	 * recorded in DownloadDao, the temp and target paths, and options where background equals
	 * keepPartial and upgrade is true when the server lists a newer version. The target's parent
	 * directory is created first.
	 */
	public static void startDownload(Context context, String resName, boolean keepPartial) {
		boolean downloading = isDownloadRunning(resName);
		if(downloading) {
			return;
		}
		int remoteVer = getRemoteVersion(resName);
		int threadCount = getThreadCount(resName);
		DownloadDao.DownloadInfo dbInfo = DownloadDao.findByName(context, resName);
		String tmpDir = AppState.cacheDir + "download/";
		String localFile = getLocalPath(resName);
		ensureParentDir(localFile);
		DownloadOptions downloadOptions = new DownloadOptions();
		downloadOptions.background = keepPartial;
		downloadOptions.upgrade = hasUpdate(context, resName);
		ResourceDownloader downloader = new ResourceDownloader();
		downloader.start(context, PoemResourceUpdater.appId, PoemResourceUpdater.appSecret, resName, remoteVer, threadCount, dbInfo.localDownloadedSize,
				tmpDir, localFile, downloadOptions, new PoemDownloadListener());
	}
	/**
	 * Same test as isRunning: true while ResourceDownloader holds an active task for the name.
	 */
	public static boolean isDownloadRunning(String resName) {
		return ResourceDownloader.isActive(resName);
	}
	public static List<String> getWaitingList() {
		return PackageDownloader.getPendingNames();
	}
	/**
	 * Checks the partial file, not the installed one: with a recorded resourceName, the temp file
	 * is cacheDir/download/ plus the last path segment of downloadUrl, and the result is true when
	 * that file exists and has at least localDownloadedSize bytes. An empty resourceName or a
	 * missing file gives false.
	 */
	public static boolean isDownloaded(Context context, String resName) {
		boolean result = false;
		DownloadDao.DownloadInfo resInfo = DownloadDao.findByName(context, resName);
		if(!TextUtils.isEmpty(resInfo.resourceName)) {
			String remoteFile = resInfo.downloadUrl;
			String tmpDir = AppState.cacheDir + "download/";
			// Example: a/b/pack.zip has its last slash at index 3, so the file name is pack.zip; a
			// URL with no slash gives index -1 and keeps the whole string.
			String fileName = tmpDir + remoteFile.substring(remoteFile.lastIndexOf("/") + 1, remoteFile.length());
			File tmpFile = new File(fileName);
			if(tmpFile.exists()) {
				long fileSize = tmpFile.length();
				// Example: 500 recorded bytes with a 500-byte file gives true; a 400-byte file
				// gives false.
				if(fileSize >= resInfo.localDownloadedSize) {
					result = true;
				}
			}
		}
		return result;
	}
	/**
	 * Cancels by name, using a new ResourceDownloader and a new PoemDownloadListener rather than
	 * the ones given to start.
	 */
	public static void cancelDownload(String resName) {
		ResourceDownloader downloader = new ResourceDownloader();
		downloader.cancel(resName, new PoemDownloadListener());
	}
	/**
	 * True only when something is installed and DownloadDao's serviceVersion is strictly greater
	 * than the installed version. Example: installed 2 with serviceVersion 3 gives true; equal
	 * versions, or 0 because the file is missing, give false, so a missing resource never counts
	 * as updatable.
	 */
	public static boolean hasUpdate(Context context, String resName) {
		int version = getRemoteVersion(resName);
		if(version == 0) {
			return false;
		}
		DownloadDao.DownloadInfo resInfo = DownloadDao.findByName(context, resName);
		boolean hasNewVersion = resInfo.serviceVersion > version;
		return hasNewVersion;
	}
	/**
	 * Asks each resource's own database whether it wants an update; unlike hasUpdate, no file or
	 * server version is read. Fonts and unknown names give false, and poem_zuozhe is matched with
	 * contains, so a longer name holding that text also reaches the author database.
	 */
	public static boolean isSelected(String resName) {
		boolean result = false;
		if(resName.equals("poem_zhujie")) {
			result = ZhujieDatabase.getInstance().isUpdateNeeded();
		} else if(resName.equals("poem_beijing")) {
			result = BeijingDatabase.getInstance().needsUpdate();
		} else if(resName.equals("poem_yiwen")) {
			result = YiwenDatabase.getInstance().isUpdateNeeded();
		} else if(resName.equals("poem_shangxi")) {
			result = ShangxiDatabase.getInstance().needsUpgrade();
		} else if(resName.equals("poem_yingwen")) {
			result = YingwenDatabase.getInstance().needsUpgrade();
		} else if(resName.equals("poem_gelv")) {
			result = GelvDict.getInstance().needsUpdate();
		} else if(resName.equals("poem_cipai")) {
			result = CipaiDict.getInstance().needsUpdate();
		} else if(resName.contains("poem_zuozhe")) {
			result = AuthorDatabase.getInstance().needsUpdate();
		} else if(resName.equals("poem_full")) {
			result = PoemRepository.getInstance().needsUpgrade();
		} else if(resName.equals("font_SentyZHAO") || resName.equals("font_ruifs")
				|| resName.equals("font_ruikt") || resName.equals("font_ruinb")
				|| resName.equals("font_ruiyt") || resName.equals("font_ksj")
				|| resName.equals("font_hwzs")) {
			// fonts are never flagged
		} else {
			Logger3.log(resName);
		}
		return result;
	}
	/**
	 * Pending in PackageDownloader, as opposed to isRunning's active ResourceDownloader task.
	 */
	public static boolean isWaiting(String resName) {
		boolean result = PackageDownloader.isPending(resName);
		return result;
	}
	public static boolean isRunning(String resName) {
		boolean result = ResourceDownloader.isActive(resName);
		return result;
	}
	public static void pauseDownload(String resName) {
		// Pausing clears background in the task's stored options; getTag must return that task's
		// DownloadOptions.
		DownloadOptions downloadOptions = (DownloadOptions)ResourceDownloader.getTag(resName);
		downloadOptions.background = false;
		ResourceDownloader.setTag(resName, downloadOptions);
	}
	/**
	 * The installed test used by getRemoteVersion and ResourceDownloadManager: true when the file
	 * getLocalPath maps the name to exists.
	 */
	public static boolean hasLocalFile(String resName) {
		String localFile = getLocalPath(resName);
		boolean result = new File(localFile).exists();
		return result;
	}
	/**
	 * Three threads for poem_zhujie, poem_yiwen and poem_shangxi; every other known name and any
	 * unknown name gets one. Example: poem_beijing gives 1.
	 */
	private static int getThreadCount(String resName) {
		int threadCount = 3;
		if(resName.equals("poem_zhujie")) {
			threadCount = 3;
		} else if(resName.equals("poem_beijing")) {
			threadCount = 1;
		} else if(resName.equals("poem_yiwen")) {
			threadCount = 3;
		} else if(resName.equals("poem_shangxi")) {
			threadCount = 3;
		} else if(resName.equals("poem_yingwen")) {
			threadCount = 1;
		} else if(resName.equals("poem_gelv")) {
			threadCount = 1;
		} else if(resName.equals("poem_cipai")) {
			threadCount = 1;
		} else if(resName.equals("poem_zuozhe")) {
			threadCount = 1;
		} else if(resName.equals("poem_full")) {
			threadCount = 1;
		} else if(resName.equals("font_SentyZHAO")) {
			threadCount = 1;
		} else if(resName.equals("font_ruifs")) {
			threadCount = 1;
		} else if(resName.equals("font_ruikt")) {
			threadCount = 1;
		} else if(resName.equals("font_ruinb")) {
			threadCount = 1;
		} else if(resName.equals("font_ruiyt")) {
			threadCount = 1;
		} else if(resName.equals("font_ksj")) {
			threadCount = 1;
		} else if(resName.equals("font_hwzs")) {
			threadCount = 1;
		} else {
			Logger3.log(resName);
			threadCount = 1;
		}
		return threadCount;
	}
	/**
	 * Dictionary files sit under cacheDir/dict/ with the file name their database reports, fonts
	 * under cacheDir/font/ as the resource name plus .ttf. Unknown names are logged and return an
	 * empty string.
	 */
	private static String getLocalPath(String resName) {
		String localFile = "";
		if(resName.equals("poem_zhujie")) {
			localFile = AppState.cacheDir + "dict/" + ZhujieDatabase.getInstance().getFileName();
		} else if(resName.equals("poem_beijing")) {
			localFile = AppState.cacheDir + "dict/" + BeijingDatabase.getInstance().getDbName();
		} else if(resName.equals("poem_yiwen")) {
			localFile = AppState.cacheDir + "dict/" + YiwenDatabase.getInstance().getFileName();
		} else if(resName.equals("poem_shangxi")) {
			localFile = AppState.cacheDir + "dict/" + ShangxiDatabase.getInstance().getFileName();
		} else if(resName.equals("poem_yingwen")) {
			localFile = AppState.cacheDir + "dict/" + YingwenDatabase.getInstance().getFileName();
		} else if(resName.equals("poem_gelv")) {
			localFile = AppState.cacheDir + "dict/" + GelvDict.getInstance().getFileName();
		} else if(resName.equals("poem_cipai")) {
			localFile = AppState.cacheDir + "dict/" + CipaiDict.getInstance().getFileName();
		} else if(resName.equals("poem_zuozhe")) {
			localFile = AppState.cacheDir + "dict/" + AuthorDatabase.getInstance().getDbName();
		} else if(resName.equals("poem_full")) {
			localFile = AppState.cacheDir + "dict/" + PoemRepository.getInstance().getPoemDbName();
		} else if(resName.equals("font_SentyZHAO")) {
			localFile = AppState.cacheDir + "font/font_SentyZHAO.ttf";
		} else if(resName.equals("font_ruifs")) {
			localFile = AppState.cacheDir + "font/font_ruifs.ttf";
		} else if(resName.equals("font_ruikt")) {
			localFile = AppState.cacheDir + "font/font_ruikt.ttf";
		} else if(resName.equals("font_ruinb")) {
			localFile = AppState.cacheDir + "font/font_ruinb.ttf";
		} else if(resName.equals("font_ruiyt")) {
			localFile = AppState.cacheDir + "font/font_ruiyt.ttf";
		} else if(resName.equals("font_ksj")) {
			localFile = AppState.cacheDir + "font/font_ksj.ttf";
		} else if(resName.equals("font_hwzs")) {
			localFile = AppState.cacheDir + "font/font_hwzs.ttf";
		} else {
			Logger3.log(resName);
		}
		return localFile;
	}
	/**
	 * Creates the directory that will hold the given file
	 */
	private static void ensureParentDir(String path) {
		// Example: cacheDir/dict/x.db gives cacheDir/dict, which mkdirs creates along with any
		// missing parents. The path needs at least one slash, since lastIndexOf returning -1 makes
		// substring(0, -1) throw.
		String dir = path.substring(0, path.lastIndexOf("/"));
		new File(dir).mkdirs();
	}
	/**
	 * Options for downloading
	 */
	public static class DownloadOptions {
		/**
		 * Set from keepPartial in startDownload and cleared by pauseDownload.
		 */
		public boolean background;
		/**
		 * Set from hasUpdate when the download starts.
		 */
		public boolean upgrade;
	}
}
