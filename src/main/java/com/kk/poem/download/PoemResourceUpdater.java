/*
 * Checks installed resources for server updates off the main thread, then starts automatic
 * downloading. startUpdate runs an UpdateTask whose background work waits a random 0 to 11
 * seconds, asks UpdateChecker about each of five resources whose database exists, saves each
 * answer through DownloadInfoSaver, and then sleeps 30 seconds. Only after that does onPostExecute
 * call ResourceDownloadManager.init.
 */
package com.kk.poem.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.kk.poem.author.AuthorDatabase;
import com.kk.poem.dao.PoemRepository;
import com.kk.poem.shangxidb.ShangxiDatabase;
import com.kk.poem.a.yiwen.YiwenDatabase;
import com.kk.poem.a.zhujie.ZhujieDatabase;
import com.kk.poem.util.CommonUtils;
import com.kk.update.UpdateChecker;

import java.util.Random;

/**
 * Checks for resources update on background
 */
public class PoemResourceUpdater {
	public static final String appId = "YOUR_APP_ID";
	public static final String appSecret = "YOUR_APP_SECRET";
	/**
	 * Start the background update task
	 * @param context application context
	 */
	public static void startUpdate(Context context) {
		UpdateTask task = new UpdateTask(context);
		// executeOnExecutor exists from API 11; the thread pool lets this long task run beside
		// other AsyncTasks instead of queuing behind them.
		if(Build.VERSION.SDK_INT > 10) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	/**
	 * Background task for checking resources update
	 */
	private static class UpdateTask extends AsyncTask {
		private Context appContext;
		public UpdateTask(Context context) {
			this.appContext = context;
		}
		private void randomDelay() {
			Random diceRoller = new Random();
			// nextInt(12) yields 0 to 11, so the wait is 0 to 11000 ms; example: 7 gives 7000 ms.
			int random = diceRoller.nextInt(12);
			CommonUtils.sleepMillis(random * 1000);
		}
		private void downloadResource(Context context, String resName, int deleteLastVer) {
			// The installed version from getRemoteVersion goes with the check, and deleteLastVer
			// is passed through unchanged.
			DownloadInfoSaver.saveDownloadInfo(resName, UpdateChecker.checkUpdate(context, appId, appSecret, resName, PoemResourceManager.getRemoteVersion(resName), deleteLastVer));
		}
		@Override
		protected Object doInBackground(Object[] params) {
			randomDelay();
			// Only these five resources are checked, each only when its database exists; the last
			// argument is 3 for the first three and 1 for the author and full poem data.
			if(ZhujieDatabase.getInstance().databaseExists()) {
				downloadResource(appContext, "poem_zhujie", 3);
			}
			if(YiwenDatabase.getInstance().databaseExists()) {
				downloadResource(appContext, "poem_yiwen", 3);
			}
			if(ShangxiDatabase.getInstance().exists2()) {
				downloadResource(appContext, "poem_shangxi", 3);
			}
			if(AuthorDatabase.getInstance().dbExists()) {
				downloadResource(appContext, "poem_zuozhe", 1);
			}
			if(PoemRepository.getInstance().hasPoemDb()) {
				downloadResource(appContext, "poem_full", 1);
			}
			CommonUtils.sleepMillis(30 * 1000); //wait for 30 seconds
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			ResourceDownloadManager.init(appContext);
		}
	}
}
