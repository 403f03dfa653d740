/*
 * Dispatches clicks from PoemHotFragment list rows by the TagInfo stored on the clicked view: its
 * position picks the row in fragment.items and its type picks the action. The actions are: play a
 * recorded article and fill the floating player bar, open the author's profile, toggle a praise,
 * open the article detail, or open the record list. Most actions run only for rows of
 * fragment.recordViewType that carry an article.
 */
package com.kk.poem.activity;

import android.text.TextUtils;
import android.view.View;

import com.kk.poem.dao.PoemDao;
import com.kk.poem.net.netbean.PoemArticle;
import com.kk.poem.net.upload.AudioDotReporter;
import com.kk.poem.presenter.PraisePresenter;

class ArticleActionClickListener2 implements View.OnClickListener {
    final PoemHotFragment fragment;

    ArticleActionClickListener2(PoemHotFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored.
        PoemHotFragment.TagInfo tag = (PoemHotFragment.TagInfo) v.getTag();
        if (tag != null) {
            // The row is read before the type is checked, so tag.position must be a valid index
            // into items for every tag type, including 12 and 17, whose actions never use the row.
            PoemHotFragment.ListItem listItem = fragment.items.get(tag.position);
            if (tag.type == 11) {
                if (listItem.type == fragment.recordViewType) {
                    PoemArticle article = listItem.article;
                    if (article != null) {
                        PoemDao.PoemRecord record = fragment.localDao.getPoem(article.getPoemId());
                        // The title comes from the local poem DAO by the article's poem id; with
                        // no record or an empty title, the float bar keeps whatever title it
                        // showed before.
                        if (record != null && !TextUtils.isEmpty(record.title)) {
                            if (fragment.loggedIn) {
                                fragment.floatHolder.titleView.setText(fragment.textConverter.unmapString(record.title));
                            } else {
                                fragment.floatHolder.titleView.setText(record.title);
                            }
                        }
                        fragment.floatHolder.authorView.setText(article.getCreatedNickname());
                        // Playback starts only after the bar's author text is set, and each play
                        // is reported with the article id.
                        fragment.playArticle(article, tag.position);
                        AudioDotReporter.report(article.getArticleId());
                    }
                }
            } else if (tag.type != 12) {
                // Types 13 and 14 both stop playback before opening the author's profile.
                if (tag.type == 13 || tag.type == 14) {
                    if (listItem.type == fragment.recordViewType) {
                        PoemArticle article = fragment.items.get(tag.position).article;
                        if (article != null) {
                            fragment.stopPlay();
                            fragment.openUserInfo(article.getCreatedUserId(), article.getCreatedNickname(), article.getCreatedPortrait());
                        }
                    }
                } else if (tag.type == 15) {
                    if (listItem.type == fragment.recordViewType) {
                        PoemArticle article = fragment.items.get(tag.position).article;
                        if (article != null) {
                            // The presenter is built once, on the application context, and the
                            // fragment is set again as its listener on every praise click.
                            if (fragment.praisePresenter == null) {
                                fragment.praisePresenter = new PraisePresenter(fragment.getActivity().getApplicationContext());
                            }
                            fragment.praisePresenter.setListener(fragment);
                            // A praise status of 1 sends -1 and any other status sends 1, so
                            // repeated clicks alternate between the two once the status is
                            // updated.
                            if (article.getPraiseStatus() == 1) {
                                fragment.praisePresenter.praise(article.getArticleId(), -1, tag.position);
                            } else {
                                fragment.praisePresenter.praise(article.getArticleId(), 1, tag.position);
                            }
                        }
                    }
                } else if (tag.type == 16) {
                    if (listItem.type == fragment.recordViewType) {
                        PoemArticle article = fragment.items.get(tag.position).article;
                        if (article != null) {
                            fragment.openArticleDetail(article);
                        }
                    }
                } else if (tag.type == 17) {
                    // Type 17 needs no article and skips the row-type check.
                    fragment.stopPlay();
                    fragment.openRecordList();
                }
            }
        }
    }
}
