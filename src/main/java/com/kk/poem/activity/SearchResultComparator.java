/*
 * Sorts search results by video in descending order. compare returns rhs.video minus lhs.video, so
 * equal values compare as 0.
 */
package com.kk.poem.activity;

import java.util.Comparator;

class SearchResultComparator implements Comparator<PoemSearchActivity.SearchItem> {
    final PoemSearchActivity.SearchTask activity;
    
    SearchResultComparator(PoemSearchActivity.SearchTask activity) {
        this.activity = activity;
    }
    
    @Override
    public int compare(PoemSearchActivity.SearchItem lhs, PoemSearchActivity.SearchItem rhs) {
        return rhs.video - lhs.video;
    }
}
