/*
 * Phone login is a two-step sign-in. login() checks the network and the inputs, then posts the
 * phone number, the password and an MD5 check token to the auth endpoint. loginWithToken then
 * signs in to the forum, using the phone number saved by login() as the third-party user id.
 * LoginHandler carries the result messages: success dismisses the loading dialog and runs
 * handleSyncData, which either asks whether to keep the old local data or connects sync directly,
 * then finishLogin closes the flow. The handler holds the activity only weakly, so messages that
 * arrive after it has been collected are dropped.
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
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.StringUtil;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.LoadingDialog2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机号登录：手机号和密码换得令牌，再用令牌登录社区
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes (msg.what) that LoginHandler switches on.
     */
    private static final int MSG_LOGIN_SUCCESS = 100;
    private static final int MSG_LOGIN_FAILED = 101;
    private static final int MSG_BBS_LOGIN_FAILED = 102;

    private static final String PHONE_LOGIN_URL = "https://auth.example/oauth/login.do";
    /**
     * Prefixed to the phone number before hashing to form the token parameter of the login
     * request.
     */
    private static final String VERIFY_CODE_ASSIST_STRING = "TOKEN_SALT_PLACEHOLDER";
    private static final String loginByThirdPath = "api/profile/loginByThird.do";
    private static final String umengTokenPath = "api/profile/setUmengToken.do";

    private View backButton;
    private EditText phoneInput;
    private View phoneCancelButton;
    private EditText passwordInput;
    private View passwordCancelButton;
    private View loginButton;
    private View registerButton;
    private View forgetPasswordButton;

    private LoadingDialog2 loadingDialog;

    /**
     * True when the caller wants this screen to simply close after login; otherwise finishLogin
     * opens MineInfoActivity.
     */
    private boolean closeOnLogin;
    private String phone;
    AccountManager accountManager;
    LoginHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // Read from the same extra that NetUserInfoActivity.gotoLogin sets when it opens the login
        // screen.
        closeOnLogin = getIntent().getBooleanExtra("bbs_param_login_close_flag", false);
        accountManager = AccountManager.getInstance(getApplicationContext());
        handler = new LoginHandler(this);
        bindViews();
    }

    private void bindViews() {
        backButton = findViewById(R.id.image_back);
        TextView title = (TextView) findViewById(R.id.title_only_bar_name);
        title.setText(R.string.phone_login);
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        phoneCancelButton = findViewById(R.id.btn_phone_cancel);
        passwordInput = (EditText) findViewById(R.id.et_password);
        passwordCancelButton = findViewById(R.id.btn_password_cancel);
        loginButton = findViewById(R.id.btn_start);
        registerButton = findViewById(R.id.btn_register);
        forgetPasswordButton = findViewById(R.id.btn_forget_password);
        backButton.setOnClickListener(this);
        phoneCancelButton.setOnClickListener(this);
        passwordCancelButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All six buttons share this listener, so the clicked view is matched against the stored
        // references.
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(phoneCancelButton)) {
            phoneInput.setText("");
        } else if (v.equals(passwordCancelButton)) {
            passwordInput.setText("");
        } else if (v.equals(loginButton)) {
            login();
        } else if (v.equals(registerButton)) {
            startActivity(new Intent(this, PhoneRegisterActivity.class));
        } else if (v.equals(forgetPasswordButton)) {
            startActivity(new Intent(this, ResetPasswordActivity.class));
        }
    }

    private void login() {
        // The network is checked before the inputs, so an offline user sees the network toast even
        // when the fields are empty.
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneNumber = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, R.string.input_your_phone_number, Toast.LENGTH_SHORT).show();
            return;
        } else if (phoneNumber.length() < 11) {
            Toast.makeText(this, R.string.phone_number_input_error_prompt_text, Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.input_your_password, Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved for loginWithToken, which sends it as thirdUserId; it must be set before the token
        // step runs.
        phone = phoneNumber;
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phoneNumber);
        params.put("password", password);
        // The token is the hex MD5 of the fixed prefix followed by the phone number, encoded with
        // the platform default charset.
        params.put("token", CommonUtils.md5Hex((VERIFY_CODE_ASSIST_STRING + phoneNumber).getBytes()));
        // Only the login, register and forgot-password buttons stop taking clicks; both text
        // fields stay editable while the request is pending.
        setInputEnabled(false);
        showLoadingDialog();
        PhoneInfoRequest request = new PhoneInfoRequest(PHONE_LOGIN_URL, params,
                new PhoneLoginInfoListener(this), new PhoneLoginErrorListener(this));
        request.enqueue();
    }

    /**
     * Signs in to the forum with the token the phone login handed back; the loading dialog stays
     * open until the answer.
     */
    final void loginWithToken(String token) {
        String path = "https://forum.example/" + loginByThirdPath;
        path = StringUtil.setUrlParam(path, "thirdType", "phone");
        path = StringUtil.setUrlParam(path, "thirdUserId", phone);
        path = StringUtil.setUrlParam(path, "accessToken", token);
        path = StringUtil.appendRandom(path);
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(path, new ThirdPartyLoginListener(this),
                new PhoneLoginNetErrorListener(this));
        request.enqueue();
    }

    /**
     * Sends the push registration id to the server; the reply is not needed.
     */
    final void uploadUmengToken() {
        String umengToken = PushTokenHolder.getRegistrationId2(getApplicationContext());
        if (!TextUtils.isEmpty(umengToken)) {
            String path = "https://forum.example/" + umengTokenPath;
            path = StringUtil.setUrlParam(path, "umengToken", umengToken);
            path = StringUtil.setUrlParam(path, "type", "android");
            LowPriorityBasicRequest request = new LowPriorityBasicRequest(path, null, null);
            request.enqueue();
        }
    }

    final void setInputEnabled(boolean enabled) {
        loginButton.setClickable(enabled);
        registerButton.setClickable(enabled);
        forgetPasswordButton.setClickable(enabled);
    }

    /**
     * The dialog is dismissed first so the toast is not hidden behind it.
     */
    final void showMessage(String message) {
        dismissLoadingDialog();
        showToast(message);
    }

    private void showLoadingDialog() {
        // A new dialog is created on each call, and the field keeps only the latest one for
        // dismissLoadingDialog. Because it is cancelable, the user can close it without stopping
        // the request.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    final void dismissLoadingDialog() {
        // This guard covers calls made before any dialog has been shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void handleSyncData() {
        // If sync is already connected, the user chooses whether to keep or discard the old data,
        // and the three listeners take over from there. Otherwise sync is connected and the login
        // flow finishes right away.
        if (SyncHelper.getInstance(this).isConnected()) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessageRes(R.string.sync_keep_old_data);
            dialog.setNegativeRes(R.string.discard);
            dialog.setPositiveRes(R.string.keep);
            dialog.setOnCancelClickListener(new PhoneLoginSkipClickListener(this, dialog));
            dialog.setOnOkClickListener(new PhoneLoginAgreeClickListener(this, dialog));
            dialog.setOnCancelListener(new PhoneLoginCancelListener(this));
            dialog.show();
        } else {
            SyncHelper.getInstance(this).connect(false, false);
            finishLogin();
        }
    }

    final void finishLogin() {
        // Closes the registration and validation screens of this flow as well.
        ActivityStack.getInstance().finishAll();
        // With closeOnLogin set, the screen just closes and returns to its caller; otherwise the
        // user's profile screen is opened first.
        if (!closeOnLogin) {
            startActivity(new Intent(this, MineInfoActivity.class));
        }
        finish();
    }

    static class LoginHandler extends Handler {
        /**
         * A weak reference lets the activity be collected even while messages are still queued.
         */
        private WeakReference<PhoneLoginActivity> activityRef;

        LoginHandler(PhoneLoginActivity activity) {
            activityRef = new WeakReference<PhoneLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhoneLoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LOGIN_SUCCESS:
                    activity.dismissLoadingDialog();
                    activity.showToast(R.string.login_success);
                    activity.handleSyncData();
                    break;
                case MSG_LOGIN_FAILED:
                    activity.showToast(R.string.login_fail);
                    break;
                // A failure at the forum step dismisses the loading dialog before showing its
                // toast.
                case MSG_BBS_LOGIN_FAILED:
                    activity.dismissLoadingDialog();
                    activity.showToast(R.string.login_bbs_fail);
                    break;
            }
        }
    }
}
