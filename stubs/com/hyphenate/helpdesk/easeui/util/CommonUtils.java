/*
 * Stand-in for the help desk UI kit's CommonUtils (Hyphenate easeui, served by no registry):
 * getMessageDigest gives the short text of a message (its text, or the action of a command).
 */
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;

import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.Message;

public class CommonUtils {

    public static String getMessageDigest(Message message, Context context) {
        Object body = message.getBody();
        if (body instanceof EMCmdMessageBody) {
            return "[" + ((EMCmdMessageBody) body).action() + "]";
        }
        return body == null ? "" : body.toString();
    }
}
