/*
 * Background thread that runs one HttpPostUtil post of the url, params and file path, reporting
 * progress through the owner's uploadCallback.
 */
package com.kk.poem.net.upload;

import com.kk.poem.util.HttpPostUtil;

import java.util.Map;

class UploadThread extends Thread {
	final UploadActionImpl owner;
	final Map params;
	final String url;
	final String payload;

	UploadThread(UploadActionImpl owner, String url, Map params, String filePath) {
		this.owner = owner;
		this.url = url;
		this.params = params;
		this.payload = filePath;
	}

	@Override
	public void run() {
		HttpPostUtil httpPostUtil = new HttpPostUtil();
		httpPostUtil.setListener(owner.uploadCallback);
		httpPostUtil.post(url, params, payload);
	}
}
