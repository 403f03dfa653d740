/*
 * Receives a ResourceTask's events, keeps ResourceDownloader's static registries current, and
 * reposts each event as a Message to the owner's handler. This means the listener is called on the
 * handler's thread rather than the caller's. Registry changes happen before posting: start adds to
 * both activeNames and tasks, success removes only from activeNames, and finish or failure removes
 * only from tasks. Progress, cancel and patching events post a message without changing the
 * registries.
 */
package com.kk.update;

import android.os.Message;

import com.kk.update.ResourceDownloader.ResourceListener;
import com.kk.update.ResourceTask.ResourceInfo;
import com.kk.update.UpdateChecker.UpdateInfo;

// message codes match ResourceDownloader's MSG_* constants
class ResourceForwarder implements ResourceListener {
  /**
   * The downloader whose handler receives every message built here.
   */
  final ResourceDownloader owner;
  
  ResourceForwarder(ResourceDownloader owner) {
    this.owner = owner;
  }

  @Override
  public void onStarted(ResourceInfo obj) {
    ResourceDownloader.activeNames.add(obj.resName);
    ResourceDownloader.tasks.put(obj.resName, obj);

    Message msg = new Message();
    msg.what = 1;
    msg.obj = obj;
    owner.handler.sendMessage(msg);
  }

  @Override
  public void onProgress(ResourceInfo obj, int progress) {
    Message msg = new Message();
    msg.what = 3;
    msg.arg1 = progress;
    msg.obj = obj;
    owner.handler.sendMessage(msg);
  }

  @Override
  public void onSuccess(ResourceInfo obj, UpdateInfo data) {
    // The tasks entry survives success, so isActive stays true until onFinished arrives.
    ResourceDownloader.activeNames.remove(obj.resName);

    // A Message carries one obj, so the ResourceInfo and the UpdateInfo travel together in a
    // two-element array.
    Object $[] = new Object[2];
    $[0] = obj;
    $[1] = data;

    Message msg = new Message();
    msg.what = 2;
    msg.obj = $;
    owner.handler.sendMessage(msg);
  }

  @Override
  public void onFinished(ResourceInfo obj, boolean success) {
    // Removing the entry before posting means isActive(res) is already false when the listener's
    // onFinished runs, so a new start for the same name is accepted.
    ResourceDownloader.tasks.remove(obj.resName);

    // A Message has no boolean field, so success travels as 1 and failure as 0 in arg1.
    int arg = success ? 1 : 0;
    Message msg = new Message();
    msg.what = 7;
    msg.arg1 = arg;
    msg.obj = obj;
    owner.handler.sendMessage(msg);
  }

  @Override
  public void onCancelled(ResourceInfo obj) {
    Message msg = new Message();
    msg.what = 4;
    msg.obj = obj;
    owner.handler.sendMessage(msg);
  }

  @Override
  public void onFailed(ResourceInfo obj) {
    // Only tasks is cleared here, so the name of a failed download remains in activeNames.
    ResourceDownloader.tasks.remove(obj.resName);

    Message msg = new Message();
    msg.what = 5;
    msg.obj = obj;
    owner.handler.sendMessage(msg);
  }

  @Override
  public void onPatching(ResourceInfo obj) {
    Message msg = new Message();
    msg.what = 6;
    msg.obj = obj;
    owner.handler.sendMessage(msg);
  }
}
