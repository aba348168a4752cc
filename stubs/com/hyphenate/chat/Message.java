/*
 * Stand-in for the Hyphenate help desk SDK's Message (served by no registry): one chat message, in
 * memory. Its body is the text (a String) for a TXT message and an EMCmdMessageBody for a CMD one.
 * The cards added with addContent ride in its JSON attribute "weichat", one object per kind of
 * card.
 */
package com.hyphenate.chat;

import com.hyphenate.helpdesk.model.Content;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Message {

    /**
     * Only TXT and CMD exist in this stub; the SDK's Message.Type also has IMAGE, VIDEO, LOCATION,
     * VOICE and FILE.
     */
    public enum Type {
        TXT, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    /** The attribute that holds the cards. */
    public static final String ATTR_CONTENTS = "weichat";

    private final String msgId = UUID.randomUUID().toString();
    private final Type type;
    private final Direct direct;
    private final String from;
    private final String to;
    private final Object body;
    private final JSONObject attributes = new JSONObject();

    Message(Type type, Direct direct, String from, String to, Object body) {
        this.type = type;
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.body = body;
    }

    /** A text message from the logged-in user to the user named to. */
    public static Message createTxtSendMessage(String content, String to) {
        return new Message(Type.TXT, Direct.SEND, ChatClient.getInstance().currentUser(), to, content);
    }

    /** Adds a card (order, visitor track, visitor info...); a null one adds nothing. */
    public void addContent(Content content) {
        if (content == null) {
            return;
        }
        try {
            JSONObject contents = attributes.optJSONObject(ATTR_CONTENTS);
            if (contents == null) {
                contents = new JSONObject();
                attributes.put(ATTR_CONTENTS, contents);
            }
            contents.put(content.getName(), content.toJson());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * This stub has only the int overload; the SDK's Message also takes String, boolean, long and
     * JSONObject values.
     */
    public void setAttribute(String key, int value) {
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The JSON object attribute of that name, or null when there is none. */
    public JSONObject getJSONObjectAttribute(String key) {
        return attributes.optJSONObject(key);
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Object getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Message{id=" + msgId + ", type=" + type + ", from=" + from + ", to=" + to + ", body=" + body
                + ", attributes=" + attributes + "}";
    }
}
