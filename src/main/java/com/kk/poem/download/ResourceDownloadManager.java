/*
 * Downloads the five resources in resourceNames one after another, driven by finished broadcasts.
 * init stops at once and marks downloadDone unless auto download is enabled and the device is on
 * WiFi or ethernet; otherwise it registers the receiver and calls downloadNext. downloadNext
 * starts the first resource from currentIndex onward that is not already running and is missing or
 * updatable. Each successful finished broadcast for the resource at currentIndex moves the index
 * on and repeats, until poem_full sets downloadDone. All state is static and shared by these
 * steps.
 */
package com.kk.poem.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.poem.provider.CacheDirProvider;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;

/**
 * Continuously downloads the resources one by one
 */
public class ResourceDownloadManager {
	private static Context appContext;
	/**
	 * Set by registerReceiver3 and read by unregisterReceiver3; while it is still null,
	 * unregistering does nothing.
	 */
	private static DownloadFinishedReceiver receiver;
	/**
	 * Index of current downloading task
	 */
	private static int currentIndex;
	/**
	 * Whether auto downloading has stopped
	 */
	private static boolean downloadDone;
	/**
	 * Names of all the resources
	 */
	private static final String[] resourceNames = {"poem_zhujie", "poem_yiwen", "poem_shangxi", "poem_zuozhe", "poem_full"};
	/**
	 * Unregister the download receiver
	 */
	public static void unregisterReceiver3() {
		if(receiver != null) {
			LocalBroadcastManager.getInstance(appContext).unregisterReceiver(receiver);
		}
	}
	/**
	 * Initialize
	 */
	public static void init(Context context) {
		appContext = context;
		// These checks are repeated in downloadNext and in the receiver, so a setting or network
		// change between downloads stops the chain.
		if(!CacheDirProvider.isAutoDownload(appContext)) {
			downloadDone = true;
			return;
		}
		//only on WiFi or Router
		boolean isWifi = NetworkUtils.isWifi(appContext);
		boolean isRouter = NetworkUtils.isEthernet(appContext);
		if(!isWifi && !isRouter) { 
			downloadDone = true;
			return;
		}
		registerReceiver3();
		downloadNext();
	}
	private static void registerReceiver3() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kk.poem.action.broadcast_download_finished");
		receiver = new DownloadFinishedReceiver();
		LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, filter);
	}

	/**
	 * Downloads one resource
	 */
	private static void downloadNext() {
		if(!CacheDirProvider.isAutoDownload(appContext)) {
			downloadDone = true;
			return;
		}
		boolean isWifi = NetworkUtils.isWifi(appContext);
		boolean isRouter = NetworkUtils.isEthernet(appContext);
		//只在WiFi或路由器模式下载
		if(!isWifi && !isRouter) { //only on WiFi or Router
			downloadDone = true;
			return;
		}
		// The storage and space check is for the name at currentIndex, which may not be the one
		// the loop below starts; without storage or space this returns leaving downloadDone unset.
		String downloadSpaceName = resourceNames[currentIndex];
		boolean hasExternalStorage = CommonUtils.isExternalStorageMounted();
		boolean hasSpace = hasExternalStorage && CommonUtils.hasSpaceForPack(downloadSpaceName, appContext);
		if(!hasExternalStorage || !hasSpace) {
			return;
		}
		// Example: currentIndex 0, poem_zhujie installed with no update, poem_yiwen missing: the
		// loop sets currentIndex to 1 and starts poem_yiwen. If none qualify, nothing starts and
		// the index stays as it was.
		for(int i = currentIndex; i < resourceNames.length; i++) {
			String name = resourceNames[i];
			if(PoemResourceManager.isDownloadRunning(name)) {
				continue;
			}
			boolean updatable = PoemResourceManager.hasUpdate(appContext, name);
			if(!PoemResourceManager.hasLocalFile(name) || updatable) {
				currentIndex = i;
				// true becomes DownloadOptions.background for the task.
				PoemResourceManager.startDownload(appContext, name, true);
				break;
			}
		}
	}
	private static class DownloadFinishedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(downloadDone) {
				return;
			}
			boolean isWifi = NetworkUtils.isWifi(appContext);
			boolean isRouter = NetworkUtils.isEthernet(appContext);
			//只在WiFi或路由器模式下载
			if(!isWifi && !isRouter) { //only on WiFi or Router
				downloadDone = true;
				return;
			}
			String action = intent.getAction();
			if(!action.equals("com.kk.poem.action.broadcast_download_finished")) {
				return;
			}
			boolean result = intent.getBooleanExtra("param_download_result", false);
			// Failed downloads, and finishes for any other resource, leave currentIndex where it
			// is, so only the tracked resource advances the chain.
			if(!result) {
				return;
			}
			String resName = intent.getStringExtra("param_download_resname");
			if(!resName.equals(resourceNames[currentIndex])) {
				return;
			}
			// The index only moves past the first four names, so it stays between 0 and 4 and
			// resourceNames[currentIndex] never goes out of range.
			if(resName.equals("poem_zhujie")) {
				currentIndex++;
				downloadNext();
			} else if(resName.equals("poem_yiwen")) {
				currentIndex++;
				downloadNext();
			} else if(resName.equals("poem_shangxi")) {
				currentIndex++;
				downloadNext();
			} else if(resName.equals("poem_zuozhe")) {
				currentIndex++;
				downloadNext();
			} else if(resName.equals("poem_full")) { //download done
				downloadDone = true;
			} else {
				Logger3.log(resName);
			}
		}
	}
}
