/*
 * Relays file-download callbacks for one poem's voice as local broadcasts keyed by poem id. Every
 * callback that reads the task tag casts it to VoiceTag, so a task started without one throws
 * here. On finish, the user database is updated for that poem before the finished broadcast is
 * sent. Cancel and remove produce nothing.
 */
package com.kk.poem.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.poem.data.AsyncUserDatabase;
import com.kk.poem.download.VoiceManager.VoiceTag;
import com.kk.poem.util.AppState;
import com.kk.update.DownloadTask.TaskInfo;
import com.kk.update.FileDownloader;

public class VoiceDownloadListener implements FileDownloader.Listener {
	@Override
	public void onWaiting(TaskInfo info) {
		// The poem id in the tag is the only key receivers get; the URL and path are not sent.
		int poemId = ((VoiceTag) info.tag).poemId;
		Intent intent = new Intent("com.kk.poem.action.broadcast_download_voice_waiting");
		intent.putExtra("param_download_voice_poem_id", poemId);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}

	@Override
	public void onProgress(TaskInfo info, int step) {
		// step is passed through unchanged; unlike the resource listener, no throttling is
		// applied.
		int poemId = ((VoiceTag) info.tag).poemId;
		Intent intent = new Intent("com.kk.poem.action.broadcast_download_voice_step");
		intent.putExtra("param_download_voice_poem_id", poemId);
		intent.putExtra("param_download_voice_step", step);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}

	@Override
	public void onFinished(TaskInfo info, boolean result) {
		int poemId = ((VoiceTag) info.tag).poemId;
		Intent intent = new Intent("com.kk.poem.action.broadcast_download_voice_finished");
		intent.putExtra("param_download_voice_poem_id", poemId);
		intent.putExtra("param_download_voice_result", result);
		// Success stamps the poem's record with the current time in milliseconds, and failure
		// removes the poem's record; both pass -1 and null as given.
		if (result) {
			AsyncUserDatabase.getInstance().setTimestamp(-1, AppState.application, poemId, System.currentTimeMillis(), null);
		} else {
			AsyncUserDatabase.getInstance().removeRecord(-1, AppState.application, poemId, null);
		}
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}

	@Override
	public void onStart(TaskInfo info) {
		int poemId = ((VoiceTag) info.tag).poemId;
		Intent intent = new Intent("com.kk.poem.action.broadcast_download_voice_start");
		intent.putExtra("param_download_voice_poem_id", poemId);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}

	@Override
	public void onPaused(TaskInfo info) {
		// Paused carries no result flag, only the poem id.
		int poemId = ((VoiceTag) info.tag).poemId;
		Intent intent = new Intent("com.kk.poem.action.broadcast_download_voice_paused");
		intent.putExtra("param_download_voice_poem_id", poemId);
		LocalBroadcastManager.getInstance(AppState.application).sendBroadcast(intent);
	}

	@Override
	public void onCancelled(TaskInfo info) {
	}

	@Override
	public void onRemoved(TaskInfo info) {
	}
}
