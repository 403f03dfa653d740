/*
 * Static helpers that derive a poem's local voice path and remote URL from its id and query or
 * start downloads. Both the download checks and the instance method startVoiceDownload go through
 * these two derivations, so they must stay in step. The voiceEnabled flag is only stored and read;
 * no method here consults it.
 */
package com.kk.poem.download;

import android.content.Context;
import android.text.TextUtils;

import com.kk.update.FileDownloader;
import com.kk.update.PackageDownloader;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.DigestUtils;

import java.io.File;
import java.util.List;

public class VoiceManager {
	/**
	 * Added to the poem id to form the file name, so id 5 is stored as audio/10005.
	 */
	public static final int VOICE_ID_BASE = 10000;
	private static boolean voiceEnabled;

	public static class VoiceTag {
		public int poemId;
	}

	public static List<String> getDownloadedVoices() {
		return FileDownloader.getDownloadedList();
	}

	private static void ensureParentDir(String localPath) {
		// The path must contain a slash; getVoicePath always yields one after "audio".
		new File(localPath.substring(0, localPath.lastIndexOf("/"))).mkdirs();
	}

	public static void setVoiceEnabled(boolean enabled) {
		voiceEnabled = enabled;
	}

	public static boolean isQueued(int poemId) {
		String voiceUrl = getVoiceUrl(poemId);
		// Linear scan of the pending URLs; if getVoiceUrl returned null, equals never matches and
		// the result is false.
		for (String url : FileDownloader.getPendingUrls()) {
			if (url.equals(voiceUrl)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isVoiceOutdated(int poemId, String serverVoiceSha) {
		// An empty server hash or a missing local file counts as not outdated. Otherwise the
		// file's SHA-1 must equal the server string exactly, and the comparison is case-sensitive.
		if (TextUtils.isEmpty(serverVoiceSha)) {
			return false;
		}
		String localPath = getVoicePath(poemId);
		File localFile = new File(localPath);
		return !localFile.exists() ? false : !DigestUtils.getFileSha1(localPath).equals(serverVoiceSha);
	}

	public static void downloadVoice(Context context, int poemId) {
		// Starts a PackageDownloader keyed by the id as text, skipped when isVoiceDownloaded
		// reports true; this path does not use FileDownloader.
		if (!isVoiceDownloaded(poemId)) {
			new PackageDownloader().start(context, String.valueOf(poemId), getVoicePath(poemId), new DeleteBroadcastSender());
		}
	}

	public static boolean isVoiceEnabled() {
		return voiceEnabled;
	}

	public static boolean isDownloading(int poemId) {
		return FileDownloader.isDownloading(getVoiceUrl(poemId));
	}

	public static boolean hasVoiceFile(int poemId) {
		return new File(getVoicePath(poemId)).exists();
	}

	public static boolean isVoiceDownloaded(int poemId) {
		// Answers from PackageDownloader's pending state for the path, not from whether the file
		// exists.
		return PackageDownloader.isPending(getVoicePath(poemId));
	}

	public static String getVoicePath(int id) {
		return AppState.cacheDir + "audio/" + (id + VOICE_ID_BASE);
	}

	public static String getVoiceUrl(int id) {
		// The URL name is the MD5 hex of the id followed by a fixed string, so each id always maps
		// to the same URL.
		String md5 = CommonUtils.md5Hex((id + "VOICE_SALT_PLACEHOLDER").getBytes());
		// An empty digest gives a null URL, which the download checks then compare against.
		if (TextUtils.isEmpty(md5)) {
			return null;
		}
		return "http://voice.example/voice/" + (md5 + ".mp3");
	}

	public void startVoiceDownload(Context context, int poemId) {
		// Non-positive ids are ignored, as are ids already downloading or reported by
		// isVoiceDownloaded.
		if (poemId > 0 && !com.kk.poem.download.VoiceManager.isDownloading(poemId) && !com.kk.poem.download.VoiceManager.isVoiceDownloaded(poemId)) {
			String url = com.kk.poem.download.VoiceManager.getVoiceUrl(poemId);
			String tmpDir = AppState.cacheDir + "download/";
			String localPath = com.kk.poem.download.VoiceManager.getVoicePath(poemId);
			// The audio directory is created first so the downloader can write the final file
			// there.
			com.kk.poem.download.VoiceManager.ensureParentDir(localPath);
			VoiceTag tag = new VoiceTag();
			tag.poemId = poemId;
			new FileDownloader().download(context, url, 0, tmpDir, localPath, tag, new VoiceDownloadListener());
		}
	}
}
