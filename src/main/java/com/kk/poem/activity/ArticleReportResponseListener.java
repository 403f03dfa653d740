/*
 * Reports how an article report went: a null reply or any status other than 200 shows the failure
 * toast, and only status 200 shows the success toast.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.BasicResp;

/**
 * Response listener for report article
 */
class ArticleReportResponseListener implements Response.Listener<BasicResp> {
	final BBSArticleDetailActivity activity;
	ArticleReportResponseListener(BBSArticleDetailActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResponse(BasicResp response) {
		if(response == null || response.getStatus() != 200) {
			activity.showToast2(R.string.bbs_report_failed);
		} else {
			activity.showToast2(R.string.bbs_report_success);
		}
	}
}
