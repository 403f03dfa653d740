/*
 * On a failed publish request, shows the publish-failed toast and takes the dialog out of its
 * in-progress state by hiding the progress text and showing both buttons again; the typed text is
 * left in place so the user can retry.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class AddPoemArticleErrorListener implements Response.ErrorListener {
    final PoemArticleAddDialog dialog;
    AddPoemArticleErrorListener(final PoemArticleAddDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(dialog.context, R.string.bbs_topic_publish_fail, Toast.LENGTH_SHORT).show();
        dialog.publishText.setVisibility(View.GONE);
        dialog.cancelButton.setVisibility(View.VISIBLE);
        dialog.addButton.setVisibility(View.VISIBLE);
    }
    
}
