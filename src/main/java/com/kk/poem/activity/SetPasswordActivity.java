/*
 * Runs the last step of phone sign-up or password reset: the intent supplies the phone, the mode
 * and the SMS code, the user types a password twice, and submitPassword posts it to the register
 * or reset endpoint with a hashed token. onAccessToken signs in to the forum with a given token,
 * and uploadUmengToken reports the push id. LoginHandler turns result codes into toasts, and
 * success goes through handleSyncData to finishLogin, which closes the screens registered in
 * ActivityStack and opens the profile page. The loading dialog and the clickable state of the
 * buttons are shared across these steps.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.data.poem.SyncHelper;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.history.cache.PushTokenHolder;
import com.kk.poem.net.request.LowPriorityBasicRequest;
import com.kk.poem.net.request.PhoneInfoRequest;
import com.kk.poem.net.request.ThirdPartyLoginRequest;
import com.kk.poem.util.ActivityStack;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.StringUtil;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.LoadingDialog2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置密码：短信验证码通过后，为新注册的手机号设置密码或重置密码，然后登录
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes read by LoginHandler: 100 shows the success toast and moves on to data sync, while 101
     * and 102 only show their failure toasts.
     */
    private static final int MSG_LOGIN_SUCCESS = 100;
    private static final int MSG_LOGIN_FAILED = 101;
    private static final int MSG_BBS_LOGIN_FAILED = 102;

    /**
     * The register endpoint is used for any phoneOption other than exactly "reset_password", so an
     * unknown mode registers.
     */
    private static final String REGISTER_URL = "https://auth.example/oauth/register.do";
    private static final String RESET_PASSWORD_URL = "https://auth.example/oauth/reset_password.do";
    /**
     * Fixed prefix placed before the phone and message code in the text that is hashed into the
     * request's token field.
     */
    private static final String VERIFY_CODE_ASSIST_STRING = "TOKEN_SALT_PLACEHOLDER";
    /**
     * Relative paths joined to the forum host in onAccessToken and uploadUmengToken.
     */
    private static final String loginByThirdPath = "api/profile/loginByThird.do";
    private static final String umengTokenPath = "api/profile/setUmengToken.do";

    /**
     * Inclusive bounds checked in submitPassword: a password of 6, 7 or 8 characters passes, while
     * 5 or 9 characters gets the length toast.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 8;

    /**
     * Phone number from the intent; it is sent in the password request and again as thirdUserId in
     * the forum sign-in.
     */
    String phone;
    /** "register" or "reset_password". */
    private String phoneOption;
    /**
     * SMS code from the previous screen; it is sent as auth and mixed into the token hash.
     */
    private String messageCode;

    private View backButton;
    private EditText passwordInput;
    private View passwordCancelButton;
    private EditText secondPasswordInput;
    private View secondPasswordCancelButton;
    private View nextButton;

    /**
     * Holds the dialog most recently made by showLoading; hideLoading dismisses that one and does
     * nothing if none was ever shown.
     */
    private LoadingDialog2 loadingDialog;

    AccountManager userManager;
    /**
     * Built in onCreate on the main thread, so its messages are handled there; it is not set at
     * all when the intent checks fail.
     */
    LoginHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_password);
        phone = getIntent().getStringExtra("param_phone_number");
        phoneOption = getIntent().getStringExtra("param_phone_option");
        messageCode = getIntent().getStringExtra("param_phone_message_code");
        // All three extras are required. If any is null or empty the screen logs and closes, and
        // the return keeps the account manager, handler and views from being set up.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(phoneOption) || TextUtils.isEmpty(messageCode)) {
            Logger3.log();
            finish();
            return;
        }
        userManager = AccountManager.getInstance(getApplicationContext());
        handler = new LoginHandler(this);
        bindViews();
        // Registering here lets finishAll in finishLogin close this screen along with the rest of
        // the flow; onDestroy takes it out again.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    private void bindViews() {
        backButton = findViewById(R.id.image_back);
        TextView title = (TextView) findViewById(R.id.title_only_bar_name);
        title.setText(R.string.set_password);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordCancelButton = findViewById(R.id.btn_password_cancel);
        secondPasswordInput = (EditText) findViewById(R.id.et_second_password);
        secondPasswordCancelButton = findViewById(R.id.btn_second_password_cancel);
        nextButton = findViewById(R.id.btn_next);
        backButton.setOnClickListener(this);
        passwordCancelButton.setOnClickListener(this);
        secondPasswordCancelButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched with equals against the views bound in bindViews; a click from any
        // other view does nothing.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(passwordCancelButton)) {
            passwordInput.setText("");
        } else if (v.equals(secondPasswordCancelButton)) {
            secondPasswordInput.setText("");
        } else if (v.equals(nextButton)) {
            submitPassword();
        }
    }

    private void submitPassword() {
        String password = passwordInput.getText().toString();
        String secondPassword = secondPasswordInput.getText().toString();
        // Checks run in order and stop at the first failure, each with its own toast: empty,
        // length outside 6..8, mismatch with the second entry, then no network. For example
        // "abc12" typed twice fails on length before the match is looked at.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.input_your_password, Toast.LENGTH_SHORT).show();
            return;
        } else if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            Toast.makeText(this, R.string.input_6_8_number_or_word, Toast.LENGTH_SHORT).show();
            return;
        } else if (!password.equals(secondPassword)) {
            Toast.makeText(this, R.string.second_password_error, Toast.LENGTH_SHORT).show();
            return;
        } else if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("auth", messageCode);
        params.put("password", password);
        // token is the hex MD5 of the prefix followed by phone and code; with phone "13800000000"
        // and code "1234" the prefix is followed by "138000000001234". getBytes uses the platform
        // default charset.
        params.put("token", CommonUtils.md5Hex((VERIFY_CODE_ASSIST_STRING + phone + messageCode).getBytes()));
        // The buttons stop taking clicks and the loading dialog shows before the request is
        // queued, so further taps on next are ignored while the request runs.
        setInputEnabled(false);
        showLoading();
        PhoneInfoRequest request;
        // Only the exact string "reset_password" selects the reset URL and its listener pair;
        // every other value takes the register URL.
        if ("reset_password".equals(phoneOption)) {
            request = new PhoneInfoRequest(RESET_PASSWORD_URL, params,
                    new SetPasswordResponseResetListener(this), new SetPasswordRequestErrorHandler(this));
        } else {
            request = new PhoneInfoRequest(REGISTER_URL, params,
                    new SetPasswordResponseListener(this), new SetPasswordRequestErrorListener(this));
        }
        request.enqueue();
    }

    /**
     * Signs in to the forum with the token the password request handed back.
     */
    final void onAccessToken(String token) {
        // Shows a new loading dialog for the forum sign-in step; hideLoading reaches only this
        // latest one.
        showLoading();
        String path = "https://forum.example/" + loginByThirdPath;
        // The sign-in URL names "phone" as thirdType, the phone number as thirdUserId and the
        // given token as accessToken; appendRandom is applied only after all three are set.
        path = StringUtil.setUrlParam(path, "thirdType", "phone");
        path = StringUtil.setUrlParam(path, "thirdUserId", phone);
        path = StringUtil.setUrlParam(path, "accessToken", token);
        path = StringUtil.appendRandom(path);
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(path, new SetPasswordLoginListener(this),
                new SetPasswordLoginErrorListener(this));
        request.enqueue();
    }

    /**
     * Sends the push registration id to the server; the reply is not needed.
     */
    final void uploadUmengToken() {
        String umengToken = PushTokenHolder.getRegistrationId2(getApplicationContext());
        // Nothing is sent when no registration id is available.
        if (!TextUtils.isEmpty(umengToken)) {
            String path = "https://forum.example/" + umengTokenPath;
            path = StringUtil.setUrlParam(path, "umengToken", umengToken);
            path = StringUtil.setUrlParam(path, "type", "android");
            LowPriorityBasicRequest request = new LowPriorityBasicRequest(path, null, null);
            request.enqueue();
        }
    }

    /**
     * Switches clickability of next and the two clear buttons only; back stays active and both
     * text fields stay editable.
     */
    final void setInputEnabled(boolean enabled) {
        nextButton.setClickable(enabled);
        passwordCancelButton.setClickable(enabled);
        secondPasswordCancelButton.setClickable(enabled);
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog2(this);
        // Cancelable, so the user can close it with back while a request is still running.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void handleSyncData() {
        // When sync is already connected, the user is asked whether to keep or discard existing
        // data, and the dialog's listeners continue the flow. Otherwise sync is connected and the
        // flow ends at once.
        if (SyncHelper.getInstance(this).isConnected()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessageRes(R.string.sync_keep_old_data);
            dialog.setNegativeRes(R.string.discard);
            dialog.setPositiveRes(R.string.keep);
            dialog.setOnCancelClickListener(new SetPasswordSkipClickListener(this, dialog));
            dialog.setOnOkClickListener(new SetPasswordConfirmClickListener(this, dialog));
            dialog.setOnCancelListener(new SetPasswordCancelListener(this));
            dialog.show();
        } else {
            SyncHelper.getInstance(this).connect(false, false);
            finishLogin();
        }
    }

    /**
     * Closes the registration or reset screens of this flow, this one included, and opens the
     * profile page.
     */
    final void finishLogin() {
        // finishAll closes the screens registered so far, this one included. The profile page is
        // started after that, and finish() makes sure this screen closes too.
        ActivityStack.getInstance().finishAll();
        startActivity(new Intent(this, MineInfoActivity.class));
        finish();
    }

    static class LoginHandler extends Handler {
        /**
         * A weak reference, so a queued message does not keep a closed screen alive; once the
         * activity is gone, messages are dropped.
         */
        private WeakReference<SetPasswordActivity> activityRef;

        LoginHandler(SetPasswordActivity activity) {
            activityRef = new WeakReference<SetPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetPasswordActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Any other code matches no case and is ignored.
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    activity.showToast(R.string.login_success);
                    // Success continues to handleSyncData, which either shows the sync dialog or
                    // goes straight to finishLogin.
                    activity.handleSyncData();
                    break;
                case MSG_LOGIN_FAILED:
                    activity.showToast(R.string.login_fail);
                    break;
                case MSG_BBS_LOGIN_FAILED:
                    activity.showToast(R.string.login_bbs_fail);
                    break;
            }
        }
    }
}
