/*
 * Lets a user write a short forum topic with a title and a body, then either creates it or, when a
 * Topic arrives in the intent, updates that topic. Text watchers copy the trimmed input into
 * titleInput and contentInput and refresh the remaining-character counters. The submit button runs
 * validateAndSubmit, which checks the input, the network and the login before it sends a request
 * tagged with requestTag. Both the back button and the system back key go through confirmExit, and
 * onDestroy cancels every request still queued under that tag. When the traditional-script setting
 * is on, visible strings pass through the FontConverter before they are shown.
 */
package com.kk.poem.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.net.netbean.Topic;
import com.kk.poem.net.request.BasicRespRequest;
import com.kk.poem.net.request.TopicInfoRequest;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ConfirmDialog2;
import com.kk.poem.view.LoadingDialog2;

import java.io.IOException;

public class BBSCreateTopicActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BBSCreateTopicActivity";
    private static final String TOPIC_ADD_PATH = "api/topic/add.do";
    private static final String TOPIC_UPDATE_PATH = "api/topic/update.do";
    /**
     * In this class the title and content limits only feed the remaining-count labels, while
     * isLineCountValid checks the line limit.
     */
    private final int MAX_TITLE_LENGTH = 15;
    private final int MAX_CONTENT_LENGTH = 120;
    private final int MAX_CONTENT_LINES = 10;
    private ImageButton backButton;
    private TextView titleText;
    Button submitButton;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView titleCountWarn;
    private TextView contentCountWarn;
    ImageView titleSeparateLine;
    ImageView contentSeparateLine;
    /**
     * Non-null when an existing topic is being edited; it switches submit to an update and lets
     * confirmExit leave without asking.
     */
    private Topic topic;
    /**
     * Read from the intent with a default of 0. It is sent as the type parameter of a new topic,
     * and a value of 2 picks the success message in showPublishDialog.
     */
    int editType;
    private String groupId;
    private boolean isTraditional;
    private FontConverter converter;
    LoadingDialog2 loadingDialog;
    /**
     * Trimmed copies of the two edit fields, kept current by the watchers. They start empty so
     * that confirmExit and validateAndSubmit work before anything is typed.
     */
    String titleInput = "";
    String contentInput = "";
    /**
     * Shared tag on every request sent from here, so onDestroy can cancel them all together.
     */
    private Object requestTag = new Object();

    /**
     * Builds the add URL with title, description and type as query parameters. groupId is added
     * only when it is non-empty, so a topic without a group leaves it out.
     */
    private void postNewTopic(String title, String description) {
        String url = "http://bbs.example/" + TOPIC_ADD_PATH;
        url = StringUtil.appendQueryParam(url, "title", title);
        url = StringUtil.appendQueryParam(url, "description", description);
        url = StringUtil.appendQueryParam(url, "type", String.valueOf(editType));
        if (!TextUtils.isEmpty(groupId)) {
            url = StringUtil.appendQueryParam(url, "groupId", groupId);
        }
        TopicInfoRequest request = new TopicInfoRequest(url, new CreateTopicResponseCallback(this),
                new CreateTopicNetworkErrorListener(this));
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Sends only the id, title and description, so an update leaves type and groupId untouched.
     * Caching is turned off for this request.
     */
    private void updateTopic(String topicId, String title, String description) {
        String url = "http://bbs.example/" + TOPIC_UPDATE_PATH;
        url = StringUtil.appendQueryParam(url, "topicId", topicId);
        url = StringUtil.appendQueryParam(url, "title", title);
        url = StringUtil.appendQueryParam(url, "description", description);
        BasicRespRequest request = new BasicRespRequest(url, new CreateTopicBasicCallback(this),
                new CreateTopicErrorListener(this));
        request.setShouldCache(false);
        request.setTag(requestTag);
        request.enqueue();
    }

    /**
     * Counts newline characters, so the result is true for up to 9 newlines, that is, at most 10
     * lines. For example, "a\nb\nc" has 2 newlines and passes, while ten newlines give a count of
     * 10 and fail. Leading and trailing newlines never count because the stored input is already
     * trimmed.
     */
    private boolean isLineCountValid(String content) {
        int count = 0;
        char[] charArray = content.toCharArray();
        for (char ch : charArray) {
            if (ch == '\n') {
                count++;
            }
        }
        return count < MAX_CONTENT_LINES;
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.create_topic_title);
        submitButton = (Button) findViewById(R.id.create_topic_submit_text);
        submitButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.image_back);
        backButton.setOnClickListener(this);
        titleEdit = (EditText) findViewById(R.id.bbs_create_topic_title_edit);
        contentEdit = (EditText) findViewById(R.id.bbs_create_topic_content_edit);

        titleEdit.addTextChangedListener(titleWatcher);
        contentEdit.addTextChangedListener(contentWatcher);

        titleEdit.setOnFocusChangeListener(new CreateTopicFocusListener(this));
        contentEdit.setOnFocusChangeListener(new CreateTopicContentFocusListener(this));

        titleSeparateLine = (ImageView) findViewById(R.id.title_seperate_line);
        contentSeparateLine = (ImageView) findViewById(R.id.content_separate_line);

        titleCountWarn = (TextView) findViewById(R.id.title_count_warn_text);
        contentCountWarn = (TextView) findViewById(R.id.content_count_warn_text);

        // Shows the full allowance of 15 and 120 before anything is typed.
        updateTitleCount(MAX_TITLE_LENGTH);
        updateContentCount(MAX_CONTENT_LENGTH);

        TypefaceManager.applyTypeface(getApplicationContext(), titleText, titleEdit, contentEdit, submitButton, titleCountWarn, contentCountWarn);

        // Filling the fields with setText fires the watchers, which is how titleInput and
        // contentInput receive the existing topic's text when editing.
        if (topic != null) {
            titleEdit.setText(topic.getTitle());
            contentEdit.setText(topic.getDescription());
        }

    }

    /**
     * Replaces the screen title, the button label and both hints with converted text. Its one
     * caller passes true, after initViews has created the views.
     */
    private void applyFitsSystemWindows(boolean isTraditional) {
        String text = getString(R.string.bbs_create_topic);
        text = isTraditional ? converter.convert(text) : text;
        titleText.setText(text);
        text = getString(R.string.bbs_create_topic_submit);
        text = isTraditional ? converter.convert(text) : text;
        submitButton.setText(text);
        text = getString(R.string.bbs_input_topic_title_hint);
        text = isTraditional ? converter.convert(text) : text;
        titleEdit.setHint(text);
        text = getString(R.string.bbs_input_topic_content_hint);
        text = isTraditional ? converter.convert(text) : text;
        contentEdit.setHint(text);
    }

    /**
     * The checks run in a fixed order, and only the first failing one reports: empty title, empty
     * content, too many lines, no network, not logged in. Only when all of them pass is the
     * loading dialog shown and the request sent.
     */
    private void validateAndSubmit() {
        if (titleInput == null || TextUtils.isEmpty(titleInput.trim())) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(BBSCreateTopicActivity.this);
            String content = getString(R.string.bbs_input_topic_title_empty);
            dialog.setMessage(isTraditional ? converter.convert(content) : content);
            dialog.setCancelable(true);
            dialog.setOkButtonVisible(false);
            dialog.setCancelText(R.string.dialog_cancel_text);

            dialog.setCancelClickListener(new CreateTopicDialogListener(this, dialog));

            dialog.show();
        } else if (contentInput == null || TextUtils.isEmpty(contentInput.trim())) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(BBSCreateTopicActivity.this);
            String content = getString(R.string.bbs_input_topic_content_empty);
            dialog.setMessage(isTraditional ? converter.convert(content) : content);
            dialog.setCancelable(true);
            dialog.setOkButtonVisible(false);
            dialog.setCancelText(R.string.dialog_cancel_text);

            dialog.setCancelClickListener(new CreateTopicDialogDismissListener(this, dialog));

            dialog.show();
        } else if (!isLineCountValid(contentInput)) {
            String content = getString(R.string.bbs_input_topic_content_lines_limit);
            // The line-limit message is filled with 10 before it is converted.
            content = String.format(content, MAX_CONTENT_LINES);
            content = isTraditional ? converter.convert(content) : content;
            showToast(content);
        } else if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showToast2(R.string.network_disabled);
        } else if (!AccountManager.getInstance(getApplicationContext()).isLoggedIn()) {
            // The draft stays on this screen, so submit must be pressed again after logging in.
            gotoLogin();
        } else {
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
            // A new topic is posted when no Topic was passed in. An existing topic is updated only
            // when it carries a topic id.
            if (topic == null) {
                postNewTopic(titleInput, contentInput);
            } else if (!TextUtils.isEmpty(topic.getTopicId())) {
                updateTopic(topic.getTopicId(), titleInput, contentInput);
            }
        }
    }

    TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                String text = s.toString();
                text = text.trim();
                titleInput = text;
                // The remaining count is the limit minus the trimmed length and is not clamped: a
                // 17-character title shows -2, and surrounding spaces are not counted.
                updateTitleCount(MAX_TITLE_LENGTH - text.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                String text = s.toString();
                text = text.trim();
                contentInput = text;
                // Same rule with a limit of 120, so a 100-character body leaves 20.
                updateContentCount(MAX_CONTENT_LENGTH - text.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Formats the remaining count into the warning string and converts it only if isTraditional is
     * already set.
     */
    private void updateTitleCount(int count) {
        String string = getString(R.string.bbs_input_topic_title_count_warn);
        String format = String.format(string, count);
        format = isTraditional ? converter.convert(format) : format;
        titleCountWarn.setText(format);
    }

    final void updateContentCount(int count) {
        String string = getString(R.string.bbs_input_topic_content_count_warn);
        String format = String.format(string, count);
        format = isTraditional ? converter.convert(format) : format;
        contentCountWarn.setText(format);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the content field's window token. Both fields share one window, so the keyboard is
        // hidden whichever field has focus.
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    /**
     * 编辑已有话题或草稿为空时直接退出，否则先确认
     */
    private void confirmExit() {
        if (topic != null) {
            finish();
        } else if (!TextUtils.isEmpty(titleInput) || !TextUtils.isEmpty(contentInput)) {
            final ConfirmDialog2 dialog = new ConfirmDialog2(this);
            dialog.setMessage(R.string.bbs_input_topic_exit);
            dialog.setOkText(R.string.ok);
            dialog.setCancelText(R.string.cancel);

            dialog.setOkClickListener(new CreateTopicDialogFinishListener(this, dialog));

            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Shows the checking message, or the success message when editType is 2. It then schedules a
     * task holding this activity and the dialog to run 2000 ms later on the submit button's
     * message queue.
     */
    final void showPublishDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setMessage(R.string.bbs_topic_publish_checking);
        if (editType == 2) {
            dialog.setMessage(R.string.bbs_topic_publish_success);
        }
        dialog.setOkButtonVisible(false);
        dialog.setCancelable(true);
        dialog.setCancelText(R.string.dialog_cancel_text);

        dialog.setCancelClickListener(new CreateTopicDialogHideListener(this, dialog));

        dialog.show();

        submitButton.postDelayed(new CreateTopicFinishTask(this, dialog), 2000);
    }

    /**
     * Adds the bbs_param_login_close_flag extra set to true. This activity stays open behind the
     * login screen.
     */
    final void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("bbs_param_login_close_flag", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the back button, so it also hides the keyboard and
        // asks before a new draft is dropped.
        backButton.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                hideKeyboard();
                confirmExit();
                break;
            case R.id.create_topic_submit_text:
                hideKeyboard();
                validateAndSubmit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bbs_create_topic);
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A Topic extra switches the screen into edit mode. editType and groupId stay 0 and null
        // when there are no extras.
        topic = getIntent().getParcelableExtra("bbs_param_topic");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            editType = bundle.getInt("bbs_param_topic_edit_type", 0);
            groupId = bundle.getString("bbs_param_group_id");
        }
        converter = FontConverter.getInstance(getApplicationContext());
        try {
            converter.loadTable();
        } catch (IOException e) {
            // A failed table load is only logged with the current file and line, and the screen
            // still opens.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            String desc = element.getFileName() + ":" + element.getLineNumber();
            ErrorLogger.log(desc, e.toString());
        }
        // initViews runs before isTraditional is set, so the starting counters, including those
        // refreshed by a prefilled topic, are shown unconverted until the next edit.
        initViews();
        if (NetworkUtils2.isTraditionalEnabled(getApplicationContext())) {
            isTraditional = true;
            applyFitsSystemWindows(isTraditional);
        }
        com.kk.poem.util.ScreenBrightness.apply(this);
    }

    @Override
    protected void onDestroy() {
        com.android.volley.RequestQueue queue = com.kk.poem.image.RequestQueueHolder.getMainQueue();
        if (queue != null) {
            // Cancels pending requests before teardown, so responses meant for the listeners built
            // with this activity are not delivered after it is destroyed.
            queue.cancelAll(requestTag);
        }
        super.onDestroy();
    }
}
