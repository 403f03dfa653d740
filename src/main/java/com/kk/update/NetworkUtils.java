package com.kk.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;

/**
 * Network state and the query token of the update library.
 */
public class NetworkUtils {
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // null when no network is active.
    NetworkInfo info = cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  /**
   * The token is the MD5 hex of the query values followed by the app key.
   */
  public static String computeToken(Context context, byte[] data) {
    try {
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] digest = md.digest(data);
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        // b & 0xff keeps negative bytes from sign-extending, so each byte gives exactly two
        // digits; e.g. -1 becomes "ff".
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (Exception e) {
      // Any failure yields an empty token instead of an exception.
      return "";
    }
  }
}
