/*
 * Handles a praise reply: status 200 reports success with the saved action and index, and any
 * other status reports failure with the action.
 */
package com.kk.poem.presenter;

import com.android.volley.Response;
import com.kk.poem.net.netbean.BasicResp;

class PraiseSuccessListener implements Response.Listener<BasicResp> {

    final PraisePresenter presenter;
    final int action;
    final int index;

    PraiseSuccessListener(PraisePresenter presenter, int action, int index) {
        this.presenter = presenter;
        this.action = action;
        this.index = index;
    }

    @Override
    public void onResponse(BasicResp remote) {

        // The presenter's listener is read only when the reply arrives, so one set after praise()
        // was called still receives it; a 200 with an action other than 1 or -1 calls neither
        // method.
        if (remote.getStatus() == 200) {
            if (action == PraiseDispatcher.PRAISE_ACTION) {
                if (presenter.listener != null) {
                    presenter.listener.onSuccess(PraiseDispatcher.PRAISE_ACTION, index);
                }
            } else if (action == PraiseDispatcher.UNPRAISE_ACTION) {
                if (presenter.listener != null) {
                    presenter.listener.onSuccess(PraiseDispatcher.UNPRAISE_ACTION,
                            index);
                }
            }
        } else {
            if (presenter.listener != null) {
                presenter.listener.onFailure(action);
            }
        }
    }
}
