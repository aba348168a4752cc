/*
 * Part of the stand-in for the Hyphenate help desk SDK's models (served by no registry): the
 * common base of the cards that ContentFactory makes and Message.addContent carries (OrderInfo,
 * VisitorTrack, VisitorInfo, AgentIdentityInfo, QueueIdentityInfo). A card is a JSON object of
 * named text fields.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Content {

    private final JSONObject fields;

    Content(JSONObject fields) {
        this.fields = fields != null ? fields : new JSONObject();
    }

    /** The kind of card, its key in a message's cards. */
    public abstract String getName();

    public JSONObject toJson() {
        return fields;
    }

    void put(String key, String value) {
        try {
            fields.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
