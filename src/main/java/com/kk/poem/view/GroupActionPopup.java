/*
 * Shows a dropdown popup under an anchor view with "join" and "detail" actions. The content is
 * inflated and wired once in the constructor. The PopupWindow is built on the first show() and
 * reused after that. A click on either action notifies the optional listener and then closes the
 * popup. setJoinVisible can hide the join action together with its separator, even before the
 * popup is first shown.
 */
package com.kk.poem.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.TypefaceManager;

public class GroupActionPopup implements View.OnClickListener {
    private Context context;
    private View contentView;
    private TextView joinButton;
    private View separatorLine;
    private TextView detailButton;
    private PopupWindow popupWindow;
    /**
     * Both dimensions are WRAP_CONTENT and become the popup's width and height, so the popup sizes
     * itself to its content.
     */
    private ViewGroup.LayoutParams layoutParams;
    private View anchor;
    private GroupActionListener listener;

    public GroupActionPopup(Context context, View anchorView) {
        this.context = context;
        this.anchor = anchorView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the popup's size comes only from layoutParams.
        contentView = inflater.inflate(R.layout.bbs_group_action_pop, null);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews(contentView);
    }

    private void initViews(View view) {
        joinButton = (TextView) view.findViewById(R.id.join_group_btn);
        separatorLine = view.findViewById(R.id.separate_line);
        detailButton = (TextView) view.findViewById(R.id.group_detail_btn);
        joinButton.setOnClickListener(this);
        detailButton.setOnClickListener(this);
        TypefaceManager.applyTypeface(context, joinButton, detailButton);
    }

    public void show() {
        if (popupWindow == null) {
            // Outside-touchable plus focusable with a non-null background drawable lets a touch
            // outside the popup or the back key close it.
            popupWindow = new PopupWindow(contentView, layoutParams.width, layoutParams.height);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // Calling show() while the popup is already visible does nothing.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor);
        }
    }

    public void setListener(GroupActionListener listener) {
        this.listener = listener;
    }

    /**
     * The separator follows the join button. GONE removes both from the layout, so the detail
     * action stands alone without a stray divider.
     */
    public void setJoinVisible(boolean visible) {
        if (visible) {
            if (joinButton != null) {
                joinButton.setVisibility(View.VISIBLE);
            }
            if (separatorLine != null) {
                separatorLine.setVisibility(View.VISIBLE);
            }
        } else {
            if (joinButton != null) {
                joinButton.setVisibility(View.GONE);
            }
            if (separatorLine != null) {
                separatorLine.setVisibility(View.GONE);
            }
        }
    }

    public void dismiss() {
        // Calling this before the first show() or while the popup is hidden does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_group_btn:
                if (listener != null) {
                    listener.onJoinClick();
                }
                break;
            case R.id.group_detail_btn:
                if (listener != null) {
                    listener.onDetailClick();
                }
                break;
        }
        // The popup is dismissed after any click, including one from a view id not matched above.
        dismiss();
    }

    public interface GroupActionListener {
        void onJoinClick();

        void onDetailClick();
    }
}
