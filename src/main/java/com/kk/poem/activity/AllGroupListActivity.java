/*
 * Hosts a single GroupListFragment2 under a title bar whose back button closes the activity;
 * onCreate sets up the bar and then places the fragment.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.GroupListFragment2;

public class AllGroupListActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    private static final String GROUP_CONTENT_TAG = "group_content";
    
    /**
     * Reuses a fragment already registered under GROUP_CONTENT_TAG, such as one the fragment
     * manager restored, or creates one, and puts it in group_content_layout.
     * commitAllowingStateLoss lets the commit go through after state has been saved, but the
     * change can then be lost on restore.
     */
    private void showGroupFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		GroupListFragment2 fragment = (GroupListFragment2) fragmentManager.findFragmentByTag(GROUP_CONTENT_TAG);
		if (fragment == null) {
			fragment = new GroupListFragment2();
		}
		
		ft.replace(R.id.group_content_layout, fragment, GROUP_CONTENT_TAG);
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
        setContentView(R.layout.ac_all_group_list);
        
        findViewById(R.id.image_back).setOnClickListener(this);
        TextView barName = (TextView) findViewById(R.id.title_only_bar_name);
        barName.setText(R.string.found_group);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        
        TypefaceManager.applyTypeface(getApplicationContext(), barName);
        showGroupFragment();
    }

}
