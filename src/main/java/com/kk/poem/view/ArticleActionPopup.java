/*
 * Shows a small drop-down menu under an anchor view with three text buttons (visit source, report,
 * delete) and passes each tap to a Listener before closing itself. The constructor inflates the
 * content and wires the buttons. show() builds the PopupWindow on first use, rewrites the button
 * labels through the optional FontConverter according to the locale, then displays it. Callers
 * configure it with setListener, setConverter, showDeleteButton or hideSourceButton, and the
 * converter only affects labels if it is set before show().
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
import com.kk.poem.util.FontConverter;
import com.kk.poem.util.NetworkUtils2;
import com.kk.poem.util.TypefaceManager;

public class ArticleActionPopup implements View.OnClickListener {
    private Context context;
    private PopupWindow popupWindow;
    private ViewGroup.LayoutParams layoutParams;
    private View anchorView, contentView;
    private TextView sourceButton, reportButton, deleteButton;
    private Listener listener;
    private FontConverter converter;

    /**
     * Callbacks for the three buttons; onClick calls at most one of them per tap, and the popup is
     * dismissed right after.
     */
    public interface Listener {
        void onVisitSource();

        void onReport();

        void onDelete();
    }

    public ArticleActionPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's own layout size attributes are not applied; the
        // popup's size comes from the WRAP_CONTENT layoutParams built next.
        contentView = layoutInflater.inflate(R.layout.visit_poem_source_pop, null);
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews(contentView);
    }

    private void bindViews(View contentView) {
        sourceButton = (TextView) contentView.findViewById(R.id.visit_source_btn);
        reportButton = (TextView) contentView.findViewById(R.id.report_article_btn);
        deleteButton = (TextView) contentView.findViewById(R.id.delete_article_btn);

        sourceButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        TypefaceManager.applyTypeface(context, sourceButton, reportButton, deleteButton);
    }

    public void showDeleteButton() {
        // Makes the delete entry visible; nothing in this class hides it again.
        if (deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    public void setConverter(FontConverter converter) {
        this.converter = converter;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void hideSourceButton() {
        sourceButton.setVisibility(View.GONE);
    }

    public void show() {
        // The window is built once and reused by later show() calls. Outside-touchable plus
        // focusable lets a tap elsewhere or the back key close it. The empty BitmapDrawable
        // background is set because PopupWindow needs a background for outside touches to dismiss
        // it on older platform versions.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView, layoutParams.width, layoutParams.height);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // Each label is read back from its button and replaced: unmapString when the device locale
        // is traditional, mapString otherwise; with no converter the text is left unchanged.
        boolean tw = NetworkUtils2.isTraditionalLocale(context);
        String title = sourceButton.getText().toString();
        if (converter != null) {
            title = tw ? converter.unmapString(title) : converter.mapString(title);
        }
        sourceButton.setText(title);

        title = reportButton.getText().toString();
        if (converter != null) {
            title = tw ? converter.unmapString(title) : converter.mapString(title);
        }
        reportButton.setText(title);

        title = deleteButton.getText().toString();
        if (converter != null) {
            title = tw ? converter.unmapString(title) : converter.mapString(title);
        }
        deleteButton.setText(title);

        // Placed below the anchor, shifted 10 px right; calling show() while already visible only
        // rewrites the labels.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchorView, 10, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.visit_source_btn:
                if (listener != null) {
                    listener.onVisitSource();
                }
                break;
            case R.id.report_article_btn:
                if (listener != null) {
                    listener.onReport();
                }
                break;
            case R.id.delete_article_btn:
                if (listener != null) {
                    listener.onDelete();
                }
                break;
        }
        // Runs for every click, so the menu closes even when no listener is set.
        dismiss();
    }
}
