/*
 * Confirms deletion of a local recording: it deletes the database row first, then the audio file,
 * then the list row at the stored position. The confirm dialog is passed in so the branch for
 * non-local articles can log an error and close it.
 */
package com.kk.poem.view;

import android.view.View;

import com.kk.poem.R;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.provider.LocalRecordDao;
import com.kk.poem.util.Logger3;

import java.io.File;

class DeleteRecordClickListener implements View.OnClickListener {
    final PoemRecordListFragment owner;
    final PoemArticle article;
    final int position;
    final ConfirmDialog2 callback;

    DeleteRecordClickListener(PoemRecordListFragment owner, PoemArticle article, int position, ConfirmDialog2 callback) {
        this.owner = owner;
        this.article = article;
        this.position = position;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        if (article.isLocalRecord()) {
            // A local record id of 0 or less does nothing and shows no message.
            if (article.getLocalRecordId() > 0) {
                // The file and the list row are removed only after the database delete succeeds;
                // if it fails, nothing else changes and a toast is shown.
                if (LocalRecordDao.deleteById(owner.getActivity(), article.getLocalRecordId())) {
                    File file = new File(article.getAudio());
                    if (file.exists()) {
                        file.delete();
                    }
                    // The list update is skipped when the stored position is no longer inside the
                    // current list.
                    if (position >= 0 && position < owner.articles.size()) {
                        owner.articles.remove(position);
                        owner.articleAdapter.notifyDataSetChanged();
                    }
                } else {
                    owner.showToast(R.string.bbs_delete_fail);
                }
            }
        } else {
            Logger3.logError();
            callback.dismiss();
        }
    }
}
