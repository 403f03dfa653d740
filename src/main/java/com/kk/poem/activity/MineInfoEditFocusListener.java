/*
 * Changes the nickname field's look with its focus: when focused it shows the clear button and
 * centers the text, and when unfocused it hides the button and right-aligns the text.
 */
package com.kk.poem.activity;

import android.view.View;

class MineInfoEditFocusListener implements View.OnFocusChangeListener {
    final MineInfoEditActivity activity;

    MineInfoEditFocusListener(MineInfoEditActivity paramMineInfoEditActivity) {
        this.activity = paramMineInfoEditActivity;
    }

    @Override
    public void onFocusChange(View paramView, boolean paramBoolean) {
        if (paramBoolean) {
            this.activity.nicknameClearButton.setVisibility(0);
            // 17 is Gravity.CENTER and 5, below, is Gravity.RIGHT; 0 and 8 are View.VISIBLE and
            // View.GONE.
            this.activity.nicknameEdit.setGravity(17);
            return;
        }
        this.activity.nicknameClearButton.setVisibility(8);
        this.activity.nicknameEdit.setGravity(5);
    }
}
