/*
 * Shares a rendered poem picture to a chosen platform through ShareManager. The QQ, WEIXIN and
 * WEIXIN_CIRCLE targets get the local file and SINA gets the bitmap. For QZONE, share stores the
 * platform and bitmap and starts a ShareUploadThread. UploadCallback turns upload progress into
 * MSG_START, MSG_SUCCESS or MSG_FAILURE on ShareUiHandler. The handler reports these to the
 * ShareResultListener, and on success shares again with the returned file name, title and content.
 */
package com.kk.poem.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.kk.poem.util.HttpPostUtil;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.ShareManager;

import java.lang.ref.WeakReference;

/**
 * 分享处理
 */
public class SharePresenter implements ShareDispatcher {

	private static final String UPLOAD_URL = "http://bbs.example/api/share/upload.do";
	private static final int MSG_START = 100;
	private static final int MSG_SUCCESS = 200;
	private static final int MSG_FAILURE = 300;

	private Context context;
	private String title;
	private String content;
	private ShareResultListener resultListener;
	private ShareManager.SharePlatform platform;
	ShareUiHandler handler;
	private Bitmap bitmap;
	
	
	public SharePresenter(Context context, String title, String content) {
		// share and shareLocalImage cast this context to Activity, so callers pass an Activity;
		// anything else only logs a warning here.
		this.context = context;
		if (!(context instanceof Activity)) {
			Logger3.warn();
		}
		this.title = title;
		this.content = content;
		handler = new ShareUiHandler(this);
	}

	@Override
	public void share(Bitmap bitmap, String filepath,
			ShareManager.SharePlatform platform) {
		ShareManager shareManager = new ShareManager((Activity) context);
		// Any platform other than the five checked here does nothing.
		if (platform.equals(ShareManager.SharePlatform.QQ)
				|| platform.equals(ShareManager.SharePlatform.WEIXIN)
				|| platform.equals(ShareManager.SharePlatform.WEIXIN_CIRCLE)) {
			shareManager.shareLocalPicture(platform, filepath);
		} else if (platform.equals(ShareManager.SharePlatform.SINA)) {
			// A missing or recycled bitmap makes SINA sharing do nothing, with no listener call.
			if (bitmap != null && !bitmap.isRecycled()) {
				shareManager.shareImage(platform, bitmap);
			}
		} else if (platform.equals(ShareManager.SharePlatform.QZONE)) {
			// the picture is uploaded first; sharing continues once the upload returns its uri
			this.platform = platform;
			this.bitmap = bitmap;
			new ShareUploadThread(this, filepath).start();
		}
	}

	/**
	 * Runs on the handler's thread after a QZONE upload, using the bitmap and platform saved by
	 * share, so a later QZONE share replaces them. With the bitmap gone, it queues MSG_FAILURE,
	 * which arrives after the onShareSuccess that the MSG_SUCCESS case sends straight away.
	 */
	private void shareLocalImage(String filename) {
		ShareManager shareManager = new ShareManager((Activity) context);
		if (bitmap != null && !bitmap.isRecycled()) {
			shareManager.shareWithBitmap(platform, title, content,
					bitmap, filename);
		} else {
			Message msg = handler.obtainMessage(MSG_FAILURE);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Field initialisers run before the constructor body; this callback reads handler only when
	 * progress arrives, by which time the constructor has set it.
	 */
	HttpPostUtil.ProgressListener uploadCallback = new UploadCallback(this);

	static class ShareUiHandler extends Handler {

		private WeakReference<SharePresenter> presenter;

		public ShareUiHandler(SharePresenter presenter) {
			this.presenter = new WeakReference<SharePresenter>(presenter);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the presenter has been collected, the message is dropped.
			SharePresenter sp = presenter.get();
			if (sp != null) {
				switch (msg.what) {
				case MSG_START:
					if (sp.resultListener != null) {
						sp.resultListener.onShareStart(sp.platform);
					}
					break;
				case MSG_SUCCESS:
					// A success message without a String payload skips the second share but still
					// reports success.
					if (msg.obj instanceof String) {
						String filename = (String) msg.obj;
						sp.shareLocalImage(filename);
					}
					if (sp.resultListener != null) {
						sp.resultListener.onShareSuccess(sp.platform);
					}
					break;
				case MSG_FAILURE:
					if (sp.resultListener != null) {
						sp.resultListener.onShareFailure(sp.platform);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public void setShareResultListener(ShareResultListener listener) {
		resultListener = listener;
	}
}
