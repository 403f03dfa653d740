/*
 * Screen for creating a new forum group or, when a Group arrives in the intent extra
 * "bbs_param_group", editing that group. onCreate reads the group and loads the FontConverter
 * table, then initViews wires the widgets and bindGroupData prefills them in edit mode. Tapping
 * submit runs submitGroup, which checks name, description, cover (required only when creating),
 * network and login in that order. It then shows a loading dialog and sends a multipart request
 * through GroupActionImpl with a callback holding this activity. Watchers, focus listeners and
 * dialog listeners are separate classes given this activity, so they can reach its package-visible
 * fields.
 */
package com.kk.poem.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.image.ImageLoaderHelper;
import com.kk.poem.net.group.GroupActionImpl;
import com.kk.poem.net.netbean.Group;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.ScreenBrightness;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ConfirmDialog2;
import com.kk.poem.view.LoadingDialog2;
import com.kk.poem.view.PhotoSelectDialog;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

public class BBSCreateGroupActivity extends BaseActivity implements View.OnClickListener
{
	private static final String CLASS_TAG = "BBSCreateGroupActivity";

	private static final String ADD_GROUP_URL = "api/group/add.do";

	private static final String UPDATE_GROUP_URL = "api/group/update.do";
	/**
	 * 传入group则表示编辑的小组
	 */
	private Group group;

	private TextView titleView;

	TextView submitView;

	private EditText titleEdit;

	private EditText contentEdit;

	ImageButton selectCoverButton;

	View coverLayout;

	ImageView coverImage;

	private TextView coverDesc;

	/**
	 * Set to true only when the traditional Chinese check in initViews passes; openCoverPicker
	 * hands it to the photo dialog together with stringLoader.
	 */
	private boolean loggedIn;

	/**
	 * Shared FontConverter instance; onCreate loads its table before initViews, which uses it
	 * through applyFitsSystemWindows.
	 */
	private FontConverter stringLoader;

	private PhotoSelectDialog coverPicker;

	/**
	 * Uri of the picked cover; the clear button resets it to null, and when creating, its path
	 * must name an existing file before a request is sent.
	 */
	Uri coverUri;

	/**
	 * Created anew on each submission that passes every check, just before the request goes out.
	 */
	LoadingDialog2 loadingDialog;
	
	/**
	 * Both start as empty strings, which submitGroup rejects as blank.
	 */
	String groupName = "";
	
	String groupDescription = "";

	private TextWatcher titleWatcher = new GroupTitleWatcher(this);

	private TextWatcher contentWatcher = new GroupContentWatcher(this);

	/**
	 * 添加小组
	 * 
	 * @param title
	 * @param content
	 * @param albumArtPath
	 */
	private void addGroup(String title, String content, String albumArtPath) {
		// LinkedHashMap keeps insertion order, so the fields reach GroupActionImpl in the order
		// they are put; the image path travels as a separate argument.
		LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
		nameValuePairs.put("name", title);
		nameValuePairs.put("description", content);
		nameValuePairs.put("Content-Type", "media");
		nameValuePairs.put("Key-Content-Name", "img");

		GroupActionImpl create = new GroupActionImpl();
		create.setListener(new CreatePublishCallback(this));

		// Creation calls create with CreatePublishCallback, while updateGroup calls createAsync
		// with CreateGroupRequestCallback.
		create.create("http://forum.example/api/group/add.do", nameValuePairs, albumArtPath);
	}

	/**
	 * 修改小组
	 * 
	 * @param groupId
	 * @param groupName
	 * @param groupDesc
	 * @param coverPath
	 */
	private void updateGroup(String groupId, String groupName,
			String groupDesc, String coverPath) {
		// Same entries as addGroup with groupId placed first; coverPath may be null here, because
		// submitGroup requires a cover only when creating.
		LinkedHashMap<String, String> nameValuePairs = new LinkedHashMap<String, String>();
		nameValuePairs.put("groupId", groupId);
		nameValuePairs.put("name", groupName);
		nameValuePairs.put("description", groupDesc);
		nameValuePairs.put("Content-Type", "media");
		nameValuePairs.put("Key-Content-Name", "img");

		GroupActionImpl update = new GroupActionImpl();
		update.setListener(new CreateGroupRequestCallback(this));

		update.createAsync("http://forum.example/api/group/update.do", nameValuePairs, coverPath);
	}

	/**
	 * Must run after setContentView and after onCreate has set group and stringLoader, since
	 * bindGroupData and applyFitsSystemWindows read them.
	 */
	private void initViews() {
		findViewById(R.id.image_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.create_group_title);
		submitView = (TextView) findViewById(R.id.create_group_submit_text);
		submitView.setOnClickListener(this);
		titleEdit = (EditText) findViewById(R.id.bbs_create_group_title_edit);
		contentEdit = (EditText) findViewById(R.id.bbs_create_group_content_edit);
		titleEdit.addTextChangedListener(titleWatcher);
		contentEdit.addTextChangedListener(contentWatcher);
		ImageView titleSeperateLine = (ImageView) findViewById(R.id.group_name_seperate_line);
		ImageView contentSeperateLine = (ImageView) findViewById(R.id.content_separate_line);
		titleEdit.setOnFocusChangeListener(new CreateGroupFocusListener(this, titleSeperateLine));
		contentEdit.setOnFocusChangeListener(new CreateGroupImageFocusListener(this, contentSeperateLine));
		selectCoverButton = (ImageButton) findViewById(R.id.bbs_create_group_select_cover_btn);
		selectCoverButton.setOnClickListener(this);
		coverLayout = findViewById(R.id.convert_layout);
		coverImage = (ImageView) findViewById(R.id.bbs_create_group_cover_img);
		coverDesc = (TextView) findViewById(R.id.bbs_create_group_cover_desc);
		ImageButton clearButton = (ImageButton) findViewById(R.id.bbs_create_group_cover_clear_btn);
		clearButton.setOnClickListener(this);

		// Runs after every view is found; in edit mode it replaces the layout's title and submit
		// texts with the update texts.
		bindGroupData();

		// Runs after bindGroupData, so when this check passes, the converted creation texts
		// replace whatever the title, submit and hint views held.
		if (NetworkUtils2.isTraditionalChinese(getApplicationContext())) {
			loggedIn = true;
			applyFitsSystemWindows(true);
		}

		// Applies the typeface to the five text views after their texts and hints are set.
		TypefaceManager.applyTypeface(getApplicationContext(), titleView,
				titleEdit, contentEdit, submitView, coverDesc);
	}

	/**
	 * 应用繁体文字设定
	 * 
	 * @param applied
	 */
	private void applyFitsSystemWindows(boolean applied) {
		// The five strings are always read, but they are converted and put on the views only when
		// applied is true; with false the method changes nothing.
		String strCreateGroup = getString(R.string.bbs_create_group);
		String strSubmit = getString(R.string.bbs_create_topic_submit);
		String strEditGroupName = getString(R.string.bbs_create_group_name);
		String strEditGroupDescription = getString(R.string.bbs_create_group_description);
		String strSelectCover = getString(R.string.bbs_create_group_cover);
		if (applied) {
			strCreateGroup = stringLoader.unmapString(strCreateGroup);
			strSubmit = stringLoader.unmapString(strSubmit);
			strEditGroupName = stringLoader.unmapString(strEditGroupName);
			strEditGroupDescription = stringLoader
					.unmapString(strEditGroupDescription);
			strSelectCover = stringLoader.unmapString(strSelectCover);

			titleView.setText(strCreateGroup);
			submitView.setText(strSubmit);
			titleEdit.setHint(strEditGroupName);
			contentEdit.setHint(strEditGroupDescription);
			coverDesc.setText(strSelectCover);
		}
	}

	/**
	 * 根据当前数据源填充界面数据
	 */
	private void bindGroupData() {
		// Edit mode only: shows update texts, prefills name and description, and shows the cover
		// layout instead of the select button.
		if (group != null) {
			titleView.setText(R.string.bbs_update_group);
			submitView.setText(R.string.bbs_modify);
			titleEdit.setText(group.getName());
			contentEdit.setText(group.getDescription());
			selectCoverButton.setVisibility(View.GONE);
			coverLayout.setVisibility(View.VISIBLE);
			// coverPath stays null when the group has no image, and displayImageResized is still
			// called with that null and the placeholder drawable id.
			String coverPath = null;
			if (!TextUtils.isEmpty(group.getImg())) {
				coverPath = ImageLoaderHelper.appendThumbnailSuffix(group
						.getImg());
			}

			ImageLoaderHelper.getInstance(getApplicationContext())
					.displayImageResized(coverPath, coverImage,
							R.drawable.bbs_loading_img_shanzi);
		}
	}

	private void openCoverPicker() {
		// The dialog is created once and reused, but its callback and album text are set again on
		// every open.
		if (coverPicker == null) {
			coverPicker = new PhotoSelectDialog(this);
		}
		coverPicker.setCallback(new CreateGroupImagePickCallback(this));
		coverPicker.setAlbumText(loggedIn, stringLoader);
		coverPicker.show();
	}

	/**
	 * 提交小组
	 */
	private void submitGroup() {
		// Each failed check shows one dialog and returns. Blank means null, empty or whitespace
		// only after trim, so "  " fails just as "" does.
		if (groupName == null || TextUtils.isEmpty(groupName.trim())) {
			ConfirmDialog2 dialog = new ConfirmDialog2(this);
			dialog.setMessage(R.string.bbs_create_group_name_empty);
			dialog.setCancelable(true);
			dialog.setTwoButtons(false);
			dialog.setButtonText(R.string.dialog_cancel_text);
			dialog.setOnButtonClickListener(new CreateGroupDialogCloseListener(BBSCreateGroupActivity.this, dialog));
			dialog.show();
			return;
		}
		
		if (groupDescription == null
				|| TextUtils.isEmpty(groupDescription.trim())) {
			ConfirmDialog2 dialog = new ConfirmDialog2(this);
			dialog.setMessage(R.string.bbs_create_group_description_empty);
			dialog.setCancelable(true);
			dialog.setTwoButtons(false);
			dialog.setButtonText(R.string.dialog_cancel_text);
			dialog.setOnButtonClickListener(new CreateGroupDialogDismissListener(BBSCreateGroupActivity.this, dialog));
			dialog.show();
			return;
		}
		
		// Uri.getPath gives the cover's file path; hasImage is true only if that path names an
		// existing file.
		String coverPath = null;
		if (coverUri != null) {
			coverPath = coverUri.getPath();
		}
		boolean hasImage = false;
		if (!TextUtils.isEmpty(coverPath)) {
			File file = new File(coverPath);
			hasImage = file.exists();
		}
		// A cover is required only when creating; editing (group non-null) goes on with whatever
		// coverPath was found, possibly null.
		if (group == null && !hasImage) {
			ConfirmDialog2 dialog = new ConfirmDialog2(this);
			dialog.setMessage(R.string.bbs_create_group_cover_empty);
			dialog.setCancelable(true);
			dialog.setTwoButtons(false);
			dialog.setButtonText(R.string.dialog_cancel_text);
			dialog.setOnButtonClickListener(new CreateGroupDialogHideListener(BBSCreateGroupActivity.this, dialog));
			dialog.show();
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			showToast2(R.string.network_disabled);
			return;
		}

		// Without a login, LoginActivity opens and this method returns without sending, so submit
		// must be tapped again after logging in.
		if (!AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
			openLogin();
			return;
		}

		// The loading dialog appears only once all checks have passed, right before the request is
		// sent.
		loadingDialog = new LoadingDialog2(this);
		loadingDialog.setCancelable(true);
		loadingDialog.show();

		if (group == null) {
			addGroup(groupName, groupDescription, coverPath);
		} else {
			updateGroup(group.getGroupId(), groupName, groupDescription,
					coverPath);
		}
	}

	/**
	 * Creation shows the checking message and editing shows the change-ok message. A
	 * CreateGroupCloseTask holding this dialog is posted on submitView to run 2000 ms later,
	 * besides the button listener.
	 */
	final void showCheckingDialog() {
		ConfirmDialog2 dialog = new ConfirmDialog2(this);
		if (group == null) {
			dialog.setMessage(R.string.bbs_create_group_checking);
		} else {
			dialog.setMessage(R.string.bbs_edit_change_ok);
		}
		dialog.setTwoButtons(false);
		dialog.setCancelable(true);
		dialog.setButtonText(R.string.dialog_cancel_text);
		dialog.setOnButtonClickListener(new CreateGroupCloseListener(
				BBSCreateGroupActivity.this, dialog));
		dialog.show();
		submitView.postDelayed(new CreateGroupCloseTask(BBSCreateGroupActivity.this, dialog), 2000);
	}

	/**
	 * Called from onDestroy after super.onDestroy; the CleanupThread is given this activity and
	 * runs on its own thread.
	 */
	private void startCleanup() {
		CleanupThread task = new CleanupThread(this);
		task.start();
	}

	/**
	 * 隐藏输入法
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// onClick calls this before submitGroup, so the keyboard is closed before any check dialog
		// or the loading dialog shows.
		imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
	}

	final void openLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// LoginActivity receives "bbs_param_login_close_flag" set to true.
		intent.putExtra("bbs_param_login_close_flag", true);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the photo dialog only once it has been opened, because openCoverPicker
		// creates coverPicker lazily.
		if (coverPicker != null) {
			coverPicker.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.create_group_submit_text:
			hideKeyboard();
			submitGroup();
			break;
		case R.id.bbs_create_group_select_cover_btn:
			openCoverPicker();
			break;
		case R.id.bbs_create_group_cover_clear_btn:
			// Clearing drops the cover Uri and shows the select button again in place of the cover
			// layout.
			coverUri = null;
			selectCoverButton.setVisibility(View.VISIBLE);
			coverLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_bbs_create_group);
		Intent intent = getIntent();
		// Null when the extra is absent, which selects creation mode wherever group is checked.
		group = intent.getParcelableExtra("bbs_param_group");
		stringLoader = FontConverter.getInstance(getApplicationContext());
		// A failed table load is only logged, and setup continues, so initViews still runs.
		try {
			stringLoader.loadTable();
		} catch (IOException e) {
			// Frame 0 of a fresh Throwable is this onCreate, so the log key is this file's name
			// and line.
			StackTraceElement stackTraceElement = new Throwable()
					.getStackTrace()[0];
			ErrorLogger.log(
					stackTraceElement.getFileName() + ":"
							+ stackTraceElement.getLineNumber(), e.toString());
		}
		initViews();
		
		ScreenBrightness.applySavedBrightness(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		startCleanup();
	}
}
