/*
 * Shows a full-screen guide overlay whose background is the only view wired for clicks. The caller
 * sets the guide type and an optional listener. A tap records the matching guide as shown, reports
 * the action constant to the listener and dismisses. show and dismiss are guarded, so repeated
 * calls do nothing.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kk.poem.R;
import com.kk.poem.util.GuideSettings;

public class GuideDialog implements View.OnClickListener {

    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;
    public static final int ACTION_3 = 3;
    public static final int ACTION_4 = 4;
    public static final int ACTION_5 = 5;

    private Dialog dialog;
    /**
     * Starts at -1, which matches no ACTION constant, so a tap before setGuideType only dismisses
     * without recording anything.
     */
    private int guideType = -1;

    private View backgroundView;
    private GuideClickListener listener;
    private Context context;

    public GuideDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.guide_view_dialog_layout);
        // A back press can close the dialog; that path skips onClick, so no guide is marked as
        // shown.
        dialog.setCancelable(true);

        backgroundView = dialog.findViewById(R.id.guide_bg);
        backgroundView.setOnClickListener(this);
    }

    /**
     * Runs on each show, so the window fills the screen with no decor padding.
     */
    private void setFullScreen() {
        Window window = dialog.getWindow();

        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//set the width to fill parent
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    public void show() {
        if (dialog == null || dialog.isShowing()) {
            return;
        }

        setFullScreen();

        dialog.show();
    }

    public void setBackgroundRes(int resId) {
        // Zero or negative ids are ignored, keeping the layout's own background.
        if (resId > 0) {
            backgroundView.setBackgroundResource(resId);
        }
    }

    public void setListener(GuideClickListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backgroundView)) {
            if (guideType == ACTION_1) {
                GuideSettings.markMainBbsShown(context);
                if (listener != null) {
                    listener.onGuideClick(ACTION_1);
                }
            } else if (guideType == ACTION_2) {
                GuideSettings.markAddReadlistShown(context);
                if (listener != null) {
                    listener.onGuideClick(ACTION_2);
                }
            } else if (guideType == ACTION_3) {
                GuideSettings.markPoemDetailShown(context);
                if (listener != null) {
                    listener.onGuideClick(ACTION_3);
                }
            } else if (guideType == ACTION_4) {
                GuideSettings.markPoemDetailShown(context);
                if (listener != null) {
                    listener.onGuideClick(ACTION_4);
                }
            } else if (guideType == ACTION_5) {
                GuideSettings.markBbsGroupChatShown(context);
                if (listener != null) {
                    listener.onGuideClick(ACTION_5);
                }
            }
        }

        // Runs for any clicked view and any guide type, including an unset one.
        dismiss();
    }

    public interface GuideClickListener {
        public void onGuideClick(int action);
    }
}
