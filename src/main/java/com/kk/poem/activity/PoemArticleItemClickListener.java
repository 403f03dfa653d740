/*
 * Opens the detail of the tapped article, skipping null items and items whose group type equals
 * either of the activity's two special group types. The activity's poem id is set on the article
 * before openDetail is called with false.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.AdapterView;

import com.kk.poem.net.netbean.PoemArticle;

class PoemArticleItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final PoemArticleActivity activity;

    PoemArticleItemClickListener(PoemArticleActivity poemarticleactivity)
    {
        activity = poemarticleactivity;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        PoemArticle article = (PoemArticle)adapterview.getItemAtPosition(i);
        if (article != null && article.getGroupType() != activity.wonderGroupType && article.getGroupType() != activity.listGroupType)
        {
            article.setPoemId(activity.poemId);
            activity.openDetail(article, false);
        }
    }
}
