/*
 * Runs an upload post on a background UploadThread and relays its progress to a
 * CommentResultCallback. UploadCallback sends messages 101 to 104 to handler, which reads listener
 * only as each arrives, so a null listener drops them. Unlike the group handler, a result may
 * carry a parsed Article rather than text.
 */
package com.kk.poem.net.upload;

import android.os.Handler;
import android.os.Message;

import com.kk.poem.util.HttpPostUtil;
import com.kk.poem.util.Logger3;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UploadActionImpl implements UploadAction {
	private static final int MSG_STARTED = 101;
	private static final int MSG_RESULT = 102;
	private static final int MSG_ERROR = 103;
	private static final int MSG_DONE = 104;

	private CommentResultCallback listener;

	HttpPostUtil.ProgressListener uploadCallback = new UploadCallback(this);
	/**
	 * Created without a Looper, so it binds to the constructing thread's Looper, which must exist;
	 * callbacks run there.
	 */
	UploadHandler handler = new UploadHandler(this);

	public void setListener(CommentResultCallback listener) {
		this.listener = listener;
	}

	@Override
	public void upload(String url, Map<String, String> params, String filePath) {
		UploadThread thread = new UploadThread(this, url, params, filePath);
		thread.start();
	}

	static class UploadHandler extends Handler {
		/**
		 * Weak reference: once the owner is collected, queued messages do nothing.
		 */
		private WeakReference<UploadActionImpl> ownerRef;

		public UploadHandler(UploadActionImpl owner) {
			ownerRef = new WeakReference<UploadActionImpl>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			UploadActionImpl owner = ownerRef.get();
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
						// obj stays null when absent; a String is passed as text and anything
						// else, such as an Article from UploadCallback, is passed unchanged.
						Object msgContent = null;
						if (msg.obj != null) {
							if (msg.obj instanceof String) {
								msgContent = msg.obj.toString();
							} else {
								msgContent = msg.obj;
							}
						}

						owner.listener.onResult(status, msgContent);
					}
					break;
				case MSG_ERROR:
					if (owner.listener != null) {
						int statusCode = msg.arg1;
						// Zero or negative codes become -1.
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
