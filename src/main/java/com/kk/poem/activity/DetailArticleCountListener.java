/*
 * Handles the Volley response for the detail screen's article count. On status 200 with a positive
 * count, the count is formatted into the poem_article_count string and shown in commentCountText.
 */
package com.kk.poem.activity;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.PoemArticleCountRet;

class DetailArticleCountListener implements Response.Listener<PoemArticleCountRet> {

    final DetailActivity activity;

    DetailArticleCountListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(PoemArticleCountRet response) {
        if (response.getStatus() == 200) {
            PoemArticleCountRet.PoemArticleCount articleCount = response.getData();
            // Null data or a count of zero leaves the existing text unchanged.
            if (articleCount != null && articleCount.getCount() > 0) {
                String countStr = String.format(activity.getString(R.string.poem_article_count),
                        Integer.toString(articleCount.getCount()));
                activity.commentCountText.setText(countStr);
            }
        }

    }
}
