/*
 * Sends praise and unpraise requests for an article and routes the replies. praise picks the
 * endpoint from the action, then adds the push registration id and the article id as URL
 * parameters. It enqueues a request whose success and error listeners read this presenter's
 * listener and context. When there is neither a registration id nor a login, it opens the login
 * screen instead.
 */
package com.kk.poem.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kk.poem.activity.LoginActivity;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.util.StringUtil;

public class PraisePresenter implements PraiseDispatcher {

    private static final String PRAISE_PATH = "api/article/praise.do";
    private static final String UNPRAISE_PATH = "api/article/unpraise.do";

    Context context;
    PraiseCallback listener;
    private AccountManager loginManager;
    private String articleId;

    public PraisePresenter(Context context) {
        // Only the application context is kept, so no activity is held; because of that, the login
        // screen must be started with FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
        loginManager = AccountManager.getInstance(this.context);
    }

    public void setListener(PraiseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void praise(String articleId, final int action, final int index) {
        // 这里必须要判断用户是否登录
        String url = "http://bbs.example/api/article/praise.do";
        if (action == PraiseDispatcher.UNPRAISE_ACTION) {
            url = "http://bbs.example/api/article/unpraise.do";
        }
        String uuid = PushTokenHolder.getRegistrationId2(context);
        // Either a non-empty registration id or a login is enough, so a logged-in user with no
        // registration id still proceeds to send the request.
        if (!TextUtils.isEmpty(uuid) || loginManager.isLoggedIn()) {
            String s1 = StringUtil.setUrlParam(url, "uuid", uuid);
            String s2 = StringUtil.setUrlParam(s1, "articleId", articleId);

            BasicRespRequest request = new BasicRespRequest(s2,
                    new PraiseSuccessListener(this, action, index),
                    new PraiseErrorListener(this));
            request.enqueue();

        } else {
            startLoginActivity();
        }

    }

    private void startLoginActivity() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bbs_param_login_close_flag", true);
        context.startActivity(intent);
    }
}
