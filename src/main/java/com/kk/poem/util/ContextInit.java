/*
 * Offers a static init hook whose body is empty, so calls do nothing.
 */
package com.kk.poem.util;

import android.content.Context;

public class ContextInit {
	public static void init(Context context, Object thiz) {
	}
}
