/*
 * Checks a verification code for a phone number: it shows the number, runs a 60-second countdown,
 * and sends the typed five-character code to the auth server, or asks it to send a new one. Both
 * requests sign their parameters with an MD5 token built from a fixed prefix, the phone number
 * and, for verification, the code. While a request is out, the next, login and resend buttons are
 * made unclickable and a loading dialog is shown; the request listeners and CountdownHandler are
 * each given this activity. The phone number and option come from the starting intent, and the
 * screen closes at once if either is missing.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.net.request.PhoneInfoRequest;
import com.kk.poem.util.ActivityStack;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.view.LoadingDialog2;

import java.util.HashMap;
import java.util.Map;

public class ValidatePhoneActivity extends BaseActivity implements View.OnClickListener {

    private static final String VERIFY_PHONE_RESULT_URL = "https://auth.example/oauth/auth_phone.do";
    private static final String VERIFY_PHONE_REQUEST_URL = "https://auth.example/oauth/auth.do";
    private static final String VERIFY_CODE_ASSIST_STRING = "TOKEN_SALT_PLACEHOLDER";
    private static final String TOKEN_KEY_FOR_MOBILE = "token";
    private static final String USERNAME_KEY = "phone";
    private static final String AUTH_KEY = "auth";
    String phoneNumber;
    String phoneOption;
    
    EditText codeInput;
    
    private TextView phoneNumberView;
    TextView countDownView;
    
    private Button   nextButton;
    
    View   resendButton;
    private View backView;
    
    private LoadingDialog2 loadingDialog;
    
    private static final int    COUNT_DOWN_INTERVAL_MS = 1000;
    private static final int    COUNT_DOWN_SECONDS = 60;
    
    private View   loginButton;
    private String countDownFormat;
    
    /**
     * Seconds shown by the countdown, starting at 60; startCountDown only displays the value and
     * schedules the first tick.
     */
    int remainingSeconds = COUNT_DOWN_SECONDS;
    /**
     * Created with the field initializers, so it exists before onCreate calls startCountDown.
     */
    private Handler countDownHandler = new CountdownHandler(this);
    
    private void verifyAuthCode(String authCode){
        //phone 手机号
        //auth  收到的验证码
        //token 令牌，由手机号(phone)和手机验证码(auth)拼接后的字符串、根据MD5等方法得到的一个对应字符串
        String token = CommonUtils.md5Hex((VERIFY_CODE_ASSIST_STRING + phoneNumber + authCode).getBytes());
        Map<String, String> params = new HashMap<String, String>();
        params.put(USERNAME_KEY, phoneNumber);
        params.put(AUTH_KEY, authCode);
        params.put(TOKEN_KEY_FOR_MOBILE, token);
        // The buttons are made unclickable before the request is enqueued, so a second tap cannot
        // send a duplicate.
        this.applyFitsSystemWindows(false);
        this.showLoadingDialog();
        PhoneInfoRequest request = new PhoneInfoRequest(VERIFY_PHONE_RESULT_URL, params, 
                new PhoneValidationListener(this, authCode), new ValidatePhoneErrorListener(this));
        request.setShouldCache(false);
        request.enqueue();
    }
    
    private void bindViews(){
        backView = findViewById(R.id.image_back);
        TextView titleView = (TextView) findViewById(R.id.title_only_bar_name);
        titleView.setText(R.string.validation_phone);
        
        findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
        
        phoneNumberView = (TextView) findViewById(R.id.tv_send_to_number);
        codeInput       = (EditText) findViewById(R.id.et_code);
        countDownView   = (TextView) findViewById(R.id.tv_count_down);
        nextButton      = (Button)   findViewById(R.id.btn_next);
        resendButton         = findViewById(R.id.btn_resend);
        loginButton     = findViewById(R.id.btn_login);
    }
    
    /**
     * Sets only the clickable state of the next, login and resend buttons; visibility and the back
     * view are left unchanged.
     */
    void applyFitsSystemWindows(boolean newValue){
        nextButton.setClickable(newValue);
        loginButton.setClickable(newValue);
        resendButton.setClickable(newValue);
    }
    
    private void bindListeners(){
        backView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }
    
    private boolean isValidAuthCode(String authCode){
        // Accepts exactly five characters of any kind; for example, 1234 or 123456 produce a toast
        // and false.
        if(TextUtils.isEmpty(authCode) || authCode.length() != 5){
            Toast.makeText(this, R.string.auth_input_null_short_prompt_text, Toast.LENGTH_SHORT).show();
            return false;
        }else{
            return true;
        }
    }
    
    private void showCountDownInfo(){
        phoneNumberView.setText(phoneNumber);
        // The format string must be read before startCountDown, which formats remainingSeconds
        // with it.
        countDownFormat = getString(R.string.count_down_info);
        this.startCountDown();
    }
    
    private void showLoadingDialog(){
        // A new dialog is made on each call, and dismissLoadingDialog closes only the latest one.
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }
    
    final void dismissLoadingDialog(){
        // Null before the first request, so a call at that point does nothing.
        if(loadingDialog != null){
            loadingDialog.dismiss();
        }
    }
    
    private void submitAuthCode(){
        String authCode = codeInput.getText().toString();
        if(isValidAuthCode(authCode)){
            // The network check comes after the length check, so a bad code is reported even when
            // offline.
            if(!NetworkUtils.isConnected(this)){
                Toast.makeText(this, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            }else{
                verifyAuthCode(authCode);
            }
        }
    }
    
    private void resendAuthCode(){
        // The resend token has no code part: it is the prefix plus the phone only.
        String token = CommonUtils.md5Hex((VERIFY_CODE_ASSIST_STRING + phoneNumber).getBytes());
        Map<String, String> params = new HashMap<String, String>();
        params.put(USERNAME_KEY, phoneNumber);
        params.put(TOKEN_KEY_FOR_MOBILE, token);
        this.applyFitsSystemWindows(false);
        this.showLoadingDialog();
        PhoneInfoRequest request = new PhoneInfoRequest(VERIFY_PHONE_REQUEST_URL, params, 
                new ValidatePhoneResponseListener(this), new ValidatePhoneNetworkErrorListener(this));
        request.setShouldCache(false);
        request.enqueue();
        
    }
    
    final void startCountDown(){
        resendButton.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);
        // Shows the current remaining seconds and posts message 0 to the countdown handler one
        // second later; the resend button stays hidden meanwhile.
        countDownView.setText(String.format(countDownFormat, remainingSeconds));
        countDownHandler.sendEmptyMessageDelayed(0, COUNT_DOWN_INTERVAL_MS);
    }
    
    @Override
    public void onClick(View v) {
        if(v.equals(backView)){
            finish();
        }else if(v.equals(resendButton)){
            this.resendAuthCode();
        }else if(v.equals(nextButton)){
            this.submitAuthCode();
        }else if(v.equals(loginButton)){
            // Opens phone login on top of this screen without finishing it.
            startActivity(new Intent(this, PhoneLoginActivity.class));
        }
    }
    
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_validate);
        
        phoneNumber = getIntent().getStringExtra("param_phone_number");
        phoneOption = getIntent().getStringExtra("param_phone_option");
        // Both extras are required; if either is missing, the views are never bound and the
        // activity finishes right away.
        if(TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneOption)){
            Logger3.log();
            this.finish();
        }else{
            // Views must be bound before listeners are attached and before the countdown writes to
            // them.
            bindViews();
            bindListeners();
            this.showCountDownInfo();
            ActivityStack.getInstance().addActivity(this);
        }
    }
    
    protected void onDestroy(){
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }
}
