package com.kk.poem.activity;

import java.util.Comparator;

/**
 * Sorts results by score, highest first.
 */
class SearchResultComparator implements Comparator<PoemSearchActivity.SearchResult> {
    final PoemSearchActivity.SearchAdapter activity;
    
    SearchResultComparator(PoemSearchActivity.SearchAdapter activity) {
        this.activity = activity;
    }
    
    @Override
    public int compare(PoemSearchActivity.SearchResult lhs, PoemSearchActivity.SearchResult rhs) {
        // Subtraction works only while scores are far from the int limits; otherwise it could
        // overflow.
        return rhs.score - lhs.score;
    }
}
