/*
 * Turns a tap on a comment row into navigation to the item that was commented on. The tapped
 * comment's article fields are copied into a new Article or PoemArticle, chosen by the fragment's
 * messageType. That object goes to the fragment's open method, which starts the matching detail
 * activity.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.Article;
import com.kk.poem.net.netbean.MessageCommentRet;
import com.kk.poem.net.netbean.PoemArticle;

class CommentItemClickListener implements AdapterView.OnItemClickListener {

    final MessageCommentFragment fragment;

    CommentItemClickListener(MessageCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's getItem returns MessageComment, so the cast holds for adapter rows; a null
        // item is ignored.
        MessageCommentRet.MessageComment comment = (MessageCommentRet.MessageComment) parent.getItemAtPosition(position);
        if (comment != null) {
            if (fragment.messageType == MessageCommentFragment.TYPE_COMMENT) {
                Article article = new Article();
                article.setArticleId(comment.getArticleId());
                article.setContent(comment.getArticleContent());
                article.setImg(comment.getArticleImg());
                article.setCreatedUserId(comment.getCreatedUserId());
                article.setCreatedNickname(comment.getCreatedNickname());
                article.setCreatedPortrait(comment.getCreatedPortrait());
                article.setCreatedSportrait(comment.getCreatedSportrait());
                article.setCreatedTime(comment.getCreatedTime());
                article.setTopicType(comment.getTopicType());
                article.setShouldLoadFromNetwork(1);
                // The comment id and nickname travel with the article, so the forum detail screen
                // receives which comment was tapped as extras.
                fragment.openArticleDetail(article, comment.getCommentId(), comment.getCreatedNickname());
            } else if (fragment.messageType == MessageCommentFragment.TYPE_POEM_COMMENT) {
                PoemArticle article = new PoemArticle();
                article.setArticleId(comment.getArticleId());
                article.setContent(comment.getArticleContent());
                article.setImg(comment.getArticleImg());
                article.setCreatedUserId(comment.getCreatedUserId());
                article.setCreatedNickname(comment.getCreatedNickname());
                article.setCreatedPortrait(comment.getCreatedPortrait());
                article.setCreatedSportrait(comment.getCreatedSportrait());
                article.setCreatedTime(comment.getCreatedTime());
                article.setTopicType(comment.getTopicType());
                // Only the poem branch carries poemId. Any messageType other than the two
                // constants makes the tap do nothing.
                article.setPoemId(comment.getPoemId());
                article.setShouldLoadFromNetwork(1);
                fragment.openPoemDetail(article);
            }
        }
    }
}
