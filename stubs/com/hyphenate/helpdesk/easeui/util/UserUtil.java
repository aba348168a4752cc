/*
 * Stand-in for the help desk UI kit's UserUtil (Hyphenate easeui, served by no registry):
 * setAgentNickAndAvatar shows the agent's avatar beside an agent's message; with no service to
 * give one, that is the system's default picture.
 */
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.widget.ImageView;

import com.hyphenate.chat.Message;

public class UserUtil {

    public static void setAgentNickAndAvatar(Context context, Message message, ImageView userAvatarView) {
        userAvatarView.setImageResource(android.R.drawable.sym_def_app_icon);
    }
}
