/*
 * Stand-in for the Hyphenate help desk SDK's VisitorInfo (served by no registry): who the visitor
 * is, sent with the visitor's messages.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class VisitorInfo extends Content {

    VisitorInfo(JSONObject fields) {
        super(fields);
    }

    @Override
    public String getName() {
        return "visitor";
    }

    public VisitorInfo nickName(String nickName) {
        put("nickName", nickName);
        return this;
    }

    public VisitorInfo name(String name) {
        put("name", name);
        return this;
    }

    public VisitorInfo qq(String qq) {
        put("qq", qq);
        return this;
    }

    public VisitorInfo companyName(String companyName) {
        put("companyName", companyName);
        return this;
    }

    public VisitorInfo description(String description) {
        put("description", description);
        return this;
    }

    public VisitorInfo email(String email) {
        put("email", email);
        return this;
    }
}
