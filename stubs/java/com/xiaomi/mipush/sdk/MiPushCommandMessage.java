// Stand-in for Xiaomi MiPush's command result: the command ("register") and its result code
// (0 on success).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Unlike MiPush's class, this one holds no command arguments and no reason.
 */
public class MiPushCommandMessage implements Serializable {
    private final String command;
    private final long resultCode;

    MiPushCommandMessage(String command, long resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }
}
