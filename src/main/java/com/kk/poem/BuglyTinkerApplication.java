/*
 * Host Application that Tinker starts first; it hands app lifecycle work to PoemApplication, named
 * here as a class string, with every Tinker patch type enabled.
 */
package com.kk.poem;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class BuglyTinkerApplication extends TinkerApplication {

    public BuglyTinkerApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.kk.poem.PoemApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
