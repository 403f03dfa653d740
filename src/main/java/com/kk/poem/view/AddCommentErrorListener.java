/*
 * Reacts to a failed comment request by showing the network-disabled toast and returning the
 * dialog from its publishing state to its idle buttons. The dialog stays open with its text, so
 * the user can retry.
 */
package com.kk.poem.view;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class AddCommentErrorListener implements Response.ErrorListener {
    final PoemArticleAddDialog2 owner;

    AddCommentErrorListener(PoemArticleAddDialog2 owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(owner.context, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        owner.publishText.setVisibility(View.GONE);
        owner.cancelButton.setVisibility(View.VISIBLE);
        owner.addButton.setVisibility(View.VISIBLE);
    }
}
