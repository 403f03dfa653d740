/*
 * Forwards a Volley failure for one audio URL to the controller as raw state -1, which the
 * controller maps to error state 106 before stopping playback.
 */
package com.kk.poem.media;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class PlayErrorListener implements Response.ErrorListener {
  final PoemPlayController outer;
  final String url;

  PlayErrorListener(PoemPlayController controller, String url) {
    this.outer = controller;
    this.url = url;
  }

  @Override
  public void onErrorResponse(VolleyError volleyError) {
    outer.onStateChanged(url, -1, 0, 0, 0);
  }
}
