/*
 * Wraps a plain Dialog that lets the user type and publish a comment on an article, optionally as
 * a reply to another comment. show() sizes the window to full width, applies fonts and texts, and
 * focuses the input after a delay. The add button calls submitComment, which builds a GET-style
 * URL and sends an ArticleCommentRequest. It then switches to a publishing state with the status
 * text shown and the buttons hidden. The success and error listeners read this object's
 * package-private fields to restore that state, and every dismissal resets input and hides the
 * keyboard.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.net.netbean.Comment;
import com.kk.poem.net.request.ArticleCommentRequest;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

public class PoemArticleAddDialog2 implements
        DialogInterface.OnDismissListener, View.OnClickListener {

    private static final String TAG = "PoemArticleAddDialog";
    Context context;
    private Dialog dialog;
    Button cancelButton;
    Button addButton;
    TextView publishText;
    EditText inputEdit;
    /**
     * Read by the success listener; when null, a published comment is not reported to anyone.
     */
    OnCommentAddedListener commentListener;

    private String articleId;
    private String commentId;
    private String replyRef;

    private static final String ADD_COMMENT_PATH = "api/comment/add.do";
    /**
     * A fresh object for each dialog, so the tag marks only this dialog's requests.
     */
    private Object requestTag = new Object();

    /**
     * Read by submitComment; a null or empty value means the add button sends nothing.
     */
    String content = "";

    /**
     * Attached to inputEdit in bindViews and constructed with this dialog as its owner.
     */
    private TextWatcher textWatcher = new CommentTextWatcher(this);

    /**
     * Only the false branch is used here; the true branch toggles the keyboard rather than forcing
     * it open.
     */
    private void toggleInput(boolean on) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (on) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    public PoemArticleAddDialog2(Context context, String articleId) {
        this.context = context;
        this.articleId = articleId;
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.poem_article_add_dialog_layout);
        dialog.setCancelable(true);
        // Touching outside does not close the dialog, but the back key still cancels it because it
        // is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        bindViews();
        dialog.setOnDismissListener(this);
    }

    private void bindViews() {
        cancelButton = (Button) dialog.findViewById(R.id.dialog_article_cancel_btn);
        addButton = (Button) dialog.findViewById(R.id.dialog_article_add_btn);
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        publishText = (TextView) dialog.findViewById(R.id.dialog_article_publish_text);
        // The status line starts visible and is hidden by resetInput, which runs on the first
        // dismissal or successful send.
        publishText.setVisibility(View.VISIBLE);
        inputEdit = (EditText) dialog.findViewById(R.id.dialog_article_edit_text);
        inputEdit.addTextChangedListener(textWatcher);
    }

    private void initTexts() {
        addButton.setText(R.string.bbs_publish);
        inputEdit.setHint(R.string.add_my_poem_article_comment);
    }

    /**
     * Zero decor padding plus MATCH_PARENT width makes the dialog span the screen width; the
     * height follows the content.
     */
    private void configureWindow() {
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 窗口的宽
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 窗口的高
        window.setAttributes(lp);
    }

    /**
     * Returns to the idle state and clears the text. It is called both by onDismiss and by the
     * success listener before it dismisses.
     */
    final void resetInput() {
        publishText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        inputEdit.setText("");
    }

    /**
     * The network check comes before any UI change, so an offline tap leaves the buttons usable.
     * The buttons are hidden only once the request is built, and the listeners restore them.
     */
    private void submitComment() {
        if (content == null || TextUtils.isEmpty(content)) {
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        toggleInput(false);
        String url = StringUtil.setUrlParam("http://comments.example/" + ADD_COMMENT_PATH, "articleId", articleId);
        // Normalises a null or empty id to "", so the commentId parameter is always present in the
        // URL.
        if (TextUtils.isEmpty(commentId)) {
            commentId = "";
        }
        url = StringUtil.setUrlParam(url, "commentId", commentId);
        url = StringUtil.setUrlParam(url, "content", content);
        ArticleCommentRequest req = new ArticleCommentRequest(url, new AddCommentSuccessListener(this), new AddCommentErrorListener(this));
        publishText.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.INVISIBLE);
        req.setTag(requestTag);
        req.enqueue();
    }

    private void showKeyboardDelayed() {
        if (inputEdit != null) {
            // Runs ShowKeyboardDelayedTask on the UI thread 500 ms after the dialog is shown.
            inputEdit.postDelayed(new ShowKeyboardDelayedTask(this), 500);
        }
    }

    public void show() {
        // Calling show on a dialog that is already showing does nothing, so window setup is not
        // repeated.
        if (dialog != null && !dialog.isShowing()) {
            configureWindow();
            TypefaceManager.applyTypeface(context, cancelButton, addButton, publishText, inputEdit);
            initTexts();
            dialog.show();
            showKeyboardDelayed();
        }
    }

    public void setCommentListener(OnCommentAddedListener listener) {
        this.commentListener = listener;
    }

    public void setArticleId(String id) {
        this.articleId = id;
    }

    public void setCommentId(String id) {
        this.commentId = id;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setReplyRef(String replyRef) {
        // An empty reference returns early and leaves any earlier reply header and stored replyRef
        // as they were.
        if (TextUtils.isEmpty(replyRef)) return;
        this.replyRef = replyRef;
        final String string = String.format(context.getString(R.string.poem_article_reply_ref), replyRef);
        int len = string.length();
        int s = 2;
        int e = len;
        // Only strings longer than 2 characters get the span. For example, a 10-character
        // formatted string has characters 2 through 9 coloured. SPAN_EXCLUSIVE_INCLUSIVE also
        // colours text later appended at the end.
        if (s > 0 && s < e) {
            SpannableStringBuilder sp = new SpannableStringBuilder(string);
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_cead53));
            sp.setSpan(fcs, s, e, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            publishText.setVisibility(View.VISIBLE);
            publishText.setText(sp);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.dialog_article_cancel_btn:
                dismiss();
                break;
            case R.id.dialog_article_add_btn:
                submitComment();
                break;
            default:
                break;
        }
    }

    public interface OnCommentAddedListener {
        void onCommentAdded(Comment comment);
    }

    /**
     * Every way of closing, including the cancel button, the back key and dismissal after a
     * successful send, clears the input and hides the keyboard.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        resetInput();
        toggleInput(false);
    }
}
