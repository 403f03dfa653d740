/*
 * Keeps HorizontalListView in step with its adapter: a change marks the data as changed, an
 * invalidation resets the view's state, and both clear the pressed child, reset the low-data flag
 * and request a redraw and layout.
 */
package com.kk.poem.view;

import android.database.DataSetObserver;

class HorizontalDataObserver extends DataSetObserver {

     final HorizontalListView listView;


     HorizontalDataObserver(HorizontalListView outer) {
          listView = outer;
     }

     @Override
     public void onChanged() {
          listView.dataChanged = true;
          listView.lowDataNotified = false;
          listView.clearPressedChild();
          listView.invalidate();
          listView.requestLayout();
     }

     @Override
     public void onInvalidated() {
          listView.lowDataNotified = false;
          listView.clearPressedChild();
          listView.resetState();
          listView.invalidate();
          listView.requestLayout();
     }
}
