/*
 * Success handler for one poem fetch, keyed by its list position. A 200 response with a titled
 * payload becomes a PoemRecord cached under that position. Any other outcome removes the position
 * from requestedIds.
 */
package com.kk.poem.activity;

import android.text.TextUtils;

import com.android.volley.Response;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.net.netbean.PoemYuanwenRet;

class RequestSuccessListener implements Response.Listener<PoemYuanwenRet> {
    final PoemReadListActivity activity;
    final int position;
    
    RequestSuccessListener(PoemReadListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onResponse(PoemYuanwenRet response) {
        boolean success = false;
        if (response.getStatus() == 200) {
            PoemYuanwenRet.Yuanwen yuanwen = response.getData();
            if (null != yuanwen) {
                // A payload without a title counts as a failure even with status 200.
                if (!TextUtils.isEmpty(yuanwen.getMingcheng())) {
                    PoemDao.PoemRecord record = new PoemDao.PoemRecord();
                    // The record id is the position the request was made for, not a value from the
                    // payload.
                    record.id = position;
                    record.title = yuanwen.getMingcheng();
                    record.author = yuanwen.getZuozhe();
                    record.dynasty = yuanwen.getChaodai();
                    record.summary = yuanwen.getZhaiyao();
                    record.originalText = yuanwen.getYuanwen();
                    activity.poemCache.put(position, record);
                    success = true;
                }
            }
            // The adapter refreshes on any 200 response, including ones that cached nothing.
            activity.adapter.notifyDataSetChanged();
        }
        
        if (!success) {
            activity.requestedIds.delete(position);
        }
    }
}
