// Stand-in for the Weibo SDK's WeiboShareSDK (obfuscated t) and the share API it makes. Weibo is
// not on the machine, so this plays it: a share request is kept in lastRequest and answered as
// Weibo does, by an intent with the answer to the app's activity for ACTION_RESPONSE (its
// WBEntryActivity), whose handleWeiboResponse hands it on. The web sign-in (a.a.a_2) and the
// status upload (g.e) answer from the same switch: a success unless a test sets nextErrCode first.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class t {

    public static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

    private static final String EXTRA_ERR_CODE = "weibo_resp_err_code";

    /** The last share request, or the text of the last status upload. */
    public static Object lastRequest;

    /** The next answer: 0 success, 1 cancel, 2 failure. It goes back to 0 after one answer. */
    public static int nextErrCode = 0;

    public static g a(Context context, String appKey) {
        return new StandInApi();
    }

    /** Hands out nextErrCode for one answer. */
    public static int takeErrCode() {
        int errCode = nextErrCode;
        nextErrCode = 0;
        return errCode;
    }

    private static class StandInApi implements g {

        @Override
        public boolean a() {
            return true;
        }

        @Override
        public boolean b() {
            return true;
        }

        /** The first level that shares images. */
        @Override
        public int c() {
            return 10351;
        }

        @Override
        public boolean d() {
            return true;
        }

        /** Returns false for an intent that carries no answer. */
        @Override
        public boolean a(Intent intent, f.b handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            c response = new c();
            response.b = intent.getIntExtra(EXTRA_ERR_CODE, 2);
            handler.a(response);
            return true;
        }

        @Override
        public boolean a(Activity activity, b request) {
            lastRequest = request;
            Intent answer = new Intent(ACTION_RESPONSE);
            answer.setPackage(activity.getPackageName());
            answer.putExtra(EXTRA_ERR_CODE, takeErrCode());
            activity.startActivity(answer);
            return true;
        }
    }
}
