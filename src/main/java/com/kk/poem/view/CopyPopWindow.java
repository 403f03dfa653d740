/*
 * Shows a small floating popup with one "copy all" item. The constructor inflates and wires the
 * content view, and show creates the PopupWindow lazily on first use. Before each display, show
 * measures the content at its natural size and places it either at given coordinates or centered
 * above the anchor view. A tap on the item calls the CopyActionListener, and any click dismisses
 * the popup. setCopyText can convert the label through a FontConverter.
 */
package com.kk.poem.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.poem.R;
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.TypefaceManager;

public class CopyPopWindow implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "VoiceHandlePopWindow";
    private Context context;
    private View anchorView;
    private PopupWindow popupWindow;
    private View contentView;
    private ViewGroup.LayoutParams layoutParams;

    private LinearLayout contentLayout;

    private TextView copyAllText;

    /**
     * May be null; clicks then only dismiss the popup.
     */
    private CopyActionListener callback;
    
    public interface CopyActionListener {
        public void onCopyAll();
    }

    public CopyPopWindow(Context context, View anchor) {
        this.context = context;
        this.anchorView = anchor;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.copy_pop_float_layout, null);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews(contentView);
    }
    
    private void initViews(View contentView) {
        contentLayout = (LinearLayout) contentView.findViewById(R.id.copy_pop_layout);
        copyAllText = (TextView) contentView.findViewById(R.id.copy_all_text);
        copyAllText.setOnClickListener(this);
        TypefaceManager.applyTypeface(context, copyAllText);
    }
    
    /**
     * Safe to call before show or when already hidden, because both the null window and the
     * not-showing cases are skipped.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
    public void show(int x, int y) {
        if (popupWindow == null) {
            // Built once and reused; the background drawable is set so that outside touches can
            // dismiss the popup, together with setOutsideTouchable.
            popupWindow = new PopupWindow(contentView, layoutParams.width, layoutParams.height);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        if (!popupWindow.isShowing()) {

            // UNSPECIFIED specs let the content take its natural size, which the offsets below
            // need before the window is on screen.
            int calculateWidthMs = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int calculateHeightMs = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            contentView.measure(calculateWidthMs, calculateHeightMs);

            int contentViewWidth = contentView.getMeasuredWidth();
            int contentViewHeight = contentView.getMeasuredHeight();
            contentViewWidth = contentViewWidth < 0 ? 0 : contentViewWidth;
            contentViewHeight = contentViewHeight < 0 ? 0 : contentViewHeight;

            int anchorWidth = anchorView.getMeasuredWidth();
            anchorWidth = anchorWidth < 0 ? 0 : anchorWidth;
            int anchorHeight = anchorView.getMeasuredHeight();
            anchorHeight = anchorHeight < 0 ? 0 : anchorHeight;

            // Coordinates that are zero or negative fall back to the anchor placement. For example
            // x=300, y=500 with content 120x40 gives xOff=240 and yOff=420, so the popup is
            // centered on x and sits two content heights above y.
            if (x > 0 && y > 0) {
                int xOff = x - contentViewWidth / 2;
                int yOff = y - contentViewHeight * 2;
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOff, yOff);
            } else {
                // Center horizontally above the anchor view
                int xoff = 0;
                // Offsets are relative to the anchor's bottom-left. For an anchor of 400x60 and
                // content of 120x40, xoff=200-60=140 and yoff=-60-40=-100, so the popup's bottom
                // lines up with the anchor's top.
                xoff = xoff + anchorWidth / 2 - contentViewWidth / 2;
                int yoff = 0;
                yoff = yoff - anchorHeight - contentViewHeight;
                popupWindow.showAsDropDown(anchorView, xoff, yoff);
            }
        }
    }

    public void setCallback(CopyActionListener callback) {
        this.callback = callback;
    }
    
    /**
     * The label is converted only when isSim is true and a converter is given; otherwise the
     * string resource is shown as it is.
     */
    public void setCopyText(boolean isSim, FontConverter converter) {
        String content = context.getString(R.string.copy_all);
        if (isSim && converter != null) {
            content = converter.unmapString(content);
        }
        copyAllText.setText(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copy_all_text:
                if (callback != null) {
                    callback.onCopyAll();
                }
                break;
            default:
                break;
        }
        
        // Runs for every click, so the popup closes even without a callback.
        dismiss();
    }
}
