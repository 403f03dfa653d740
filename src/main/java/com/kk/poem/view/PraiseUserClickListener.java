/*
 * Opens the profile screen of the user who gave a praise when that praise's avatar is clicked,
 * going through the adapter's owning PraiseListFragment.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.net.netbean.MessagePraiseRet;

class PraiseUserClickListener implements View.OnClickListener {
	final MessagePraiseRet.MessagePraise praise;
	final PraiseListFragment.PraiseAdapter holder;

	PraiseUserClickListener(PraiseListFragment.PraiseAdapter h,
			MessagePraiseRet.MessagePraise praise) {
		this.holder = h;
		this.praise = praise;
	}

	@Override
	public void onClick(View v) {
		holder.owner.openUserInfo(praise.getCreatedUserId(),
				praise.getCreatedNickname(), praise.getCreatedPortrait());
	}
}
