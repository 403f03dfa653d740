// Stand-in for the Tencent Open SDK's Tencent (QQ and Qzone). QQ is not on the machine, so this
// plays it: a share keeps its parameters in lastParams, and every call answers at once through
// the app's IUiListener as QQ does on success, with a JSON object (a sign-in answer carries an
// openid and an access token). A test sets nextAnswer to make the next answer a cancel or an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** The parameters of the last share to QQ or Qzone. */
    public static Bundle lastParams;

    /**
     * The next answer: 0 onComplete, 1 onCancel, 2 onError. It goes back to 0 after one answer.
     */
    public static int nextAnswer = 0;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        answer(listener, "{\"ret\":0,\"openid\":\"qq-openid-stand-in\",\"access_token\":\"qq-token-stand-in\","
                + "\"expires_in\":7776000}");
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastParams = params;
        answer(listener, "{\"ret\":0}");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastParams = params;
        answer(listener, "{\"ret\":0}");
    }

    /** Ends the QQ session; the stand-in keeps none. */
    public void logout(Context context) {
    }

    /** The answers have already gone to the listeners, so there is nothing left to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void answer(IUiListener listener, String json) {
        int answer = nextAnswer;
        nextAnswer = 0;
        if (answer == 1) {
            listener.onCancel();
        } else if (answer == 2) {
            listener.onError(new UiError(-1, "error", null));
        } else {
            try {
                listener.onComplete(new JSONObject(json));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
