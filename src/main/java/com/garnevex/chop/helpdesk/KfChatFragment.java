/*
 * Chat fragment that turns a Parcelable from the launching screen into a custom card message and
 * sends it to the current agent. A tap on a message bubble asks ChopKfMessageHelper to open the
 * recorded detail.
 */
package com.garnevex.chop.helpdesk;

import android.os.Parcelable;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.ui.CustomChatFragment;
import com.hyphenate.helpdesk.model.VisitorTrack;

/**
 * Customer service chat fragment that sends order and product track cards.
 */
public class KfChatFragment extends CustomChatFragment {
    public KfChatFragment() {
    }

    @Override
    public void sendOrderMessage(Parcelable obj) {
        // The text body is empty; the order details travel as added content, and nothing is sent
        // if the message cannot be created.
        Message message = Message.createTxtSendMessage("", toChatUsername);

        if (message != null) {
            message.addContent(ChopKfMessageHelper.orderInfoOf(obj));
            attachMessageAttrs(message);
            ChatClient.getInstance().getChat().sendMessage(message);
        }
    }

    @Override
    public void sendTrackMessage(Parcelable obj) {
        Message message = Message.createTxtSendMessage("", toChatUsername);
        if (message != null) {
            VisitorTrack track = ChopKfMessageHelper.visitorTrackFor(message, obj);
            // The source type is stored as the "TYPE_KF_RECORD" attribute before the common
            // attributes are attached, so both reach the agent with the track card.
            message.setAttribute("TYPE_KF_RECORD", ChopKfMessageHelper.sourceType(obj));
            message.addContent(track);
            attachMessageAttrs(message);
            ChatClient.getInstance().getChat().sendMessage(message);
        }
    }


    @Override
    public boolean onMessageBubbleClick(Message message) {
        // Hands the tapped message to the helper to open its recorded detail, then returns false.
        ChopKfMessageHelper.openRecordedDetail(getActivity(), message);
        return false;
    }

}
