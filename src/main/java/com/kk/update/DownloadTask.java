package com.kk.update;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file for FileDownloader: the url goes to tmpPath, and when it is complete the file
 * is moved to targetPath.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
  /**
   * Used for both connecting and each read, in milliseconds.
   */
  private static final int TIMEOUT_MS = 20000;
  /**
   * Progress steps run 0 to 100, so -1 can't be mistaken for one and marks the start.
   */
  private static final int STEP_START = -1;

  /**
   * Carries a download's url and paths through every callback; tag is handed back as given.
   */
  public static class TaskInfo {
    public String url;
    public String tmpPath;
    public String targetPath;
    public int startPos;
    public Object tag;
  }

  /**
   * Told how far a fetch has come; returning false stops it.
   */
  interface Progress {
    boolean onBytes(long done, long total);
  }

  private final TaskInfo info;
  private final FileDownloader.Listener listener;

  DownloadTask(TaskInfo info, FileDownloader.Listener listener) {
    this.info = info;
    this.listener = listener;
  }

  @Override
  protected void onPreExecute() {
    listener.onWaiting(info);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    // Moved from pending to running before the fetch, so download() keeps refusing this url while
    // it runs.
    FileDownloader.pendingUrls.remove(info.url);
    FileDownloader.runningUrls.add(info.url);
    // Sent through publishProgress so that onStart runs on the main thread.
    publishProgress(STEP_START);
    boolean ok;
    try {
      File tmp = new File(info.tmpPath);
      fetch(info.url, tmp, info.startPos, new Progress() {
        int lastStep = 0;

        @Override
        public boolean onBytes(long done, long total) {
          // Percent done, 0 when the length is unknown. E.g. 512 of 2048 bytes gives 25.
          int step = total > 0 ? (int) (done * 100 / total) : 0;
          // Only rising steps are published, so the listener hears at most about 100 updates.
          if (step > lastStep) {
            lastStep = step;
            publishProgress(step);
          }
          return true;
        }
      });
      File target = new File(info.targetPath);
      // renameTo may not replace an existing file, so the old one goes first.
      target.delete();
      ok = tmp.renameTo(target);
    } catch (IOException e) {
      ok = false;
    }
    return ok;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    if (values[0] == STEP_START) {
      listener.onStart(info);
    } else {
      listener.onProgress(info, values[0]);
    }
  }

  @Override
  protected void onPostExecute(Boolean ok) {
    // Runs on the main thread; once removed here, the url can be downloaded again.
    FileDownloader.runningUrls.remove(info.url);
    if (ok) {
      FileDownloader.downloadedUrls.add(info.url);
    }
    listener.onFinished(info, ok);
  }

  /**
   * Fetches url into file. A positive offset no larger than the file resumes it with a Range
   * request; a server that answers 200 instead sends the whole file again.
   *
   * @return true when the file is complete, false when progress stopped it
   */
  static boolean fetch(String url, File file, long offset, Progress progress) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setConnectTimeout(TIMEOUT_MS);
    conn.setReadTimeout(TIMEOUT_MS);
    // Resume only when the file holds at least offset bytes; otherwise start over from 0.
    if (offset > 0 && file.length() >= offset) {
      conn.setRequestProperty("Range", "bytes=" + offset + "-");
    } else {
      offset = 0;
    }
    try {
      int code = conn.getResponseCode();
      if (code == HttpURLConnection.HTTP_OK) {
        // 200 means the server ignored the Range and sends the whole file, so writing restarts at
        // 0.
        offset = 0;
      } else if (code != HttpURLConnection.HTTP_PARTIAL) {
        throw new IOException("HTTP " + code + " for " + url);
      }
      long length = conn.getContentLengthLong();
      // E.g. offset 1000 with a Content-Length of 500 gives a total of 1500; -1 when the length is
      // unknown.
      long total = length < 0 ? -1 : offset + length;
      file.getParentFile().mkdirs();
      RandomAccessFile out = new RandomAccessFile(file, "rw");
      InputStream in = conn.getInputStream();
      try {
        // Cuts off anything past offset, so bytes from an earlier, longer attempt can't trail the
        // new data.
        out.setLength(offset);
        out.seek(offset);
        byte[] buf = new byte[8192];
        long done = offset;
        int n;
        while ((n = in.read(buf)) != -1) {
          out.write(buf, 0, n);
          done += n;
          // The partial file stays, so a later call can resume from it.
          if (!progress.onBytes(done, total)) {
            return false;
          }
        }
      } finally {
        in.close();
        out.close();
      }
      return true;
    } finally {
      conn.disconnect();
    }
  }
}
