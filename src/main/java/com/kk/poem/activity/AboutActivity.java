/*
 * Shows the about screen and routes its taps: back closes it, the update button asks Bugly's Beta
 * for an upgrade only when a network is connected, the protocol text opens UserProtocolActivity,
 * and icon taps are counted so every third one copies both push registration ids to the clipboard.
 * A long press on the channel view shows the channel name tagged Debug or Release, adds Piracy for
 * a release build whose signing-certificate MD5 differs from a fixed value, and logs the two push
 * ids. onCreate binds every field that the handlers compare against, so it must run first.
 */
package com.kk.poem.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.AppState;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.SignatureUtil;
import com.kk.poem.util.TypefaceManager;
import com.tencent.bugly.beta.Beta;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

public class AboutActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
	
	private static final String TAG = "AboutActivity";

	private TextView titleView;
	private ImageButton backButton;
	
	private Button checkUpdateButton;
	private TextView protocolView;
	
	private View channelView;
	
	private ImageView iconView;
	/**
	 * Counts icon taps for the life of this instance and is never reset, so copies happen on the
	 * 3rd, 6th, 9th tap and so on; each new instance starts again at 0.
	 */
	private int iconClickCount;
	
    /**
     * Returns the MD5 hex of the first signing certificate of this package. If no signatures come
     * back it returns an empty string, which then fails the hash comparison in onLongClick.
     */
    private String getSignatureHash() {
    	Signature[] signatures = SignatureUtil.getSignatures(AboutActivity.this, AboutActivity.this.getPackageName());
    	if (signatures == null || signatures.length == 0) {
    		return "";
        }
    	
    	return SignatureUtil.md5Hex(signatures[0].toByteArray());
    	
    }

	@Override
	public void onClick(View v) {
		// Views are matched by equals against the stored fields, so each branch relies on onCreate
		// having assigned its field.
		if (v.equals(backButton)) {
			finish();
		} else if (v.equals(checkUpdateButton)) {
			if (NetworkUtils.isConnected(this)) {
				Beta.checkUpgrade();
			} else {
				Toast.makeText(this, R.string.about_without_network, Toast.LENGTH_SHORT).show();
			}
			
		} else if (v.equals(protocolView)) {
			Intent intent = new Intent(this, UserProtocolActivity.class);
			startActivity(intent);
			
		} else if (v.equals(iconView)) {
			iconClickCount++;
			// every third tap copies the push registration ids
			if (iconClickCount % 3 == 0) {
				String umengToken = PushAgent.getInstance(this).getRegistrationId();
				String xiaomiToken = MiPushClient.getRegId(this);
				String info = "UMengPushDeviceToken: " + umengToken 
									+ "\nXiaomiPushRegId: " + xiaomiToken;
				
				// This is the older android.text.ClipboardManager, whose setText takes plain text.
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(info);
				Toast.makeText(this, "Push Key Copied!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		backButton = (ImageButton) findViewById(R.id.image_back);
		titleView = (TextView) findViewById(R.id.title_only_bar_name);
		titleView.setText(R.string.setting_about_text);
		findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
		TextView versionView = (TextView) findViewById(R.id.version_tv_id);
		checkUpdateButton = (Button) findViewById(R.id.button_check_update);
		
		channelView = findViewById(R.id.view_channel);
		
		protocolView = (TextView) findViewById(R.id.text_user_protocol);
		
		iconView = (ImageView) findViewById(R.id.image_icon);
		
		TypefaceManager.applyTypeface(this, titleView);
		versionView.setText("v" + AppState.versionName);
		
		backButton.setOnClickListener(this);
		checkUpdateButton.setOnClickListener(this);
		channelView.setOnLongClickListener(this);
		
		protocolView.setOnClickListener(this);
		
		iconView.setOnClickListener(this);
	}


	@Override
	public boolean onLongClick(View v) {
		if (v.equals(channelView)) {
			String channel = CommonUtils.getChannelName(this);
			// For a channel named "abc" a debug build shows "abc(Debug)" and a release build with
			// a matching hash shows "abc(Release)".
			channel += "(";
			if (Logger3.isDebug()) {
				channel += "Debug";
			} else {
				channel += "Release";
				// Only release builds are checked. A failed signature lookup returns "", so it
				// also gets the Piracy tag.
				String currHash = getSignatureHash();
				if (!currHash.equals("47f4637cfb4fee7e91debefab92c5e31")) {
					channel += " Piracy";
				}
			}
			channel += ")";
			Toast.makeText(this, channel, Toast.LENGTH_SHORT).show();
			Log.i(TAG, "UMengPushDeviceToken: " + PushAgent.getInstance(this).getRegistrationId());
			Log.i(TAG, "XiaomiPushRegId: " + MiPushClient.getRegId(this));
		}
		
		// Returning false reports the long press as not consumed.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The resume event is logged and the saved brightness is reapplied on every resume, not
		// only when the activity is created.
		ErrorLogger.logEvent(this, "about_resume");
		ScreenBrightness.applySavedBrightness(this);
	}
    
    
}
