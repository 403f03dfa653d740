/*
 * A Runnable that jumps the category list back to its first item when run.
 */
package com.kk.poem.activity;

class CategoryScrollToTopTask implements Runnable {
    final CategoryDetailActivity activity;

    CategoryScrollToTopTask(CategoryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.setSelection(0);
    }

}
