/*
 * Handles taps on the action buttons inside each row of the record list. It reads the row position
 * and an action code from the tapped view's ViewTag, then acts on the fragment's shared state: its
 * articles list, the floating player labels, its praise presenter and its upload dialog. Codes 10
 * to 14 select play, share, praise, comment and upload, and any other code does nothing.
 */
package com.kk.poem.view;

import android.text.TextUtils;
import android.view.View;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.bean.LocalRecordInfo;
import com.kk.poem.dao.PoemDao;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.upload.AudioDotReporter;
import com.kk.poem.presenter.PraisePresenter;

class ArticleActionClickListener implements View.OnClickListener {
    final PoemRecordListFragment owner;

    ArticleActionClickListener(PoemRecordListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        PoemRecordListFragment.ViewTag tag = (PoemRecordListFragment.ViewTag) v.getTag();
        if (tag != null) {
            // The article is looked up before the action is checked, so tag.position must index
            // owner.articles for every code, even one that matches no branch.
            PoemArticle article = owner.articles.get(tag.position);
            if (tag.action == 10) {
                // play
                PoemDao.PoemRecord record = owner.localRecordLoader.findRecord(article.getPoemId());
                // If no local record with a title exists for this poem, the floating title keeps
                // whatever text it showed before; only the author label is set on every play tap.
                if (record != null && !TextUtils.isEmpty(record.title)) {
                    if (owner.convertText) {
                        owner.floatHolder.floatTitle.setText(owner.textConverter.unmapString(record.title));
                    } else {
                        owner.floatHolder.floatTitle.setText(record.title);
                    }
                }
                owner.floatHolder.floatAuthor.setText(article.getCreatedNickname());

                owner.onArticlePlayClick(article, tag.position);
                // Only articles that are not local recordings are reported after playback starts.
                if (!article.isLocalRecord()) {
                    AudioDotReporter.report(article.getArticleId());
                }
            } else if (tag.action == 11) {
                // share
                owner.reportArticle(tag.position);
            } else if (tag.action == 12) {
                // praise
                if (owner.dataHelper == null) {
                    owner.dataHelper = new PraisePresenter(owner.getActivity());
                }
                owner.dataHelper.setListener(owner);
                // A praise status of 1 sends -1; any other status sends 1.
                if (article.getPraiseStatus() == 1) {
                    owner.dataHelper.praise(article.getArticleId(), -1, tag.position);
                } else {
                    owner.dataHelper.praise(article.getArticleId(), 1, tag.position);
                }
                ErrorLogger.onEvent(owner.getActivity(), "poem_record_praise_click");
            } else if (tag.action == 13) {
                // comment
                owner.openArticleDetail(article, true);
            } else if (tag.action == 14) {
                // upload
                LocalRecordInfo localRecordInfo = new LocalRecordInfo();
                // Uploads the local recording through a dialog in local-only mode. The fragment
                // receives the upload result.
                localRecordInfo.mId = article.getLocalRecordId();
                localRecordInfo.localFile = article.getAudio();
                localRecordInfo.poemId = article.getPoemId();

                RecordUploadDialog recordHelper = new RecordUploadDialog(owner.getActivity());
                recordHelper.setRecord(localRecordInfo);
                recordHelper.setLocalOnly(true);
                recordHelper.setUploadListener(owner);
                recordHelper.show();
            }
        }
    }
}
