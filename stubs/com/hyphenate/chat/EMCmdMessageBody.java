/*
 * Stand-in for the Hyphenate SDK's EMCmdMessageBody (served by no registry): the body of a command
 * message, which carries only an action name.
 */
package com.hyphenate.chat;

public class EMCmdMessageBody {

    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
