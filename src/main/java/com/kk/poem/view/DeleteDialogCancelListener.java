/*
 * Negative-button handler for the topic delete confirmation built in
 * TopicListFragment.confirmDelete: a click dismisses the dialog and nothing else.
 */
package com.kk.poem.view;

import android.view.View;

class DeleteDialogCancelListener implements View.OnClickListener{
	final TopicListFragment fragment;
	final ConfirmDialog2 dialog;
	DeleteDialogCancelListener(TopicListFragment fragment,ConfirmDialog2 dialog){
		this.fragment = fragment;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
