/*
 * Drop-down popup shown under an anchor view, with a back-to-topic button and a report button. The
 * constructor inflates the content and wires both buttons. The PopupWindow itself is created on
 * the first show and reused after that. Each button click goes to the optional
 * ReportActionListener and then closes the popup; setReportVisible shows or hides the back button
 * together with its separator line.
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

/**
 * Report article popup window
 *
 */
public class ReportPopupWindow implements View.OnClickListener {

    private static final String TAG = "EditPoetryPopWindow";

    private Context context;
    private View anchor;
    private TextView backButton;
    private View separator;
    private TextView reportButton;

    private ReportActionListener listener;

    private PopupWindow popupWindow;
    private View contentView;
    /**
     * Wrap-content size, used only when show creates the PopupWindow.
     */
    private ViewGroup.LayoutParams layoutParams;

    public ReportPopupWindow(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the popup's size comes from layoutParams and not from the
        // layout root.
        contentView = inflater.inflate(R.layout.bbs_report_article_pop, null);
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        initViews(contentView);
    }

    private void initViews(View parentView) {
        backButton = (TextView)parentView.findViewById(R.id.back_to_topic_btn);
        separator = (View)parentView.findViewById(R.id.separate_line);
        reportButton = (TextView)parentView.findViewById(R.id.report_btn);

        backButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);

        TypefaceManager.applyTypeface(context, backButton, reportButton);

    }

    public void show() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, layoutParams.width, layoutParams.height);
            // Outside-touchable, focusable and a non-null background together let a tap outside
            // the popup or the back key close it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        if (!popupWindow.isShowing()) {
            // Drops 10 px below the anchor's bottom edge, aligned with its left edge; showing
            // again while already shown does nothing.
            popupWindow.showAsDropDown(anchor, 0, 10);
        }
    }

    public void setReportListener(ReportActionListener listener) {
        this.listener = listener;
    }

    /**
     * The flag switches only the back button and separator, using GONE so they take no space when
     * hidden; the report button's visibility is left as it is.
     */
    public void setReportVisible(boolean visible) {
        if (visible) {
            if (backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            }
            if (separator != null) {
                separator.setVisibility(View.VISIBLE);
            }
        } else {
            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }
            if (separator != null) {
                separator.setVisibility(View.GONE);
            }
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_to_topic_btn:
                if (listener != null) {
                    listener.onBackToTopicClick();
                }
                break;
            case R.id.report_btn:
                if (listener != null) {
                    listener.onReportClick();
                }
                break;
            default:
                break;
        }
        // Runs after every click, including ids that match neither case, so any click closes the
        // popup after the listener is told.
        dismiss();
    }

    /**
     * Callbacks for the popup's two buttons; each is called before the popup closes.
     */
    public interface ReportActionListener {
        public void onBackToTopicClick();
        public void onReportClick();
    }

}
