/*
 * Shows the forum topics of one user whose id arrives in the launching intent. onCreate loads the
 * FontConverter table and sets the title bar, converting the text when the traditional setting is
 * on. It then calls showUserTopics, which places a TopicPagerFragment given that id. The screen
 * reuses the layout of the own-topics screen.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.TopicPagerFragment;

import java.io.IOException;

public class BBSNetUserTopicActivity extends BaseFragmentActivity implements View.OnClickListener{
    private static final String TOPIC_CONTENT_TAG = "topic_content";

    private String userId;
    private FontConverter converter;
    private boolean useTraditional;

    private void showUserTopics() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        TopicPagerFragment topicFragment = (TopicPagerFragment)fm.findFragmentByTag(TOPIC_CONTENT_TAG);
        // The id is handed over only when a new fragment is made; a fragment found under the tag
        // keeps the user name it was given before.
        if (topicFragment == null) {
            topicFragment = new TopicPagerFragment();
            topicFragment.setUserName(userId);
        }
        ft.replace(R.id.topic_content_layout, topicFragment, TOPIC_CONTENT_TAG);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bbs_mine_topic);
        // There is no emptiness check here, so a missing extra leaves userId null, and a new
        // fragment is given that null.
        userId = getIntent().getStringExtra("bbs_param_user_id");
        converter = FontConverter.getInstance(getApplicationContext());
        try {
            converter.loadTable();
        } catch (IOException e) {
            // The place where the exception was caught is logged as file:line, taken from element
            // 0 of a new Throwable's stack; onCreate then carries on.
            StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
            ErrorLogger.log(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString());
        }
        
        // The setting is read once per creation, so the title reflects it only as it was when the
        // activity was created.
        if (NetworkUtils2.isTraditionalEnabled(getApplicationContext())) {
            useTraditional = true;
        } else {
            useTraditional = false;
        }
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_only_bar_name);
        String mTitle = getString(R.string.bbs_netuser_topic);
        if (useTraditional) {
            mTitle = converter.unmapString(mTitle);
        }

        title.setText(mTitle);
        TypefaceManager.applyTypeface(getApplicationContext(), title);
        ScreenBrightness.applySavedBrightness(this);
        showUserTopics();
    }
}
