// Stand-in for Xiaomi MiPush's logger interface, which the app implements to receive the SDK's log.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
