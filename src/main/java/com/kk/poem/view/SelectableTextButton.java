/*
 * Button made of a text label, a selection indicator and a tips image, inflated into this
 * RelativeLayout. The constructor takes an optional left drawable and label from XML attributes.
 * Callers then switch the selected look with setSelect and show or hide the tips image.
 */
package com.kk.poem.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.poem.R;

public class SelectableTextButton extends RelativeLayout{

    private static final String TAG = "SelectableTextButton";
    private TextView textView;
    private View indicatorView;
    private ImageView tipsView;

    public SelectableTextButton(Context context){
        this(context, null);
    }

    public SelectableTextButton(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.selectable_text_btn_layout, this);
        indicatorView = (View) findViewById(R.id.selectable_btn_indicator);
        textView = (TextView) findViewById(R.id.selectable_btn_text);
        tipsView = (ImageView) findViewById(R.id.selectable_message_tips);
        // Indexes 0 and 1 are the first two attributes of the SelectableTextButton styleable, read
        // here as the left drawable and the label.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableTextButton);
        Drawable drawableLeft = a.getDrawable(0);
        String btnText = a.getString(1);
        a.recycle();
        if (drawableLeft != null) {
            // setCompoundDrawables draws with the bounds already set on the drawable, so they are
            // set to its minimum size first.
            drawableLeft.setBounds(0,0,drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            textView.setCompoundDrawables(drawableLeft, null, null, null);
        }

        // A missing or empty label attribute keeps whatever text the inflated layout gave.
        if (!TextUtils.isEmpty(btnText)) {
            textView.setText(btnText);
        }
    }

    public void showTips(){
        // The check covers a layout that has no tips image.
        if (tipsView != null) {
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTips(){
        if (tipsView != null) {
            tipsView.setVisibility(View.GONE);
        }
    }

    public TextView getSelectableTextView() {
        return textView;
    }

    public void setDrawableLeft(Drawable drawableLeft) {
        if (drawableLeft != null) {
            drawableLeft.setBounds(0,0,drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            textView.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    /**
     * Also changes the TextView's selected state, which state-list colours or drawables react to.
     */
    public void setSelect(boolean selected){
        if(selected){
            indicatorView.setVisibility(View.VISIBLE);
            textView.setSelected(true);
        }else{
            indicatorView.setVisibility(View.GONE);
            textView.setSelected(false);
        }
    }

    public void setText(String text){
        // Null or empty text is ignored, so this method cannot clear the label.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }
}
