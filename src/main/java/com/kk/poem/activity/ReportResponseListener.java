/*
 * Shows the outcome of a report request: the success toast only for a reply with status 200, and
 * the failure toast for a null reply or any other status.
 */
package com.kk.poem.activity;

import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

import com.android.volley.Response;

class ReportResponseListener implements Response.Listener<BasicResp> {

	private final PoemArticleDetailActivity activity;

	ReportResponseListener(PoemArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(BasicResp response) {
		if (response == null || response.getStatus() != 200) {
			activity.showToast2(R.string.bbs_report_failed);
		} else {
			activity.showToast2(R.string.bbs_report_success);
		}
	}
}
