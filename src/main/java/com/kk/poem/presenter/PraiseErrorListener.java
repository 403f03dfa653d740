/*
 * On any network error from a praise request, shows a short toast using the presenter's
 * application context; the presenter's PraiseCallback is not called on this path.
 */
package com.kk.poem.presenter;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.kk.poem.R;

class PraiseErrorListener implements Response.ErrorListener {

    final PraisePresenter presenter;

    PraiseErrorListener(PraisePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Toast.makeText(presenter.context, R.string.network_disabled,
                Toast.LENGTH_SHORT).show();
    }

}
