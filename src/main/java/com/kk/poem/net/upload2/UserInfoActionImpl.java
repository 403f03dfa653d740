/*
 * Runs a user info post on a background UserInfoThread and relays its progress to a
 * UserInfoListener. UserInfoCallback turns progress states into messages 301 to 304 for handler,
 * which reads listener only as each message arrives. So a listener set after post still gets the
 * remaining callbacks, and a null listener drops them.
 */
package com.kk.poem.net.upload2;

import android.os.Handler;
import android.os.Message;

import com.kk.poem.util.HttpPostUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UserInfoActionImpl implements UserInfoAction {
    private static final String TAG = "UserInfoActionImpl";

    /**
     * Must equal the literals UserInfoCallback sends; they differ from the 101 to 104 used by the
     * group and upload handlers.
     */
    private static final int MSG_STARTED = 301;
    private static final int MSG_RESULT = 302;
    private static final int MSG_ERROR = 303;
    private static final int MSG_DONE = 304;

    private UserInfoListener listener;

    HttpPostUtil.ProgressListener uploadCallback = new UserInfoCallback(this);
    /**
     * Created without a Looper, so it binds to the constructing thread's Looper, which must exist;
     * listener methods run there.
     */
    UserInfoHandler handler = new UserInfoHandler(this);

    public void setListener(UserInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void post(String url, Map<String, String> params, String filePath) {
        UserInfoThread thread = new UserInfoThread(this, url, params, filePath);
        thread.start();
    }

    static class UserInfoHandler extends Handler {
        /**
         * Weak owner reference: once the owner is collected, queued messages do nothing.
         */
        private WeakReference<UserInfoActionImpl> ownerRef;

        public UserInfoHandler(UserInfoActionImpl owner) {
            ownerRef = new WeakReference<UserInfoActionImpl>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoActionImpl owner = ownerRef.get();
            if (owner != null) {
                switch (msg.what) {
                case MSG_STARTED:
                    if (owner.listener != null) {
                        owner.listener.onRequestStarted();
                    }
                    break;
                case MSG_RESULT:
                    if (owner.listener != null) {
                        int status = msg.arg1;
                        // Result text defaults to an empty string when obj is null or not a
                        // String.
                        String msgContent = "";
                        if (msg.obj != null) {
                            if (msg.obj instanceof String) {
                                msgContent = msg.obj.toString();
                            }
                        }
                        owner.listener.onChangeResult(status, msgContent);
                    }
                    break;
                case MSG_ERROR:
                    if (owner.listener != null) {
                        int statusCode = msg.arg1;
                        // Zero or negative codes are reported as -1; for example, 0 gives
                        // onCodeError(-1).
                        if (statusCode <= 0) {
                            statusCode = -1;
                        }
                        owner.listener.onCodeError(statusCode);
                    }
                    break;
                case MSG_DONE:
                    if (owner.listener != null) {
                        owner.listener.onNetworkDisabled();
                    }
                    break;
                default:
                    // Unknown message codes are ignored without logging.
                    break;
                }
            }
        }
    }
}
