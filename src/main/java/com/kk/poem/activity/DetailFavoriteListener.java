/*
 * Keeps the detail screen's favorite state in step with sync results for the shown poem. The
 * status load, the add and the remove each have their own request key on the activity, and a
 * result is handled only when its key matches. A successful add or remove updates isFavorite and
 * the readlist icon, then shows a tip that hides itself after 2000 ms. A failure shows a toast and
 * leaves isFavorite as it was.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.sync.core.DataListener;

class DetailFavoriteListener extends DataListener {
    final DetailActivity activity;

    DetailFavoriteListener(DetailActivity parent) {
        activity = parent;
    }

    @Override
    public void onStatusLoaded(int requestKey, int resultCode, int status) {
        if (requestKey == activity.observerKey) {
            // A failed status load keeps the previous isFavorite value and icon.
            if (resultCode == 0) {
                // Status 0 means not a favorite; any other value counts as a favorite.
                if (status == 0) {
                    activity.isFavorite = false;
                } else {
                    activity.isFavorite = true;
                }
                activity.updateReadlistIcon();
            }
        }
    }

    @Override
    public void onAdded(int requestKey, int resultCode) {
        if (requestKey == activity.addKey) {
            if (resultCode == 0) {
                activity.isFavorite = true;
                activity.updateReadlistIcon();
                activity.readlistTipsText.setText(R.string.fav_add_success);
                activity.readlistTipsText.setVisibility(View.VISIBLE);
                // The tip is hidden by a posted DetailFavoriteAddHideTask after 2000 ms.
                activity.readlistTipsText.postDelayed(new DetailFavoriteAddHideTask(this), 2000);
            } else {
                Toast.makeText(activity, R.string.fav_add_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRemoved(int requestKey, int resultCode) {
        if (requestKey == activity.removeKey) {
            if (resultCode == 0) {
                activity.isFavorite = false;
                activity.updateReadlistIcon();
                activity.readlistTipsText.setText(R.string.fav_del_success);
                activity.readlistTipsText.setVisibility(View.VISIBLE);
                // Mirrors the add path: DetailFavoriteDelHideTask hides the "removed" tip after
                // 2000 ms.
                activity.readlistTipsText.postDelayed(new DetailFavoriteDelHideTask(this), 2000);
            } else {
                Toast.makeText(activity, R.string.fav_del_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
