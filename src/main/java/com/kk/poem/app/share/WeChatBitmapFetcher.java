/*
 * Downloads an image over HTTP on a background thread for WeChatShare and reports the outcome to
 * that object's handler as a Message. A successful decode is sent with what 10010 and the bitmap.
 * A null result or any IOException sends 10011 carrying the bundled share_image drawable, so the
 * handler can still share. A URL that fails to parse sends 10011 with no object, which the handler
 * turns into a failure toast.
 */
package com.kk.poem.app.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.kk.poem.R;
import com.kk.poem.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class WeChatBitmapFetcher implements Runnable {
    /**
     * Read from this worker thread: share.handler receives the result and share.context loads the
     * fallback drawable.
     */
    final WeChatShare share;
    final String url;

    WeChatBitmapFetcher(WeChatShare share, String url) {
        this.share = share;
        this.url = url;
    }

    @Override
    public void run() {
        URL httpUrl = null;
        try {
            httpUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // 10010: bitmap ready, 10011: bitmap failed
        if (httpUrl == null) {
            Message msg = new Message();
            msg.what = 10011;
            share.handler.sendMessage(msg);
        } else {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();
                // Only the connect phase is bounded, to 2000 ms; no read timeout is set, so a
                // stalled body keeps this thread waiting.
                urlConnection.setConnectTimeout(2000);
                urlConnection.setDoInput(true);
                urlConnection.connect();
                InputStream in = urlConnection.getInputStream();
                // decodeStream returns null when the bytes are not a decodable image, which leads
                // to the fallback branch below.
                Bitmap decodedBmp = BitmapFactory.decodeStream(in);
                decodedBmp = CommonUtils.scaleBitmapToMaxSide(decodedBmp, 45);
                if (decodedBmp != null) {
                    Message msg = new Message();
                    msg.what = 10010;
                    msg.obj = decodedBmp;
                    share.handler.sendMessage(msg);
                } else {
                    Log.d("newshare_", "wechat get bitmap faild");
                    Message msg = new Message();
                    msg.what = 10011;
                    msg.obj = BitmapFactory.decodeResource(share.context.getResources(),
                            R.drawable.share_image);
                    share.handler.sendMessage(msg);
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 10011;
                msg.obj = BitmapFactory.decodeResource(share.context.getResources(),
                        R.drawable.share_image);
                share.handler.sendMessage(msg);
            }
        }
    }
}
