/*
 * Copies a server's update info for one resource into its local download row. A row with no
 * resource name is filled and inserted. An existing row is overwritten only while no download of
 * that resource is running. Both paths set the local download version to the server version, reset
 * the downloaded size to 0 and clear the unzipped flag, so the resource counts as not yet fetched.
 */
package com.kk.poem.download;

import android.text.TextUtils;

import com.kk.poem.provider.DownloadDao;
import com.kk.poem.provider.DownloadDao.DownloadInfo;
import com.kk.poem.util.AppState;
import com.kk.update.UpdateChecker.UpdateInfo;

public class DownloadInfoSaver {
	public static void saveDownloadInfo(String resName, UpdateInfo updateInfo) {
		// A null updateInfo leaves the stored row untouched.
		if (updateInfo != null) {
			DownloadInfo downloadInfo = DownloadDao.findByName(AppState.application, resName);
			// The row is dereferenced without a null check, so findByName must return an object;
			// an empty resourceName is what marks a resource with no stored row.
			if (TextUtils.isEmpty(downloadInfo.resourceName)) {
				downloadInfo.resourceName = updateInfo.resName;
				downloadInfo.serviceVersion = updateInfo.versionCode;
				downloadInfo.serviceUserVersion = updateInfo.userVersion;
				downloadInfo.supportVersion = updateInfo.supportVersion;
				downloadInfo.updateContent = updateInfo.updateContent;
				downloadInfo.downloadUrl = updateInfo.downloadUrl;
				downloadInfo.resourceSize = updateInfo.size;
				downloadInfo.resourceMd5 = updateInfo.md5;
				downloadInfo.localDownloadVersion = updateInfo.versionCode;
				downloadInfo.localDownloadedSize = 0;
				downloadInfo.unzipped = false;
				DownloadDao.insert(AppState.application, downloadInfo);
			} else if (!PoemResourceManager.isRunning(resName)) {
				downloadInfo.resourceName = updateInfo.resName;
				downloadInfo.serviceVersion = updateInfo.versionCode;
				downloadInfo.serviceUserVersion = updateInfo.userVersion;
				downloadInfo.supportVersion = updateInfo.supportVersion;
				downloadInfo.updateContent = updateInfo.updateContent;
				downloadInfo.downloadUrl = updateInfo.downloadUrl;
				downloadInfo.resourceSize = updateInfo.size;
				downloadInfo.resourceMd5 = updateInfo.md5;
				downloadInfo.localDownloadVersion = updateInfo.versionCode;
				downloadInfo.localDownloadedSize = 0;
				downloadInfo.unzipped = false;
				DownloadDao.update(AppState.application, resName, downloadInfo);
			}
		}
	}
}
