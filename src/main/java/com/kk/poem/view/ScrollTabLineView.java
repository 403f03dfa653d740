/*
 * Draws a cursor under up to three tabs and slides it between them when the current page changes.
 * setupCursor must run first. It fixes the tab count, sizes the cursor and shifts its image so it
 * sits centred under the first tab. setCurrPage then animates the whole cursor view from the old
 * tab's slot to the new one.
 */
package com.kk.poem.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kk.poem.R;
import com.kk.poem.util.CommonUtils;
import com.kk.poem.util.Logger3;

public class ScrollTabLineView extends FrameLayout {

    private final int MAX_TABS = 3;
    private ImageView cursorView;
    private int tabCount;
    private int cursorWidth;
    private int cursorOffset = 0;
    private int currentPage = 0;

    public ScrollTabLineView(Context context){
        this(context, null);
    }

    public ScrollTabLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.scroll_tabline_layout, this);
        initViews();

    }

    private void initViews(){
        cursorView = (ImageView) findViewById(R.id.tab_cursor);
    }

    public void setupCursor(int tabCount, Activity activity){

        if (tabCount <= 0 || tabCount > MAX_TABS) {
            Logger3.logError();
            return;
        }

        CommonUtils.getScreenWidth(activity);
        int width = (int) CommonUtils.dpToPx(getContext(), 245.0F);
        this.tabCount = tabCount;
        cursorWidth = (int) CommonUtils.dpToPx(getContext(), 50.0F);
        cursorView.getLayoutParams().width = cursorWidth;
        // Centres the cursor in one tab's share of a 245 dp strip: at density 2 the strip is 490
        // px, so three tabs get 163 px each; with a 100 px cursor the offset is (163 - 100) / 2 =
        // 31 px.
        cursorOffset = (width/this.tabCount - cursorWidth)/2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    public void setCurrPage(int page){

        // Before setupCursor runs, tabCount is 0, so every page is rejected.
        if (page >= tabCount || page >= MAX_TABS) {
            Logger3.logError();
            return;
        }

        Animation animation = null;
        // Width of one tab slot, the cursor plus its offset on both sides: 162 px in the example
        // above, so tab 2 sits 324 px from tab 0.
        int pagerWith = cursorWidth+2*cursorOffset;
        switch (page){
            case 0:
                if (currentPage == 1) {
                    animation = new TranslateAnimation(pagerWith, 0, 0, 0);
                } else if(currentPage == 2){
                    animation = new TranslateAnimation(pagerWith*2, 0, 0, 0);
                }

                break;
            case 1:
                if (currentPage == 0) {
                    animation = new TranslateAnimation(cursorOffset, pagerWith, 0, 0);
                } else if(currentPage == 2){
                    animation = new TranslateAnimation(pagerWith*2, pagerWith, 0, 0);
                }
                break;
            case 2:
                if (currentPage == 0) {
                    animation = new TranslateAnimation(cursorOffset, pagerWith*2, 0, 0);
                } else if(currentPage == 1){
                    animation = new TranslateAnimation(pagerWith, pagerWith*2, 0, 0);
                }
                break;
            default:
                Logger3.logError();
                break;

        }
        currentPage = page;
        // no animation is built when the page does not change
        if (animation != null) {
            // The animation moves only what is drawn, not the view, so fill-after keeps the cursor
            // at its end point after the 300 ms slide.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
        }
    }

}
