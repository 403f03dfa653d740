/*
 * Downloads one image over HTTP on the thread that runs it, then posts the result to
 * owner.handler, which WeiboHandler handles. fetchMode picks the message codes. Mode 1 sends 10010
 * on success or 10011 on failure. Any other mode sends 10012 or 10013. Only a success message
 * carries the decoded Bitmap in msg.obj.
 */
package com.kk.poem.app.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class ImageFetchTask implements Runnable {

    final WeiboShare owner;

    final String url;

    /**
     * Only the value 1 is tested. Every other value, including 2 from WeiboShare, takes the
     * 10012/10013 branch.
     */
    final int fetchMode;

    ImageFetchTask(WeiboShare owner, String url, int fetchMode) {
        this.owner = owner;
        this.url = url;
        this.fetchMode = fetchMode;
    }

    @Override
    public void run() {
        try {
            // A malformed url is rethrown to the IOException catch, which sends the failure
            // message.
            URL u = null;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                throw e;
            }
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // This bounds only the connect phase, to 2000 ms. Reading the body has no timeout set
            // here.
            conn.setConnectTimeout(2000);
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image. That case gets
            // the same failure code as a network or malformed-url error.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap != null) {
                Message msg = new Message();
                if (fetchMode == 1) {
                    msg.what = 10010;
                } else {
                    msg.what = 10012;
                }
                msg.obj = bitmap;
                owner.handler.sendMessage(msg);
            } else {
                Log.d("newshare_", "wechat get bitmap faild");
                Message msg = new Message();
                if (fetchMode == 1) {
                    msg.what = 10011;
                } else {
                    msg.what = 10013;
                }
                owner.handler.sendMessage(msg);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            Message msg = new Message();
            if (fetchMode == 1) {
                msg.what = 10011;
            } else {
                msg.what = 10013;
            }
            owner.handler.sendMessage(msg);
        }
    }

}
