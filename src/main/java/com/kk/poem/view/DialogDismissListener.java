/*
 * Negative-button handler for the re-edit prompt in TopicListFragment.showEditDialog: a click
 * dismisses that dialog and nothing else.
 */
package com.kk.poem.view;

import android.view.View;

class DialogDismissListener implements View.OnClickListener{
	final TopicListFragment fragment;
	final ConfirmDialog2 dialog;
	DialogDismissListener(TopicListFragment fragment,ConfirmDialog2 dialog){
		this.fragment = fragment;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
