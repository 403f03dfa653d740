/*
 * Entry activity for WeChat SDK callbacks. onCreate and onNewIntent hand each intent to
 * IWXAPI.handleIntent with this activity as the handler, and results arrive in onResp. An auth
 * response with errCode 0 starts a login on a background thread through WXAuthRunnable. Any other
 * response is treated as a share result: it is shown as a toast and logged as an analytics event.
 * The activity finishes after each response.
 */
package com.kk.poem.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.Logger3;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wxentry);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests sent to the app are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // type 1: response to an auth (login) request
        if (baseResp.getType() == 1) {
            // A failed or cancelled login shows nothing. A successful one starts the login thread,
            // and finish() follows at once without waiting for it.
            if (baseResp.errCode == 0) {
                new Thread(new WXAuthRunnable(this, baseResp)).start();
            }
            finish();
        } else {
            if (Logger3.isDebug()) {
                Log.d("newshare_", "baseResp.errCode: " + baseResp.errCode);
                Log.d("newshare_", "baseResp.toString: " + baseResp.toString());
                Log.d("newshare_", "baseResp.openId: openid\uff1a " + baseResp.openId);
            }

            // The transaction string picks the event name. If it contains the share_weixin string,
            // the friend event is logged; otherwise the zone event is logged. An empty or null
            // transaction only writes a log line.
            if(baseResp.errCode==BaseResp.ErrCode.ERR_OK){
                Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
                if(!TextUtils.isEmpty(baseResp.transaction)) {
                    if (baseResp.transaction.contains(getString(R.string.share_weixin))) {
                        ErrorLogger.logEvent(this, "share_wxfriend_success");
                    } else {
                        ErrorLogger.logEvent(this, "share_wxzone_success");
                    }
                }else  {
                    Logger3.log("WX resp transaction is null ok");
                }
            }else if(baseResp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
                if(!TextUtils.isEmpty(baseResp.transaction)) {
                    if (baseResp.transaction.contains(getString(R.string.share_weixin))) {
                        ErrorLogger.logEvent(this, "share_wxfriend_cancel");
                    } else {
                        ErrorLogger.logEvent(this, "share_wxzone_cancel");
                    }
                }else  {
                    Logger3.log("WX resp transaction is null cancel");
                }
            }else{
                // Any errCode other than OK and user cancel counts as a failure.
                Toast.makeText(this, R.string.weixin_connect_failed, Toast.LENGTH_SHORT).show();
                if(!TextUtils.isEmpty(baseResp.transaction)) {
                    if (baseResp.transaction.contains(getString(R.string.share_weixin))) {
                        ErrorLogger.logEvent(this, "share_wxfriend_faild");
                    } else {
                        ErrorLogger.logEvent(this, "share_wxzone_faild");
                    }
                }else  {
                    Logger3.log("WX resp transaction is null 3");
                }
            }
            finish();
        }
    }
}
