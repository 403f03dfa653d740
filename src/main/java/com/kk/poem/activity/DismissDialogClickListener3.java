/*
 * Click handler that only dismisses the confirm dialog it was built with; nothing else on the
 * activity changes.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.view.ConfirmDialog2;

class DismissDialogClickListener3 implements View.OnClickListener {

	private final PoemArticleDetailActivity activity;
	private final ConfirmDialog2 dialog;

	DismissDialogClickListener3(PoemArticleDetailActivity activity, ConfirmDialog2 dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
