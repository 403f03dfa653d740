/*
 * Reports the outcome of requests made through WeiboShare's weiboClient, as a toast and an
 * analytics event. The string callback counts a response as success only when it begins with
 * {"created_at". An empty response or any other text counts as failure.
 */
package com.kk.poem.app.share;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;

class WeiboRequestListener implements com.sina.weibo.sdk.net.g {

    final WeiboShare owner;

    WeiboRequestListener(WeiboShare owner) {
        this.owner = owner;
    }

    @Override
    public void a(String response) {
        Log.d("newshare_", "OpenAPI onComplete ==============" + response);
        if (!TextUtils.isEmpty(response)) {
            // For example, a JSON body that starts with any other key, such as an error object,
            // shows share_faild.
            if (response.startsWith("{\"created_at\"")) { // 成功的返回信息是以此开头的
                Toast.makeText(owner.activity, R.string.share_success,
                        Toast.LENGTH_LONG).show();
                ErrorLogger.onEvent(owner.activity, "share_sinaweibo_success");
            } else {
                Toast.makeText(owner.activity, R.string.share_faild,
                        Toast.LENGTH_LONG).show();
                ErrorLogger.onEvent(owner.activity, "share_sinaweibo_faild");
            }
        } else {
            Toast.makeText(owner.activity, R.string.share_faild,
                    Toast.LENGTH_LONG).show();
            ErrorLogger.onEvent(owner.activity, "share_sinaweibo_faild");
        }
    }

    @Override
    public void a(com.sina.weibo.sdk.f.c arg0) {
        // This overload only records a failure event; the user sees no toast.
        ErrorLogger.onEvent(owner.activity, "share_sinaweibo_faild");
    }

}
