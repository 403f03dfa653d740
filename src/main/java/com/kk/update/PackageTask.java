package com.kk.update;

import android.content.Context;
import android.os.AsyncTask;

import com.kk.update.PackageDownloader.DownloadListener;

import java.io.File;

/**
 * Removes an installed package (a file or a directory) in the background. The listener hears
 * onStarted when the task is queued, onFailed when it starts running, and onFinished at the end.
 */
class PackageTask extends AsyncTask<Void, Void, Void> {
  private final String name;
  private final String path;
  private final DownloadListener listener;

  PackageTask(Context context, String name, String path, DownloadListener listener) {
    this.name = name;
    this.path = path;
    this.listener = listener;
  }

  @Override
  protected void onPreExecute() {
    listener.onStarted(name);
  }

  @Override
  protected Void doInBackground(Void... params) {
    // Runs on the background thread, unlike onStarted.
    listener.onFailed(name);
    File file = new File(path);
    delete(file);
    // Success is judged by the path no longer existing, not by what the deletes returned.
    listener.onFinished(name, !file.exists());
    return null;
  }

  private static void delete(File file) {
    // null for a plain file or a missing path; then only the file itself is deleted.
    File[] children = file.listFiles();
    if (children != null) {
      for (File child : children) {
        delete(child);
      }
    }
    // Children go first because File.delete does not remove a directory that still has entries.
    file.delete();
  }
}
