/*
 * Confirms clearing the search history. In-memory results are cleared only when the stored history
 * was cleared. The adapter is emptied and the flipper returns to child 0 either way, then the
 * dialog closes.
 */
package com.kk.poem.activity;

import android.view.View;

import com.kk.poem.provider.SearchHistory;
import com.kk.poem.view.ConfirmDialog;

class SearchClearListener implements View.OnClickListener {
    final PoemSearchActivity activity;
    final ConfirmDialog dialog;
    
    SearchClearListener(PoemSearchActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (SearchHistory.clear(activity)) {
            // 清除内存
            if (null != activity.historyResults) {
                activity.historyResults.clear();
            }
        }
        
        if (null != activity.historyAdapter) {
            activity.historyAdapter.clearItems();
            activity.historyAdapter.notifyDataSetChanged();
        }
        
        activity.stateFlipper.setDisplayedChild(0);
        dialog.dismiss();
    }
}
