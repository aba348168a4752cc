/*
 * Stand-in for the Hyphenate help desk SDK's ContentFactory (served by no registry): makes the
 * cards, each empty or with the fields of the given JSON object.
 */
package com.hyphenate.helpdesk.model;

import org.json.JSONObject;

public class ContentFactory {

    public static OrderInfo createOrderInfo(JSONObject fields) {
        return new OrderInfo(fields);
    }

    public static VisitorTrack createVisitorTrack(JSONObject fields) {
        return new VisitorTrack(fields);
    }

    public static VisitorInfo createVisitorInfo(JSONObject fields) {
        return new VisitorInfo(fields);
    }

    public static AgentIdentityInfo createAgentIdentityInfo(JSONObject fields) {
        return new AgentIdentityInfo(fields);
    }

    public static QueueIdentityInfo createQueueIdentityInfo(JSONObject fields) {
        return new QueueIdentityInfo(fields);
    }
}
