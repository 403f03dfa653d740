/*
 * Wraps a DragGridView so that running this task calls its startDrag method.
 */
package com.kk.poem.view;

class DragGridRunnable implements Runnable {
    final DragGridView gridView;

    DragGridRunnable(DragGridView dragGridView) {
        super();
        gridView = dragGridView;
    }

    @Override
    public void run() {
        gridView.startDrag();
    }
}
