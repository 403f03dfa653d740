package com.kk.poem.activity;

import java.util.Comparator;

/**
 * Same order as the result comparator, highest score first.
 */
class SearchHistoryComparator implements Comparator<PoemSearchActivity.SearchResult> {
    final PoemSearchActivity.SearchAdapter activity;
    
    SearchHistoryComparator(PoemSearchActivity.SearchAdapter activity) {
        this.activity = activity;
    }
    
    @Override
    public int compare(PoemSearchActivity.SearchResult lhs, PoemSearchActivity.SearchResult rhs) {
        // Subtraction works only while scores are far from the int limits; otherwise it could
        // overflow.
        return rhs.score - lhs.score;
    }
}
