/*
 * Shows a static screen about the conditions for creating a topic: a titled bar with a divider,
 * three condition texts in the app typeface, and a back button that finishes the activity.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

public class BBSCreateTopicDescActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_create_topic_desc);
        initViews();
        com.kk.poem.util.ScreenBrightness.apply(this);
    }

    /**
     * The three condition texts come from the layout. Only their typeface is set here, not their
     * content.
     */
    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_only_bar_name);
        titleText.setText(R.string.bbs_create_topic_desc);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

        TextView condition1 = (TextView) findViewById(R.id.condition_1);
        TextView condition2 = (TextView) findViewById(R.id.condition_2);
        TextView condition3 = (TextView) findViewById(R.id.condition_3);

        TypefaceManager.applyTypeface(getApplicationContext(), titleText, condition1, condition2, condition3);
    }

}
