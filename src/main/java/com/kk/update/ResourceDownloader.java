/*
 * Starts downloads of named resources and delivers their events back to a caller's listener. start
 * packs its arguments into a ResourceInfo, registers it through the internal ResourceForwarder,
 * and runs a ResourceTask on an executor. Every task event goes through that forwarder, which
 * updates the static registries and posts a Message to this instance's handler. The handler then
 * calls the listener that was last given to start or cancel. The static activeNames and tasks,
 * keyed by resource name, are shared by every instance, so a resource name can be in progress only
 * once process-wide.
 */
package com.kk.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import com.kk.update.ResourceTask.ResourceInfo;
import com.kk.update.UpdateChecker.UpdateInfo;

/**
 * 供外部调用的下载功能包装，包括下载，异常处理，和分发结果。
 * 
 */
public class ResourceDownloader {
  /**
   * The download is written to the target path plus this suffix, so "/sd/a.zip" downloads into
   * "/sd/a.zip.tmp".
   */
  private static final String TMP_SUFFIX = ".tmp";

  /**
   * Names are added when a download starts and removed only on success, so a failed download's
   * name stays in this list. The synchronized wrapper keeps concurrent adds and removes
   * consistent.
   */
  static List<String> activeNames = Collections.synchronizedList(new LinkedList<String>());

  /**
   * Returns the live shared list, not a copy; callers iterating it must synchronize on it, as
   * Collections.synchronizedList requires.
   */
  public static List<String> getActiveNames() {
    return activeNames;
  }
  
  /**
   * Entries are added on start and removed only on finish or failure, so success and cancel leave
   * the entry in place. isActive and duplicate-start rejection depend on this map.
   */
  static Map<String, ResourceInfo> tasks = new ConcurrentHashMap<String, ResourceInfo>();

  /**
   * Copies the keys into a new list, so the caller gets a snapshot that later starts or removals
   * do not change.
   */
  public static List<String> getTaskNames() {
    List<String> names = new LinkedList<String>();
    for (String name : tasks.keySet()) {
      names.add(name);
    }
    return names;
  }

  /**
   * 启动下载。
   * 
   * @param context
   * @param appName 应用名称
   * @param appKey 用于生成校验码的密钥
   * @param res 资源名称
   * @param mainVersion 主包版本号
   * @param userVersion 用户版本号
   * @param downloadedSize 已下载的字节数，续传从这里开始
   * @param tmpDir 下载包的临时目录
   * @param targetPath 下载保存路径
   * @param cookie 标识一个已发起的工作，再传回downloadListener时原样返回
   * @param listener
   */
  public void start(
      Context context,
      String appName, String appKey, String res,
      int mainVersion, int userVersion, int downloadedSize,
      String tmpDir, String targetPath, Object cookie,
      ResourceListener listener) {
    // Returns silently, with no callback, when a required argument is missing or the same resource
    // name is still registered in tasks. A second start for an active name is therefore ignored.
    if (context == null || TextUtils.isEmpty(appName) || TextUtils.isEmpty(appKey)
        || TextUtils.isEmpty(res)
        || TextUtils.isEmpty(tmpDir) || TextUtils.isEmpty(targetPath) || listener == null
        || isActive(res)) {
      return;
    }

    // Overwrites the single listener field, so events of every task on this instance go to
    // whichever listener was supplied last.
    this.mListener = listener;

    String tmpPath = targetPath + TMP_SUFFIX;
    
    ResourceInfo resInfo = new ResourceInfo();
    resInfo.appName = appName;
    resInfo.appKey = appKey;
    resInfo.resName = res;
    resInfo.mainVersion = mainVersion;
    resInfo.userVersion = userVersion;
    resInfo.downloadedSize = downloadedSize;
    resInfo.tmpDir = tmpDir;
    resInfo.tmpPath = tmpPath;
    resInfo.targetPath = targetPath;
    resInfo.cookie = cookie;
    resInfo.cancelled = false;

    // 从调用开始..
    internalListener.onStarted(resInfo);

    // The task gets the forwarder rather than the caller's listener, so each of its events updates
    // the registries and is posted to the handler.
    ResourceTask $ = new ResourceTask(context, resInfo, internalListener);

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

  }

  /**
   * 取消下载
   * 
   * @param res
   * @param listener
   */
  public void cancel(String res, ResourceListener listener) {
    // Ignores an empty name or a null listener without any callback.
    if (TextUtils.isEmpty(res) || listener == null) {
      return;
    }

    ResourceInfo obj = tasks.get(res);

    // The flag is set on the same ResourceInfo object that start handed to the task. The tasks
    // entry is left in place until the task reports finish or failure. For an unknown name nothing
    // happens and no callback is sent.
    if (obj != null) {
      obj.cancelled = true;

      this.mListener = listener;

      Message msg = new Message();
      msg.what = MSG_CANCELLED;
      msg.obj = obj;
      handler.sendMessage(msg);
    }
  }

  /**
   * True from start until onFinished or onFailed removes the entry. A cancelled or already
   * successful download still counts as active until then.
   */
  public static boolean isActive(String res) {
    boolean active = (tasks.get(res) != null);
    return active;
  }

  /**
   * The cookie is changed on the shared ResourceInfo, so later callbacks for that resource carry
   * the new value. For an unknown name nothing happens.
   */
  public static void setTag(String res, Object cookie) {
    ResourceInfo obj = tasks.get(res);
    if (obj != null) {
      obj.cookie = cookie;
    }
  }

  public static Object getTag(String res) {
    ResourceInfo obj = tasks.get(res);
    Object cookie = null;
    if (obj != null) {
      cookie = obj.cookie;
    }
    return cookie;
  }

  /**
   * Static, so it applies to later starts on every instance; passing null brings back the
   * ExecutorPool default.
   */
  public static void setExecutor(Executor executor) {
    ResourceDownloader.executor = executor;
  }

  private static Executor executor;

  private ResourceListener mListener;
  /**
   * These codes must stay equal to the numeric literals that ResourceForwarder puts into each
   * Message.
   */
  private static final int MSG_CANCELLED = 4;
  private static final int MSG_FAILED = 5;
  private static final int MSG_PATCHING = 6;
  private static final int MSG_FINISHED = 7;
  private static final int MSG_STARTED = 1;
  private static final int MSG_SUCCESS = 2;
  private static final int MSG_PROGRESS = 3;

  /**
   * The forwarder is bound to this instance, so its messages reach this instance's handler and
   * listener.
   */
  private ResourceListener internalListener = new ResourceForwarder(this);
  
  ResourceHandler handler;

  {
    // The default Handler constructor binds to the Looper of the constructing thread, so the
    // downloader must be created on a thread with a Looper. All listener callbacks then run on
    // that thread.
    handler = new ResourceHandler();
  }

  class ResourceHandler extends Handler {
    private ResourceHandler() {}

    @Override
    public void handleMessage(Message message) {
      super.handleMessage(message);
      boolean success;
      // Unknown codes are ignored. For MSG_SUCCESS, obj is a two-element array holding the
      // ResourceInfo and then the UpdateInfo.
      switch (message.what) {
        case MSG_STARTED:
          mListener.onStarted((ResourceInfo) message.obj);
          break;
        case MSG_SUCCESS:
          Object[] objs = (Object[]) message.obj;
          mListener.onSuccess((ResourceInfo) objs[0],
              (UpdateInfo) objs[1]);
          break;
        case MSG_PROGRESS:
          mListener.onProgress((ResourceInfo) message.obj, message.arg1);
          break;
        case MSG_CANCELLED:
          mListener.onCancelled((ResourceInfo) message.obj);
          break;
        case MSG_FAILED:
          mListener.onFailed((ResourceInfo) message.obj);
          break;
        case MSG_PATCHING:
          mListener.onPatching((ResourceInfo) message.obj);
          break;
        case MSG_FINISHED:
          // The forwarder packs success as 1 and failure as 0 in arg1.
          success = (message.arg1 > 0);
          mListener.onFinished((ResourceInfo) message.obj, success);
          break;
      }
    }
  }

  /**
   * 下载回调接口
   */
  public interface ResourceListener {
    /**
     * 启动下载时..
     * 
     * @param obj
     */
    void onStarted(ResourceInfo obj);

    /**
     * 下载进度更新时..
     * 
     * @param obj
     * @param progress
     */
    void onProgress(ResourceInfo obj, int progress);

    /**
     * 完整包下载成功时
     * 
     * @param obj 下载信息
     * @param data 更新包信息
     */
    void onSuccess(ResourceInfo obj, UpdateInfo data);

    /**
     * 流程成功或失败时
     * 
     * @param obj 下载及更新包信息
     * @param success
     */
    void onFinished(ResourceInfo obj, boolean success);

    /**
     * 取消下载时..
     * 
     * @param obj
     */
    void onCancelled(ResourceInfo obj);

    /**
     * 下载失败时..
     * 
     * @param obj
     */
    void onFailed(ResourceInfo obj);
    
    /**
     * 开始补丁时..
     * 
     * @param obj
     */
    void onPatching(ResourceInfo obj);
  }
}
