/*
 * Shows the members of one forum group. onCreate reads the group id from the launching intent and
 * closes the screen at once when it is null or empty. Otherwise it sets up the title bar and then
 * calls showMemberList, which places a RelatedUserListFragment set up with that id and the
 * member-list endpoint. When the traditional setting is on, the title goes through the shared
 * FontConverter, and the back button is the only click handled.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.RelatedUserListFragment;

import java.io.IOException;
import java.util.LinkedHashMap;

public class BBSGroupMemberListActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView titleView;

    private FontConverter converter;
    private boolean useTraditional;
    private String groupId;

    private static final String GROUP_CONTENT_TAG = "group_content_tag";
    private static final String MEMBER_LIST_PATH = "api/group/memberList.do";

    private void showMemberList(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment already registered under the tag, for example one restored after the activity
        // is recreated, is reused so that no second copy is added; either way its query parameters
        // and URL are set again below.
        RelatedUserListFragment friend = (RelatedUserListFragment)fm.findFragmentByTag(GROUP_CONTENT_TAG);
        if(friend ==null){
            friend = new RelatedUserListFragment();
        }
        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> queryParams = new LinkedHashMap<String,String>();
        queryParams.put("groupId" , groupId);
        friend.setQueryParams(queryParams);
        friend.setBaseUrl("http://forum.example/"+MEMBER_LIST_PATH);
        friend.setType(12);
        ft.replace(R.id.friend_content_layout , friend , GROUP_CONTENT_TAG);
        // commitAllowingStateLoss lets the replace run even after the activity state has been
        // saved, but the change can then be lost if that saved state is restored.
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bbs_friend_relate);
        groupId = getIntent().getStringExtra("bbs_param_group_id");
        // On this path the activity ends without building any views or listeners.
        if(TextUtils.isEmpty(groupId)){
            finish();
        }else {
            converter = FontConverter.getInstance(getApplicationContext());
            try {
                converter.loadTable();
            } catch (IOException e) {
                // Element 0 of a new Throwable's stack is this line in onCreate, so the log key is
                // the file name and line where the failure was caught.
                StackTraceElement traceElement = ((new Throwable()).getStackTrace())[0];
                ErrorLogger.log(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString());
            }

            if (NetworkUtils2.isTraditionalEnabled(getApplicationContext())) {
                useTraditional = true;
            } else {
                useTraditional = false;
            }
            
            titleView = (TextView) findViewById(R.id.title_only_bar_name);
            // Only the first four characters of the resource are kept; a resource shorter than
            // four characters would make substring throw StringIndexOutOfBoundsException.
            String title = getString(R.string.bbs_group_members).substring(0, 4);
            if (useTraditional) {
                // unmapString runs even if loadTable failed above; the failure is only logged.
                title = converter.unmapString(title);
            }
            titleView.setText(title);
            findViewById(R.id.image_back).setOnClickListener(this);
            findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
            TypefaceManager.applyTypeface(getApplicationContext(), titleView);
            ScreenBrightness.applySavedBrightness(this);
            showMemberList();
        }
    
    }
}
