/*
 * Click handler bound to one row position of the related-user adapter that sends that position to
 * the owning fragment's onFollowClick.
 */
package com.kk.poem.view;

import android.view.View;

class PageClickListener implements View.OnClickListener {
    final RelatedUserListFragment.RelatedUserAdapter owner;
    final int position;

    /**
     * The position is captured when the row is bound, so the listener must be recreated whenever
     * the row is rebound.
     */
    PageClickListener(RelatedUserListFragment.RelatedUserAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        owner.fragment.onFollowClick(position);
    }
}
