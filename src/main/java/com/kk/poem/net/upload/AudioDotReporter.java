/*
 * Sends a play-count request carrying the id as the articleId query parameter and discards the
 * outcome through no-op listeners.
 */
package com.kk.poem.net.upload;

import android.text.TextUtils;

import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

/**
 * 报告朗读话题播放量工具类
 */
public class AudioDotReporter {
    
    private static final String PATH = "api/audio/dot.do";
    
    /**
     * 发送增加播放量的请求
     */
    public static void report(String articleId){
        // A null or empty id sends nothing.
        if (TextUtils.isEmpty(articleId) == false) {
            String url = StringUtil.setUrlParam("http://community.example/" + PATH, "articleId", articleId);
            BasicRespRequest request = new BasicRespRequest(url, new NoopResponseListener(), new NoopErrorListener());
            request.enqueue();
        }
    }

}
