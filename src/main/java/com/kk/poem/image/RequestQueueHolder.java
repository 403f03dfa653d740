/*
 * Holds the process-wide Volley request queues: a main queue built with Volley's default stack and
 * a secondary one built over its own HurlStack. Each getOrCreate method builds its queue on the
 * first call and returns the same instance afterwards, so ImageLoaderHelper and other callers
 * share them. getMainQueue only reads.
 */
package com.kk.poem.image;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.kk.poem.util.Logger3;

public class RequestQueueHolder {
  private static RequestQueue mainQueue;
  private static RequestQueue secondaryQueue;

  /**
   * Returns null and logs an error if getOrCreateMainQueue has not run yet.
   */
  public static RequestQueue getMainQueue() {
    RequestQueue queue = null;
    if (mainQueue != null) {
      queue = mainQueue;
    } else {
      Logger3.error("RequestQueue not initialized");
    }

    return queue;
  }

  public static RequestQueue getOrCreateMainQueue(Context context) {
    RequestQueue queue = null;
    if (mainQueue != null) {
      queue = mainQueue;
    } else {
      mainQueue = Volley.newRequestQueue(context);
      queue = mainQueue;
    }

    return queue;
  }

  public static RequestQueue getOrCreateSecondaryQueue(Context context) {
    RequestQueue queue = null;
    if (secondaryQueue != null) {
      queue = secondaryQueue;
    } else {
      // The secondary queue gets a HurlStack of its own.
      secondaryQueue = Volley.newRequestQueue(context, new HurlStack());
      queue = secondaryQueue;
    }

    return queue;
  }
}
