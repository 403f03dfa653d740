/*
 * Turns download callbacks into messages posted to the owning PackageDownloader's handler, which
 * replays them to the caller's listener; it also keeps the shared pending-name list, adding a name
 * on start and removing it on finish.
 */
package com.kk.update;

import android.os.Message;

import com.kk.update.PackageDownloader.DownloadListener;

// message codes match PackageDownloader's MSG_START (1), MSG_FAILED (2) and MSG_DONE (3)
class MessageForwarder implements DownloadListener {
  final PackageDownloader owner;
  
  MessageForwarder(PackageDownloader owner) {
    this.owner = owner;
  }
  
  @Override
  public void onStarted(String name) {
    PackageDownloader.pendingNames.add(name);
    
    Message msg = new Message();
    msg.what = 1;
    msg.obj = name;
    owner.handler.sendMessage(msg);
  }

  @Override
  public void onFinished(String name, boolean success) {
    PackageDownloader.pendingNames.remove(name);
    
    // Success travels as arg1 set to 1 or 0, which the handler reads back as true when arg1 > 0.
    int arg = success ? 1 : 0;
    Message msg = new Message();
    msg.what = 3;
    msg.arg1 = arg;
    msg.obj = name;
    owner.handler.sendMessage(msg);
  }
  
  @Override
  public void onFailed(String name) {
    Message msg = new Message();
    msg.what = 2;
    msg.obj = name;
    owner.handler.sendMessage(msg);
  }
  
}
