/*
 * Retry button handler on the network-error page that reloads the first page through the
 * fragment's refresh().
 */
package com.kk.poem.view;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final BbsTopicFragment funnyTopicFragment;

    RetryClickListener(BbsTopicFragment funnyTopicFragment) {
        this.funnyTopicFragment = funnyTopicFragment;
    }

    @Override
    public void onClick(View v) {
        funnyTopicFragment.refresh();
    }

}
