/*
 * Stand-in for the help desk UI kit's BaseChatActivity (Hyphenate easeui, served by no registry):
 * a plain chat screen base. The subclass sets toChatUsername and puts its chatFragment in place;
 * while the screen is in front it stands in UIProvider's foreground list, and when it goes away it
 * unbinds the chat UI.
 */
package com.hyphenate.helpdesk.easeui.ui;

import android.support.v4.app.FragmentActivity;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.UIProvider;

public class BaseChatActivity extends FragmentActivity {

    /** The agent's IM number that this screen chats with. */
    protected String toChatUsername;

    protected CustomChatFragment chatFragment;

    @Override
    protected void onResume() {
        super.onResume();
        UIProvider.getInstance().pushActivity(this);
    }

    @Override
    protected void onPause() {
        UIProvider.getInstance().popActivity(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ChatClient.getInstance().getChat().bindChatUI(null);
        super.onDestroy();
    }
}
