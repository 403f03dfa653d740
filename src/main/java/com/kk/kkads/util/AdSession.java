/*
 * Holds the tracking state for one ad request: a fixed init result of 100, the show result, the
 * end result, the chosen ad id and the server request id. requestAdWithEnd records an end result
 * and then sends the whole session through AdLoader.report.
 */
package com.kk.kkads.util;

import android.content.Context;

public class AdSession {

    public int adsId;
    public String reqId;

    public AdError2 initResult;
    public AdError2 startResult;
    private AdError2 endResult;

    public AdSession() {
        this.initResult = new AdError2(100);
    }

    public AdError2 getEndResult() {
        return endResult;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public void requestAd(Context context) {
        AdLoader.report(context, this, null);
    }

    public void requestAdWithEnd(Context context, AdError2 result) {
        // The end result is overwritten on each call, so the latest code is the one sent.
        this.endResult = result;
        requestAd(context);
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    @Override
    public String toString() {
        // Lists the init result, adsId and reqId, plus the start and end results only when they
        // are set.
        String state = "";
        state += "\n mInitResult=" + initResult.toString();
        if (startResult != null) {
            state += "\n mStartResult=" + startResult.toString();
        }
        if (endResult != null) {
            state += "\n mEndTResult=" + endResult.toString();
        }
        state += "\n mAdsId=" + adsId;
        state += "\n mReqId='" + reqId;
        return state;
    }
}
