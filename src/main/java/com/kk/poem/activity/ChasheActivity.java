/*
 * Shows a guide screen and then leaves it. The skip button or back goes through
 * applyFitsSystemWindows to the main screen, or back to the search screen when the intent carried
 * search input. A delayed task is posted 3.5 seconds after creation.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.kk.poem.R;
import com.kk.poem.util.ScreenBrightness;

public class ChasheActivity extends BaseActivity implements View.OnClickListener {
	private View skipButton;
	private String searchInput;

	// Goes back to the search page when there is pending input, otherwise to the main page
	void applyFitsSystemWindows(boolean isEnable) {
		// isEnable true, from the skip button, always goes to MainActivity with param_guide_from
		// set to 1. false goes to search only when searchInput is non-empty. CLEAR_TOP clears the
		// activities stacked above an existing instance of the target, and this screen finishes.
		Intent intent;
		if (isEnable || TextUtils.isEmpty(searchInput)) {
			intent = new Intent(this, MainActivity.class);
			if (isEnable) {
				intent.putExtra("param_guide_from", 1);
			}

		} else {
			intent = new Intent(this, PoemSearchActivity.class);
			intent.putExtra("input_search", searchInput);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected boolean shouldFitSystemWindows() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// The isFinishing check stops a repeated press from starting another activity.
		if (isFinishing() == false) {
			applyFitsSystemWindows(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(skipButton)) {
			if (isFinishing() == false) {
				applyFitsSystemWindows(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_chashe_guide_layout);
		searchInput = getIntent().getStringExtra("input_search");
		skipButton = findViewById(R.id.bbs_btn);
		skipButton.setOnClickListener(this);
		ScreenBrightness.applySavedBrightness(this);
		skipButton.postDelayed(new ChasheDelayedRefreshTask(this), 3500);
	}
}
