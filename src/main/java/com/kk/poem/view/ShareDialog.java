/*
 * Title-less dialog that lists five share channels. Each channel row is wired to this object.
 * onClick maps the clicked row to a ShareManager.SharePlatform, reports it to the optional
 * ShareChannelListener and closes the dialog. Set the listener before the user taps, or the choice
 * is dropped and only the dialog closes.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.ShareManager;
import com.kk.poem.util.TypefaceManager;

public class ShareDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private RelativeLayout weixinCircleLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout weiboLayout;
    private RelativeLayout qzoneLayout;
    private RelativeLayout qqLayout;

    private TextView weixinCircleText;
    private TextView weixinText;
    private TextView weiboText;
    private TextView qzoneText;
    private TextView qqText;

    private ShareChannelListener listener;

    public ShareDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog);

        weixinCircleLayout = (RelativeLayout)dialog.findViewById(R.id.relative_weixin_circle);
        weixinLayout = (RelativeLayout)dialog.findViewById(R.id.relative_weixin);
        weiboLayout = (RelativeLayout)dialog.findViewById(R.id.relative_sina_weibo);
        qzoneLayout = (RelativeLayout)dialog.findViewById(R.id.relative_qzone);
        qqLayout = (RelativeLayout)dialog.findViewById(R.id.relative_qq);

        weixinCircleText = (TextView)dialog.findViewById(R.id.text_wxcircle);
        weixinText = (TextView)dialog.findViewById(R.id.text_wechat);
        weiboText = (TextView)dialog.findViewById(R.id.text_sina);
        qzoneText = (TextView)dialog.findViewById(R.id.text_qzone);
        qqText = (TextView)dialog.findViewById(R.id.text_qq);

        // The typeface is applied to the labels, while clicks are taken by the surrounding rows.
        TypefaceManager.applyTypeface(this.context, weixinCircleText, weixinText, weiboText,
                qzoneText, qqText);


        // Whole row layouts are the click targets, so onClick compares the clicked view against
        // the layouts and not the labels.
        weixinCircleLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);


    }

    public void show() {
        // Unlike PhotoSelectDialog, show and dismiss go straight to the Dialog without checking
        // isShowing.
        dialog.show();
    }

    public void setListener(ShareChannelListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View view) {

        // Also the result when the view matches no row, so an unmatched view still reports
        // WEIXIN_CIRCLE.
        ShareManager.SharePlatform platform = ShareManager.SharePlatform.WEIXIN_CIRCLE;


        if (view.equals(weixinCircleLayout)) {
            platform = ShareManager.SharePlatform.WEIXIN_CIRCLE;
        } else if (view.equals(weixinLayout))  {
            platform = ShareManager.SharePlatform.WEIXIN;
        } else if (view.equals(weiboLayout))  {
            platform = ShareManager.SharePlatform.SINA;
        } else if (view.equals(qzoneLayout)) {
            platform = ShareManager.SharePlatform.QZONE;
        } else if (view.equals(qqLayout)) {
            platform = ShareManager.SharePlatform.QQ;
        }

        // Without a listener, a click only closes the dialog.
        if (listener != null) {
            listener.onChannelSelected(platform);
        }

        dismiss();
    }

    /**
     * Receives the chosen platform once for each click; the dialog closes right after the call.
     */
    public interface ShareChannelListener {
        public void onChannelSelected(ShareManager.SharePlatform platform);
    }

}
