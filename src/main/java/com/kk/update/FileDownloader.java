package com.kk.update;

import android.content.Context;
import android.text.TextUtils;

import com.kk.update.DownloadTask.TaskInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads single files (by url) in the background and reports to a Listener on the main thread.
 */
public class FileDownloader {
  /**
   * Synchronized lists, since the pool threads and the main thread both change them.
   */
  static List<String> pendingUrls = Collections.synchronizedList(new LinkedList<String>());
  static List<String> runningUrls = Collections.synchronizedList(new LinkedList<String>());
  static List<String> downloadedUrls = Collections.synchronizedList(new LinkedList<String>());

  /** Urls downloaded since the process started. */
  public static List<String> getDownloadedList() {
    // A copy, so callers can iterate without holding the list's lock.
    return new ArrayList<String>(downloadedUrls);
  }

  /** Urls waiting for a free thread. */
  public static List<String> getPendingUrls() {
    return new ArrayList<String>(pendingUrls);
  }

  public static boolean isDownloading(String url) {
    return runningUrls.contains(url);
  }

  /**
   * Starts a download unless the url is already waiting or running.
   *
   * @param url the file to fetch
   * @param startPos bytes already in the temp file to resume from, 0 for the whole file
   * @param tmpDir where the file is written while it downloads, under the url's last segment
   * @param targetPath where the complete file goes
   * @param tag handed back in TaskInfo.tag
   */
  public void download(Context context, String url, int startPos, String tmpDir,
      String targetPath, Object tag, Listener listener) {
    // A null or empty url starts nothing, and neither does one already waiting or running. A url
    // in downloadedUrls can be fetched again.
    if (TextUtils.isEmpty(url) || pendingUrls.contains(url) || runningUrls.contains(url)) {
      return;
    }
    TaskInfo info = new TaskInfo();
    info.url = url;
    // tmpDir is joined as it stands, so it must end with a separator. E.g. "tmp/" and "x/y/b.zip"
    // give "tmp/b.zip".
    info.tmpPath = tmpDir + url.substring(url.lastIndexOf('/') + 1);
    info.targetPath = targetPath;
    info.startPos = startPos;
    info.tag = tag;
    // Added before the task is queued, so a second call in the meantime sees the url as pending.
    pendingUrls.add(url);
    new DownloadTask(info, listener).executeOnExecutor(ExecutorPool.getExecutor());
  }

  /**
   * Download callbacks, on the main thread.
   */
  public interface Listener {
    void onWaiting(TaskInfo info);

    void onStart(TaskInfo info);

    void onProgress(TaskInfo info, int step);

    void onPaused(TaskInfo info);

    void onFinished(TaskInfo info, boolean result);

    void onCancelled(TaskInfo info);

    void onRemoved(TaskInfo info);
  }
}
