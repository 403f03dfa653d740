/*
 * Loads network images by first downloading the url into a file under external storage, named by
 * the request's cache key. It then decodes that file downsampled to the target ImageView's size. A
 * failed download yields a null bitmap, which BaseImageLoader turns into the failure image.
 */
package com.kk.kkads.loader;

import android.graphics.Bitmap;
import android.os.Environment;

import com.kk.kkads.decode.ImageSizeUtils;
import com.kk.kkads.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片的拉取器，实现把网络上的图片拉到本地的操作
 *
 **/
public class NetworkImageLoader extends BaseImageLoader {

    /**
     * Creates the ImageLoader folder at the root of external storage on demand. mkdir creates only
     * that one level, and its result is not checked.
     */
    File getCacheFile(String cacheKey) {
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "ImageLoader");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return new File(cacheDir, cacheKey);
    }

    /**
     * 从网络拉去下图片到本地
     * @return 下载成功时为 true，出错时为 false
     */
    public static boolean downloadToFile(String url, File targetFile) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection) imageUrl.openConnection();
            // Both timeouts are 2000 ms, so a slow connection or a stalled read ends the download
            // with false.
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);

            is = conn.getInputStream();
            fos = new FileOutputStream(targetFile);

            byte[] buffer = new byte[512];
            int len = -1;
            // Copies in 512-byte chunks until read returns -1 at the end of the stream.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    /*ignore it*/
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    /*ignore it*/
                }
            }
        }
        return true;
    }

    /**
     * 将输入流转换为Bitmap，此处生成的bitmap不能是太大的
     */
    @Override
    protected Bitmap decodeBitmap(ImageRequest request) {
        //先将网络图片读取到文件中
        if (!downloadToFile(request.getUri(),
                getCacheFile(request.getCacheKey()))) {
            return null;
        }

        //从文件中读取，缩放取适应控件大小的值
        return new FileBitmapDecoder(this, request)
        .decodeSampled(ImageSizeUtils.getViewWidth(request.getImageView()),
                ImageSizeUtils.getViewHeight(request.getImageView()));
    }
}
