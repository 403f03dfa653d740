// Stand-in for the Weibo SDK's IWeiboShareAPI (obfuscated g), made by t.a (WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface g {
    /** isWeiboAppInstalled */
    boolean a();

    /** isWeiboAppSupportAPI */
    boolean b();

    /** getWeiboAppSupportAPI */
    int c();

    /** registerApp */
    boolean d();

    /** handleWeiboResponse */
    boolean a(Intent intent, f.b handler);

    /** sendRequest */
    boolean a(Activity activity, b request);
}
