/*
 * Runs when the confirm dialog's OK button is pressed: it starts the author package download,
 * shows the downloading toast and closes the dialog.
 */
package com.kk.poem.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.poem.R;
import com.kk.poem.view.ConfirmDialog;

class DownloadZuozheClickListener implements View.OnClickListener {
    final ClassifiedZuozheFragment fragment;
    final ConfirmDialog dialog;
    DownloadZuozheClickListener(ClassifiedZuozheFragment fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Uses the same poem_zuozhe type that ClassifiedZuozheFragment checks with
        // getDownloadState.
        DownloadActivity.startDownloadInActivity("poem_zuozhe", fragment.getActivity());
        Toast.makeText(fragment.getActivity(), R.string.setting_download_downloading_text, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
