/*
 * Collects a phone number, checks connectivity and a minimum length, then sends the number with a
 * hashed token in a network request whose response and error listeners are given this activity. A
 * text watcher shows or hides the clear button as the field fills or empties, and a single onClick
 * routes every button by comparing the clicked view. While a request is pending, submit and login
 * are made unclickable and a cancelable loading dialog is shown. The phone number field,
 * setButtonsClickable, dismissLoading and showAlreadyRegisteredDialog are package-visible, so
 * other classes in this package can reach them.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.net.request.PhoneInfoRequest;
import com.kk.poem.util.ActivityStack;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.view.ConfirmDialog2;
import com.kk.poem.view.LoadingDialog2;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册
 */
public class PhoneRegisterActivity extends BaseActivity implements View.OnClickListener {

    /** 返回键 */
    private ImageButton backButton;

    /**手机号输入框*/
    private EditText phoneInput;
    /** 清除手机号输入 */
    View cancelButton;
    /**提交手机号*/
    private Button startButton;
    /** 直接登录 */
    private View loginButton;

    /** loading框 */
    private LoadingDialog2 loadingDialog;
    
    /**
     * Assigned only in submitPhoneNumber after validation passes, so it holds the number last
     * sent, not whatever is currently typed.
     */
    String phoneNumber;

    private final TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, including the setText("") from the clear button, which brings
            // the length to 0 and hides the button again.
            cancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    /**
     * The given number is formatted into the register_is_already string; both dialog buttons get
     * listeners holding this activity and the dialog, so they can act on either.
     */
    void showAlreadyRegisteredDialog(String phoneNumber) {
        ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessage(String.format(getResources().getString(R.string.register_is_already), phoneNumber));
        dialog.setCancelText(R.string.register_is_already_cancel);
        dialog.setOkText(R.string.register_is_already_ok);
        dialog.setCancelListener(new PhoneRegisterDismissClickListener(this, dialog));
        dialog.setOkListener(new PhoneRegisterFinishClickListener(this, dialog));
        dialog.show();
    }

    /**
     * 获取组件
     */
    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.image_back);
    	TextView titleName = (TextView) findViewById(R.id.title_only_bar_name);
    	titleName.setText(R.string.phone_number_register);
    	findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
    	phoneInput = (EditText) findViewById(R.id.et_phone_number);
        cancelButton = findViewById(R.id.btn_phone_cancel);
        startButton = (Button) findViewById(R.id.btn_start);
        loginButton = findViewById(R.id.btn_login);
    }

    /**
     * Only submit and login are toggled; back and clear stay usable while a request is pending.
     */
    void setButtonsClickable(boolean clickable) {
        startButton.setClickable(clickable);
        loginButton.setClickable(clickable);
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        phoneInput.addTextChangedListener(phoneWatcher); // 手机号输入
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    /**
     * 显示正在加载
     */
    private void showLoading() {
        // Each call builds a new dialog and overwrites the reference, so dismissLoading reaches
        // only the most recent one; being cancelable, it can be closed with the back key.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * 取消正在加载
     */
    final void dismissLoading() {
        // The null check covers a call made before any submission has created a dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 提交手机号
     */
    private void submitPhoneNumber() {

    	// Connectivity is checked before validation, so an offline user sees the network toast
    	// even with an empty field.
    	if (!NetworkUtils.isConnected(this)) {
    		Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
    	if (!validatePhoneNumber()) return;

    	Map<String, String> params = new HashMap<String, String>();

		// Read again here rather than reused from validatePhoneNumber; both reads see the same
		// text because nothing runs in between.
		phoneNumber = phoneInput.getText().toString();

		params.put("phone", phoneNumber);
		params.put("type", "0");

		// The token is the MD5 hex digest of a fixed prefix followed by the number, encoded with
		// the platform default charset.
		String token = "TOKEN_SALT_PLACEHOLDER" + phoneNumber;
		token = CommonUtils.md5Hex(token.getBytes());
		params.put("token", token);

    	// Disabled before the request is queued so a second tap cannot start another request while
    	// this one is pending.
    	setButtonsClickable(false);
    	showLoading();

    	PhoneInfoRequest gr = new PhoneInfoRequest("http://auth.example/oauth/auth.do", params,
    			new PhoneRegisterInfoListener(this), new PhoneRegisterErrorListener(this));
    	// Caching is off, so every submit reaches the server instead of reusing an earlier reply.
    	gr.setShouldCache(false);
        gr.enqueue();
    }

    /**
     * Only presence and length are checked: an empty field gets one prompt, and fewer than 11
     * characters gets another (e.g. "1380000", 7 chars, fails); anything of 11 or more characters
     * passes.
     */
    private boolean validatePhoneNumber() {

        String rawNumber = phoneInput.getText().toString();
        if (TextUtils.isEmpty(rawNumber)) {
            Toast.makeText(this, R.string.input_your_phone_number, Toast.LENGTH_SHORT).show();
            return false;
        } else if (rawNumber.length() < 11) {
            Toast.makeText(this, R.string.phone_number_input_error_prompt_text, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 前往手机登录界面
     */
    private void goToPhoneLogin() {
        // Finishing here removes this screen, so pressing back from the login screen does not
        // return to it.
        startActivity(new Intent(this, PhoneLoginActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {

        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(cancelButton)) {
            phoneInput.setText("");
        } else if (v.equals(startButton)) { // 提交手机号
            submitPhoneNumber();
        } else if (v.equals(loginButton)) { // 直接登录
            goToPhoneLogin();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);
        bindViews();
        setListeners();
        // Registered in the shared ActivityStack here and removed in onDestroy; the two calls must
        // stay paired.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }
}
