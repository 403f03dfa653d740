// Stand-in for Bugly's Beta (upgrade and hot-patch service): no patch is installed and no upgrade
// is looked up.
package com.tencent.bugly.beta;

public class Beta {
    public static void installTinker(Object applicationLike) {
    }

    public static void checkUpgrade() {
    }
}
