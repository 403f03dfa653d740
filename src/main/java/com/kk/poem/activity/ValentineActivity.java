/*
 * Shows a fixed screen whose button opens MakePoemTemplateActivity and closes this one; onCreate
 * also posts a ValentineToMainRunnable to run 2000 ms later.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

public class ValentineActivity extends BaseActivity implements View.OnClickListener {

    private Button         moreButton;
    
    @Override
    public void onClick(View v) {
        if(v.equals(moreButton)){
            // Skipped when the activity is already finishing, so a late tap starts nothing.
            if(!this.isFinishing()){
                Intent newIntent = new Intent(this, MakePoemTemplateActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
                finish();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valentine);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        moreButton = (Button) findViewById(R.id.button_more);
        TypefaceManager.applyTypeface(this, moreButton);
        moreButton.setOnClickListener(this);
        // Posted on a Handler bound to the UI thread's looper; the delay counts from when onCreate
        // runs.
        new Handler().postDelayed(new ValentineToMainRunnable(this), 2000);
    }
}
