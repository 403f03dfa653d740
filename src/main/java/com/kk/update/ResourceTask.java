package com.kk.update;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kk.update.ResourceDownloader.ResourceListener;
import com.kk.update.UpdateChecker.UpdateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One resource download: asks the server for the package, then applies its patch or downloads the
 * full package (a zip holding the file) into tmpDir, checks its md5 and unpacks it to targetPath.
 * It always ends in onFinished, or in onFailed when it was cancelled.
 */
public class ResourceTask extends AsyncTask<Void, Void, Void> {

  /**
   * A download as ResourceDownloader started it.
   */
  public static class ResourceInfo {
    public String appName;
    public String appKey;
    public String resName;
    public int mainVersion;
    public int userVersion;
    /** bytes of the package file already downloaded; a resumed download starts here */
    public int downloadedSize;
    /** directory the package file is downloaded into, under its url's last segment */
    public String tmpDir;
    /** the unpacked file before it replaces targetPath */
    public String tmpPath;
    public String targetPath;
    public Object cookie;
    /**
     * volatile because another thread sets it while the download loop reads it.
     */
    public volatile boolean cancelled;
  }

  private final Context context;
  private final ResourceInfo info;
  private final ResourceListener listener;
  /**
   * The last percent reported; only higher values reach the listener.
   */
  private int lastProgress;

  ResourceTask(Context context, ResourceInfo info, ResourceListener listener) {
    this.context = context;
    this.info = info;
    this.listener = listener;
  }

  @Override
  protected Void doInBackground(Void... params) {
    // A network call, made on the background thread.
    UpdateInfo update = UpdateChecker.checkUpdate(context, info.appName, info.appKey,
        info.resName, info.mainVersion, info.userVersion);
    // A cancel during the check ends in onFailed only, without onFinished.
    if (info.cancelled) {
      listener.onFailed(info);
      return null;
    }
    if (update == null) {
      listener.onFinished(info, false);
      return null;
    }
    listener.onSuccess(info, update);

    boolean ok;
    try {
      File target = new File(info.targetPath);
      // The patch is used only when patching is available and the installed file's md5 matches the
      // patch's source. A missing target has a null md5, which never matches, so it gets the full
      // package.
      if (!TextUtils.isEmpty(update.patchUrl) && Patcher.isInited()
          && update.sourceMd5.equalsIgnoreCase(md5(target))) {
        ok = patch(update, target);
      } else {
        ok = downloadFull(update, target);
      }
    } catch (IOException e) {
      ok = false;
    }
    // Checked again because a cancel also makes fetch stop early and return false.
    if (info.cancelled) {
      listener.onFailed(info);
    } else {
      listener.onFinished(info, ok);
    }
    return null;
  }

  private boolean downloadFull(UpdateInfo update, File target) throws IOException {
    File pack = new File(info.tmpDir, lastSegment(update.downloadUrl));
    // Resumes after the downloadedSize bytes already in the package file.
    if (!fetch(update.downloadUrl, pack, info.downloadedSize)) {
      return false;
    }
    // A bad package is deleted, so the next fetch finds the file shorter than downloadedSize and
    // starts from 0.
    if (!update.md5.equalsIgnoreCase(md5(pack))) {
      pack.delete();
      return false;
    }
    listener.onPatching(info);
    File unpacked = new File(info.tmpPath);
    unzip(pack, unpacked);
    pack.delete();
    // renameTo may not replace an existing file, so the old one goes first.
    target.delete();
    return unpacked.renameTo(target);
  }

  private boolean patch(UpdateInfo update, File target) throws IOException {
    File patch = new File(info.tmpDir, lastSegment(update.patchUrl));
    // A patch is always fetched from 0; an incomplete or mismatched one is removed.
    if (!fetch(update.patchUrl, patch, 0) || !update.patchMd5.equalsIgnoreCase(md5(patch))) {
      patch.delete();
      return false;
    }
    listener.onPatching(info);
    int result = Patcher.bspatch(target.getPath(), info.tmpPath, patch.getPath());
    patch.delete();
    // On a nonzero result target is left as it was.
    if (result != 0) {
      return false;
    }
    target.delete();
    return new File(info.tmpPath).renameTo(target);
  }

  /**
   * Downloads url into file, keeping info.downloadedSize and the progress up to date. Returns
   * false when the download was cancelled.
   */
  private boolean fetch(String url, File file, int offset) throws IOException {
    return DownloadTask.fetch(url, file, offset, new DownloadTask.Progress() {
      @Override
      public boolean onBytes(long done, long total) {
        // Kept up to date so a later task can resume from here.
        info.downloadedSize = (int) done;
        int progress = total > 0 ? (int) (done * 100 / total) : 0;
        if (progress > lastProgress) {
          lastProgress = progress;
          listener.onProgress(info, progress);
        }
        // false makes DownloadTask.fetch stop and return false.
        return !info.cancelled;
      }
    });
  }

  /** Writes the package's file (its first file entry) to out. */
  private static void unzip(File zip, File out) throws IOException {
    ZipFile zipFile = new ZipFile(zip);
    try {
      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        // Folders are skipped; the first file entry is written and the rest are ignored.
        if (entry.isDirectory()) {
          continue;
        }
        InputStream in = zipFile.getInputStream(entry);
        OutputStream os = new FileOutputStream(out);
        try {
          byte[] buf = new byte[8192];
          int n;
          while ((n = in.read(buf)) != -1) {
            os.write(buf, 0, n);
          }
        } finally {
          in.close();
          os.close();
        }
        return;
      }
      // Reached only when the zip holds no file entry.
      throw new IOException("empty package " + zip);
    } finally {
      zipFile.close();
    }
  }

  private static String lastSegment(String url) {
    // E.g. "x/y/c.zip" gives "c.zip"; a url without a slash is returned whole.
    return url.substring(url.lastIndexOf('/') + 1);
  }

  /** The MD5 hex of a file, or null when it can't be read. */
  private static String md5(File file) {
    // A null md5 never equals the server's, so a missing file always counts as a mismatch.
    if (!file.isFile()) {
      return null;
    }
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      InputStream in = new FileInputStream(file);
      try {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
          md.update(buf, 0, n);
        }
      } finally {
        in.close();
      }
      StringBuilder sb = new StringBuilder();
      for (byte b : md.digest()) {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (Exception e) {
      return null;
    }
  }
}
