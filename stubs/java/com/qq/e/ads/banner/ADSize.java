// Stand-in for the GDT ad SDK's ADSize.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
