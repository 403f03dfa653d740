/*
 * Maps HttpPostUtil progress states for an upload to UploadActionImpl handler messages: 101
 * started, 102 result, 103 error, 104 no network. For a result it reads the JSON as BasicResp
 * first; on status 200 with data present it parses the same text again as AddReplyArticleRet to
 * get the posted Article.
 */
package com.kk.poem.net.upload;

import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kk.poem.net.netbean.AddReplyArticleRet;
import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.BasicResp;
import com.kk.poem.util.HttpPostUtil;
import com.kk.poem.util.Logger3;

class UploadCallback implements HttpPostUtil.ProgressListener {
	final UploadActionImpl owner;

	UploadCallback(UploadActionImpl owner) {
		this.owner = owner;
	}

	@Override
	public void onProgress(int state, long current, long total, final int statusCode, final String content) {
		switch (state) {
		case 100: // 开始
			owner.handler.sendEmptyMessage(101);
			break;
		case 101: // 进行中
			break;
		case 103: // 结束
			// End code 2000 is HttpPostUtil.ERROR_CODE: the post failed with an exception (no network);
			// every other end code is an HTTP error.
			if (statusCode == 2000) {
				owner.handler.sendEmptyMessage(104);
			} else {
				Message errorMsg = owner.handler.obtainMessage(103);
				errorMsg.arg1 = statusCode;
				owner.handler.sendMessage(errorMsg);
			}
			break;
		case 102: // 返回结果
			try {
				Gson parser = new Gson();
				BasicResp resp = parser.fromJson(content, BasicResp.class);
				int status = resp.getStatus();
				String msg = resp.getMessage();
				Object data = resp.getData();
				// With status 200, obj is the Article if one was parsed, else the message if
				// non-empty, else null.
				if (status == 200) {
					Article article = null;
					if (data != null) {
						// The message from this typed parse replaces the first one; a null
						// getData() throws and is reported as error 103.
						AddReplyArticleRet articleRet = parser.fromJson(content, AddReplyArticleRet.class);
						msg = articleRet.getMessage();
						article = articleRet.getData().getVo();
					}
					Message resultMsg = owner.handler.obtainMessage();
					resultMsg.what = 102;
					resultMsg.arg1 = status;
					if (article != null) {
						resultMsg.obj = article;
					} else if (!TextUtils.isEmpty(msg)) {
						resultMsg.obj = msg;
					}
					resultMsg.sendToTarget();
				} else {
					// Non-200 statuses send the message as is, which may be null.
					Message resultMsg = owner.handler.obtainMessage();
					resultMsg.what = 102;
					resultMsg.arg1 = status;
					resultMsg.obj = msg;
					resultMsg.sendToTarget();
				}
			} catch (Exception e) {
				// 解析错误
				Message errorMsg = owner.handler.obtainMessage(103);
				// Any parse exception, including resp being null for null or empty content,
				// becomes error 103 with the HTTP status code.
				errorMsg.arg1 = statusCode;
				owner.handler.sendMessage(errorMsg);
			}
			break;
		default:
			Logger3.log("Upload response state == " + state);
			break;
		}
	}
}
