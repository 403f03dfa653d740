/*
 * Shows the user protocol page in a WebView with JavaScript on, and filters each resource the page
 * requests by host. The host list comes from CommonUtils when the screen is created, before the
 * page starts loading, and ProtocolWebViewClient checks each request URL against it. The close
 * button finishes the activity.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.TypefaceManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserProtocolActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String PROTOCOL_URL = "http://dict.example/kkcpc/lisence-mobile.html";
    private ImageButton closeButton;
    private WebView     webView;
    private TextView    titleView;
    private List<String> blockedHosts;

    @Override
    public void onClick(View v) {
        if(v.equals(closeButton)){
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol);
        
        closeButton = (ImageButton) findViewById(R.id.setting_close_button_id);
        titleView = (TextView) findViewById(R.id.setting_about_title);
        webView   = (WebView)  findViewById(R.id.web_content);
        
        TypefaceManager.applyTypeface(this, titleView);
        
        closeButton.setOnClickListener(this);
        
        // Loaded before the client is attached, since shouldInterceptRequest reads it for every
        // request.
        blockedHosts = CommonUtils.getWebviewWhiteHosts(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new ProtocolWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(PROTOCOL_URL);
    }
    
    protected void onPause(){
        super.onPause();
    }
    
    protected void onResume(){
        super.onResume();
        ErrorLogger.logEvent(this, "user_protocol_resume");
    }
    
    private class ProtocolWebViewClient extends WebViewClient{
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                String url) {
            String host = "";
            Pattern patter = Pattern.compile("^(http://)([^/]*)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = patter.matcher(url);
            if(matcher.find()){
                host = matcher.group(2);
            }
            // A host that ends with any listed entry returns null, so the request loads normally.
            // A host that matches none gets an empty response, so nothing is loaded for it.
            if(!TextUtils.isEmpty(host) && blockedHosts.size() > 0){
                for(String blockedHost : blockedHosts){
                    if(host.endsWith(blockedHost)){
                        return null;
                    }
                }
                return new WebResourceResponse(null, null, null);
            }else{
                return null;
            }
        }
    }
}
