/*
 * Turns PackageDownloader callbacks into local broadcasts sent through the application context,
 * each carrying the resource name under param_delete_param. Start and finish each have their own
 * action, and the finish broadcast also carries the success flag under param_delete_result.
 */
package com.kk.poem.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.poem.dao.PoemRepository;
import com.kk.poem.util.AppState;
import com.kk.update.PackageDownloader;

/**
 * Broadcasts events on deleting resources on background
 */
public class DeleteBroadcastSender implements PackageDownloader.DownloadListener {
	@Override
	public void onStarted(String resName) {
		Intent intent = new Intent("com.kk.poem.action.broadcast_delete_waiting");
		intent.putExtra("param_delete_param", resName);
		// LocalBroadcastManager delivers only to receivers registered with it inside this app's
		// process.
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}
	@Override
	public void onFinished(String resName, boolean success) {
		// For poem_full, the repository is closed before the finished broadcast goes out, whether
		// or not the operation succeeded.
		if(resName.equals("poem_full")) {
			PoemRepository.getInstance().close();
		}
		Intent intent = new Intent("com.kk.poem.action.broadcast_delete_finished");
		intent.putExtra("param_delete_param", resName);
		// The same finished intent is sent for both outcomes; receivers must read this flag to
		// tell them apart.
		intent.putExtra("param_delete_result", success);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}
	@Override
	public void onFailed(String resName) {
		Intent intent = new Intent("com.kk.poem.action.broadcast_delete_start");
		intent.putExtra("param_delete_param", resName);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}
}
