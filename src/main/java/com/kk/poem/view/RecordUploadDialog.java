/*
 * Bottom-anchored dialog that lets the user preview a local recording, write a two-part
 * description and upload the audio. The start button saves the description to the local record,
 * stops playback, hides the keyboard and runs UploadThread, which posts through HttpPostUtil.
 * UploadResultCallback turns the uploader's progress reports into messages for UploadHandler,
 * which updates the views on the handler's thread. uploadState, playState, descHead, descTail and
 * several views are package-visible so those helper classes can read and write them. setRecord
 * must be called before the play and start buttons are used, since both dereference record.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.activity.LoginActivity;
import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.LocalRecordInfo;
import com.kk.poem.data.AsyncUserDatabase;
import com.kk.poem.media.AudioPlayer;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.provider.LocalRecordDao;
import com.kk.poem.data2.AccountManager;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.HttpPostUtil;
import com.kk.poem.util.TypefaceManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class RecordUploadDialog implements View.OnClickListener {

    private static final String TAG = "PoemRecordUploadDialog";

    /**
     * Message codes for a parsed upload reply and for a failed upload. UploadResultCallback sends
     * the same values as literals, so the two must stay in step.
     */
    private static final int MSG_UPLOAD_DONE = 2001;
    private static final int MSG_UPLOAD_FAILED = 2002;

    private final String uploadPath = "api/article/addPoemAudio.do";

    /**
     * Created only in the Activity branch of the constructor, which is why stopUpload checks it
     * for null.
     */
    HttpPostUtil uploader;

    private PoemRecordShareDialog.ShareChoiceListener shareCallback;

    private Dialog dialog;
    Context context;
    EditText descInput1;
    EditText descInput2;

    private Button cancelButton;
    private Button startButton;
    private TextView uploadingText;
    ImageButton playButton;
    /**
     * Binds to the Looper of the thread that builds the dialog, so messages sent from the upload
     * side are handled there.
     */
    UploadHandler handler;
    private UploadListener uploadListener;

    private AccountManager accountManager;

    LocalRecordInfo record;

    /**
     * Texts of the two description fields, kept current by the watchers. They are joined head then
     * tail to form the description that is saved and sent.
     */
    String descHead = "";
    String descTail = "";

    /**
     * Mirror of the player state, set by PlayerStateCallback. 99 is the start value;
     * togglePlayback resumes on 103, pauses on 101 and restarts on anything else.
     */
    int playState = 99;

    private AudioPlayer player;
    private final int kindPrimary = 0;
    private final int kindSecondary = 1;
    /**
     * When true, a successful upload skips the share dialog, and a plain cancel skips the
     * saved-locally toast.
     */
    private boolean localOnly;

    /**
     * Set to 1 by progress states 100 and 101 and back to 0 by 102 and 103. Cancel asks for
     * confirmation only while it is 1.
     */
    int uploadState = 0;

    public RecordUploadDialog(Context context) {
        this.context = context;
        // Only an Activity context builds the dialog. Otherwise dialog and the views stay null and
        // show returns at once.
        if (this.context instanceof Activity) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_poem_record_upload);
            // Neither back nor an outside touch closes the dialog, so it closes through dismiss(),
            // which also releases the player.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            uploader = new HttpPostUtil();
            // uploadCallback is a field initializer, so it is already set when the constructor
            // body runs.
            uploader.setListener(uploadCallback);
            handler = new UploadHandler(this);
            accountManager = AccountManager.getInstance(this.context.getApplicationContext());
            bindViews(dialog);
        } else {
            Logger3.trace();
        }
    }

    void showToastResId(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    private void bindViews(Dialog dialog) {
        cancelButton = (Button) dialog.findViewById(R.id.upload_cancel_btn);
        startButton = (Button) dialog.findViewById(R.id.upload_start_btn);
        cancelButton.setOnClickListener(this);
        startButton.setOnClickListener(this);

        uploadingText = (TextView) dialog.findViewById(R.id.uploading_text);
        playButton = (ImageButton) dialog.findViewById(R.id.upload_record_play_btn);
        playButton.setOnClickListener(this);

        descInput1 = (EditText) dialog.findViewById(R.id.upload_record_desc_text_1);
        descInput2 = (EditText) dialog.findViewById(R.id.upload_record_desc_text_2);
        descInput1.addTextChangedListener(descWatcherOne);
        descInput2.addTextChangedListener(descWatcherTwo);

        TypefaceManager.applyTypeface(context, cancelButton, uploadingText, startButton, descInput1, descInput2);
    }

    private HttpPostUtil.ProgressListener uploadCallback = new UploadResultCallback(this);

    /**
     * Holds the dialog weakly, so a pending message does not keep it alive; messages that arrive
     * after the dialog is collected are dropped.
     */
    static class UploadHandler extends Handler {

        private WeakReference<RecordUploadDialog> owner;

        public UploadHandler(RecordUploadDialog dialog) {
            this.owner = new WeakReference<RecordUploadDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordUploadDialog dialog = owner.get();
            if (dialog != null) {
                switch (msg.what) {
                    // 100 shows the uploading hint and 102 hides it; UploadResultCallback sends
                    // 100 when the upload starts.
                    case 100:
                        dialog.uploadingText.setVisibility(View.VISIBLE);
                        break;
                    case 102:
                        dialog.uploadingText.setVisibility(View.INVISIBLE);
                        break;
                    case MSG_UPLOAD_DONE: {
                        dialog.uploadingText.setVisibility(View.INVISIBLE);
                        int code = msg.arg1;
                        if (msg.obj == null || !(msg.obj instanceof String)) {
                        } else {
                            Object repMsg = msg.obj;
                            String repMsgStr = repMsg.toString();
                            // A non-200 code with non-empty error text shows that server text and
                            // stops here.
                            if (code != 200 && !TextUtils.isEmpty(repMsgStr)) {
                                dialog.showToast(repMsgStr);
                                break;
                            }
                        }
                        Object obj = msg.obj;
                        // Success needs both code 200 and a PoemArticle payload. A 200 with only
                        // text, or any reply with no object, falls back to the generic failure
                        // toast.
                        if (code == 200 && obj != null && obj instanceof PoemArticle) {
                            dialog.onUploadSuccess((PoemArticle) obj);
                        } else {
                            dialog.showToastResId(R.string.file_upload_fail);
                        }
                    } break;
                    case MSG_UPLOAD_FAILED:
                        dialog.uploadingText.setVisibility(View.INVISIBLE);
                        int code = msg.arg1;
                        // 2000 gets the network toast. Any other code is appended to the failure
                        // text; for example 404 shows the failure text followed by " code:404".
                        if (code == 2000) {
                            dialog.showToastResId(R.string.network_disabled);
                        } else {
                            dialog.showToast(dialog.context.getString(R.string.file_upload_fail) + " code:" + code);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Passes the local file path to the listener before deleteLocalFiles removes that file and its
     * database row. It then shows the share dialog unless localOnly is set, and closes.
     */
    private void onUploadSuccess(PoemArticle article) {
        if (uploadListener != null) {
            uploadListener.onUploadSuccess(record.localFile, article);
        }
        deleteLocalFiles();
        if (!localOnly) {
            PoemRecordShareDialog shareDialog = new PoemRecordShareDialog(context);
            if (shareCallback != null) {
                shareDialog.setListener(shareCallback);
            }
            shareDialog.setArticle(article);
            shareDialog.show();
        }
        dismiss();
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * While uploading, asks whether to abort instead of closing. Otherwise it saves the current
     * description to the local record through shareRecord and closes.
     */
    private void onCancelClicked() {
        if (uploadState == 1) {
            ConfirmDialog confirm = new ConfirmDialog(context);
            confirm.setCancelable(true);
            confirm.setMessageRes(R.string.record_cancel_confirm);
            confirm.setNegativeRes(R.string.cancel);
            confirm.setPositiveRes(R.string.ok);
            confirm.setOnCancelClickListener(new CancelDismissListener(this, confirm));
            confirm.setOnOkClickListener(new ConfirmSaveListener(this, confirm));
            confirm.show();
        } else {
            shareRecord();
            if (!localOnly) {
                showToastResId(R.string.record_saved_local_text);
            }
            dismiss();
        }
    }

    /**
     * The post runs on a new thread; its results come back through uploadCallback and reach the
     * views through handler.
     */
    private void startUpload() {
        new UploadThread(this).start();
    }

    final void stopUpload() {
        if (uploader != null) {
            uploader.cancel();
        }
    }

    /**
     * A null player, or any playState other than 101 and 103, leads to a fresh player. An existing
     * player is released first.
     */
    private void togglePlayback() {
        boolean startPlay = false;
        if (player != null) {
            if (playState == 103) {
                player.resume();
                return;
            }
            if (playState == 101) {
                player.pause();
            } else {
                player.release(true, true);
                startPlay = true;
            }
        } else {
            startPlay = true;
        }
        if (startPlay) {
            // find the target file
            if (!TextUtils.isEmpty(record.localFile) && new File(record.localFile).exists()) {
                // start player
                player = new AudioPlayer(context.getApplicationContext());
                player.setListener(playCallback);
                player.start();
                player.setDataSource(record.localFile);
            } else {
                Toast.makeText(context, R.string.record_audio_file_not_exists,
                                                Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Only a player that is playing is stopped and released. The player field is kept, so dismiss
     * still handles it.
     */
    private void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.stop();
            player.release(true, true);
        }
    }

    private void shareRecord() {
        // Skips records without a positive id. The description is head plus tail, so "Spring" and
        // " rain" give "Spring rain"; when both are empty, the default share text is used.
        // ShareResultCallback ignores the update's result.
        if (record.mId > 0) {
            String desc = descHead + descTail;
            if (TextUtils.isEmpty(desc)) {
                desc = context.getString(R.string.record_share_mine_desc_text);
            }
            AsyncUserDatabase.getInstance().updateRecord(17, context, record.mId, desc,
                                                      new ShareResultCallback(this));
        }
    }

    /**
     * Removes the database row, where a failed delete is only traced, and then the audio file. A
     * null record does nothing.
     */
    private void deleteLocalFiles() {
        if (record != null) {
            if (record.mId > 0 && LocalRecordDao.deleteById(context, record.mId) == false) {
                Logger3.trace();
            }
            if (!TextUtils.isEmpty(record.localFile)) {
                new File(record.localFile).delete();
            }
        }
    }

    /**
     * Pins the dialog to the bottom at full width and content height, with the decor padding
     * removed so it spans the screen edge to edge.
     */
    private void configureWindow() {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void focusDescInput() {
        if (descInput1 != null) {
            // Runs 500 ms after show; ShowKeyboardRunnable then focuses the first field and opens
            // the keyboard.
            descInput1.postDelayed(new ShowKeyboardRunnable(this), 500);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descInput1.getWindowToken(), 0);
    }

    public void show() {
        // Does nothing without a dialog, when the dialog is already showing, or when the Activity
        // is finishing. The cast holds because dialog is non-null only for an Activity context,
        // and the null check comes first.
        if (dialog == null || dialog.isShowing() || ((Activity) context).isFinishing()) {
            return;
        } else {
            configureWindow();
            dialog.show();
            focusDescInput();
        }
    }

    public void setRecord(LocalRecordInfo record) {
        this.record = record;
    }

    public void setShareCallback(PoemRecordShareDialog.ShareChoiceListener callback) {
        this.shareCallback = callback;
    }

    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    /**
     * Stops and releases any player so audio does not outlive the dialog, then closes the window
     * if it is showing. A second call does nothing, since player is nulled and isShowing is
     * checked.
     */
    public void dismiss() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release(true, true);
            player = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.upload_cancel_btn:
                onCancelClicked();
                break;
            case R.id.upload_start_btn:
                ErrorLogger.onEvent(context, "poem_upload_record_click");
                // A logged-out user is sent to the login screen, the upload is not started and the
                // dialog stays open.
                if (accountManager.isLoggedIn() == false) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("bbs_param_login_close_flag", true);
                    context.startActivity(intent);
                    break;
                }
                // Saves the description locally, stops the preview audio and hides the keyboard
                // before the upload thread starts.
                shareRecord();
                stopPlayback();
                hideKeyboard();
                startUpload();
                break;
            case R.id.upload_record_play_btn:
                togglePlayback();
                break;

            default:
                break;
        }

    }

    /**
     * Copies the first field's text into descHead after every edit.
     */
    TextWatcher descWatcherOne = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String orig = descHead;
            String text = descInput1.getText().toString();
            if (!TextUtils.equals(orig, text)) {
                descHead = text;
            }
        }
    };

    /**
     * Copies the second field's text into descTail after every edit.
     */
    TextWatcher descWatcherTwo = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String orig = descTail;
            String text = descInput2.getText().toString();
            if (!TextUtils.equals(orig, text)) {
                descTail = text;
            }
        }
    };

    private AudioPlayer.PlayerListener playCallback = new PlayerStateCallback(this);

    /**
     * The listener for uploaded result callback.
     */
    public static interface UploadListener {

        /**
         * Receives the local file path, which is deleted right after this call returns.
         */
        void onUploadSuccess(String recordFile, PoemArticle article);

    }
}
