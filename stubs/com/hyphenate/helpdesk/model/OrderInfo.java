/*
 * Stand-in for the Hyphenate help desk SDK's OrderInfo (served by no registry): the card of an
 * order that a visitor sends to the agent.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class OrderInfo extends Content {

    OrderInfo(JSONObject fields) {
        super(fields);
    }

    @Override
    public String getName() {
        return "order";
    }

    public OrderInfo title(String title) {
        put("title", title);
        return this;
    }

    public OrderInfo orderTitle(String orderTitle) {
        put("orderTitle", orderTitle);
        return this;
    }

    public OrderInfo price(String price) {
        put("price", price);
        return this;
    }

    public OrderInfo desc(String desc) {
        put("desc", desc);
        return this;
    }

    public OrderInfo imageUrl(String imageUrl) {
        put("imageUrl", imageUrl);
        return this;
    }

    public OrderInfo itemUrl(String itemUrl) {
        put("itemUrl", itemUrl);
        return this;
    }
}
