/*
 * Shows the explanation of topic review, with a back button and a start button that opens
 * BBSApproveTopicActivity.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.ScreenBrightness;

/**
 * 审核话题说明，点开始进入审核。
 */
public class BBSApproveTopicDescActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.approve_topic_start_btn:
                startActivity(new Intent(this, BBSApproveTopicActivity.class));
                // Finishing here means that pressing back on the review screen leaves both screens
                // instead of returning to this explanation.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_approve_topic_desc);
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_only_bar_name);
        titleText.setText(R.string.approve_topic_desc);
        // Shows the divider under the title bar; the review screen leaves it as it is.
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.approve_topic_start_btn).setOnClickListener(this);
        ScreenBrightness.applySavedBrightness(this);
    }
}
