/*
 * Stand-in for Xiaomi push's MiPushCommandMessage (served by no registry): the answer to a command
 * such as "register", with its arguments (for "register", the reg id), a result code (0: done)
 * and a reason.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final ArrayList<String> commandArguments;
    private final long resultCode;
    private final String reason;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason) {
        this.command = command;
        this.commandArguments = commandArguments == null ? null : new ArrayList<String>(commandArguments);
        this.resultCode = resultCode;
        this.reason = reason;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }
}
