/*
 * Wraps a full-screen dialog offering three options (publish topic, publish poetry, approve topic)
 * plus a close button. Callers choose which options appear with the show and hide methods, and set
 * their labels with setLabels. A click reports the option's index (0, 1 or 2) to the listener.
 * Every click, including close, dismisses the dialog. The window is stretched to full screen each
 * time show opens it.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.TypefaceManager;

public class CreateTopicDialog implements View.OnClickListener{
    private Dialog dialog;
    private Context context;
    
    private TextView createTopicBtn;
    private TextView createPoetryBtn;
    private TextView approveTopicBtn;
    private CreateTopicListener listener;
    
    public static interface CreateTopicListener {
        public void onOptionSelected(int position);
    }
    
    public CreateTopicDialog(Context c) {
        this.context = c;
        // Uses the loading_dialog style; the title feature must be requested before
        // setContentView.
        dialog = new Dialog(c, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        dialog.setContentView(R.layout.bbs_create_topic_popwindow);
        dialog.setCancelable(true);
        initViews(dialog);
        
    }
    
    private void initViews(Dialog dialog) {
        View closeMenu = dialog.findViewById(R.id.create_menu_close_btn);
        closeMenu.setOnClickListener(this);
        
        createTopicBtn = (TextView) dialog.findViewById(R.id.create_topic_btn);
        createPoetryBtn = (TextView) dialog.findViewById(R.id.create_poetry_btn);
        approveTopicBtn = (TextView) dialog.findViewById(R.id.approve_topic_btn);
        
        createTopicBtn.setOnClickListener(this);
        createPoetryBtn.setOnClickListener(this);
        approveTopicBtn.setOnClickListener(this);
        
        TypefaceManager.applyTypeface(context, createTopicBtn, createPoetryBtn, approveTopicBtn); 
    }
    
    /**
     * Clears the decor view's padding and sets both window dimensions to MATCH_PARENT; show calls
     * it before every display.
     */
    private void applyFullScreen() {
        Window w = dialog.getWindow();
        w.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
    }
    
    public void showCreateTopic() {
        createTopicBtn.setVisibility(View.VISIBLE);
    }
    
    public void setListener(CreateTopicListener l) {
        this.listener = l;
    }
    
    /**
     * When simplify is true the converter must be non-null, because all three labels are passed
     * through unmapString; otherwise the raw string resources are used.
     */
    public void setLabels(boolean simplify, FontConverter converter) {
        TypefaceManager.applyTypeface(context, createTopicBtn, createPoetryBtn, approveTopicBtn); 
        String s1 = context.getString(R.string.bbs_topic_publish);
        String s2 = context.getString(R.string.bbs_publish_poetry);
        String s3 = context.getString(R.string.bbs_approve_topic);
        if (simplify) {
            s1 = converter.unmapString(s1);
            s2 = converter.unmapString(s2);
            s3 = converter.unmapString(s3);
        }
        createTopicBtn.setText(s1);
        createPoetryBtn.setText(s2);
        approveTopicBtn.setText(s3);
        
    }
    
    public void hideCreateTopic() {
        createTopicBtn.setVisibility(View.GONE);
    }
    
    
    public void showCreatePoetry() {
        createPoetryBtn.setVisibility(View.VISIBLE);
    }
    
    public void hideCreatePoetry() {
        createPoetryBtn.setVisibility(View.GONE);
    }
    
    public void showApproveTopic() {
        approveTopicBtn.setVisibility(View.VISIBLE);
    }
    
    public void hideApproveTopic() {
        approveTopicBtn.setVisibility(View.GONE);
    }
    
    public void show() {
        // Does nothing if the dialog is already showing, so the window attributes are not
        // reapplied while it is on screen.
        if (dialog != null && !dialog.isShowing()) {
            applyFullScreen();
            dialog.show();
        }
    }
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    @Override
    public void onClick(View v) {
        // The close button matches none of these branches, so it dismisses without calling the
        // listener; with no listener set, option clicks also only dismiss.
        if (v.equals(createTopicBtn)) {
            if (listener != null) {
                listener.onOptionSelected(0);
            }
        } else if (v.equals(createPoetryBtn)) {
            if (listener != null) {
                listener.onOptionSelected(1);
            }
        } else if (v.equals(approveTopicBtn)) {
            if (listener != null) {
                listener.onOptionSelected(2);
            }
        }
        dismiss();
    }

}
