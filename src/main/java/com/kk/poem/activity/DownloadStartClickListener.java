/*
 * Closes the confirm dialog, then runs the activity's MovePackageTask with the two strings in the
 * background.
 */
package com.kk.poem.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.kk.poem.view.ConfirmDialog;

class DownloadStartClickListener implements View.OnClickListener {

    final DownloadActivity activity;
    final ConfirmDialog dialog;
    final String firstText;
    final String secondText;

    DownloadStartClickListener(DownloadActivity activity, ConfirmDialog dialog, String text1, String text2) {
        this.activity = activity;
        this.dialog = dialog;
        firstText = text1;
        secondText = text2;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // MovePackageTask is an inner class, so it is created through the activity instance with
        // activity.new.
        DownloadActivity.MovePackageTask task = activity.new MovePackageTask(activity, firstText, secondText);
        // From API 11 on, a plain execute() runs AsyncTasks one at a time. THREAD_POOL_EXECUTOR
        // lets the move run alongside other tasks, while older versions fall back to execute().
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }
}
