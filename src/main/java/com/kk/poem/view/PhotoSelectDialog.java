/*
 * Bottom-anchored dialog built on PhotoPicker that offers camera, album and cancel choices. The
 * constructor builds the dialog and wires all three buttons to this object's onClick. show sets
 * the window to full width at the bottom before displaying it. The camera and album choices call
 * PhotoPicker's startCamera and startGallery, which get their Activity from getActivity, so the
 * context passed in must be an Activity; onActivityResult hands results to PhotoPicker unchanged.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.media.PhotoPicker;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.TypefaceManager;

public class PhotoSelectDialog extends PhotoPicker implements View.OnClickListener {
    private Dialog dialog;
    private TextView photographButton;
    private TextView albumButton;
    private TextView cancelButton;
    private Context context;

    public PhotoSelectDialog(Context context) {
        dialog = new Dialog(context);
        // With no title bar, the layout is the whole dialog content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bbs_select_picture_popup);
        // Cancelable, so the back key closes the dialog.
        dialog.setCancelable(true);
        this.context = context;

        photographButton = (TextView)dialog.findViewById(R.id.photograph);
        albumButton = (TextView)dialog.findViewById(R.id.from_album);
        cancelButton = (TextView)dialog.findViewById(R.id.cancel);

        photographButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        TypefaceManager.applyTypeface(this.context, photographButton, albumButton, cancelButton);
    }

    /**
     * Runs before each show. It pins the window to the bottom, removes decor padding so the
     * content reaches the screen edges, and sets full width with height fitted to the content.
     */
    private void configureWindow() {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0,0,0,0);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    protected Activity getActivity() {
        // Throws ClassCastException if the dialog was built with a non-Activity context.
        return (Activity)context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The album label comes from the from_gallery resource. It goes through converter.unmapString
     * only when chineseEnabled is true and converter is non-null; otherwise it is shown as is.
     */
    public void setAlbumText(boolean chineseEnabled, FontConverter converter) {
        String albumText = context.getString(R.string.from_gallery);
        if (chineseEnabled && converter != null) {
            albumText = converter.unmapString(albumText);
        }

        albumButton.setText(albumText);
    }

    public void show() {
        // Calling show while the dialog is already showing does nothing.
        if (dialog != null && !dialog.isShowing()) {
            configureWindow();
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Each picker is launched before the dialog is dismissed; cancel only dismisses.
        if (view.equals(photographButton)) {
            startCamera();
            dismiss();
        } else if (view.equals(albumButton)) {
            startGallery();
            dismiss();
        } else if (view.equals(cancelButton)) {
            dismiss();
        }
    }
}
