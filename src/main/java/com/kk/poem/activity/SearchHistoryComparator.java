/*
 * Orders search items by video, largest first, using rhs minus lhs. Example: lhs 5 and rhs 2 give
 * -3, so 5 sorts first.
 */
package com.kk.poem.activity;

import java.util.Comparator;

class SearchHistoryComparator implements Comparator<PoemSearchActivity.SearchItem> {
    final PoemSearchActivity.SearchTask activity;
    
    SearchHistoryComparator(PoemSearchActivity.SearchTask activity) {
        this.activity = activity;
    }
    
    @Override
    public int compare(PoemSearchActivity.SearchItem lhs, PoemSearchActivity.SearchItem rhs) {
        return rhs.video - lhs.video;
    }
}
