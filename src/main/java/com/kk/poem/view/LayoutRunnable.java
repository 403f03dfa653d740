/*
 * Asks the horizontal list for a new layout pass each time it runs.
 */
package com.kk.poem.view;

class LayoutRunnable implements Runnable {

     final HorizontalListView listView;

     LayoutRunnable(HorizontalListView outer) {
          listView = outer;
     }

     @Override
     public void run() {
          listView.requestLayout();
     }
}
