// Stand-in for Bugly's BuglyStrategy: the settings handed to Bugly.init.
package com.tencent.bugly;

public class BuglyStrategy {
    private String appChannel;

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }
}
