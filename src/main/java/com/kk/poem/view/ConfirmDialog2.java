/*
 * Builds a title-less confirmation dialog from the bbs_alert_dialog layout, with a title, a
 * message and up to two buttons, cancel and ok. The setters only store text, visibility flags and
 * listeners in fields. show() looks up the views and copies those fields into them, so the setters
 * must run before show() to take effect; setCancelable is the exception and writes straight to the
 * dialog. Button clicks come back through onClick, which routes them to the cancel or ok listener,
 * and a cancel by back key or outside touch goes through onCancel to the registered cancel
 * listener.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

public class ConfirmDialog2 implements OnCancelListener, OnClickListener {
    /**
     * Shown as the body text at show(); a null message leaves the text view empty.
     */
    private String message;
    private String title;
    /**
     * Null or empty button texts are replaced by the no/yes string resources when show() runs, and
     * that default is written back here, so later shows reuse it.
     */
    private String cancelText;
    private String okText;

    private Button cancelButton;
    private Button okButton;
    private TextView contentText;
    private ImageView splitLine;

    private OnCancelListener cancelListener;
    private Dialog dialog;
    private Context context;

    /**
     * Both buttons start visible; hiding either one also hides the split line in show().
     */
    private boolean cancelVisible = true;
    private boolean okVisible = true;

    /**
     * When null, a cancel click just dismisses the dialog; when set, dismissing is left to this
     * listener.
     */
    private OnClickListener cancelClickListener;
    private OnClickListener okClickListener;

    public ConfirmDialog2(Context context) {
        dialog = new Dialog(context);
        // Window features must be requested before setContentView, which Android enforces.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bbs_alert_dialog);
        this.context = context;
    }

    public void show() {
        // Views are looked up on every call, so the button fields that onClick compares against
        // stay null until the first show().
        TextView t = (TextView) dialog.findViewById(R.id.tips_text);
        contentText = (TextView) dialog.findViewById(R.id.text_content);
        splitLine = (ImageView) dialog.findViewById(R.id.image_split_line);
        cancelButton = (Button) dialog.findViewById(R.id.button_cancel);
        okButton = (Button) dialog.findViewById(R.id.button_ok);

        TypefaceManager.applyTypeface(context, t, contentText, cancelButton, okButton);

        contentText.setText(message);
        // The split line is reset to visible on each show and hidden below when either button is
        // hidden, so it appears only when both buttons are shown.
        splitLine.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(cancelText)) {
            cancelText = context.getString(R.string.no);
        }
        if (TextUtils.isEmpty(okText)) {
            okText = context.getString(R.string.yes);
        }
        if (cancelVisible) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        if (okVisible) {
            okButton.setText(okText);
            okButton.setVisibility(View.VISIBLE);
        } else {
            splitLine.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }

        // Both buttons are wired to this object even when hidden, and onClick tells them apart.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // FEATURE_NO_TITLE hides the window title, so the title goes into tips_text.
        t.setText(TextUtils.isEmpty(title) ? context.getString(R.string.tips) : title);
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    /**
     * Resolved at once against the context's resources; an unknown id throws
     * Resources.NotFoundException.
     */
    public void setMessage(int resId) {
        this.message = context.getResources().getString(resId);
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setCancelClickListener(OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
    }

    /**
     * The isShowing check lets this be called before show() or repeatedly, doing nothing then.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setCancelText(int resId) {
        this.cancelText = context.getResources().getString(resId);
    }

    public void setOkClickListener(OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setOkVisible(boolean okVisible) {
        this.okVisible = okVisible;
    }

    public void setOkText(int resId) {
        this.okText = context.getResources().getString(resId);
    }

    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setTitle(int resId) {
        this.title = context.getResources().getString(resId);
    }

    /**
     * Unlike the other setters this goes to the dialog directly, so it also works after show().
     */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /**
     * All five forward to setOkClickListener, so whichever is called last wins.
     */
    public void setPositiveListener(OnClickListener l) { setOkClickListener(l); }
    public void setConfirmListener(OnClickListener l) { setOkClickListener(l); }
    public void setOnPositiveClickListener(OnClickListener l) { setOkClickListener(l); }
    public void setOkListener(OnClickListener l) { setOkClickListener(l); }
    public void setOnConfirmListener(OnClickListener l) { setOkClickListener(l); }

    /**
     * All three, setOnButtonClickListener included, set the cancel click listener.
     */
    public void setNegativeListener(OnClickListener l) { setCancelClickListener(l); }
    public void setCancelListener(OnClickListener l) { setCancelClickListener(l); }
    public void setOnButtonClickListener(OnClickListener l) { setCancelClickListener(l); }

    public void setPositiveText(int resId) { setOkText(resId); }
    public void setPositiveButton(int resId) { setOkText(resId); }
    public void setConfirmText(int resId) { setOkText(resId); }

    /**
     * setButtonText also sets the cancel text, the button a single-button dialog keeps.
     */
    public void setNegativeText(int resId) { setCancelText(resId); }
    public void setNegativeButton(int resId) { setCancelText(resId); }
    public void setButtonText(int resId) { setCancelText(resId); }

    public void setOkButtonVisible(boolean visible) { setOkVisible(visible); }
    // A single-button dialog keeps only the cancel button.
    public void setTwoButtons(boolean two) { setOkVisible(two); }

    /**
     * Called by the dialog when it is cancelled; with no listener registered, the cancel only
     * closes the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * View does not override equals, so these checks compare identity with the buttons found in
     * show().
     */
    @Override
    public void onClick(View v) {
        if (v.equals(cancelButton)) {
            if (cancelClickListener != null) {
                cancelClickListener.onClick(v);
            } else {
                dismiss();
            }
        } else if (v.equals(okButton)) {
            // The ok listener runs before the dialog is dismissed; with no ok listener set, the
            // click leaves the dialog open.
            if (okClickListener != null) {
                okClickListener.onClick(v);
                dismiss();
            }
        }
    }
}
