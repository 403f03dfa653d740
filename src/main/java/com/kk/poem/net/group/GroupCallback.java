/*
 * Translates HttpPostUtil progress states for group creation into handler messages whose numbers
 * must match GroupActionImpl's constants: 101 started, 102 result, 103 error, 104 no network. It
 * only builds and sends messages; listener calls happen in the handler.
 */
package com.kk.poem.net.group;

import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kk.poem.net.netbean.BasicResp;
import com.kk.poem.util.HttpPostUtil;
import com.kk.poem.util.Logger3;

class GroupCallback implements HttpPostUtil.ProgressListener {
	final GroupActionImpl owner;

	GroupCallback(GroupActionImpl owner) {
		this.owner = owner;
	}

	@Override
	public void onProgress(int state, long current, long total,
			final int statusCode, final String content) {
		switch (state) {
		case 100: // 开始
			owner.handler.sendEmptyMessage(101);
			break;
		case 101: // 进行中
			break;
		case 103: // 结束
			// End code 2000 is HttpPostUtil.ERROR_CODE: the post failed with an exception (no network).
			if (statusCode == 2000) {
				owner.handler.sendEmptyMessage(104);
			} else {
				Message errorMsg = owner.handler.obtainMessage(103);
				errorMsg.arg1 = statusCode;
				owner.handler.sendMessage(errorMsg);
			}
			break;
		case 102: // 返回结果
			// The reply is read as BasicResp; status goes in arg1 and the message in obj only when
			// non-empty.
			try {
				Gson parser = new Gson();
				BasicResp resp = parser.fromJson(content, BasicResp.class);
				int status = resp.getStatus();
				String msg = resp.getMessage();
				Message resultMsg = owner.handler.obtainMessage();
				resultMsg.what = 102;
				resultMsg.arg1 = status;
				if (!TextUtils.isEmpty(msg)) {
					resultMsg.obj = msg;
				}
				resultMsg.sendToTarget();
			} catch (Exception e) {
				// 解析错误
				Message errorMsg = owner.handler.obtainMessage(103);
				// Any parse exception, including resp being null when Gson gets null or empty
				// content, becomes error 103 carrying the HTTP status code.
				errorMsg.arg1 = statusCode;
				owner.handler.sendMessage(errorMsg);
			}
			break;
		default:
			Logger3.log("Create Group response state == " + state);
			break;
		}
	}
}
