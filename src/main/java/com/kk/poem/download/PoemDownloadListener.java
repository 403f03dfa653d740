/*
 * Maps each resource-download callback to a local broadcast and to stored state. onStarted sends
 * the waiting action, onSuccess saves the server update info and then sends the start action,
 * onProgress stores the byte count and sends step, onFinished records unzip status and sends
 * finished, and onCancelled sends paused. onPatching first closes whatever database holds the
 * resource so its files can be replaced. Step broadcasts are throttled by one per-instance
 * counter, so progress is reported only when it exceeds the highest value this listener has seen.
 */
package com.kk.poem.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.poem.author.AuthorDatabase;
import com.kk.poem.a.yiwen.YiwenDatabase;
import com.kk.poem.beijing.BeijingDatabase;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.dict.cipai.CipaiDict;
import com.kk.poem.dict.gelv.GelvDict;
import com.kk.poem.a.zhujie.ZhujieDatabase;
import com.kk.poem.download.PoemResourceManager.DownloadOptions;
import com.kk.poem.provider.DownloadDao;
import com.kk.poem.shangxidb.ShangxiDatabase;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;
import com.kk.poem.yingwendb.YingwenDatabase;
import com.kk.update.ResourceDownloader.ResourceListener;
import com.kk.update.ResourceTask.ResourceInfo;
import com.kk.update.UpdateChecker.UpdateInfo;

/**
 * Listener for resource downloads. It stores progress and unzip state in DownloadDao and sends
 * local broadcasts carrying the resource name and the upgrade and background flags. Every callback
 * that reads cookie casts it to DownloadOptions, so a task started without those options throws
 * here.
 */
public class PoemDownloadListener implements ResourceListener {
	/**
	 * Highest progress already broadcast; it starts at 0, so a report of 0 is never sent.
	 */
	private int lastStep;

	/**
	 * Closes or clears whatever holds the named resource open, so the patch can replace its files.
	 * A name that matches none of the listed databases or fonts is logged as unknown.
	 */
	private void removeFont(String resName) {
		// A null resName throws here, since every branch calls equals on it.
		if (resName.equals("poem_zhujie")) {
			ZhujieDatabase.getInstance().close();
		} else if (resName.equals("poem_beijing")) {
			BeijingDatabase.getInstance().close();
		} else if (resName.equals("poem_yiwen")) {
			YiwenDatabase.getInstance().close();
		} else if (resName.equals("poem_shangxi")) {
			ShangxiDatabase.getInstance().close();
		} else if (resName.equals("poem_yingwen")) {
			YingwenDatabase.getInstance().close();
		} else if (resName.equals("poem_gelv")) {
			GelvDict.getInstance().close();
		} else if (resName.equals("poem_cipai")) {
			CipaiDict.getInstance().close();
		} else if (resName.equals("poem_zuozhe")) {
			AuthorDatabase.getInstance().close();
		} else if (resName.equals("poem_full")) {
			// Closing the repository stops stale rows being served after the patch; the next
			// query reopens it.
			PoemRepository.getInstance().close();
		} else {
			// Fonts need no release; any other name is unknown
			if (!resName.equals("font_SentyZHAO")
					&& !resName.equals("font_ruifs")
					&& !resName.equals("font_ruikt")
					&& !resName.equals("font_ruinb")
					&& !resName.equals("font_ruiyt")
					&& !resName.equals("font_ksj")
					&& !resName.equals("font_hwzs")) {
				Logger3.handleUnknownResource(resName);
			}
		}
	}

	/**
	 * Neither state nor a broadcast is produced for this callback.
	 */
	@Override
	public void onFailed(ResourceInfo resourceInfo) {
	}

	@Override
	public void onFinished(ResourceInfo resourceInfo, boolean result) {
		String resName = resourceInfo.resName;
		// A good result marks the resource unzipped. A bad one zeroes the stored size and clears
		// the flag, so the resource reads as not downloaded.
		if (result) {
			DownloadDao.updateUnzipStatus(AppState.application, resName, true);
		} else {
			DownloadDao.updateDownloadedSize(AppState.application, resName, 0);
			DownloadDao.updateUnzipStatus(AppState.application, resName, false);
		}
		DownloadOptions options = (DownloadOptions) resourceInfo.cookie;
		boolean updating = options.upgrade;
		boolean background = options.background;
		// The finished broadcast is the only one besides paused that carries a result flag.
		Intent intent = new Intent("com.kk.poem.action.broadcast_download_finished");
		intent.putExtra("param_download_resname", resName);
		intent.putExtra("param_download_result", result);
		intent.putExtra("param_download_upgrade", updating);
		intent.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}

	@Override
	public void onPatching(ResourceInfo resourceInfo) {
		// Runs before the patch is applied, so open handles on the resource's files are released
		// first.
		removeFont(resourceInfo.resName);
	}

	@Override
	public void onProgress(ResourceInfo resourceInfo, int progress) {
		// Example: with lastStep 5, progress 10 is stored and broadcast and lastStep becomes 10; a
		// later 8 is dropped.
		if (progress > this.lastStep) {
			this.lastStep = progress;
			String resName = resourceInfo.resName;
			// The stored value is resourceInfo's byte count, not the progress figure that is
			// broadcast.
			DownloadDao.updateDownloadedSize(AppState.application, resName, resourceInfo.downloadedSize);
			DownloadOptions options = (DownloadOptions) resourceInfo.cookie;
			boolean updating = options.upgrade;
			boolean background = options.background;
			Intent intent = new Intent("com.kk.poem.action.broadcast_download_step");
			intent.putExtra("param_download_resname", resName);
			intent.putExtra("param_download_step", progress);
			intent.putExtra("param_download_upgrade", updating);
			intent.putExtra("param_download_background", background);
			LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
		}
	}

	@Override
	public void onStarted(ResourceInfo resourceInfo) {
		DownloadOptions options = (DownloadOptions) resourceInfo.cookie;
		boolean updating = options.upgrade;
		boolean background = options.background;
		// Despite the callback's name, the action sent here is the waiting one; the start action
		// comes from onSuccess.
		Intent intent = new Intent("com.kk.poem.action.broadcast_download_waiting");
		intent.putExtra("param_download_resname", resourceInfo.resName);
		intent.putExtra("param_download_upgrade", updating);
		intent.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}

	@Override
	public void onSuccess(ResourceInfo resourceInfo, UpdateInfo updateInfo) {
		String resName = resourceInfo.resName;
		// The update info is written before the start broadcast goes out.
		DownloadInfoSaver.saveDownloadInfo(resName, updateInfo);
		DownloadOptions options = (DownloadOptions) resourceInfo.cookie;
		boolean updating = options.upgrade;
		boolean background = options.background;
		Intent intent = new Intent("com.kk.poem.action.broadcast_download_start");
		intent.putExtra("param_download_resname", resName);
		intent.putExtra("param_download_upgrade", updating);
		intent.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}

	@Override
	public void onCancelled(ResourceInfo resourceInfo) {
		DownloadOptions options = (DownloadOptions) resourceInfo.cookie;
		boolean updating = options.upgrade;
		boolean background = options.background;
		Intent intent = new Intent("com.kk.poem.action.broadcast_download_paused");
		intent.putExtra("param_download_resname", resourceInfo.resName);
		// A cancel is reported with result false under the paused action, and the stored row is
		// not changed.
		intent.putExtra("param_download_result", false);
		intent.putExtra("param_download_upgrade", updating);
		intent.putExtra("param_download_background", background);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}
}
