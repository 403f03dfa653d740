/*
 * Wraps a title-less Dialog in the loading_dialog style, showing a progress bar and a message from
 * the bbs_loading_dialog layout. Its views are found once in the constructor, so setMessage works
 * before or during display. Setting any message hides the progress bar, and nothing here shows it
 * again, which is how showFailure turns the spinner into a plain notice.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.poem.R;

public class LoadingDialog2 {
    private Dialog dialog;
    private Context context;
    /**
     * Defaults to false and is applied only when show() opens the dialog, so a change made while
     * it is showing waits for the next show().
     */
    private boolean cancelable;
    private ProgressBar progressBar;
    private TextView messageText;

	public LoadingDialog2(Context context) {
        this.context=context;
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bbs_loading_dialog);
        progressBar = (ProgressBar) dialog.findViewById(R.id.bbs_loading_loading_progressbar);
        messageText = (TextView) dialog.findViewById(R.id.bbs_loading_content_text);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {

            dialog.setCancelable(cancelable);
            dialog.show();
        }
    }

    public void setMessage(int resId) {
        messageText.setText(resId);
        progressBar.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        messageText.setText(message);
        progressBar.setVisibility(View.GONE);
    }

    public void showFailure(int resId) { setMessage(resId); }

    public void setCancelable(boolean b){
        cancelable = b;
    }

    public void dismiss(){
        if (dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing(){
        return dialog!=null&&dialog.isShowing();
    }
}
