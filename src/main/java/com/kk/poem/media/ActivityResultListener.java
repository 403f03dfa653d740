/*
 * Callback that carries the three values of an activity result: request code, result code and the
 * returned Intent.
 */
package com.kk.poem.media;

import android.content.Intent;

public interface ActivityResultListener {
  void onActivityResult(int requestCode, int resultCode, Intent data);
}
