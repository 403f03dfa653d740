/*
 * Shows a dialog for writing an article about one poem and publishes it with a network request.
 * The constructor builds the dialog and binds its views, and show3() sizes the window, applies
 * fonts and schedules the keyboard. The add button calls submit(), which hides the buttons behind
 * a progress text and enqueues the request. The two request listeners reach back into the
 * package-visible views to restore them, and onDismiss clears the input each time the dialog
 * closes.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.kk.poem.R;
import com.kk.poem.net.netbean.AddReplyPoemArticleRet;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.request.AddReplyPoemArticleRequest;
import com.kk.poem.util.NetworkUtils;
import com.kk.poem.util.StringUtil;
import com.kk.poem.util.TypefaceManager;

public class PoemArticleAddDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private static final String TAG = "PoemArticleAddDialog";
    private static final String ADD_ARTICLE_URL = "api/article/addPoemArticle.do";

    private Dialog dialog;
    /**
     * Package-visible so the request listeners can change their visibility and call resetInput.
     */
    Button cancelButton, addButton;
    TextView publishText;
    EditText editText;
    OnArticleAddedListener listener;
    /**
     * The text that submit() sends; it starts empty, and submit() does nothing while it is empty.
     */
    String content = "";
    private int poemId;
    /**
     * Used only as the tag of publish requests.
     */
    private Object requestLock = new Object();

    private TextWatcher textWatcher = new PoemArticleTextWatcher(this);

    Context context;


    private void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // toggleSoftInput flips the keyboard state; the hide branch uses the edit text's
            // window token, so editText must already be bound.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    
    private void bindViews() {
        cancelButton = (Button) dialog.findViewById(R.id.dialog_article_cancel_btn);
        addButton = (Button) dialog.findViewById(R.id.dialog_article_add_btn);
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        publishText = (TextView) dialog.findViewById(R.id.dialog_article_publish_text);
        editText = (EditText) dialog.findViewById(R.id.dialog_article_edit_text);
        editText.setHint(R.string.add_my_poem_article);
        editText.addTextChangedListener(textWatcher);
    }

    private void resetButtons2() {
        addButton.setText(R.string.bbs_publish);
        editText.setHint(R.string.add_my_poem_article);
    }

    private void adjustWindow() {
        final Window window = dialog.getWindow();
        // Zero decor padding with a match-parent width lets the dialog span the screen width,
        // while its height follows its content.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Called after a successful publish and from onDismiss; it undoes submit()'s progress state
     * and empties the editor.
     */
    final void resetInput() {
        publishText.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        editText.setText("");
    }

    private void submit() {
        // An empty draft is ignored silently, and a missing network only shows a toast; in both
        // cases the buttons stay as they are.
        if (content == null || TextUtils.isEmpty(content)) {
            return;
        }
        if (!NetworkUtils.isConnected(context)) {
            Toast.makeText(context, R.string.network_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        toggleKeyboard(false);
        String url = "http://bbs.example/" + ADD_ARTICLE_URL;

        url = StringUtil.setUrlParam(url, "poemId", String.valueOf(poemId));
        url = StringUtil.setUrlParam(url, "content", content);
        Response.Listener<AddReplyPoemArticleRet> listener = new AddPoemArticleResponseListener(this);
        Response.ErrorListener errorListener = new AddPoemArticleErrorListener(this);
        AddReplyPoemArticleRequest request = new AddReplyPoemArticleRequest(url, listener, errorListener);
        publishText.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the buttons' space in the layout; the response and
        // error listeners set them back to VISIBLE.
        cancelButton.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.INVISIBLE);
        request.setTag(requestLock);
        request.enqueue();
    }

    private void showKeyboardDelayed() {
        if (editText != null) {
            // The keyboard task is posted to run 500 ms later on the edit text; nothing is
            // scheduled if editText is unbound.
            editText.postDelayed(new ShowKeyboardTask(this), 500);
        }
    }

    public PoemArticleAddDialog(Context context, int poemId) {
        this.context = context;
        this.poemId = poemId;
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.poem_article_add_dialog_layout);
        // The back key cancels the dialog but a touch outside does not; the dismiss listener runs
        // either way.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);

        bindViews();
    }

    public void show3() {
        // A call while the dialog is already visible is ignored, so window setup and the keyboard
        // task happen once per showing.
        if (dialog != null && !dialog.isShowing()) {
            adjustWindow();
            TypefaceManager.applyTypeface(context, cancelButton, addButton, publishText, editText);
            resetButtons2();
            dialog.show();
            showKeyboardDelayed();
        }
    }

    public void setOnArticleAddedListener(OnArticleAddedListener listener) {
        this.listener = listener;
    }

    
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_article_cancel_btn:
                dismiss();
                break;
            case R.id.dialog_article_add_btn:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every close, whether by the cancel button, the back key or a successful publish, clears
        // the text, restores the buttons and then hides the keyboard.
        resetInput();
        toggleKeyboard(false);
    }

    public interface OnArticleAddedListener {
        void onArticleAdded(PoemArticle article);
    }
}
