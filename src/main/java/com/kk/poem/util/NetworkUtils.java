/*
 * Answers connectivity questions from ConnectivityManager's active network. Each method fetches
 * the service and reads getActiveNetworkInfo. A missing service, a missing or disconnected
 * network, or any exception maps to false or -1, and exceptions are also reported to ErrorLogger
 * with the file and line of the catch. The type checks share this shape and differ only in what
 * they return for a connected network.
 */
package com.kk.poem.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kk.poem.analytics.ErrorLogger;

public class NetworkUtils {

	/**
	 * True only when an active network exists and reports itself connected; a network still
	 * connecting counts as offline.
	 */
	public static boolean isConnected(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// A null service is treated as no connection rather than as an error.
			if (connectivity == null)
				return false;

			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if (activeNetwork == null) {
				return false;
			} else {
				return activeNetwork.isConnected();

			}
		} catch (Exception e) {
			// no exception should be
			StackTraceElement element = new Throwable().getStackTrace()[0];
			// The ErrorLogger key is the file name and line taken from the new Throwable's top
			// frame.
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			return false;
		}
	}

	// Other names the callers use for isConnected.
	public static boolean isAvailable(Context context) { return isConnected(context); }
	public static boolean isNetworkAvailable(Context context) { return isConnected(context); }

	public static boolean isWifi(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null)
				return false;

			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			// Absent or disconnected networks return false before getType is read, so a Wi-Fi
			// network that is still connecting is not reported as Wi-Fi.
			if (activeNetwork == null
					|| (activeNetwork != null && !activeNetwork.isConnected())) {
				return false;
			} else {
				return (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
			}
		} catch (Exception e) {
			// no exception should be
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			return false;
		}
	}

	/**
	 * True only when the connected network's type equals TYPE_MOBILE.
	 */
	public static boolean isMobile(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null)
				return false;

			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if (activeNetwork == null
					|| (activeNetwork != null && !activeNetwork.isConnected())) {
				return false;
			} else {
				return (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
			}
		} catch (Exception e) {
			// no exception should be
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			return false;
		}
	}

	/**
	 * True only when the connected network's type equals TYPE_ETHERNET.
	 */
	public static boolean isEthernet(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null)
				return false;

			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if (activeNetwork == null
					|| (activeNetwork != null && !activeNetwork.isConnected())) {
				return false;
			} else {
				return (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET);
			}
		} catch (Exception e) {
			// no exception should be
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			return false;
		}
	}

	/**
	 * Returns the connected network's ConnectivityManager type constant, such as TYPE_WIFI or
	 * TYPE_MOBILE. It returns -1 when nothing is connected or the lookup fails.
	 */
	public static int getNetworkType(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null)
				return -1;

			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if (activeNetwork == null
					|| (activeNetwork != null && !activeNetwork.isConnected())) {
				return -1;
			} else {
				return (activeNetwork.getType());
			}
		} catch (Exception e) {
			// no exception should be
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			return -1;
		}
	}

	/**
	 * Returns the connected network's subtype, which for mobile networks is a TelephonyManager
	 * NETWORK_TYPE_ value. It returns -1 when nothing is connected or the lookup fails.
	 */
	public static int getNetworkSubtype(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null)
				return -1;

			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if (activeNetwork == null
					|| (activeNetwork != null && !activeNetwork.isConnected())) {
				return -1;
			} else {
				return (activeNetwork.getSubtype());
			}
		} catch (Exception e) {
			// no exception should be
			StackTraceElement element = new Throwable().getStackTrace()[0];
			ErrorLogger.log(element.getFileName() + ":" + element.getLineNumber(), e.toString());
			return -1;
		}
	}
}
