/*
 * Downloads a thumbnail for WeChatZoneShare on a background thread. It opens the URL with a 2000
 * ms connect timeout, decodes the stream, passes the bitmap through
 * CommonUtils.scaleBitmapToMaxSide with 45 and posts the result to the owner's ZoneHandler.
 * Success goes out as 10010 with the bitmap. A null result or an IOException goes out as 10011
 * with the bundled share_image drawable, which the handler still shares.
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

class ZoneBitmapFetcher implements Runnable {
    final WeChatZoneShare share;
    final String url;

    ZoneBitmapFetcher(WeChatZoneShare share, String url) {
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
            return;
        }
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) httpUrl.openConnection();
            urlConnection.setConnectTimeout(2000);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream in = urlConnection.getInputStream();
            Bitmap decodedBmp = BitmapFactory.decodeStream(in);
            decodedBmp = CommonUtils.scaleBitmapToMaxSide(decodedBmp, 45);
            // The check follows scaleBitmapToMaxSide, so a null result from that call, not only
            // from decodeStream, takes the fallback branch.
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
