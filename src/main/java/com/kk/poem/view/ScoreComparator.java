/*
 * Orders search items for SearchTask so that larger video values come first. For example, video 5
 * sorts before video 2, because rhs minus lhs is negative for that pair.
 */
package com.kk.poem.view;

import com.kk.poem.activity.PoemSearchActivity;

import java.util.Comparator;

class ScoreComparator implements Comparator
{
    final SearchResultFragment.SearchTask owner;

    ScoreComparator(SearchResultFragment.SearchTask owner)
    {
        super();
        this.owner = owner;
    }

    public int compareByScore(PoemSearchActivity.SearchItem lhs, PoemSearchActivity.SearchItem rhs)
    {
        return rhs.video - lhs.video;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareByScore((PoemSearchActivity.SearchItem) o1,
                (PoemSearchActivity.SearchItem) o2);
    }
}
