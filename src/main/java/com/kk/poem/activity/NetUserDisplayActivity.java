/*
 * Shows another user's nickname, gender and birthday, taken either from a NetUser parcel in the
 * intent or requested by user id when no parcel is given. onCreate loads the font converter, sets
 * loggedIn from NetworkUtils2.isOnline and calls initViews, which fills the fields from netUser
 * or, failing that, from nickname. Without a parcel it reads the id, nickname and portrait extras
 * and sends the request, tagged with requestTag, only when NetworkUtils reports a connection.
 * Tapping the portrait opens ScaleImageViewActivity with the best portrait URL known.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.kk.poem.R;
import com.kk.poem.image.RequestQueueHolder;
import com.kk.poem.net.netbean.NetUser;
import com.kk.poem.net.request.NetUserInfoRequest;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.IOException;

/**
 * display net user info
 */
public class NetUserDisplayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NetUserDisplayActivity";

    /** user info path */
    private static final String USER_INFO_PATH = "api/profile/userInfo.do";

    /** title */
    TextView titleView;
    /** title nick */
    TextView nicknameView;
    /** gender text */
    TextView genderView;
    /** birth text */
    TextView birthView;

    /** user id */
    private String userId;

    /** nick name */
    String nickname;

    /** portrait */
    private String portrait;

    /** net user info */
    NetUser netUser;

    /** logged in flag */
    private boolean loggedIn;

    /** font converter */
    private FontConverter textConverter;

    /** request tag */
    private Object requestTag = new Object();

    /**
     * init views
     */
    private void initViews() {
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.edit_mine_info_portrait).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_only_bar_name);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);

        TextView nicknameText = (TextView) findViewById(R.id.nickname_text);
        TextView genderText = (TextView) findViewById(R.id.gender_text);
        TextView birthText = (TextView) findViewById(R.id.birth_text);

        // Only the nickname label is converted; the gender and birth labels keep their layout
        // text.
        if (loggedIn) {
            String nick = getString(R.string.bbs_edit_nickname);
            nick = textConverter.unmapString(nick);
            nicknameText.setText(nick);
        }

        nicknameView = (TextView) findViewById(R.id.edit_nickname);

        genderView = (TextView) findViewById(R.id.edit_gender);

        birthView = (TextView) findViewById(R.id.edit_birth);

        if (netUser != null) {
            titleView.setText(netUser.getNickname());
            nicknameView.setText(netUser.getNickname());
            // Gender 0 shows the not-filled text, 1 male, and any other value, e.g. 2 or -1, shows
            // female.
            if (netUser.getGender() == 0) {
                genderView.setText(R.string.not_fill_in);
            } else if (netUser.getGender() == 1) {
                genderView.setText(R.string.bbs_edit_gender_male);
            } else {
                genderView.setText(R.string.bbs_edit_gender_female);
            }
            // Birthday values of zero or below count as not filled; positive values go through
            // CommonUtils.formatDate.
            if (netUser.getBirthday() <= 0) {
                birthView.setText(R.string.not_fill_in);
            } else {
                String birth = CommonUtils.formatDate(netUser.getBirthday());
                birthView.setText(birth);
            }
        } else if (!TextUtils.isEmpty(nickname)) {
            titleView.setText(nickname);
            nicknameView.setText(nickname);
        }
        TypefaceManager.applyTypeface(getApplicationContext(), titleView,
                nicknameText, genderText, birthText,
                nicknameView, genderView, birthView);
    }

    /**
     * load user info
     */
    private void loadUserInfo() {
        String hostUrl = "http://forum.example/" + USER_INFO_PATH;

        // userId can still be null here if the intent carried no extras.
        String urlPath = StringUtil.setUrlParam(hostUrl, "fuid", userId);

        NetUserInfoRequest request = new NetUserInfoRequest(urlPath,
                new NetUserDisplayLoadListener(this),
                new NetUserDisplayErrorListener(this));
        request.setShouldCache(false);
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * open portrait
     */
    private void openPortrait() {
        Intent i = new Intent(this, ScaleImageViewActivity.class);
        // Prefers the parcel's portrait and falls back to the extra, which may itself be null.
        if (netUser != null) {
            i.putExtra("bbs_param_user_portrait_url", netUser.getPortrait());
        } else {
            i.putExtra("bbs_param_user_portrait_url", portrait);
        }
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.edit_mine_info_portrait:
                openPortrait();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_netuser_info_display);

        netUser = getIntent().getParcelableExtra("bbs_param_net_user");

        textConverter = FontConverter.getInstance(getApplicationContext());
        try {
            textConverter.loadTable();
        } catch (IOException e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            ErrorLogger.log(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
        }

        // loggedIn must be set before initViews, which reads it to choose the nickname label.
        if (NetworkUtils2.isOnline(getApplicationContext())) {
            loggedIn = true;
        } else {
            loggedIn = false;
        }

        initViews();
        ScreenBrightness.applySavedBrightness(this);

        // Without a parcel, the request is sent only when NetworkUtils reports a connection;
        // otherwise no request is made and the fields keep what initViews set.
        if (netUser == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                userId = bundle.getString("bbs_param_user_id");
                nickname = bundle.getString("bbs_param_user_nickname");
                portrait = bundle.getString("bbs_param_user_portrait");
            }

            if (NetworkUtils.isConnected(getApplicationContext())) {
                loadUserInfo();
            }
        } else {
            // With a parcel no request is made; its fields become the values used by openPortrait
            // and the other fields.
            userId = netUser.getUserId();
            nickname = netUser.getNickname();
            portrait = netUser.getPortrait();
        }
    }

    /**
     * cancel http request
     */
    @Override
    protected void onDestroy() {
        // Cancelling by tag stops a pending user-info response from reaching listeners after the
        // activity is gone.
        RequestQueue queue = RequestQueueHolder.getMainQueue();
        if (queue != null) {
            queue.cancelAll(requestTag);
        }

        super.onDestroy();
    }
}
