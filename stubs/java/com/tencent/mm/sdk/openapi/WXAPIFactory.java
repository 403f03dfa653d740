// Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. WeChat is not on the machine,
// so this plays it: sendReq keeps the request in lastReq and answers as WeChat does, by starting
// the app's <package>.wxapi.WXEntryActivity with the answer, whose handleIntent hands it to the
// activity. The answer is a success (a sign-in answer carries a code and an openId) unless a test
// sets nextErrCode first.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    /** The last request the app sent to WeChat. */
    public static BaseReq lastReq;

    /** The errCode of the next answer (a BaseResp.ErrCode); it goes back to ERR_OK after one answer. */
    public static int nextErrCode = BaseResp.ErrCode.ERR_OK;

    private static final String EXTRA_TYPE = "wx_resp_type";
    private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    private static final String EXTRA_TRANSACTION = "wx_resp_transaction";
    private static final String EXTRA_OPEN_ID = "wx_resp_open_id";
    private static final String EXTRA_CODE = "wx_resp_code";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * appId and checkSignature are ignored; the WeChat SDK keeps the app id and, with
     * checkSignature, checks WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true, whereas the WeChat SDK checks whether WeChat is installed on the
            // device.
            return true;
        }

        /** The first level that shares to the timeline. */
        @Override
        public int getWXAppSupportAPI() {
            return 0x21020001;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            boolean auth = req instanceof SendAuth.Req;
            Intent answer = new Intent();
            answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_TYPE, auth ? 1 : 2);
            answer.putExtra(EXTRA_ERR_CODE, nextErrCode);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            answer.putExtra(EXTRA_OPEN_ID, "wx-openid-stand-in");
            if (auth && nextErrCode == BaseResp.ErrCode.ERR_OK) {
                answer.putExtra(EXTRA_CODE, "wx-code-stand-in");
            }
            nextErrCode = BaseResp.ErrCode.ERR_OK;
            context.startActivity(answer);
            return true;
        }

        /** Returns false for an intent that carries no answer. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_CODE);
                resp = authResp;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
