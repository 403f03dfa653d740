/*
 * Shows the user's own forum topics. onCreate sets the title bar text from a string resource and
 * applies the shared typeface and saved screen brightness. It then calls showTopicContent, which
 * puts a TopicFragment into the content layout. Unlike the other screens here, the title is not
 * passed through a traditional-character conversion.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.TopicFragment;

public class BBSMineTopicActivity extends BaseFragmentActivity implements View.OnClickListener{

    private static final String TAG = "BBSMineTopicActivity";
    private static final String TOPIC_CONTENT_TAG = "topic_content";
    
    private void showTopicContent() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment found under the tag, as after the activity is recreated, is reused rather
        // than swapped for a new instance.
        TopicFragment topicFragment = ( TopicFragment)fm.findFragmentByTag(TOPIC_CONTENT_TAG);
        if (topicFragment == null) {
            topicFragment = new TopicFragment();
        }
        
        ft.replace(R.id.topic_content_layout, topicFragment, TOPIC_CONTENT_TAG);
        ft.commitAllowingStateLoss();
    }
    
    @Override
    public void onClick(View v) {
        // The back button is the only view whose clicks are handled; any other id falls through
        // and does nothing.
        switch(v.getId()){
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bbs_mine_topic);
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_only_bar_name);
        title.setText(R.string.bbs_mine_topic);
        TypefaceManager.applyTypeface(getApplicationContext(), title);
        ScreenBrightness.applySavedBrightness(this);
        showTopicContent();
    }
}
