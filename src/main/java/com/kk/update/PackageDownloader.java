/*
 * Starts a named download as a PackageTask, rejecting missing arguments or a name already pending.
 * The task gets a MessageForwarder as its listener, which posts messages to this instance's
 * PackageHandler; the handler then calls the listener passed to start. Each start replaces the
 * handler and listener, so an instance relays only to its latest listener.
 */
package com.kk.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 供外部调用的下载功能包装，包括下载，异常处理，和分发结果。
 *
 */
public class PackageDownloader {
  /**
   * Shared by every instance and changed by MessageForwarder; getPendingNames returns this same
   * list, not a copy.
   */
  static List<String> pendingNames = new LinkedList<String>();
  
  public static List<String> getPendingNames() {
    return pendingNames;
  }
  
  private static Executor executor;

  public static void setExecutor(Executor executor) {
    PackageDownloader.executor = executor;
  }
  
  /**
   * Linear scan with equals; a null name matches nothing, since n.equals(null) is false.
   */
  public static boolean isPending(String name) {
    for (String n : pendingNames) {
      if (n.equals(name)) {
        return true;
      }
    }
    return false;
  }

  class PackageHandler extends Handler {
    private PackageHandler() {}

    @Override
    public void handleMessage(Message message) {
      super.handleMessage(message);
      boolean success;
      switch (message.what) {
        case MSG_START:
          mListener.onStarted(
              (String) message.obj
              );
          break;
        case MSG_FAILED:
          mListener.onFailed(
              (String) message.obj
              );
          break;
        case MSG_DONE:
          success = (message.arg1 > 0);
          mListener.onFinished(
              (String) message.obj,
              success
              );
          break;
      }
    }
  }
  PackageHandler handler;
  
  /**
   * 启动下载。
   *
   * @param context
   * @param url 到服务器请求的URL
   * @param listener
   */
  public void start(Context context, String name, String url,
      DownloadListener listener) {
    // A name already pending is rejected silently, so the same name cannot be started again until
    // its finish callback removes it.
    if (context == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(url)
        || listener == null || isPending(name)) {
      return;
    }

    // Created here rather than at construction, so forwarded callbacks need start to have run
    // first; a Handler built with no Looper argument binds to the calling thread's looper.
    handler = new PackageHandler();
    this.mListener = listener;
    
    PackageTask $ = new PackageTask(context, name, url, internalListener);
    
    // setup executor, prefer execute application-wide executor if have
    if (android.os.Build.VERSION.SDK_INT > 10) {
      if (executor == null) {
        $.executeOnExecutor(ExecutorPool.getExecutor());
      } else {
        $.executeOnExecutor(executor);
      }
    } else {
      // just call execute
      $.execute();
    }
    
    // The caller's listener is notified directly only if the task still reports PENDING after it
    // has been submitted.
    if (AsyncTask.Status.PENDING == $.getStatus()) {
      listener.onStarted(name);
    }
  }

  private DownloadListener mListener;
  private static final int MSG_START = 1;
  private static final int MSG_FAILED = 2;
  private static final int MSG_DONE = 3;

  private DownloadListener internalListener = new MessageForwarder(this);

  /**
   * 下载回调接口
   */
  public interface DownloadListener {
    /**
     * 启动下载时..
     *
     * @param name
     */
    void onStarted(String name);
    
    /**
     * 下载完成时..
     * 
     * @param name
     * @param success
     */
    void onFinished(String name, boolean success);
    
    /**
     * 下载失败时..
     * 
     * @param name
     */
    void onFailed(String name);
  }
}
