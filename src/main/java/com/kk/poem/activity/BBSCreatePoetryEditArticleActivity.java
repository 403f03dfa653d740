/*
 * Screen for writing one article under a topic and uploading it. onCreate reads the topic id and
 * current list size from the intent, and initViews shows the page label as (size+1)/(size+1), so a
 * size of 3 gives "4/4". Save calls submitArticle with the text kept in articleContent and no
 * image. After the emptiness and network checks, the text is sent with UploadActionImpl, whose
 * callback is given this activity.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.net.upload.UploadActionImpl;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;

import java.io.File;
import java.util.LinkedHashMap;

public class BBSCreatePoetryEditArticleActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String CLASS_TAG = "BBSCreatePoetryEditArticleActivity";

	private static final String ADD_ARTICLE_URL = "api/article/add.do";

	/**
	 * Package-visible and null until set; submitArticle treats null the same as empty text.
	 */
	String articleContent;

	private int articleCount;

	private String topicId;

	private TextWatcher contentWatcher = new ArticleContentWatcher(this);

	/**
	 * 发布【首读被占】文章
	 * 
	 * @param topicId
	 * @param articleContent
	 * @param imagePath
	 */
	private void submitArticle(String topicId, String articleContent,
			String imagePath) {
		// The only caller passes a null imagePath, so hasAttachImage stays false and empty text is
		// always rejected with a toast.
		boolean isTextEmpty = TextUtils.isEmpty(articleContent);
		boolean hasAttachImage = false;
		if (imagePath != null) {
			File file = new File(imagePath);
			hasAttachImage = file.exists();
		}

		if (isTextEmpty && !hasAttachImage) {// 空帖子
			showToast2(R.string.bbs_input_topic_content_empty);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showToast2(R.string.network_disabled);
			return;
		}

		LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<>();
		nameValuePairs.put("topicId", topicId);
		// Empty text is sent as a single space, which can only happen when an existing image file
		// is attached.
		nameValuePairs
				.put("content", TextUtils.isEmpty(articleContent) ? " "
						: articleContent);

		UploadActionImpl add = new UploadActionImpl();
		add.setListener(new CreatePoetryCommentCallback(this));
		add.upload("http://forum.example/api/article/add.do", nameValuePairs, imagePath);
	}

	private void initViews() {
		TextView cancelView = (TextView) findViewById(R.id.edit_poetry_article_cancel);
		cancelView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.edit_poetry_title);
		titleView.setText((articleCount + 1) + "/" + (articleCount + 1));
		EditText edit = (EditText) findViewById(R.id.edit_poetry_article_content);
		edit.addTextChangedListener(contentWatcher);
		TextView saveView = (TextView) findViewById(R.id.edit_poetry_article_save);
		saveView.setOnClickListener(this);
		TypefaceManager.applyTypeface(getApplicationContext(), titleView, edit,
				cancelView, saveView);
	}

	/**
	 * RESULT_OK is set before finish so the calling activity's onActivityResult sees success.
	 */
	final void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	final void openLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("bbs_param_login_close_flag", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_poetry_article_cancel:
			finish();
			break;
		case R.id.edit_poetry_article_save:
			submitArticle(topicId, articleContent, null);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_bbs_edit_poetry_article);
		topicId = getIntent().getStringExtra("bbs_param_topic_id");
		// Defaults to 0 when the extra is missing, giving the label "1/1".
		articleCount = getIntent().getIntExtra("bbs_param_list_size", 0);
		initViews();
		
		ScreenBrightness.applySavedBrightness(this);
	}
}
