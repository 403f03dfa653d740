/*
 * Activity that passes its launch intent, and any later intent from onNewIntent, to the object
 * returned by t.a, with itself as the f.b listener. Its a(c) method acts on field b of the
 * argument. For 0 it shows a success toast, for 1 it puts a cancel message into the status text,
 * and for 2 it shows a failure toast, logging a share event in each of these cases. After any
 * value of b, it posts MSG_SHARE_DONE to the handler.
 */
package com.kk.poem.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.sina.weibo.sdk.api.share.c;
import com.sina.weibo.sdk.api.share.f;
import com.sina.weibo.sdk.api.share.g;
import com.sina.weibo.sdk.api.share.t;

/**
 * Receives Weibo share responses.
 */
public class WBEntryActivity extends Activity implements f.b {

    private g weiboShareApi = null;
    TextView statusText;
    private Handler handler;
    private static final int MSG_SHARE_DONE = 10010;

    @Override
    public void a(c baseResp) {
        Log.d("newshare_", "WBEntryActivity: onResponse");
        switch (baseResp.b) {
            case 0:
                baseResp.toString();
                Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
                ErrorLogger.logEvent(this, "share_sinaweibo_success");
                break;
            case 1:
                ErrorLogger.logEvent(this, "share_sinaweibo_cancel");
                statusText.setText(R.string.share_cancel);
                break;
            case 2:
                Toast.makeText(this, R.string.weibo_connect_failed, Toast.LENGTH_LONG).show();
                ErrorLogger.logEvent(this, "share_sinaweibo_faild");
                break;
        }

        Message message = new Message();
        message.what = MSG_SHARE_DONE;
        handler.sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("newshare_", "WBEntryActivity: onCreate");

        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wb_res_layout);

        // statusText and handler are assigned before the intent is passed on, since a()
        // dereferences both.
        statusText = (TextView) findViewById(R.id.wx_send_txt);
        handler = new WeiboMessageHandler(this);

        weiboShareApi = t.a(this, "YOUR_WEIBO_APP_KEY");
        weiboShareApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        weiboShareApi.a(intent, this);
        Log.d("newshare_", "WBEntryActivity: onNewIntent");
    }
}
