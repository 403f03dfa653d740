/*
 * Sends every touch on the attached view to the list's gesture detector, returning whether the
 * detector consumed it.
 */
package com.kk.poem.view;

import android.view.MotionEvent;
import android.view.View;

class HorizontalTouchListener implements View.OnTouchListener {

     final HorizontalListView listView;

     HorizontalTouchListener(HorizontalListView outer) {
          listView = outer;
     }

     @Override
     public boolean onTouch(View v, MotionEvent event) {
          return listView.gestureDetector.onTouchEvent(event);
     }
}
