/*
 * A task for ValentineActivity. Unless the activity is already finishing, it opens MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an existing main screen in the
 * task, and then finishes itself.
 */
package com.kk.poem.activity;

import android.content.Intent;

class ValentineToMainRunnable implements Runnable {

    final ValentineActivity activity;

    ValentineToMainRunnable(ValentineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing())
        {
            final Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
