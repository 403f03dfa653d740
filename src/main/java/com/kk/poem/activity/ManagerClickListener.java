/*
 * A tap opens the create-topic screen through the adapter's activity.
 */
package com.kk.poem.activity;

import android.view.View;

class ManagerClickListener implements View.OnClickListener {
    final BBSPoetryManagerActivity.PoetryAdapter host;

    ManagerClickListener(BBSPoetryManagerActivity.PoetryAdapter host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.activity.openCreateTopic();
    }
}
