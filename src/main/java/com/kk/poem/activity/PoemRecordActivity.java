/*
 * Records a spoken reading of one poem to an MP3 file, then saves it locally and offers upload and
 * sharing. The poem id and text come from intent extras, and a ViewFlipper moves from child 0 to
 * child 1, where delayed RecordHandler messages reveal a countdown, then to child 2 with the
 * recording controls; MSG_RECORD_RESET returns it to child 0. prepareRecorder creates a new
 * Mp3Recorder for each attempt, and recordInfo describes that attempt's file until finishRecording
 * stores it through LocalRecordDao or discardRecord deletes it. The recorder, recordInfo and
 * duration are shared between the click handlers and RecordHandler, which runs on the looper of
 * the thread that ran onCreate.
 */
package com.kk.poem.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.kk.poem.R;
import com.kk.poem.bean.LocalRecordInfo;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.media.Mp3Recorder;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.provider.LocalRecordDao;
import com.kk.poem.util.AppState;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.TypefaceManager;
import com.kk.poem.view.ClickerTextView;
import com.kk.poem.view.ConfirmDialog;
import com.kk.poem.view.RecordUploadDialog;
import com.kk.poem.view.PoemRecordShareDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class PoemRecordActivity extends BaseActivity implements View.OnClickListener, PoemRecordShareDialog.ShareChoiceListener {

    private static final String TAG = "PoemRecordActivity";

    /**
     * Poem id from the "_id" extra; onCreate finishes the activity when it is zero or negative,
     * and the id is copied into each LocalRecordInfo and into share links.
     */
    private int poemId;
    private String poemName;
    private String poemAuthor;
    private String poemContent;

    private ClickerTextView nameTextView;
    private ClickerTextView authorTextView;
    private ClickerTextView contentTextView;

    private ViewFlipper flipper;

    private ImageButton backButton;
    private ImageButton startButton;
    private ImageButton listButton;
    private TextView cancelButton;
    private TextView finishButton;

    private ImageView ready2Image;
    private ImageView ready3Image;
    ImageButton stateButton;
    private TextView durationText;

    /**
     * Message codes for RecordHandler: startRecording posts the two READY codes and FINISH_STEP
     * with delays, a handled TICK reposts itself every second, and finishRecording sends RESET.
     */
    private static final int MSG_RECORD_TICK = 1001;
    private static final int MSG_RECORD_RESET = 1002;
    private static final int MSG_SHOW_READY2 = 1003;
    private static final int MSG_SHOW_READY3 = 1004;
    private static final int MSG_FINISH_STEP = 1005;
    RecordHandler handler;
    /**
     * Formatter writes into timeBuilder, so the two are used as a pair and formatDuration clears
     * the builder before each use.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    /**
     * Elapsed recording time in seconds, counted by MSG_RECORD_TICK only while the recorder
     * reports state 2; stopRecorder sets it back to zero.
     */
    private int duration;

    /**
     * Describes the current attempt: set only by a successful prepareRecorder, given mId by
     * saveLocalRecord and set to null by discardRecord. toggleRecording, onRecorderState,
     * confirmCancel and finishRecording skip their main work while it is null.
     */
    private LocalRecordInfo recordInfo;
    private Mp3Recorder recorder;

    private ShareManager shareHelper;
    com.kk.poem.view.HanziDialog progressView;

    @Override
    public void onShareChoice(ShareManager.SharePlatform platform, PoemArticle article) {
        // Returns without sharing or logging when the article or its id is missing, because the
        // link needs articleId.
        if (article == null || TextUtils.isEmpty(article.getArticleId())) {
            return;
        }
        String online = "http://share.example/poem/index.html";
        // Both ids go into the query string; poem 12 and article "a7" give
        // "...?poemId=12&articleId=a7".
        final String url = online + "?poemId=" + poemId + "&articleId=" + article.getArticleId();
        // WEIXIN_CIRCLE, WEIXIN, QZONE and QQ all use the poem name as title, or the app name when
        // it is empty, plus the same description and the link; QQ differs only in using
        // share_image_qq.
        if (platform == ShareManager.SharePlatform.WEIXIN_CIRCLE) {
            String defaultTitle = getString(R.string.app_name);
            String title = (!TextUtils.isEmpty(poemName)) ? poemName : defaultTitle;
            String content = getString(R.string.record_share_mine_desc_text);
            shareHelper.shareWithResource(platform,
                    title,
                    content,
                    R.drawable.share_image, url);
        } else if (platform == ShareManager.SharePlatform.WEIXIN) {
            String defaultTitle = getString(R.string.app_name);
            String title = (!TextUtils.isEmpty(poemName)) ? poemName : defaultTitle;
            String content = getString(R.string.record_share_mine_desc_text);
            shareHelper.shareWithResource(platform, title,
                    content,
                    R.drawable.share_image, url);
        } else if (platform == ShareManager.SharePlatform.SINA) {
            // For SINA the link is appended to the text itself, and empty strings are passed for
            // both title and link.
            String content = getString(R.string.record_share_mine_desc_text) + url;
            shareHelper.shareWithResource(platform, "", content, R.drawable.share_image, "");
        } else if (platform == ShareManager.SharePlatform.QZONE) {
            String defaultTitle = getString(R.string.app_name);
            String title = (!TextUtils.isEmpty(poemName)) ? poemName : defaultTitle;
            String desc = getString(R.string.record_share_mine_desc_text);
            shareHelper.shareWithResource(platform,
                    title,
                    desc,
                    R.drawable.share_image, url);
        } else if (platform == ShareManager.SharePlatform.QQ) {
            String defaultTitle = getString(R.string.app_name);
            String title = (!TextUtils.isEmpty(poemName)) ? poemName : defaultTitle;
            String desc = getString(R.string.record_share_mine_desc_text);
            shareHelper.shareWithResource(platform,
                    title,
                    desc,
                    R.drawable.share_image_qq, url);
        }
        // Logged for every call that gets past the guard, including a platform that none of the
        // branches match.
        ErrorLogger.onEvent(this,
                "poem_record_share_click");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to shareHelper as well, whatever its requestCode.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // handler is still null when onCreate returned early for a bad poemId. Removing all
        // messages stops the countdown and the self-reposting tick from touching views after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the recorder reports state 2 or 3, back goes through confirmCancel, which pauses
        // and asks, instead of leaving the screen.
        if (recorder != null && (recorder.getState() == 2 || recorder.getState() == 3)) {
            confirmCancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.poem_record_start_btn:
                startRecording();
                // Logged after the attempt, even when prepareRecorder failed.
                ErrorLogger.onEvent(this, "poem_start_record_click");
                break;
            case R.id.poem_record_list_btn:
                openArticleList();
                break;
            case R.id.poem_record_cancel_btn:
                confirmCancel();
                break;
            case R.id.poem_record_state_btn:
                toggleRecording();
                break;
            case R.id.poem_record_finish_btn:
                finishRecording();
                ErrorLogger.onEvent(this, "poem_save_record_click");
                break;
            default:
                break;
        }
    }

    /**
     * Initialised with the field declarations, before onCreate, so bindViews can attach it to all
     * three text views.
     */
    private ClickerTextView.OnTextClickListener clickListener = new RecordTextSelectListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_poem_record);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        poemId = getIntent().getIntExtra("_id", 0);
        // A missing extra reads as 0. Returning right after finish() leaves the views, shareHelper
        // and handler unset, which is why onDestroy checks handler for null.
        if (poemId <= 0) {
            Logger3.warn();
            finish();
            return;
        }
        poemName = getIntent().getStringExtra("pick_background_param_poem_mingcheng");
        poemAuthor = getIntent().getStringExtra("pick_background_param_poem_author");
        poemContent = getIntent().getStringExtra("pick_background_param_poem_content");
        shareHelper = new ShareManager(this);
        bindViews();
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        handler = new RecordHandler(this);
    }

    private void bindViews() {
        nameTextView = (ClickerTextView) findViewById(R.id.poem_record_name_tv);
        authorTextView = (ClickerTextView) findViewById(R.id.poem_record_author_tv);
        contentTextView = (ClickerTextView) findViewById(R.id.poem_record_content_tv);
        nameTextView.setOnTextClickListener(clickListener);
        authorTextView.setOnTextClickListener(clickListener);
        contentTextView.setOnTextClickListener(clickListener);
        nameTextView.setText(poemName);
        authorTextView.setText(poemAuthor);
        contentTextView.setText(poemContent);
        flipper = (ViewFlipper) findViewById(R.id.record_viewflipper);
        flipper.setDisplayedChild(0);
        backButton = (ImageButton) findViewById(R.id.image_back);
        startButton = (ImageButton) findViewById(R.id.poem_record_start_btn);
        listButton = (ImageButton) findViewById(R.id.poem_record_list_btn);
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        listButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.poem_record_cancel_btn);
        stateButton = (ImageButton) findViewById(R.id.poem_record_state_btn);
        finishButton = (TextView) findViewById(R.id.poem_record_finish_btn);
        cancelButton.setOnClickListener(this);
        stateButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        durationText = (TextView) findViewById(R.id.poem_record_duration_text);
        ready2Image = (ImageView) findViewById(R.id.record_ready_2);
        ready3Image = (ImageView) findViewById(R.id.record_ready_3);
        TypefaceManager.applyTypeface(this, nameTextView, authorTextView, contentTextView,
                cancelButton, durationText, finishButton);
    }

    /**
     * Takes milliseconds. 75000 gives seconds 15, minutes 1, hours 0, so "01:15"; 3600000 gives
     * hours 1, so "1:00:00". The hour part appears only from one hour upward.
     */
    private String formatDuration(int duration) {
        int seconds = (duration / 1000) % 60;
        int minutes = (duration / 1000 / 60) % 60;
        int hours = duration / 1000 / 3600;
        // Formatter appends to timeBuilder, so without this reset each result would also hold
        // every earlier one; toString copies the text before the next call clears it.
        timeBuilder.setLength(0);
        if (hours > 0) {
            return timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return timeFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private void startRecording() {
        // The close-record broadcast is sent before the recorder is prepared, whether or not
        // preparation then succeeds.
        Intent musicIntent = new Intent("com.kk.poem.action.broadcast_close_record");
        sendBroadcast(musicIntent);
        if (prepareRecorder()) {
            // With INTERVAL_MILLIS at 1100, ready2 shows at 1100 ms and ready3 at 2200 ms. At 3300
            // ms MSG_FINISH_STEP switches to child 2 and calls toggleRecording, which starts the
            // recorder if it reports state 1 at that moment.
            flipper.setDisplayedChild(1);
            handler.sendEmptyMessageDelayed(MSG_SHOW_READY2, RecordHandler.INTERVAL_MILLIS);
            handler.sendEmptyMessageDelayed(MSG_SHOW_READY3, RecordHandler.INTERVAL_MILLIS * 2);
            handler.sendEmptyMessageDelayed(MSG_FINISH_STEP, RecordHandler.INTERVAL_MILLIS * 3);
            playStartSound();
        }
    }

    private void playStartSound() {
        // A new MediaPlayer on each call, held only in this local variable. It plays a resource
        // addressed by numeric id through an android.resource URI. Any failure during setup is
        // logged with this method's file and line, and the countdown already queued still runs.
        MediaPlayer player = new MediaPlayer();
        try {
            player.reset();
            Uri recordUri = Uri.parse("android.resource://" + getPackageName() + "/2131034112");
            player.setDataSource(this, recordUri);
            player.prepare();
            player.start();
        } catch (Exception e) {
            StackTraceElement ste = new Throwable().getStackTrace()[0];
            String fileinfo = ste.getFileName() + ":" + ste.getLineNumber();
            ErrorLogger.logError(fileinfo, e.toString());
        }
    }

    private void confirmCancel() {
        // Pauses first, since onRecorderState(3) acts only when the recorder reports state 2. With
        // no recordInfo no dialog follows, and the recorder stays paused.
        onRecorderState(3);
        if (recordInfo != null) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setMessage(R.string.confirm_cancel_record);
            confirmDialog.setLeftButtonText(com.kk.poem.R.string.cancel);
            confirmDialog.setRightButtonText(com.kk.poem.R.string.cancel_record);
            // The left button is labelled cancel and the right cancel_record; their effects live
            // in the two listener classes, which each receive the activity and the dialog.
            confirmDialog.setLeftClickListener(new RecordDialogCancelListener(this, confirmDialog));
            confirmDialog.setRightClickListener(new RecordDialogConfirmListener(this, confirmDialog));
            confirmDialog.show();
        }
    }


    private void finishRecording() {
        // RESET is queued rather than run, so the views reset after this method returns;
        // stopRecorder also zeroes duration before stopping.
        handler.sendEmptyMessage(MSG_RECORD_RESET);
        stopRecorder();
        if (recordInfo != null) {
            File localFile = new File(recordInfo.localFile);
            // A missing file gets the file-error toast and a zero-length file the too-short toast;
            // in both cases nothing is saved and recordInfo is kept.
            if (!localFile.exists()) {
                Toast.makeText(this,
                        R.string.record_upload_error_msg_file_error,
                        Toast.LENGTH_SHORT).show();
            } else if (localFile.length() <= 0) {
                Toast.makeText(this, R.string.record_upload_file_short,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Saved before the dialog opens, so the record handed to RecordUploadDialog
                // already carries its database id when the insert worked; no dialog is shown once
                // the activity is finishing.
                saveLocalRecord(recordInfo);
                if (!isFinishing()) {
                    RecordUploadDialog dialog = new RecordUploadDialog(this);
                    dialog.setRecord(recordInfo);
                    dialog.setShareCallback(this);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Files go under record_audio in AppState.cacheDir and are named from the current time to the
     * second in yyyy-MM-dd-HH-mm-ss form, with ".mp3" appended. The recorder field is replaced on
     * every call.
     */
    private boolean prepareRecorder() {
        boolean prepared = false;
        String dir = AppState.cacheDir + "record_audio/";
        File cacheDir = new File(dir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String fileName = format.format(new Date());
        String filePath = dir + fileName + ".mp3";
        if (!TextUtils.isEmpty(filePath)) {
            recorder = new Mp3Recorder(filePath);
            recorder.setCallback(recorderListener);
            boolean initResult = recorder.init();
            // Only a successful init creates recordInfo with the path and poemId and returns true;
            // otherwise a toast reports the failure and false is returned.
            if (initResult) {
                recordInfo = new LocalRecordInfo();
                recordInfo.localFile = filePath;
                recordInfo.poemId = poemId;
                prepared = true;
            } else {
                Toast.makeText(this, R.string.record_init_error, Toast.LENGTH_SHORT).show();
            }
        }
        return prepared;
    }

    /**
     * Serves both the state button and the countdown's last step. State 1 stamps recordTime with
     * the current epoch milliseconds as text and starts, 2 pauses, 3 resumes; any other state, or
     * a missing recorder or recordInfo, does nothing.
     */
    private void toggleRecording() {
        if (recorder != null && recordInfo != null) {
            if (recorder.getState() == 1) {
                recordInfo.recordTime = String.valueOf(System.currentTimeMillis());
                recorder.startRecording();
            } else if (recorder.getState() == 2) {
                recorder.pauseRecording();
            } else if (recorder.getState() == 3) {
                recorder.resumeRecording();
            }
        }
    }

    final void stopRecorder() {
        if (recorder != null) {
            // Duration is cleared before stopping, so a tick handled afterwards counts from zero.
            duration = 0;
            recorder.stopRecording();
        }
    }

    final void discardRecord() {
        // Acts only on a record with a positive poemId. It removes the database row only when
        // saveLocalRecord set mId, deletes the file, then drops recordInfo, after which
        // confirmCancel shows no dialog.
        if (recordInfo != null && recordInfo.poemId > 0) {
            if (recordInfo.mId > 0) {
                LocalRecordDao.deleteById(this, recordInfo.mId);
            }
            if (!TextUtils.isEmpty(recordInfo.localFile)) {
                deleteLocalFile(recordInfo.localFile);
            }
            recordInfo = null;
        }
    }

    private void saveLocalRecord(LocalRecordInfo record) {
        if (record != null && record.poemId > 0 && !TextUtils.isEmpty(record.localFile)) {
            int id = LocalRecordDao.insertAndGetId(this, record);
            // A non-positive id means the insert failed; it is only logged and mId stays unset, so
            // discardRecord will skip the database delete.
            if (id <= 0) {
                Logger3.log("save local record failed " + id);
            } else {
                record.mId = id;
            }
        }
    }

    private void openArticleList() {
        Intent i = new Intent(this, PoemRecordArticleListActivity.class);
        i.putExtra("_id", poemId);
        i.putExtra("pick_background_param_poem_mingcheng", poemName);
        // Sends the poem id and name, with param_poem_open_flag set to true.
        i.putExtra("param_poem_open_flag", true);
        startActivity(i);
    }

    private void deleteLocalFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * Attached to each new Mp3Recorder in prepareRecorder; like clickListener it is created before
     * onCreate runs.
     */
    private Mp3Recorder.RecordCallback recorderListener = new RecordStatusListener(this);

    public void onRecorderState(int state) {
        if (recorder != null && recordInfo != null) {
            // Only a request for state 3 while the recorder reports 2 has an effect, pausing it;
            // every other combination is ignored.
            if (state == 3 && recorder.getState() == 2) {
                recorder.pauseRecording();
            }
        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so delayed messages in the
     * queue do not keep the activity reachable; a message that arrives after it has been collected
     * is dropped.
     */
    static class RecordHandler extends Handler {
        /**
         * Gap between countdown steps, in milliseconds.
         */
        private static final long INTERVAL_MILLIS = 1100;
        private WeakReference<PoemRecordActivity> activityRef;

        public RecordHandler(PoemRecordActivity activity) {
            this.activityRef = new WeakReference<PoemRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PoemRecordActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_RECORD_TICK:
                    // The tick reposts itself in every state but adds a second only in state 2, so
                    // paused time is not counted: 3 ticks recording, 2 paused and 1 recording give
                    // a duration of 4.
                    if (activity.recorder.getState() == 2) {
                        activity.duration += 1;

                        // Past 3600 seconds the tick clicks the finish button, which runs
                        // finishRecording through onClick; the break skips the repost and ends the
                        // tick loop.
                        if (activity.duration > 3600) {
                            activity.finishButton.performClick();
                            break;
                        }

                        // The record keeps whole seconds, while formatDuration is given
                        // milliseconds, so 61 is shown as "01:01".
                        activity.recordInfo.recordDuration = activity.duration;
                        String time = activity.formatDuration(activity.duration * 1000);
                        activity.durationText.setText(time);
                    }
                    sendEmptyMessageDelayed(MSG_RECORD_TICK, 1000);
                    break;
                case MSG_RECORD_RESET:
                    // Hides both countdown images and returns to the first page with a zeroed
                    // timer, ready for another attempt.
                    activity.ready2Image.setVisibility(View.INVISIBLE);
                    activity.ready3Image.setVisibility(View.INVISIBLE);
                    activity.flipper.setDisplayedChild(0);
                    activity.durationText.setText("00:00");
                    break;
                case MSG_SHOW_READY2:
                    activity.ready2Image.setVisibility(View.VISIBLE);
                    break;
                case MSG_SHOW_READY3:
                    activity.ready3Image.setVisibility(View.VISIBLE);
                    break;
                case MSG_FINISH_STEP:
                    // Last countdown step: shows the recording controls and starts recording
                    // through the same toggle the state button uses.
                    activity.flipper.setDisplayedChild(2);
                    activity.toggleRecording();
                    break;
            }
        }
    }

}
