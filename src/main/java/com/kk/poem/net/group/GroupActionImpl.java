/*
 * Runs a group creation post on a background GroupThread and relays its progress to a
 * GroupListener. GroupThread posts through HttpPostUtil with createCallback, which turns progress
 * states into messages 101 to 104 for handler; handler reads listener as each message arrives, so
 * a null listener drops them.
 */
package com.kk.poem.net.group;

import android.os.Handler;
import android.os.Message;

import com.kk.poem.util.HttpPostUtil;
import com.kk.poem.util.Logger3;

import java.lang.ref.WeakReference;
import java.util.Map;

public class GroupActionImpl implements GroupAction {
	private static final int MSG_STARTED = 101;
	private static final int MSG_RESULT = 102;
	private static final int MSG_ERROR = 103;
	private static final int MSG_DONE = 104;

	private GroupListener listener;

	HttpPostUtil.ProgressListener createCallback = new GroupCallback(this);
	/**
	 * Created without a Looper, so it binds to the constructing thread's Looper, which must exist;
	 * listener methods run on that thread.
	 */
	GroupHandler handler = new GroupHandler(this);

	public void setListener(GroupListener listener) {
		this.listener = listener;
	}

	@Override
	public void create(String url, Map<String, String> params, String filePath) {
		GroupThread thread = new GroupThread(this, url, params, filePath);
		thread.start();
	}

	@Override
	public void createAsync(String url, Map<String, String> params,
			String filePath) {
		create(url, params, filePath);
	}

	/**
	 * Holds the owner weakly so queued messages do not keep it alive; once it is collected,
	 * messages are ignored.
	 */
	static class GroupHandler extends Handler {
		private WeakReference<GroupActionImpl> ownerRef;

		public GroupHandler(GroupActionImpl owner) {
			ownerRef = new WeakReference<GroupActionImpl>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupActionImpl owner = ownerRef.get();
			if (owner != null) {
				switch (msg.what) {
				case MSG_STARTED:
					if (owner.listener != null) {
						owner.listener.onStart();
					}
					break;
				case MSG_RESULT:
					if (owner.listener != null) {
						int status = msg.arg1;
						// Falls back to an empty string when obj is null or not a String.
						String msgContent = "";
						if (msg.obj != null) {
							if (msg.obj instanceof String) {
								msgContent = msg.obj.toString();
							}
						}
						owner.listener.onResult(status, msgContent);
					}
					break;
				case MSG_ERROR:
					if (owner.listener != null) {
						int statusCode = msg.arg1;
						// Zero or negative codes are reported as -1, so 0 becomes onFailure(-1).
						if (statusCode <= 0) {
							statusCode = -1;
						}
						owner.listener.onFailure(statusCode);
					}
					break;
				case MSG_DONE:
					if (owner.listener != null) {
						owner.listener.onNetworkDisabled();
					}
					break;
				default:
					Logger3.logUnknown();
				}
			}
		}
	}
}
