/*
 * Handles the response to the controller's URL check: status 200 starts playback through
 * playLocal, and any other status is reported as raw error state -1.
 */
package com.kk.poem.media;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

class PlayResponseListener implements Response.Listener<NetworkResponse> {
  final PoemPlayController outer;
  final String url;

  PlayResponseListener(PoemPlayController controller, String url) {
    this.outer = controller;
    this.url = url;
  }

  @Override
  public void onResponse(NetworkResponse networkResponse) {
    if (networkResponse.statusCode == 200) {
      outer.playLocal();
    } else {
      outer.onStateChanged(url, -1, 0, 0, 0);
    }
  }
}
