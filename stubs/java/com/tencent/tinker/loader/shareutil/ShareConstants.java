// Stand-in for Tinker's ShareConstants: the one flag the app passes to TinkerApplication.
package com.tencent.tinker.loader.shareutil;

public class ShareConstants {
    /** Patch dex, native libraries and resources. */
    public static final int TINKER_ENABLE_ALL = 0x7;
}
