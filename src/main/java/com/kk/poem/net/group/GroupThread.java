/*
 * Background thread that runs one HttpPostUtil post of the url, params and file path, reporting
 * progress through the owner's createCallback.
 */
package com.kk.poem.net.group;

import com.kk.poem.util.HttpPostUtil;

import java.util.Map;

class GroupThread extends Thread {
	final GroupActionImpl owner;
	final Map params;
	final String url;
	final String payload;

	GroupThread(GroupActionImpl owner, String url, Map params, String filePath) {
		this.owner = owner;
		this.url = url;
		this.params = params;
		this.payload = filePath;
	}

	@Override
	public void run() {
		HttpPostUtil httpPostUtil = new HttpPostUtil();
		httpPostUtil.setListener(owner.createCallback);
		httpPostUtil.post(url, params, payload);
	}
}
