/*
 * Stand-in for the Hyphenate help desk SDK's ChatManager (served by no registry). The chat server
 * is not rebuilt: a sent message stands in the conversation with its receiver, kept in memory, and
 * the message listeners hear that it was sent. Nothing arrives from an agent.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {

    public interface MessageListener {
        void onMessage(List<Message> messages);

        void onCmdMessage(List<Message> cmdMessages);

        void onMessageSent();

        void onMessageStatusUpdate();
    }

    private final List<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();
    private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
    private volatile String boundUser;

    ChatManager() {
    }

    public void addMessageListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /** Names the user whose conversation the chat screen shows (null: none). */
    public void bindChatUI(String username) {
        boundUser = username;
    }

    /**
     * Here the message is only stored under its receiver, and every listener hears onMessageSent
     * before the call returns; the SDK sends it to the help desk server and reports the outcome
     * later.
     */
    public void sendMessage(Message message) {
        synchronized (conversations) {
            List<Message> conversation = conversations.get(message.getTo());
            if (conversation == null) {
                conversation = new ArrayList<Message>();
                conversations.put(message.getTo(), conversation);
            }
            conversation.add(message);
        }
        for (MessageListener listener : listeners) {
            listener.onMessageSent();
        }
    }

    /** The messages of the conversation with that user, oldest first. */
    public List<Message> getConversationMessages(String username) {
        synchronized (conversations) {
            List<Message> conversation = conversations.get(username);
            return conversation == null ? new ArrayList<Message>() : new ArrayList<Message>(conversation);
        }
    }
}
