/*
 * Shows one special topic inside a SpecialTopicFragment, using the topic id and header picture URL
 * taken from the launching intent. The activity finishes at once when the id is missing. Otherwise
 * onCreate sets up the title bar and back button, and loadTopicFragment then creates or reuses the
 * fragment in the content layout.
 */
package com.kk.poem.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.SpecialTopicFragment;

import java.util.LinkedHashMap;

public class BbsSpecialTopicActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TOPIC_CONTENT_TAG = "topic_content";
	public static final String SPECIAL_LIST_URL = "/api/special/list.do";
	private String specialId;
	private String picUrl;

	/**
	 * A fragment already held under the tag, for example one the fragment manager restored after
	 * recreation, is reused as is. Only a newly created one gets the request URL, the specialId
	 * parameter and the header picture.
	 */
	private void loadTopicFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		SpecialTopicFragment fragment = (SpecialTopicFragment) fragmentManager
				.findFragmentByTag(TOPIC_CONTENT_TAG);
		if (fragment == null) {
			fragment = SpecialTopicFragment.newInstance();
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("specialId", specialId);
			fragment.setRequestUrl("http://bbs.example/" + SPECIAL_LIST_URL);
			fragment.setRequestParams(params);
			fragment.setHeaderUrl(picUrl);
		}
		transaction.replace(R.id.spacial_content_layout, fragment,
				TOPIC_CONTENT_TAG);
		// commitAllowingStateLoss lets the replace go through even after the activity state has
		// been saved; the change can then be lost if that state is restored.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_special_topic);
		specialId = getIntent().getStringExtra("bbs_param_special_id");
		// Without a topic id there is nothing to request, so the activity closes before any view
		// is wired or a fragment added.
		if (TextUtils.isEmpty(specialId)) {
			finish();
			return;
		}
		picUrl = getIntent().getStringExtra("bbs_param_pic_url");
		findViewById(R.id.image_back).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title_only_bar_name);
		titleView.setText(R.string.bbs_special_topic);
		findViewById(R.id.title_only_bar_divider).setVisibility(View.VISIBLE);
		TypefaceManager.applyTypeface(getApplicationContext(), titleView);
		loadTopicFragment();
	}
}
