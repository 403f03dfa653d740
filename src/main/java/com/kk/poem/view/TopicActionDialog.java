/*
 * Presents a bottom sheet of actions for one topic id: delete, move up, move down and cancel. show
 * stores the id and opens the dialog; each action button passes that id to the listener and then
 * dismisses, which clears the id. The caller toggles the up and down rows, each with its divider,
 * separately from showing.
 */
package com.kk.poem.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

public class TopicActionDialog implements View.OnClickListener {

    private Dialog dialog;
    private TopicActionListener listener;
    /**
     * Set by show and cleared by a dismiss while shown; actions fire only while it holds a
     * non-empty id.
     */
    private String currentTopic;

    private TextView deleteButton;
    private View upLine;
    private TextView upButton;
    private TextView cancelButton;
    private View downLine;
    private TextView downButton;

    private Context context;
    public TopicActionDialog(Context context) {
        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.group_topic_layout);
        dialog.setCancelable(true);
        this.context = context;
        deleteButton = (TextView) dialog.findViewById(R.id.group_topic_delete_btn);
        upLine = dialog.findViewById(R.id.group_topic_up_line);
        upButton = (TextView) dialog.findViewById(R.id.group_topic_up_btn);
        cancelButton = (TextView) dialog.findViewById(R.id.group_topic_cancel_btn);
        downLine = dialog.findViewById(R.id.group_topic_down_line);
        downButton = (TextView) dialog.findViewById(R.id.group_topic_down_btn);

        downButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        TypefaceManager.applyTypeface(this.context, deleteButton, upButton, cancelButton, downButton);
        
    }

    /**
     * Anchors the window at the bottom at full width, with height following the content; applied
     * on each show.
     */
    private void applyWindowLayout() {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void showUpButtons() {
        upLine.setVisibility(View.VISIBLE);
        upButton.setVisibility(View.VISIBLE);
    }

    public void setListener(TopicActionListener listener) {
        this.listener = listener;
    }

    /**
     * The id is stored even if the dialog is already showing, so a second call while open changes
     * the topic the buttons act on without reopening.
     */
    public void show(String topicId) {
        currentTopic = topicId;
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        applyWindowLayout();
        dialog.show();
    }

    public void hideUpButtons() {
        upLine.setVisibility(View.GONE);
        upButton.setVisibility(View.GONE);
    }

    public void showDownButtons() {
        downLine.setVisibility(View.VISIBLE);
        downButton.setVisibility(View.VISIBLE);
    }

    public void hideDownButtons() {
        downLine.setVisibility(View.GONE);
        downButton.setVisibility(View.GONE);
    }

    /**
     * Does nothing while hidden, so the stored id is kept until a shown dialog is dismissed.
     */
    public void dismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
        currentTopic = null;
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses, with no callback; a back press also closes the dialog because it
        // is cancelable.
        if (v.equals(cancelButton)) {
            dismiss();
        } else if (v.equals(deleteButton)) {
            if (listener != null) {
                String topic = currentTopic;
                // A null or empty id skips the callback, but the dialog still closes.
                if (!TextUtils.isEmpty(topic)) {
                    listener.onDelete(topic);
                }
            }
            dismiss();
        } else if (v.equals(upButton)) {
            if (listener != null) {
                String topic = currentTopic;
                if (!TextUtils.isEmpty(topic)) {
                    listener.onAction(topic, 1);
                }
            }
            dismiss();
        } else if (v.equals(downButton)) {
            if (listener != null) {
                String topic = currentTopic;
                if (!TextUtils.isEmpty(topic)) {
                    listener.onAction(topic, 0);
                }
            }
            dismiss();
        }
    }


    public interface TopicActionListener {
        public void onDelete(String topicId);
        /**
         * ret is 1 for the up button and 0 for the down button.
         */
        public void onAction(String topicId, int ret);
    }
}
