/*
 * Click handler that closes the confirm dialog it was given; the fragment reference is stored, but
 * a click only dismisses the dialog.
 */
package com.kk.poem.view;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final RelatedUserListFragment owner;
    final ConfirmDialog2 action;

    ActionClickListener(RelatedUserListFragment owner, ConfirmDialog2 action) {
        this.owner = owner;
        this.action = action;
    }
    @Override
    public void onClick(View view) {
        action.dismiss();
    }
}
