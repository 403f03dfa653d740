/*
 * Bottom share sheet shown after a recording. Each of its five platform rows maps to a
 * ShareManager.SharePlatform, which is passed with the article from setArticle to the
 * ShareChoiceListener before the sheet closes. It needs an Activity context: with any other
 * context the constructor logs an error and builds no dialog, and show and dismiss then do
 * nothing.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.util.Logger3;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.TypefaceManager;

/**
 * 录音结束分享弹出框
 */
public class PoemRecordShareDialog implements View.OnClickListener {

    private static final String TAG = "PoemRecordFinishShareDialog";

    /**
     * Null when the constructor received a context that is not an Activity; show and dismiss check
     * for that.
     */
    private Dialog dialog;
    private Context context;
    private RelativeLayout weixinCircleLayout, weixinLayout, sinaLayout, qzoneLayout, qqLayout;
    private TextView weixinCircleText, weixinText, sinaText, qzoneText, qqText;
    /**
     * Passed unchanged to the listener; it stays null if setArticle is never called.
     */
    private PoemArticle article;

    private ShareChoiceListener listener;

    public PoemRecordShareDialog(Context context) {
        this.context = context;
        // The early return leaves the dialog and every view field null, and the Activity cast in
        // show depends on this check.
        if (!(this.context instanceof Activity)) {
            Logger3.logError();
            return;
        }
        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_poem_record_finish_share);
        weixinCircleLayout = (RelativeLayout) dialog.findViewById(R.id.relative_weixin_circle);
        weixinLayout = (RelativeLayout) dialog.findViewById(R.id.relative_weixin);
        sinaLayout = (RelativeLayout) dialog.findViewById(R.id.relative_sina_weibo);
        qzoneLayout = (RelativeLayout) dialog.findViewById(R.id.relative_qzone);
        qqLayout = (RelativeLayout) dialog.findViewById(R.id.relative_qq);

        weixinCircleText = (TextView) dialog.findViewById(R.id.text_wxcircle);
        weixinText = (TextView) dialog.findViewById(R.id.text_wechat);
        sinaText = (TextView) dialog.findViewById(R.id.text_sina);
        qzoneText = (TextView) dialog.findViewById(R.id.text_qzone);
        qqText = (TextView) dialog.findViewById(R.id.text_qq);

        TypefaceManager.applyTypeface(this.context, weixinCircleText, weixinText,
                sinaText, qzoneText, qqText);

        weixinCircleLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
    }

    private void setWindowBottom() {
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void show() {
        // The cast runs only when dialog is non-null, and the constructor builds a dialog only for
        // an Activity context; nothing is shown over a finishing Activity.
        if (dialog != null && !dialog.isShowing() && !((Activity) context).isFinishing()) {
            setWindowBottom();
            dialog.show();
        }
    }

    public void setArticle(PoemArticle article) {
        this.article = article;
    }

    public void setListener(ShareChoiceListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        // Unlike show, this dismisses without checking isShowing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // A view that matches none of the five rows falls back to WEIXIN_CIRCLE.
        ShareManager.SharePlatform mPlatForm = ShareManager.SharePlatform.WEIXIN_CIRCLE;

        if (v.equals(weixinCircleLayout)) {
            mPlatForm = ShareManager.SharePlatform.WEIXIN_CIRCLE;
        } else if (v.equals(weixinLayout)) {
            mPlatForm = ShareManager.SharePlatform.WEIXIN;
        } else if (v.equals(sinaLayout)) {
            mPlatForm = ShareManager.SharePlatform.SINA;
        } else if (v.equals(qzoneLayout)) {
            mPlatForm = ShareManager.SharePlatform.QZONE;
        } else if (v.equals(qqLayout)) {
            mPlatForm = ShareManager.SharePlatform.QQ;
        }

        // With no listener set, a tap only closes the sheet.
        if (listener != null) {
            listener.onShareChoice(mPlatForm, article);
        }

        this.dismiss();
    }

    /**
     * Receives the chosen platform and the article that was set on the dialog.
     */
    public interface ShareChoiceListener {
        public void onShareChoice(ShareManager.SharePlatform platform, PoemArticle article);
    }
}
