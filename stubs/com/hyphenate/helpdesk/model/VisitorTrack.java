/*
 * Stand-in for the Hyphenate help desk SDK's VisitorTrack (served by no registry): the card of a
 * product that a visitor looked at, sent to the agent.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class VisitorTrack extends Content {

    VisitorTrack(JSONObject fields) {
        super(fields);
    }

    @Override
    public String getName() {
        return "track";
    }

    public VisitorTrack title(String title) {
        put("title", title);
        return this;
    }

    public VisitorTrack price(String price) {
        put("price", price);
        return this;
    }

    public VisitorTrack desc(String desc) {
        put("desc", desc);
        return this;
    }

    public VisitorTrack imageUrl(String imageUrl) {
        put("imageUrl", imageUrl);
        return this;
    }

    public VisitorTrack itemUrl(String itemUrl) {
        put("itemUrl", itemUrl);
        return this;
    }
}
