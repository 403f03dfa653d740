/*
 * First step of a password reset: the user enters a phone number, which is checked locally and
 * then sent by PhoneInfoRequest with a signed token. The request's results go to
 * ResetPasswordCheckListener and ResetPasswordErrorListener, both of which receive this activity.
 * hideLoading, showRegisteredDialog and applyFitsSystemWindows are package-visible, and the first
 * two are not called inside this class. Before sending, the input controls are made unclickable
 * and a loading dialog is shown.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.net.request.PhoneInfoRequest;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.view.ConfirmDialog2;
import com.kk.poem.view.LoadingDialog2;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    //返回箭头
    private View backButton;
    //清除按钮
    View clearButton;
    private EditText phoneInput;
    //下一步按钮
    private Button nextButton;

    private LoadingDialog2 loadingDialog;

    private void bindViews() {
        backButton = findViewById(R.id.image_back);
        TextView title = (TextView) findViewById(R.id.title_only_bar_name);
        title.setText(R.string.reset_password);
        View divider = findViewById(R.id.title_only_bar_divider);
        divider.setVisibility(View.VISIBLE);
        phoneInput = (EditText) findViewById(R.id.et_phone_number);
        clearButton = findViewById(R.id.btn_phone_cancel);
        nextButton = (Button) findViewById(R.id.btn_next);
    }

    /**
     * Sets the clickability of the next button, the clear button and the input together;
     * requestCode passes false just before sending.
     */
    void applyFitsSystemWindows(boolean enabled) {
        nextButton.setClickable(enabled);
        clearButton.setClickable(enabled);
        phoneInput.setClickable(enabled);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The text watcher is given the activity itself.
        phoneInput.addTextChangedListener(new ResetPasswordTextWatcher(this));
    }

    private void showLoading() {
        // Each call creates a new dialog and replaces the field, so hideLoading dismisses only the
        // latest one; it can be cancelled with back.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void requestCode() {
        // Nothing is sent when validation fails, and validatePhone has already shown the reason.
        if (validatePhone()) {
            Map<String, String> params = new HashMap<>();
            String phone = phoneInput.getText().toString();
            params.put("phone", phone);
            params.put("type", "1");
            // The token is CommonUtils.md5Hex of a fixed prefix joined to the phone number, sent
            // with type "1".
            String token = "YOUR_TOKEN_SALT" + phone;
            String signature = CommonUtils.md5Hex(token.getBytes());
            params.put("token", signature);
            //请求的时候对输入框和获取验证码按钮进行控制
            applyFitsSystemWindows(false);
            showLoading();
            String auth = "http://account.example/oauth/auth.do";
            PhoneInfoRequest rq = new PhoneInfoRequest(auth,
                    params, new ResetPasswordCheckListener(this, phone), new ResetPasswordErrorListener(this));
            // Caching is turned off for this request.
            rq.setShouldCache(false);
            rq.send();
        }
    }

    /**
     * Shows reset_pwd_is_register_account with no and yes buttons; their effects live in the two
     * listener classes, which receive the activity and the dialog.
     */
    final void showRegisteredDialog() {
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(
                ResetPasswordActivity.this);
        confirmDialog.setMessage(R.string.reset_pwd_is_register_account);
        confirmDialog.setCancelText(R.string.no);
        confirmDialog.setOkText(R.string.yes);
        confirmDialog.setCancelClickListener(new ResetPasswordDismissClickListener(this, confirmDialog));
        confirmDialog.setOkClickListener(new ResetPasswordRegisterClickListener(this, confirmDialog));
        confirmDialog.show();
    }

    /**
     * An empty field gets the enter-number toast, and anything shorter than 11 characters gets the
     * input-error toast; "12345" has 5 characters and is rejected. Any text of 11 or more
     * characters passes.
     */
    private boolean validatePhone() {
        String phoneNum = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, R.string.input_your_phone_number, Toast.LENGTH_SHORT).show();
        } else {
            if (phoneNum.length() < 11) {
                Toast.makeText(this, R.string.phone_number_input_error_prompt_text, Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(clearButton)) {
            // Clearing only empties the text, and the text watcher sees that change like any other
            // edit.
            phoneInput.setText("");
        } else if (v.equals(nextButton)) {
            requestCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_reset_password);
        bindViews();
        bindListeners();
    }

}
