/*
 * Shows a bottom-anchored, full-width dialog with two gender choices. The constructor builds the
 * titleless dialog and sets its layout, and show() sizes the window, finds and styles the two text
 * views, wires their clicks and displays it. A tap reports 1 for male or 2 for female to the
 * optional listener and then dismisses the dialog. Cancelling reports nothing.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

public class GenderSettingDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private TextView maleView;
    private TextView femaleView;
    private GenderSelectListener listener;

    public GenderSettingDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gender_setting_popup);
    }

    /**
     * Zero decor padding lets the MATCH_PARENT width reach both screen edges, and bottom gravity
     * pins the dialog to the foot of the screen.
     */
    private void configureWindow() {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
        wmLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmLayoutParams);
    }

    public void show() {
        configureWindow();
        // The views are looked up on each show(). Before the first show they are null, and onClick
        // compares against these instances.
        maleView = (TextView) dialog.findViewById(R.id.gender_male_id);
        femaleView = (TextView) dialog.findViewById(R.id.gender_female_id);
        TypefaceManager.applyTypeface(context, maleView, femaleView);
        maleView.setOnClickListener(this);
        femaleView.setOnClickListener(this);
        dialog.setOnCancelListener(this);
        dialog.show();
    }

    public void setListener(GenderSelectListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
        // The dialog closes after either choice even when no listener is set.
        if (v.equals(maleView)) {
            if (listener != null) {
                listener.showToast(1);
            }
            dismiss();
        } else if (v.equals(femaleView)) {
            if (listener != null) {
                listener.showToast(2);
            }
            dismiss();
        }
    }

    /**
     * Receives 1 for male or 2 for female.
     */
    public interface GenderSelectListener {
        void showToast(int type);
    }
}
